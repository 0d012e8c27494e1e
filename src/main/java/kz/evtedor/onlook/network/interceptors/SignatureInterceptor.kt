/*
 * Adds a signature header to every request. It also exposes the same hashing as sign, so
 * interceptors that build their own requests can sign them.
 */
package kz.evtedor.onlook.network.interceptors

import kz.elnemex.android.network.ApiParams
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okio.Buffer
import java.security.MessageDigest

/** Signs each request: hex SHA-256 of "method\npath?query\nbody". */
class SignatureInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        return chain.proceed(request.newBuilder().header(ApiParams.HEADER_SIGNATURE, sign(request)).build())
    }

    companion object {
        fun sign(request: Request): String {
            val url = request.url()
            // Without a query no '?' is added. For example, GET /kids?x=1 with no body hashes
            // "GET\n/kids?x=1\n".
            val pathAndQuery = url.encodedPath() + (url.encodedQuery()?.let { "?$it" } ?: "")
            // The body is written into a buffer so its bytes enter the hash; a request without a
            // body adds nothing after the second newline.
            val body = Buffer().also { request.body()?.writeTo(it) }.readUtf8()
            val digest = MessageDigest.getInstance("SHA-256")
                .digest("${request.method()}\n$pathAndQuery\n$body".toByteArray())
            // Each byte becomes two lowercase hex digits, giving 64 characters.
            return digest.joinToString("") { "%02x".format(it) }
        }
    }
}
