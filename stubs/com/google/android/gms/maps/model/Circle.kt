// Stand-in for Google Maps' Circle and CircleOptions (play-services-maps).
package com.google.android.gms.maps.model

import com.google.android.gms.maps.GoogleMap

/**
 * Has no stroke color or width, so those options never reach it, unlike the library's Circle.
 */
class Circle internal constructor(private val map: GoogleMap, var center: LatLng, var radius: Double, var fillColor: Int) {
    fun remove() { map.circles.remove(this) }
}

class CircleOptions {
    var center: LatLng? = null
        private set
    var radius = 0.0
        private set
    var fillColor = 0
        private set
    var strokeColor = 0xFF000000.toInt()
        private set
    var strokeWidth = 10f
        private set
    fun center(latLng: LatLng) = apply { center = latLng }
    fun radius(radius: Double) = apply { this.radius = radius }
    fun fillColor(color: Int) = apply { fillColor = color }
    fun strokeColor(color: Int) = apply { strokeColor = color }
    fun strokeWidth(width: Float) = apply { strokeWidth = width }
}
