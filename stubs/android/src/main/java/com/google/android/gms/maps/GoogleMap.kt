// Plain stand-in for Google Play services (location and maps), not to be had here: written from this project's callers.
package com.google.android.gms.maps

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.graphics.Color
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import org.json.JSONArray
import org.json.JSONException

/**
 * The map of a MapView: it keeps the camera position, moves or animates it on camera updates
 * within the zoom range, and keeps the settings its owner makes. Every change is reported to the
 * view through onChange. Called on the main thread.
 */
class GoogleMap internal constructor(
    initialCamera: CameraPosition,
    private val onChange: () -> Unit,
) {
    /** Told when a camera animation runs to its end or is stopped by another camera change. */
    interface CancelableCallback {
        fun onFinish()
        fun onCancel()
    }

    var cameraPosition: CameraPosition = initialCamera
        private set

    val uiSettings = UiSettings()
    var isIndoorEnabled = true
    var isTrafficEnabled = false
    var isMyLocationEnabled = false

    /** Left, top, right and bottom insets of the area the camera target is centred in. */
    internal val padding = IntArray(4)

    /** The land colour of the style set, or null for the view's own. */
    internal var backgroundColor: Int? = null
        private set

    private var minZoom = 2f
    private var maxZoom = 21f
    private var animator: ValueAnimator? = null
    private var animationCallback: CancelableCallback? = null

    fun moveCamera(update: CameraUpdate) {
        stopAnimation()
        cameraPosition = clamp(update.transform(cameraPosition))
        onChange()
    }

    fun animateCamera(update: CameraUpdate) {
        animateCamera(update, DEFAULT_ANIMATION_MS, null)
    }

    /** A new camera change stops this animation, and its callback gets onCancel. */
    fun animateCamera(update: CameraUpdate, durationMs: Int, callback: CancelableCallback?) {
        stopAnimation()
        val from = cameraPosition
        val to = clamp(update.transform(from))
        // Bearings turn the short way round, e.g. from 350 to 10 through north.
        val turn = ((to.bearing - from.bearing) % 360f + 540f) % 360f - 180f
        val newAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(durationMs.toLong())
        newAnimator.addUpdateListener {
            val f = it.animatedFraction
            cameraPosition = CameraPosition(
                LatLng(
                    from.target.latitude + (to.target.latitude - from.target.latitude) * f,
                    from.target.longitude + (to.target.longitude - from.target.longitude) * f,
                ),
                from.zoom + (to.zoom - from.zoom) * f,
                from.bearing + turn * f,
            )
            onChange()
        }
        newAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // A stopped animation has already been let go of and its callback told.
                if (animator !== newAnimator) return
                animator = null
                animationCallback = null
                cameraPosition = to
                onChange()
                callback?.onFinish()
            }
        })
        animator = newAnimator
        animationCallback = callback
        newAnimator.start()
    }

    /** Stops the running camera animation where it is. */
    internal fun stopAnimation() {
        val running = animator ?: return
        val callback = animationCallback
        animator = null
        animationCallback = null
        running.cancel()
        callback?.onCancel()
    }

    /** Runs the running camera animation to its end at once. */
    internal fun finishAnimation() {
        animator?.end()
    }

    fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        padding[0] = left
        padding[1] = top
        padding[2] = right
        padding[3] = bottom
        onChange()
    }

    fun setMinZoomPreference(minZoomPreference: Float) {
        minZoom = minZoomPreference
        if (maxZoom < minZoom) maxZoom = minZoom
        cameraPosition = clamp(cameraPosition)
        onChange()
    }

    fun setMaxZoomPreference(maxZoomPreference: Float) {
        maxZoom = maxZoomPreference
        if (minZoom > maxZoom) minZoom = maxZoom
        cameraPosition = clamp(cameraPosition)
        onChange()
    }

    /**
     * Sets the style, or the default one for null. Of the style, the colour given to the geometry
     * of all features or of the landscape becomes the map's colour. Returns false when the JSON
     * can't be read, keeping the style before.
     */
    fun setMapStyle(style: MapStyleOptions?): Boolean {
        var color: Int? = null
        if (style != null) {
            try {
                val rules = JSONArray(style.json)
                for (i in 0 until rules.length()) {
                    val rule = rules.getJSONObject(i)
                    val feature = rule.optString("featureType", "all")
                    val element = rule.optString("elementType", "all")
                    if (feature !in LAND_FEATURES || element !in LAND_ELEMENTS) continue
                    val stylers = rule.optJSONArray("stylers") ?: continue
                    for (j in 0 until stylers.length()) {
                        stylers.getJSONObject(j).optString("color").takeIf { it.isNotEmpty() }?.let {
                            color = Color.parseColor(it)
                        }
                    }
                }
            } catch (e: JSONException) {
                return false
            } catch (e: IllegalArgumentException) {
                return false
            }
        }
        backgroundColor = color
        onChange()
        return true
    }

    private fun clamp(position: CameraPosition): CameraPosition =
        CameraPosition(position.target, position.zoom.coerceIn(minZoom, maxZoom), position.bearing.mod(360f))

    private companion object {
        const val DEFAULT_ANIMATION_MS = 300
        val LAND_FEATURES = setOf("all", "landscape")
        val LAND_ELEMENTS = setOf("all", "geometry", "geometry.fill")
    }
}
