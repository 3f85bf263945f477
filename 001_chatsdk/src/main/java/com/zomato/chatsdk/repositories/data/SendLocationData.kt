/*
 * Holds a location image reference together with a latitude and longitude as one immutable
 * Serializable value. Two instances are equal when all three fields match, and the hash is built
 * from the same three fields.
 */
package com.zomato.chatsdk.repositories.data

import java.io.Serializable

class SendLocationData(
    val locationImage: String,
    val latitude: Double,
    val longitude: Double
) : Serializable {
    override fun toString(): String {
        return "SendLocationData(" +
                "locationImage=$locationImage, " +
                "latitude=$latitude, " +
                "longitude=$longitude" +
                ")"
    }

    override fun hashCode(): Int {
        var result = locationImage.hashCode()
        result = result * 31 + latitude.hashCode()
        result = result * 31 + longitude.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SendLocationData) return false
        if (locationImage != other.locationImage) return false
        // compareTo is used instead of == so that NaN equals NaN and 0.0 differs from -0.0. This
        // matches how Double.hashCode treats those values, so equal objects always hash the same.
        if (latitude.compareTo(other.latitude) != 0) return false
        if (longitude.compareTo(other.longitude) != 0) return false
        return true
    }
}
