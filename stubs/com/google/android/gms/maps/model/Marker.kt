// Stand-in for Google Maps' Marker, MarkerOptions, BitmapDescriptor and BitmapDescriptorFactory (play-services-maps).
package com.google.android.gms.maps.model

import android.graphics.Bitmap
import com.google.android.gms.maps.GoogleMap

class Marker internal constructor(private val map: GoogleMap, var position: LatLng, val icon: BitmapDescriptor?) {
    fun remove() { map.markers.remove(this) }
}

/**
 * Keeps only position and icon, while the library's options also take a title, snippet, anchor and
 * more.
 */
class MarkerOptions {
    var position: LatLng? = null
        private set
    var icon: BitmapDescriptor? = null
        private set
    fun position(latLng: LatLng) = apply { position = latLng }
    fun icon(descriptor: BitmapDescriptor) = apply { icon = descriptor }
}

class BitmapDescriptor internal constructor(val bitmap: Bitmap)

object BitmapDescriptorFactory {
    @JvmStatic fun fromBitmap(bitmap: Bitmap) = BitmapDescriptor(bitmap)
}
