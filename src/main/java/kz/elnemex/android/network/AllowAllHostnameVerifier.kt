/*
 * Hostname verifier that accepts every hostname for every session by returning true.
 */
package kz.elnemex.android.network

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLSession

object AllowAllHostnameVerifier : HostnameVerifier {
    override fun verify(hostname: String, session: SSLSession): Boolean {
        return true
    }
}
