/*
 * Turns epoch-millisecond timestamps and elapsed durations into display strings, and checks
 * whether a timestamp falls on the device's current day, the previous day or the current year. The
 * duration formatters split milliseconds into hours, minutes and seconds. The date formatters test
 * today and yesterday against the start of the current day from getStartOfDayInMilliSec, and use
 * English-locale SimpleDateFormat patterns for any other date. The today and yesterday labels are
 * string resources read through ChatUiKit.context.
 */
package com.zomato.chatsdk.chatuikit.helpers

import com.zomato.chatsdk.chatuikit.R
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.roundToLong

/**
 * Equals 86,400,000, which fits in an Int, so the constant needs no Long arithmetic.
 */
const val ONE_DAY_IN_MILLISECONDS = 1000 * 60 * 60 * 24

const val MILLIS_CONVERSION_FACTOR = 1000.0

/**
 * Read from ChatUiKit.context at each use; null only while it is unset.
 */
val TODAY get() = ChatUiKit.context?.getString(R.string.chat_sdk_today)
val YESTERDAY get() = ChatUiKit.context?.getString(R.string.chat_sdk_yesterday)

fun createReadableTimeString(currentTimeMillis: Long): String {
    return SimpleDateFormat("h:mm a", Locale.ENGLISH).format(Date(currentTimeMillis))
}

fun getTimeString(millisecondsElapsed: Long?): String {
    return if(millisecondsElapsed != null && millisecondsElapsed > 0L) {
        // Division truncates, so 1999 ms counts as 1 second; 3,725,000 ms gives 3725 s, which is 1
        // h, 2 min and 5 s, shown as "01:02:05". Null, zero or negative input gives "00:00".
        val seconds: Long = (millisecondsElapsed / MILLIS_CONVERSION_FACTOR).toLong()

        val hours = seconds / 3600
        val minutes = seconds/60 % 60
        val secs = seconds % 60

        if(hours>0){
            String.format("%02d:%02d:%02d", hours.toInt(), minutes.toInt(), secs.toInt())
        } else {
            String.format("%02d:%02d", minutes.toInt() , secs.toInt())
        }
    } else "00:00"
}

fun getRoundedTimeString(millisecondsElapsed: Long?): String {
    return if(millisecondsElapsed != null && millisecondsElapsed > 0L) {
        // Rounds instead of truncating, so 1500 ms becomes 2 s and shows "00:02", where
        // getTimeString would show "00:01".
        val seconds: Long = ((millisecondsElapsed / MILLIS_CONVERSION_FACTOR)).roundToLong()

        val hours = seconds / 3600
        val minutes = seconds/60 % 60
        val secs = seconds % 60

        if(hours>0){
            String.format("%02d:%02d:%02d", hours.toInt(), minutes.toInt(), secs.toInt())
        } else {
            String.format("%02d:%02d", minutes.toInt() , secs.toInt())
        }
    } else "00:00"
}

fun getFullTimeString(millisecondsElapsed: Long?): String {
    return if(millisecondsElapsed != null && millisecondsElapsed > 0L) {
        // Seconds keep their fraction and each part is truncated by toInt; 61,250 ms gives 0 h, 1
        // min, 1 s and 250 ms, shown as "00:01:01:250". Non-positive or null input returns the
        // shorter "00:00".
        val seconds: Double = (millisecondsElapsed/ MILLIS_CONVERSION_FACTOR)
        val milliSeconds: Double = millisecondsElapsed % MILLIS_CONVERSION_FACTOR

        val hours = seconds / 3600
        val minutes = seconds/60 % 60
        val secs = seconds % 60

        String.format("%02d:%02d:%02d:%03d", hours.toInt(), minutes.toInt(), secs.toInt(), milliSeconds.toInt())
    } else "00:00"
}

fun Date.getStartOfDayInMilliSec(): Long {
    // Calendar.getInstance uses the default time zone, so the midnight found here is local
    // midnight.
    return Calendar.getInstance().apply {
        time = this@getStartOfDayInMilliSec
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.timeInMillis
}

fun Long.isDateToday(): Boolean {
    val startOfDate = Date().getStartOfDayInMilliSec()
    // Half-open window from today's local midnight up to, but not including, midnight plus
    // ONE_DAY_IN_MILLISECONDS.
    return this >= startOfDate && this < (startOfDate + ONE_DAY_IN_MILLISECONDS)
}

fun Long.isDateYesterday(): Boolean {
    val startOfDate = Date().getStartOfDayInMilliSec()
    // Same half-open window, moved one day earlier, so a timestamp at exactly today's midnight
    // counts as today, not yesterday.
    return this >= (startOfDate - ONE_DAY_IN_MILLISECONDS) && this < startOfDate
}

/**
 * Compares calendar years in the default time zone, not elapsed time.
 */
fun Long.isSameYear(): Boolean {
    val currentYear = Calendar.getInstance().get(Calendar.YEAR)
    val givenDate = Calendar.getInstance().apply {
        time = Date(this@isSameYear)
    }
    return givenDate.get(Calendar.YEAR) == currentYear
}

fun Long.getDateInString(): String {
    return when {
        // Today is tested before yesterday, and an unset context gives an empty label instead of
        // null.
        isDateToday() -> TODAY ?: ""
        isDateYesterday() -> YESTERDAY ?: ""
        else -> SimpleDateFormat("d MMMM yyyy", Locale.ENGLISH).format(Date(this))
    }
}

fun Long.getDateTimeInString(): String {
    return when {
        isDateToday() -> SimpleDateFormat("h:mm a", Locale.ENGLISH).format(Date(this))
        isDateYesterday() -> SimpleDateFormat("h:mm a", Locale.ENGLISH).format(Date(this))
            .run { "$YESTERDAY ${this.uppercase()}" }
        else -> {
            // Dates in the current year leave out the year; any other year uses a two-digit year.
            val dateFormat: DateFormat = if (isSameYear()) {
                SimpleDateFormat("d MMM h:mm a", Locale.ENGLISH)
            } else {
                SimpleDateFormat("d MMM yy h:mm a", Locale.ENGLISH)
            }
            dateFormat.format(Date(this))
        }
    }
}

fun Long.getDateInYYYYMMDD(): String {
    return parseDate(this, "yyyy-MM-dd")
}

fun Long.getDateInDDMMYYYY(): String {
    return parseDate(this, "d/MM/yy")
}

fun String.parseDateFromYYYYMMDD(): Long? {
    // SimpleDateFormat.parse throws ParseException when the start of the string does not match the
    // pattern, so bad input throws instead of returning null.
    return SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(this)?.time
}

/**
 * Each call builds its own SimpleDateFormat, so no formatter instance is shared between callers.
 */
fun parseDate(date: Long, pattern: String): String {
    return SimpleDateFormat(pattern, Locale.ENGLISH).format(Date(date))
}
