// Plain stand-in for Google Play services (location and maps), not to be had here: written from this project's callers.
package com.google.android.gms.maps

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import java.util.Locale
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin

/**
 * A plain map: a solid background with the camera's latitude, longitude and zoom written at the
 * centre of the map's padded area. Its map exists from onCreate on; one-finger drags pan the camera
 * while scroll gestures are on. The owner forwards its lifecycle: the label follows the camera
 * while resumed, a stopped map runs no animations and a destroyed one has no map.
 */
open class MapView : FrameLayout {
    private val options: GoogleMapOptions?
    private val label = TextView(context)
    private val mainHandler = Handler(Looper.getMainLooper())
    private val pendingCallbacks = ArrayList<OnMapReadyCallback>()
    private var map: GoogleMap? = null
    private var resumed = false
    private var lastTouchX = 0f
    private var lastTouchY = 0f

    constructor(context: Context) : super(context) {
        options = null
        setUp()
    }

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        options = null
        setUp()
    }

    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int) : super(context, attributeSet, defStyle) {
        options = null
        setUp()
    }

    constructor(context: Context, options: GoogleMapOptions?) : super(context) {
        this.options = options
        setUp()
    }

    private fun setUp() {
        setBackgroundColor(LAND_COLOR)
        label.gravity = Gravity.CENTER
        label.setTextColor(Color.DKGRAY)
        addView(label, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /** Builds the map at the options' camera, or at 0,0 without one, and hands it to waiting callbacks. */
    fun onCreate(savedInstanceState: Bundle?) {
        val camera = options?.camera ?: CameraPosition(LatLng(0.0, 0.0), 0f, 0f)
        val newMap = GoogleMap(camera) { render() }
        map = newMap
        pendingCallbacks.forEach { callback -> mainHandler.post { callback.onMapReady(newMap) } }
        pendingCallbacks.clear()
        render()
    }

    /** Hands the map to the callback on the main thread, once onCreate has built it. */
    fun getMapAsync(callback: OnMapReadyCallback) {
        val current = map
        if (current != null) {
            mainHandler.post { callback.onMapReady(current) }
        } else {
            pendingCallbacks.add(callback)
        }
    }

    fun onResume() {
        resumed = true
        render()
    }

    fun onPause() {
        resumed = false
    }

    fun onStop() {
        map?.finishAnimation()
    }

    fun onDestroy() {
        map?.stopAnimation()
        map = null
        pendingCallbacks.clear()
    }

    /** The only thing the stand-in holds on to is a running camera animation: it is run to its end. */
    fun onLowMemory() {
        map?.finishAnimation()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val current = map ?: return super.onTouchEvent(event)
        if (event.actionMasked == MotionEvent.ACTION_MOVE && event.pointerCount == 1 &&
            current.uiSettings.isScrollGesturesEnabled
        ) {
            scroll(current, lastTouchX - event.x, lastTouchY - event.y)
        }
        lastTouchX = event.x
        lastTouchY = event.y
        return true
    }

    /**
     * Moves the camera by a drag of dx, dy pixels on screen, turned by the bearing. One tile of 256
     * dp spans 360 degrees of longitude at zoom 0 and half as much at each level up; latitude spans
     * shrink with its cosine.
     */
    private fun scroll(current: GoogleMap, dx: Float, dy: Float) {
        val camera = current.cameraPosition
        val degreesPerPixel = 360.0 / (TILE_DP * resources.displayMetrics.density * 2.0.pow(camera.zoom.toDouble()))
        val bearing = Math.toRadians(camera.bearing.toDouble())
        val east = (dx * cos(bearing) + -dy * sin(bearing)) * degreesPerPixel
        val north = -(dx * sin(bearing) + dy * cos(bearing)) * degreesPerPixel *
            cos(Math.toRadians(camera.target.latitude))
        val target = LatLng(camera.target.latitude + north, camera.target.longitude + east)
        current.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition(target, camera.zoom, camera.bearing)))
    }

    private fun render() {
        val current = map ?: return
        if (!resumed) return
        setBackgroundColor(current.backgroundColor ?: LAND_COLOR)
        label.setPadding(current.padding[0], current.padding[1], current.padding[2], current.padding[3])
        val camera = current.cameraPosition
        label.text = String.format(
            Locale.US,
            "%.5f, %.5f\nzoom %.1f",
            camera.target.latitude,
            camera.target.longitude,
            camera.zoom,
        )
    }

    private companion object {
        const val TILE_DP = 256.0
        val LAND_COLOR = Color.rgb(0xE3, 0xEE, 0xD9)
    }
}
