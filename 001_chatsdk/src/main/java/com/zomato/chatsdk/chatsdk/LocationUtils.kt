/*
 * Wraps Google Play location services for chat screens: a shared high-accuracy LocationRequest, a
 * settings check that asks the user to turn location on when that can be resolved, a one-shot
 * last-known-location fetch reported through LastLocationListener, and a GPS-enabled test. Each
 * fetch outcome calls the listener exactly once, with onLocationFetched or onLocationUnavailable,
 * and mostly sends a tracking event with the milliseconds elapsed since the fetch started. The
 * functions at the end repeat the fetch callbacks' steps as standalone functions with the same
 * event names.
 */
package com.zomato.chatsdk.chatsdk

import android.app.Activity
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger

object LocationUtils {

    /**
     * Updates every 1000 ms, at most every 500 ms, at high accuracy; a single instance is shared
     * by every settings check.
     */
    val locationRequest: LocationRequest? = LocationRequest.create().apply {
        interval = 1000
        fastestInterval = 500
        priority = LocationRequest.PRIORITY_HIGH_ACCURACY
    }

    fun checkLocationSettings2(activity: BaseChatActivity) {
        // The resolution dialog's result returns to this activity's result handling under request
        // code 2.
        val requestCode = 2

        locationRequest?.let { request ->
            val builder = LocationSettingsRequest.Builder()
                .addLocationRequest(request)
            val client = LocationServices.getSettingsClient(activity)
            // Only failure is handled; when the settings already satisfy the request, nothing
            // further happens.
            client.checkLocationSettings(builder.build())
                .addOnFailureListener { exception ->
                    resolveLocationException(activity, requestCode, exception)
                }
        }
    }

    interface LastLocationListener {
        fun onLocationFetched(location: Location)
        fun onLocationUnavailable()
    }

    fun fetchLastLocation(
        activity: BaseChatActivity,
        lastLocationListener: LastLocationListener,
        locationService: FusedLocationProviderClient
    ) {
        try {
            // Captured before the task is requested, so the reported times include the wait for
            // Play services.
            val startTime = System.currentTimeMillis()

            // The label lets a non-null location return early, so the unavailable path below runs
            // only for null.
            val onSuccessListener = onSuccessListener@{ location: Location? ->
                if (location != null) {
                    lastLocationListener.onLocationFetched(location)

                    val endTime = System.currentTimeMillis()
                    val timeTaken = endTime - startTime
                    ZChatSDKLogger.trackJumboLogs(
                        "LOCATION_LAST_LOCATION_FETCH_SUCCESS", hashMapOf(
                            Pair(
                                "time_taken",
                                timeTaken.toString()
                            )
                        )
                    )
                    return@onSuccessListener
                }

                lastLocationListener.onLocationUnavailable()
                val endTime = System.currentTimeMillis()
                val timeTaken = endTime - startTime
                ZChatSDKLogger.trackJumboLogs(
                    "LAST_LOCATION_RETURNED_NULL",
                    hashMapOf(Pair("time_taken", timeTaken.toString()))
                )
            }

            // A SecurityException thrown while requesting is caught below; failures after the
            // request arrive through the failure listener.
            locationService.lastLocation
                .addOnSuccessListener { location -> onSuccessListener.invoke(location) }
                .addOnFailureListener { e ->
                    lastLocationListener.onLocationUnavailable()
                    val endTime = System.currentTimeMillis()
                    val timeTaken = endTime - startTime
                    ZChatSDKLogger.logToLogcat(e)
                    ZChatSDKLogger.trackJumboLogs(
                        "LOCATION_LAST_LOCATION_FETCH_FAILED", hashMapOf(
                            Pair(
                                "time_taken",
                                timeTaken.toString()
                            )
                        )
                    )
                }
        } catch (e: SecurityException) {
            // Unlike the other outcomes, this event carries the exception message instead of a
            // time_taken value.
            lastLocationListener.onLocationUnavailable()
            ZChatSDKLogger.logToLogcat(e)
            ZChatSDKLogger.trackJumboLogs(
                "LOCATION_SECURITY_EXCEPTION",
                errorMessage = e.message
            )
        }
    }

    fun isGpsProviderEnabled(application: Application): Boolean {
        val locationManager =
            application.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
        // Only enabled providers are listed; a missing LocationManager yields false.
        val allProviders = locationManager?.getProviders(true) ?: return false
        var isGpsEnabled = false

        // For example, [network, gps] gives true and [network, passive] gives false.
        for (provider in allProviders) {
            if (provider == LocationManager.GPS_PROVIDER) {
                isGpsEnabled = true
                break
            }
        }

        return isGpsEnabled
    }

    fun resolveLocationException(activity: Activity, requestCode: Int, exception: Exception) {
        // Only resolvable errors can show the system dialog, whose result comes back to the
        // activity under requestCode; any other exception, or a failure to start the dialog, is
        // just logged.
        if (exception is ResolvableApiException) {
            try {
                // Show the location settings resolution dialog
                exception.startResolutionForResult(
                    activity,
                    requestCode
                )
            } catch (sendEx: Exception) {
                ZChatSDKLogger.logAndPrintException(sendEx)
            }
        } else {
            ZChatSDKLogger.logAndPrintException(exception)
        }
    }

    /**
     * Performs the same steps and sends the same event as the failure listener in
     * fetchLastLocation.
     */
    fun handleLastLocationFailure(
        listener: LastLocationListener,
        startTime: Long,
        exception: Exception
    ) {
        listener.onLocationUnavailable()
        val endTime = System.currentTimeMillis()
        val timeTaken = endTime - startTime
        ZChatSDKLogger.logToLogcat(exception)
        ZChatSDKLogger.trackJumboLogs(
            "LOCATION_LAST_LOCATION_FETCH_FAILED",
            hashMapOf(Pair("time_taken", timeTaken.toString()))
        )
    }

    fun invokeSuccessCallback(
        callback: (Location?) -> Unit,
        location: Location?
    ) {
        callback.invoke(location)
    }

    /**
     * Mirrors the success callback in fetchLastLocation. A location calls onLocationFetched and
     * then logs success; null calls onLocationUnavailable and then logs
     * LAST_LOCATION_RETURNED_NULL. Both events include the elapsed milliseconds.
     */
    fun handleLastLocationResult(
        listener: LastLocationListener,
        startTime: Long,
        location: Location?
    ) {
        if (location != null) {
            listener.onLocationFetched(location)
            val endTime = System.currentTimeMillis()
            val timeTaken = endTime - startTime
            ZChatSDKLogger.trackJumboLogs(
                "LOCATION_LAST_LOCATION_FETCH_SUCCESS",
                hashMapOf(Pair("time_taken", timeTaken.toString()))
            )
            return
        }

        listener.onLocationUnavailable()
        val endTime = System.currentTimeMillis()
        val timeTaken = endTime - startTime
        ZChatSDKLogger.trackJumboLogs(
            "LAST_LOCATION_RETURNED_NULL",
            hashMapOf(Pair("time_taken", timeTaken.toString()))
        )
    }

}
