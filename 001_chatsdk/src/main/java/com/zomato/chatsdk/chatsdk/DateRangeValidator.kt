/*
 * Restricts a Material date picker to an inclusive range of millisecond dates and survives
 * parcelling by writing both bounds as longs.
 */
package com.zomato.chatsdk.chatsdk

import android.os.Parcel
import android.os.Parcelable
import com.google.android.material.datepicker.CalendarConstraints

class DateRangeValidator(
    val startDate: Long,
    val endDate: Long,
) : CalendarConstraints.DateValidator {

    /**
     * Reads the bounds in the order writeToParcel wrote them, start first.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readLong()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(startDate)
        parcel.writeLong(endDate)
    }

    override fun describeContents(): Int = 0

    /**
     * Both bounds count: with startDate 100 and endDate 200, dates 100 and 200 are valid and 201
     * is not.
     */
    override fun isValid(date: Long): Boolean = startDate <= date && endDate >= date

    companion object CREATOR : Parcelable.Creator<DateRangeValidator> {
        override fun createFromParcel(parcel: Parcel): DateRangeValidator {
            return DateRangeValidator(parcel)
        }

        override fun newArray(size: Int): Array<DateRangeValidator?> {
            return arrayOfNulls(size)
        }
    }
}
