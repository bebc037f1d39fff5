/*
 * Sets up process-wide services once, when the application starts: analytics, crash reporting,
 * Koin dependency injection, the Zendesk support client, the VPN SDK facade and the string
 * provider. The static instance lets code that holds no Context reach the application object, for
 * example Navigator's unlock timer.
 */
package com.dordezo.vpnlite.app

import androidx.multidex.MultiDexApplication
import com.crashlytics.android.Crashlytics
import com.crashlytics.android.core.CrashlyticsCore
import com.google.firebase.analytics.FirebaseAnalytics
import com.dordezo.androidkeepsolidcommon.commonsdk.utils.stringutils.KSStringProviderManager
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.api.VPNUFacade
import com.dordezo.vpnlite.R
import com.dordezo.vpnlite.sdk.VpnStringProvider
import com.dordezo.vpnlite.utils.DeviceInfo
import io.fabric.sdk.android.Fabric
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import zendesk.core.Zendesk
import zendesk.support.Support

class App : MultiDexApplication() {
    companion object {
        /**
         * Set both in the constructor and in onCreate. getApp throws if it is called before any
         * App has been constructed, because casting null to App fails.
         */
        private var instance: App? = null

        fun getApp(): App {
            return instance as App
        }
    }

    lateinit var firebaseAnalytics: FirebaseAnalytics
        private set

    init {
        instance = this
    }

    override fun onCreate() {
        super.onCreate()

        instance = this

        firebaseAnalytics = FirebaseAnalytics.getInstance(this)

        // Crash reporting stays disabled unless DeviceInfo reports a release build, so crashes
        // from non-release builds are not sent.
        val core = CrashlyticsCore.Builder()
            .disabled(!DeviceInfo(this).isReleaseBuild)
            .build()
        val crashlytics = Crashlytics.Builder()
            .core(core)
            .build()
        Fabric.with(this, crashlytics)

        startKoin {
            androidContext(this@App)
            modules(appModule)
        }

        Zendesk.INSTANCE.init(this,
            getString(R.string.zendesk_host_url),
            getString(R.string.zendesk_application_id),
            getString(R.string.zendesk_oauth_id))
        // Support is initialised with the Zendesk instance, so this call must come after
        // Zendesk.INSTANCE.init above.
        Support.INSTANCE.init(Zendesk.INSTANCE)


        VPNUFacade.getInstance().prepare(applicationContext,
            getString(R.string.vpnu_sdk_application_id),
            getString(R.string.vpnu_sdk_application_secret),
            "1.10")

        KSStringProviderManager.getInstance().init(VpnStringProvider())
    }
}
