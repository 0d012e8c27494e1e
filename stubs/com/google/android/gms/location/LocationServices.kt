// Stand-in for Play services' fused location (play-services-location): hands on the platform LocationManager's locations.
package com.google.android.gms.location

import android.content.Context
import android.location.Criteria
import android.location.Location
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import com.google.android.gms.common.api.Api
import com.google.android.gms.common.api.GoogleApiClient

interface LocationListener {
    fun onLocationChanged(location: Location?)
}

class LocationRequest {
    var priority = PRIORITY_BALANCED_POWER_ACCURACY
    var interval = 3600000L
    var fastestInterval = 600000L
    var smallestDisplacement = 0f

    companion object {
        const val PRIORITY_HIGH_ACCURACY = 100
        const val PRIORITY_BALANCED_POWER_ACCURACY = 102
    }
}

class FusedLocationProviderApi internal constructor() {
    /**
     * Sends the newest last known location of the enabled providers at once, then the updates of the best
     * provider for the request, until the client disconnects.
     */
    fun requestLocationUpdates(client: GoogleApiClient?, request: LocationRequest?, listener: LocationListener?) {
        check(client!!.isConnected) { "GoogleApiClient is not connected yet." }
        val lm = client.context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        lm.getProviders(true).mapNotNull { lm.getLastKnownLocation(it) }.maxByOrNull { it.time }?.let {
            Handler(Looper.getMainLooper()).post { listener!!.onLocationChanged(it) }
        }
        val criteria = Criteria().apply {
            accuracy = if (request!!.priority == LocationRequest.PRIORITY_HIGH_ACCURACY) Criteria.ACCURACY_FINE else Criteria.ACCURACY_COARSE
        }
        val provider = lm.getBestProvider(criteria, true) ?: return
        val platformListener = android.location.LocationListener { listener!!.onLocationChanged(it) }
        // fastestInterval is ignored and interval only sets the platform's minimum time between
        // updates, whereas the fused provider also limits delivery by fastestInterval.
        lm.requestLocationUpdates(provider, request!!.interval, request.smallestDisplacement, platformListener, Looper.getMainLooper())
        client.onDisconnect.add { lm.removeUpdates(platformListener) }
    }
}

object LocationServices {
    @JvmField val API = Api("LocationServices.API")
    @JvmField val FusedLocationApi = FusedLocationProviderApi()
}
