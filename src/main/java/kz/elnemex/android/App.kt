/*
 * On process start, this Application stores itself as a static instance, starts Koin, then sets up
 * crash reporting, Amplitude, AppsFlyer and Firebase messaging in that order. The injected
 * Preference store links these steps: AppsFlyer's UID and the Firebase push token are written into
 * it, and Amplitude reads the stored AppsFlyer ID.
 */
package kz.elnemex.android

import android.app.Application
import android.content.Context
import com.amplitude.api.Amplitude
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.crashlytics.android.Crashlytics
import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId
import io.fabric.sdk.android.Fabric
import kz.elnemex.android.common.Preference
import kz.elnemex.android.common.analytics.AnalyticsManager
import kz.elnemex.android.di.moduleList
import org.koin.android.ext.android.inject
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.core.logger.Level

class App : Application() {

    /**
     * Resolved from Koin on first access, so it can be used only after initKoin has run.
     */
    private val preferences: Preference by inject()

    /**
     * Every callback ignores its input, and this is the listener passed to AppsFlyer init, so
     * conversion and attribution results are dropped.
     */
    internal var conversionDataListener: AppsFlyerConversionListener = object : AppsFlyerConversionListener {
        override fun onInstallConversionDataLoaded(map: Map<String, String>) = Unit

        override fun onInstallConversionFailure(errorMessage: String) = Unit

        override fun onAppOpenAttribution(map: Map<String, String>) = Unit

        override fun onAttributionFailure(errorMessage: String) = Unit
    }

    override fun onCreate() {
        super.onCreate()
        INSTANCE = this
        initKoin()
        initCrashlytics()
        initAmplitude()
        initAppsflyer()
        initFirebaseCloudMessaging()
        AnalyticsManager.sessionStart()
    }

    private fun initKoin() {
        startKoin {
            androidContext(this@App)
            androidLogger(Level.ERROR)
            modules(moduleList)
        }
    }

    private fun initCrashlytics() {
        Fabric.with(this, Crashlytics())
    }

    private fun initAmplitude() {
        Amplitude.getInstance().initialize(this, getString(R.string.amplitude_api_key))
            .enableForegroundTracking(this)

        with(Amplitude.getInstance()) {
            // Uses the AppsFlyer ID saved by an earlier launch, because initAppsflyer runs after
            // this and stores the current one.
            setDeviceId(preferences.appsflyerId)
        }
    }

    private fun initAppsflyer() {
        AppsFlyerLib.getInstance().setDebugLog(true)
        AppsFlyerLib.getInstance().init(getString(R.string.appsflyer_dev_key), conversionDataListener, this)

        preferences.appsflyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(this);

        AppsFlyerLib.getInstance().startTracking(this)
    }

    private fun initFirebaseCloudMessaging() {
        FirebaseApp.initializeApp(this)
        // The token is saved only when the asynchronous task succeeds; on failure, the previously
        // stored token stays.
        FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener { instanceIdResult ->
            preferences.firebasePushToken = instanceIdResult.token
        }
    }

    companion object {
        lateinit var INSTANCE: App

        @JvmStatic
        fun applicationContext(): Context = INSTANCE.applicationContext
    }
}
