// Stand-in for Google Maps' CameraUpdateFactory and CameraUpdate (play-services-maps).
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng

class CameraUpdate internal constructor(internal val apply: (CameraPosition) -> CameraPosition)

/**
 * Works before any map exists here, unlike Play services, whose CameraUpdateFactory throws until
 * the Maps SDK has been initialised.
 */
object CameraUpdateFactory {
    @JvmStatic fun newLatLngZoom(latLng: LatLng, zoom: Float) = CameraUpdate { CameraPosition(latLng, zoom) }
    @JvmStatic fun newCameraPosition(position: CameraPosition) = CameraUpdate { position }
}
