/*
 * Builds the Koin module that sets up the app's HTTP stack and repositories as lazily created
 * singletons. Each request passes through the OkHttpClient interceptors in the order they are
 * added. Retrofit then turns responses into objects with the shared Gson, whose Date adapter
 * yields null for text it cannot parse. The Retrofit base URL includes the device id, which is
 * read once when that singleton is first built, so the API proxy keeps that URL for the life of
 * the process.
 */
package kz.elnemex.android.network

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import java.security.SecureRandom
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import java.util.Date
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager
import kz.elnemex.android.common.CommonInfoInteractor
import kz.elnemex.android.common.Constants
import kz.elnemex.android.network.repositories.AccountRepository
import kz.elnemex.android.network.repositories.AccountRepositoryImpl
import kz.elnemex.android.network.repositories.AlarmRepository
import kz.elnemex.android.network.repositories.AlarmRepositoryImpl
import kz.elnemex.android.network.repositories.AuthRepository
import kz.elnemex.android.network.repositories.AuthRepositoryImpl
import kz.elnemex.android.network.repositories.GeoCodeRepository
import kz.elnemex.android.network.repositories.GeoCodeRepositoryImpl
import kz.elnemex.android.network.repositories.PlaceRepository
import kz.elnemex.android.network.repositories.PlaceRepositoryImpl
import kz.elnemex.android.network.repositories.SettingsRepository
import kz.elnemex.android.network.repositories.SettingsRepositoryImpl
import kz.elnemex.android.network.repositories.SubscriptionRepository
import kz.elnemex.android.network.repositories.SubscriptionRepositoryImpl
import kz.elnemex.android.network.repositories.TrackingRepository
import kz.elnemex.android.network.repositories.TrackingRepositoryImpl
import kz.elnemex.android.network.repositories.TrailsRepository
import kz.elnemex.android.network.repositories.TrailsRepositoryImpl
import kz.elnemex.android.utils.DateTimeUtils
import kz.evtedor.onlook.network.interceptors.AuthTokenInterceptor
import kz.evtedor.onlook.network.interceptors.RefreshTokenInterceptor
import kz.evtedor.onlook.network.interceptors.SignatureInterceptor
import kz.evtedor.onlook.network.repository.KidRepository
import kz.evtedor.onlook.network.repository.KidRepositoryImpl
import kz.evtedor.onlook.network.repository.PartyRepository
import kz.evtedor.onlook.network.repository.PartyRepositoryImpl
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

val networkModule = module {
    // Each single is created on first lookup and then shared, and get() fills each argument by its
    // parameter type, so every dependency needs a binding in the loaded modules.
    single {
        getOkHttpClient(
            get(), get(), get(), get()
        )
    }

    single {
        getRetrofit(get(), get(), get())
    }

    single {
        CommonInfoInteractor(get(), get())
    }

    single {
        getHttpLoggingInterceptor()
    }

    single {
        getGson()
    }

    single { SignatureInterceptor() }
    single { AuthTokenInterceptor(get()) }
    single { RefreshTokenInterceptor(get(), get()) }
    // The API proxy comes from the shared Retrofit, so it inherits that instance's base URL,
    // converters and client.
    single { getApi(get()) }

    // The cast registers the instance under the interface type, so callers must ask for the
    // interface; asking for the Impl class would not resolve.
    single { AuthRepositoryImpl(get(), get()) as AuthRepository }
    single { AccountRepositoryImpl(get(), get()) as AccountRepository }
    single { PlaceRepositoryImpl(get()) as PlaceRepository }
    single { TrackingRepositoryImpl(get()) as TrackingRepository }
    single { TrailsRepositoryImpl(get()) as TrailsRepository }

    single { PartyRepositoryImpl(get()) as PartyRepository }
    single { KidRepositoryImpl(get(), get()) as KidRepository }
    single { SettingsRepositoryImpl(get()) as SettingsRepository }
    single { GeoCodeRepositoryImpl(get()) as GeoCodeRepository }
    single { SubscriptionRepositoryImpl(get()) as SubscriptionRepository }
    single { AlarmRepositoryImpl(get(), get()) as AlarmRepository }

}

fun getApi(retrofit: Retrofit): API = retrofit.create(API::class.java)

/**
 * Retrofit requires the base URL to end with a slash, hence the trailing one: with device id abc,
 * endpoints resolve under the base plus abc/. An endpoint path that starts with a slash resolves
 * against the host root and drops both segments.
 */
fun getRetrofit(gson: Gson, okHttpClient: OkHttpClient, commonInfoInteractor: CommonInfoInteractor): Retrofit {
    // The device id is part of every request path
    return Retrofit.Builder()
        .baseUrl(System.getProperty("api.base.url", "https://api.service.example/v2/") + commonInfoInteractor.getDeviceId() + "/")
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(GsonConverterFactory.create(gson))
        .client(okHttpClient)
        .build()
}

fun getOkHttpClient(
    signatureInterceptor: SignatureInterceptor,
    authTokenInterceptor: AuthTokenInterceptor,
    httpLoggingInterceptor: HttpLoggingInterceptor,
    refreshTokenInterceptor: RefreshTokenInterceptor
): OkHttpClient {
    // Application interceptors run in the order they are added, and each sees the request as
    // changed by the ones before it. So the signature interceptor runs after the auth token one,
    // and the logger sees the request after the other three.
    return OkHttpClient.Builder()
        .addInterceptor(authTokenInterceptor)
        .addInterceptor(signatureInterceptor)
        .addInterceptor(refreshTokenInterceptor)
        .addInterceptor(httpLoggingInterceptor)
        .connectTimeout(Constants.Network.CONNECTION_TIMEOUT_IN_MS, TimeUnit.MILLISECONDS)
        .readTimeout(Constants.Network.READ_TIMEOUT_IN_MS, TimeUnit.MILLISECONDS)
        .build()
}

fun getGson(): Gson {
    return GsonBuilder()
        .registerTypeAdapter(Date::class.java, JsonDeserializer { json, typeOfT, context ->
            try {
                // json.asString throws for objects and arrays, and the catch below absorbs that as
                // well.
                DateTimeUtils.convertStringToDate(
                    json.asString,
                    DatePatternEnums.GSON.pattern
                )
            } catch (e: Exception) {
                // Any failure maps to null, so one bad date leaves only that field null instead of
                // failing the whole parse.
                null
            }
        }).create()
}

private fun getUnsafeSocketFactoryForDevelopment(): SSLSocketFactory {
    // Both check methods have empty bodies, so no certificate chain is ever rejected.
    val trustAllCerts: Array<TrustManager> = arrayOf<TrustManager>(object : X509TrustManager {
        @Throws(CertificateException::class)
        override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {
        }

        @Throws(CertificateException::class)
        override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {
        }

        override fun getAcceptedIssuers(): Array<X509Certificate> {
            return arrayOf()
        }
    })

    // Passing null for key managers means no client certificate is presented.
    val sslContext = SSLContext.getInstance("SSL")
    sslContext.init(null, trustAllCerts, SecureRandom())

    return sslContext.getSocketFactory()
}

fun getHttpLoggingInterceptor(): HttpLoggingInterceptor {
    val interceptor = HttpLoggingInterceptor()
    // NONE passes traffic through without logging; raising the level turns output on without
    // changing the interceptor order.
    interceptor.level = HttpLoggingInterceptor.Level.NONE
    return interceptor
}
