/*
 * Checks location access: whether permission is held and whether GPS is on.
 */
package kz.elnemex.android.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import androidx.core.content.ContextCompat

object LocationUtils {
    /**
     * Either fine or coarse permission counts; a null context gives false.
     */
    fun hasLocationPermission(context: Context?): Boolean = context != null &&
            (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)

    /**
     * Only the GPS provider is checked, so network location alone reports false; a null context or
     * no service also gives false.
     */
    fun isGpsStatusOn(context: Context?): Boolean {
        val manager = context?.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
        return manager?.isProviderEnabled(LocationManager.GPS_PROVIDER) == true
    }
}
