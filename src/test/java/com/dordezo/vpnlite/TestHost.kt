/*
 * A JVM-wide singleton holding the host side of Robolectric runs of the app: a lazily started lite
 * API server whose trust store is installed for the whole JVM, the content providers set up once
 * per Application, and the services the app starts, keyed by class. Robolectric gives each test a
 * new Application while this object lives on, so providersOf and servicesOf record which
 * Application the state belongs to and reset it when that changes. online prepares the device,
 * signedIn builds an API session on top of it, runUntil and nextStartedActivity pump the looper
 * and the services, and finish stops Koin between tests.
 */
package com.dordezo.vpnlite

import android.app.Application
import android.app.Service
import android.content.ComponentName
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.provider.Settings
import androidx.work.impl.WorkManagerImpl
import app.network.VpnApiClient
import java.io.File
import java.security.KeyStore
import java.time.Duration
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.liteapi.LiteApiServer

/**
 * The host's side (what Android and the network would do) for the start command and for tests that
 * run the app against the lite API replacement on loopback.
 */
object TestHost {

    /**
     * by lazy starts the server on first use and only once per JVM, so every test shares one
     * server and its port; the trust settings below are applied before any caller receives the
     * base URL.
     */
    private val lite: LiteApiServer.Started by lazy {
        LiteApiServer.start(0).also {
            System.setProperty("javax.net.ssl.trustStore", it.trustStore)
            System.setProperty("javax.net.ssl.trustStorePassword", it.trustStorePassword)
            // The platform's HTTPS (Glide's flag images) trusts it as well, as a device trusts the real server's CA
            val trusted = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            // KeyStore.getInstance(File, char[]) detects the store type from the file; the
            // resulting trust managers back a TLS context whose socket factory becomes the default
            // for every new HttpsURLConnection.
            trusted.init(KeyStore.getInstance(File(it.trustStore), it.trustStorePassword.toCharArray()))
            HttpsURLConnection.setDefaultSSLSocketFactory(SSLContext.getInstance("TLS").apply { init(null, trusted.trustManagers, null) }.socketFactory)
        }
    }

    /**
     * These hold the Application that the providers and services were set up for; an identity
     * comparison with the current Application detects that a new test has begun.
     */
    private var providersOf: Application? = null
    private var servicesOf: Application? = null
    private val services = HashMap<Class<*>, ServiceController<out Service>>()
    /**
     * Increases across all starts and is never reset, so every startCommand gets a distinct start
     * id.
     */
    private var startId = 0

    /**
     * Creates the content providers the manifest declares (WorkManager's initializer among them),
     * as Android does when it starts the app's process; once per App. WorkManager's instance from
     * an earlier test's App (a process of its own on a device) is dropped first.
     */
    @Suppress("UNCHECKED_CAST")
    fun installProviders() {
        val app = RuntimeEnvironment.getApplication()
        if (providersOf === app) return
        providersOf = app
        // The static field is private, so it is cleared through reflection; the delegate is
        // cleared as well, so neither one keeps pointing at the earlier test's WorkManager.
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
        WorkManagerImpl.setDelegate(null)
        // providers is null when the manifest declares none, and then nothing is set up; otherwise
        // each provider is built from its class name and registered under its declared authority.
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            Robolectric.setupContentProvider(Class.forName(it.name) as Class<ContentProvider>, it.authority)
        }
    }

    /**
     * Starts the lite API replacement (once; its URL goes to the rotator replacement);
     * the device gets networks that reach the internet and its id, and the app its providers.
     * Gives the lite API's base URL.
     */
    fun online(): String {
        installProviders()
        // Reading lite.baseUrl starts the server on the first call; later calls reuse it.
        System.setProperty("vpnlite.rotator.liteUrl", lite.baseUrl)
        val app = RuntimeEnvironment.getApplication()
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val internet = ShadowNetworkCapabilities.newInstance()
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        // Every network that Robolectric reports gets capabilities that include internet, so the
        // app's connectivity checks pass on whichever network they look at.
        connectivity.allNetworks.forEach { shadowOf(connectivity).setNetworkCapabilities(it, internet) }
        // The device gets a fixed ANDROID_ID; signedIn can replace it with an id of the test's
        // own.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "4a1c0de5eed1d0c5")
        return lite.baseUrl
    }

    /**
     * Creates (once) and starts the services the app started and lets the app bind to them; true
     * when there were any.
     */
    @Suppress("UNCHECKED_CAST")
    fun startServices(): Boolean {
        val app = RuntimeEnvironment.getApplication()
        // A different Application means the stored controllers belong to an earlier test, so they
        // are dropped without being destroyed.
        if (servicesOf !== app) {
            services.clear()
            servicesOf = app
        }
        var started = false
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: break
            val cls = Class.forName(intent.component!!.className) as Class<Service>
            // getOrPut creates a service only for the first start of its class; later starts reuse
            // the controller and only deliver another start command, as Android does for a running
            // service.
            val controller = services.getOrPut(cls) {
                println("host: creating service ${cls.name}")
                Robolectric.buildService(cls, intent).create().also {
                    // The binder that onBind returns for the first intent is registered for the
                    // service's component, so the app's bindService calls connect to this
                    // instance.
                    shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, cls), it.get().onBind(intent))
                }
            }
            controller.withIntent(intent).startCommand(0, ++startId)
            started = true
        }
        while (true) {
            val intent = shadowOf(app).nextStoppedService ?: break
            // A stop destroys and forgets the controller, so a later start creates the service
            // anew; a stop for a class that was never started is ignored but still counts as a
            // change.
            services.remove(Class.forName(intent.component!!.className))?.destroy()
            started = true
        }
        return started
    }

    /**
     * Online, with an unpaid session on the lite API replacement as the start-up leaves it: after a
     * failure on the default URL the client asks the URL rotator, then signs in free. [androidId]
     * gives the device an id of its own.
     */
    fun signedIn(androidId: String? = null): VpnApiClient {
        online()
        androidId?.let { Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, it) }
        // Koin has to be running already (App.onCreate starts it); GlobalContext.get throws
        // otherwise.
        val api = GlobalContext.get().koin.get<VpnApiClient>()
        // The result of isUsingDefaultUrl is not used; blockingGet then waits on this thread for
        // the free sign-in and rethrows its error.
        api.isUsingDefaultUrl()
        api.observeAuthFree().blockingGet()
        return api
    }

    /** Runs the main looper in step with the wall clock, with the services, until [result] gives a value. */
    fun <T> runUntil(seconds: Long = 20, result: () -> T?): T? {
        val main = shadowOf(Looper.getMainLooper())
        val deadline = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < deadline) {
            // result is checked before each step, so a value that is already there returns at
            // once. Each step sleeps 20 ms and advances the looper by the same 20 ms, so the
            // default of 20 seconds gives about 1000 rounds.
            result()?.let { return it }
            Thread.sleep(20)
            main.idleFor(Duration.ofMillis(20))
            startServices()
        }
        // One last check after the deadline; null if the value never came.
        return result()
    }

    /**
     * Ends a test that ran the App: the main looper runs its due messages for another second (the
     * Navigator's 500 ms lock is lifted, as the app's process would do) and Koin, started by
     * App.onCreate once per process on a device, is stopped for the next test's App.
     */
    fun finish() {
        // Advances the main looper's clock by one second and runs every message due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        stopKoin()
    }

    /**
     * Returns the next activity start that the app records within the time limit, or null; each
     * call consumes one recorded intent.
     */
    fun nextStartedActivity(seconds: Long = 20): Intent? =
        runUntil(seconds) { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
}
