// Stand-in for Google Maps' GoogleMap (play-services-maps): markers, circles, camera, padding and listeners kept in memory.
package com.google.android.gms.maps

import android.os.Handler
import android.os.Looper
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

class GoogleMap internal constructor() {
    interface OnMarkerClickListener { fun onMarkerClick(marker: Marker?): Boolean }
    interface OnCameraIdleListener { fun onCameraIdle() }
    interface OnCameraMoveListener { fun onCameraMove() }

    /** Markers and circles on the map now, in the order they were added. */
    val markers = ArrayList<Marker>()
    val circles = ArrayList<Circle>()
    var cameraPosition = CameraPosition(LatLng(0.0, 0.0), 2f)
        private set
    val uiSettings = UiSettings()
    /** left, top, right, bottom */
    val padding = IntArray(4)
    var minZoom = 2f
        private set
    var maxZoom = 21f
        private set
    /**
     * This listener is only stored: no map is drawn, so nothing here calls it, while the library
     * calls it when the user taps a marker.
     */
    var markerClickListener: OnMarkerClickListener? = null
        private set
    var cameraIdleListener: OnCameraIdleListener? = null
        private set
    var cameraMoveListener: OnCameraMoveListener? = null
        private set

    fun addMarker(options: MarkerOptions?): Marker = Marker(this, options!!.position!!, options.icon).also { markers.add(it) }

    fun addCircle(options: CircleOptions?): Circle =
        Circle(this, options!!.center!!, options.radius, options.fillColor).also { circles.add(it) }

    fun moveCamera(update: CameraUpdate) = animateCamera(update)

    /** Sets the camera at once (zoom kept within the preferences), then reports the move and its end. */
    fun animateCamera(update: CameraUpdate) {
        val p = update.apply(cameraPosition)
        cameraPosition = CameraPosition(p.target, p.zoom.coerceIn(minZoom, maxZoom))
        Handler(Looper.getMainLooper()).post {
            cameraMoveListener?.onCameraMove()
            cameraIdleListener?.onCameraIdle()
        }
    }

    fun setMinZoomPreference(zoom: Float) { minZoom = zoom }
    fun setMaxZoomPreference(zoom: Float) { maxZoom = zoom }

    /**
     * Only records the values, while the library also moves its controls and the point the camera
     * centres on.
     */
    fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        padding[0] = left; padding[1] = top; padding[2] = right; padding[3] = bottom
    }

    fun setOnMarkerClickListener(listener: OnMarkerClickListener?) { markerClickListener = listener }
    fun setOnCameraIdleListener(listener: OnCameraIdleListener?) { cameraIdleListener = listener }
    fun setOnCameraMoveListener(listener: OnCameraMoveListener?) { cameraMoveListener = listener }
}

class UiSettings internal constructor() {
    var isMyLocationButtonEnabled = true
    var isZoomControlsEnabled = false
    var isScrollGesturesEnabled = true
    var isZoomGesturesEnabled = true
}
