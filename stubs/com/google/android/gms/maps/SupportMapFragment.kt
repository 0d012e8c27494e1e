// Stand-in for Google Maps' SupportMapFragment (play-services-maps): an empty map view whose GoogleMap lives in memory.
package com.google.android.gms.maps

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment

open class SupportMapFragment : Fragment() {
    private val map = GoogleMap()

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? =
        FrameLayout(inflater.context)

    /** Hands the map to the callback on the main thread, after the current work, as Play services does. */
    fun getMapAsync(callback: OnMapReadyCallback) {
        Handler(Looper.getMainLooper()).post { callback.onMapReady(map) }
    }
}

interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}
