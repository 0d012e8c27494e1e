package kz.evtedor.onlook.network.interceptors

import kz.elnemex.android.common.Preference
import kz.elnemex.android.network.ApiParams
import okhttp3.Interceptor
import okhttp3.Response

/** Sends the saved token as it is ("" before the first token is saved). */
class AuthTokenInterceptor(private val preference: Preference) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().newBuilder().header(ApiParams.HEADER_AUTH, preference.authToken).build())
}
