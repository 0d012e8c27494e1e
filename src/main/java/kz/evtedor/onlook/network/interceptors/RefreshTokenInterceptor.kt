/*
 * Checks every response for an expired-token code. On that code it fetches a new token with a
 * signed POST through the same chain, stores the token in the preference and sends the original
 * request again with it. The first body is only peeked, so that response stays readable if it has
 * to be returned. Any failure to refresh returns that first response unchanged.
 */
package kz.evtedor.onlook.network.interceptors

import com.google.gson.Gson
import com.google.gson.JsonObject
import kz.elnemex.android.common.CommonInfoInteractor
import kz.elnemex.android.common.Preference
import kz.elnemex.android.network.ApiParams
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

/**
 * A response with code 40001 means the token has expired: a new one is taken with POST token
 * (beside the request's API path, under the device id) and the request is repeated with it.
 */
class RefreshTokenInterceptor(
    private val preference: Preference,
    private val commonInfoInteractor: CommonInfoInteractor
) : Interceptor {

    private val gson = Gson()

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        // peekBody reads up to MAX_PEEK bytes without consuming the body. A body that is not JSON
        // or has no code gives null, so the response passes through untouched.
        if (code(response.peekBody(MAX_PEEK).string()) != CODE_TOKEN_EXPIRED) return response

        val tokenRequest = Request.Builder()
            .url(tokenUrl(request.url()))
            .post(RequestBody.create(JSON, gson.toJson(commonInfoInteractor.getTokenParams())))
            .build()
        // The signature is added after the request is built because sign hashes the finished
        // request's method, URL and body. It is the same helper SignatureInterceptor uses.
        val signedTokenRequest = tokenRequest.newBuilder()
            .header(ApiParams.HEADER_SIGNATURE, SignatureInterceptor.sign(tokenRequest)).build()
        val token = try {
            chain.proceed(signedTokenRequest).use { tokenResponse ->
                val json = gson.fromJson(tokenResponse.body()?.string(), JsonObject::class.java)
                // Any code other than 0 gives null, and so does a parse error caught below. In
                // both cases the elvis returns the original response.
                if (json.get("code").asInt == 0) json.getAsJsonObject("data").get("token").asString else null
            }
        } catch (e: Exception) {
            null
        } ?: return response

        preference.authToken = token
        // The expired response is closed only once a new token is in hand, just before the retry
        // replaces it.
        response.close()
        return chain.proceed(request.newBuilder().header(ApiParams.HEADER_AUTH, token).build())
    }

    private fun code(body: String): Int? = try {
        gson.fromJson(body, JsonObject::class.java)?.get("code")?.asInt
    } catch (e: Exception) {
        null
    }

    /** The request's URL cut after the device-id segment, plus "token". */
    private fun tokenUrl(url: HttpUrl): HttpUrl {
        val segments = url.pathSegments()
        val builder = url.newBuilder().query(null).encodedPath("/")
        // Example: path /api/v1/device7/kids with device id device7 keeps api, v1 and device7,
        // then adds token. If the id is absent, indexOf gives -1, take(0) keeps nothing, and the
        // URL path becomes /token.
        segments.take(segments.indexOf(commonInfoInteractor.getDeviceId()) + 1).forEach { builder.addPathSegment(it) }
        return builder.addPathSegment("token").build()
    }

    companion object {
        private const val CODE_TOKEN_EXPIRED = 40001
        private const val MAX_PEEK = 1024 * 1024L
        private val JSON = MediaType.get("application/json; charset=utf-8")
    }
}
