// Stand-in for Play services' GoogleApiClient and Api (play-services-base): connects at once, on the main thread.
package com.google.android.gms.common.api

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.google.android.gms.common.ConnectionResult

class Api(val name: String)

class GoogleApiClient private constructor(
    val context: Context, val apis: List<Api>,
    private val callbacks: List<ConnectionCallbacks>, val failedListeners: List<OnConnectionFailedListener>
) {
    interface ConnectionCallbacks {
        fun onConnected(bundle: Bundle?)
        fun onConnectionSuspended(i: Int)
    }

    interface OnConnectionFailedListener {
        fun onConnectionFailed(connectionResult: ConnectionResult)
    }

    class Builder(private val context: Context) {
        private val apis = ArrayList<Api>()
        private val callbacks = ArrayList<ConnectionCallbacks>()
        private val failed = ArrayList<OnConnectionFailedListener>()
        fun addApi(api: Api) = apply { apis.add(api) }
        fun addConnectionCallbacks(c: ConnectionCallbacks) = apply { callbacks.add(c) }
        fun addOnConnectionFailedListener(l: OnConnectionFailedListener) = apply { failed.add(l) }
        fun build() = GoogleApiClient(context, apis, callbacks, failed)
    }

    var isConnected = false
        private set
    /** Run on disconnect, e.g. to stop the location updates requested through this client. */
    internal val onDisconnect = ArrayList<() -> Unit>()

    fun connect() {
        if (isConnected) return
        // isConnected turns true before onConnected runs, while Play services keeps it false until
        // the connection is made.
        isConnected = true
        // Connecting never fails here, so the failed listeners and onConnectionSuspended are never
        // called.
        Handler(Looper.getMainLooper()).post { if (isConnected) callbacks.forEach { it.onConnected(null) } }
    }

    fun disconnect() {
        isConnected = false
        onDisconnect.forEach { it() }
        onDisconnect.clear()
    }
}
