/*
 * Provides a base for fragments that inflate the layout named by their abstract layout field. They
 * also get a location request and a Google API client for location services. onCreate builds the
 * request from a stored client configuration. onViewCreated builds the client, and onDestroy
 * disconnects it and dismisses any loading dialog. Connection failures go to MainActivity when the
 * host is one, and otherwise appear as a toast.
 */
package kz.elnemex.android.ui.core

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices

import kz.elnemex.android.App
import kz.elnemex.android.R
import kz.elnemex.android.common.Preference
import kz.elnemex.android.common.PreferenceImpl
import kz.elnemex.android.ui.main.MainActivity
import kz.elnemex.android.ui.subscription.SubscriptionActivity

abstract class BaseFragment : Fragment(), GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    protected var googleApiClient: GoogleApiClient? = null
    protected var locationRequest: LocationRequest? = null
    private lateinit var preference: Preference
    /**
     * Holds seconds and stays 0 when no stored configuration gives an interval.
     */
    var locationInterval: Long = 0
    abstract var layout: Int
    private var progressDialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        preference = PreferenceImpl(App.applicationContext())
        // Each step of the chain may be null, and any null leaves locationInterval at 0.
        preference.getClientConfiguration()?.configuration?.locationUpdateRequestInterval?.let {
            locationInterval = it.toLong()
        }

        locationRequest = LocationRequest().apply {
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            // Converts seconds to milliseconds: a configured 30 gives 30000 ms, while a missing
            // value gives 0.
            interval = locationInterval * 1000
            // Caps delivery at one update per 2000 ms and only reports moves of at least 1 metre.
            fastestInterval = 2000
            smallestDisplacement = 1f
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // Passes false so the view is not attached to the container here; the fragment manager
        // attaches it.
        return inflater.inflate(
                layout,
                container,
                false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Builds the client without connecting it, and context!! throws if the fragment is
        // detached.
        googleApiClient = GoogleApiClient.Builder(context!!)
            .addApi(LocationServices.API)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .build()
        if (activity is MainActivity)  {
                (activity as MainActivity).checkNoNetworkNotificationStatus()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Safe call because googleApiClient stays null if the view was never created.
        googleApiClient?.disconnect()
        dismissLoadingProgressDialog()
    }

    override fun onConnected(bundle: Bundle?) {}

    override fun onConnectionSuspended(i: Int) {
        // Reconnects straight away after a suspension.
        googleApiClient?.connect()
    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        // A MainActivity host handles the failure itself; any other host gets a toast with the
        // error code and message.
        if (activity is MainActivity) (activity as MainActivity).checkGeoLocationNotificationStatus()
        else {
            Toast.makeText(
                context, getString(
                    R.string.location_services_connection_failed,
                    "${connectionResult.errorCode} ${connectionResult.errorMessage}"
                ),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    fun restrictAccess() {
        startActivity(Intent(context, SubscriptionActivity::class.java))
    }

    protected fun showLoadingProgressDialog() {
        // Returns early so repeated calls don't stack a second dialog over a visible one.
        if (progressDialog?.isShowing == true) return
        progressDialog = ProgressDialog.show(context, "", getString(R.string.loading), true, false)
    }

    protected fun dismissLoadingProgressDialog() {
        progressDialog?.dismiss()
    }
}
