/*
 * Wraps the VPN backend's REST API. Each public observe method hands a private blocking call to an
 * RxJava Single. Each private call first rebuilds the Retrofit instance under mLock, then runs one
 * synchronous request carrying the stored session token. An HTTP 401 reply sends the caller
 * through waitForAuth, which either waits for an auth already running or starts a free or paid
 * auth that stores a new session; the request is then retried by recursion. The session, account
 * status, base URL and cached server list are mutable fields that all these calls share. Reading
 * session before an auth call has set it throws, because it is lateinit.
 */
package app.network

import android.accounts.AuthenticatorException
import com.dordezo.vpnlite.BuildConfig
import app.callbacks.Dismissable
import com.bumptech.glide.Priority
import com.google.gson.Gson
import com.dordezo.androidkeepsolidcommon.commonsdk.transport.jni.UrlRotatorLite
import com.dordezo.vpnlite.api.body.LikeDislikeBody
import com.dordezo.vpnlite.api.body.RegisterStatistic
import com.dordezo.vpnlite.api.response.BaseResponse
import com.dordezo.vpnlite.api.response.OptimalProtocolsResponse
import com.dordezo.vpnlite.api.response.SubscribeResponse
import com.dordezo.vpnlite.api.response.Wise2ConfigResponse
import com.dordezo.vpnlite.api.services.AccountService
import com.dordezo.vpnlite.api.services.AuthService
import com.dordezo.vpnlite.app.App
import com.dordezo.vpnlite.model.AccountStatus
import com.dordezo.vpnlite.model.Protocol
import com.dordezo.vpnlite.model.SalesBanner
import com.dordezo.vpnlite.model.Server
import com.dordezo.vpnlite.utils.GlideApp
import com.dordezo.vpnlite.utils.PrefsStore
import com.dordezo.vpnlite.utils.RxSchedulers
import com.dordezo.vpnlite.utils.ThreadUtils
import com.dordezo.vpnlite.utils.DeviceInfo
import io.reactivex.Single
import java.util.Collections
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import okhttp3.CipherSuite
import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * appSettings supplies the device fields sent with both auth calls and the emulator check that
 * sets the log level. prefs holds the paid/free flags, the purchase receipt, the country code and
 * the flag-preload marker.
 */
class VpnApiClient(private val appSettings: DeviceInfo, private val prefs: PrefsStore) {

    companion object {
        /**
         * Compared with the status string inside the response body, not with the HTTP code. A 2xx
         * reply whose body carries any other status string counts as a failure wherever this check
         * is used.
         */
        private const val SUCCESS_STATUS = "200"
        /**
         * A 401 reply makes config, status, server and subscribe calls run waitForAuth and then
         * repeat themselves.
         */
        private const val CODE_AUTH = 401
        /**
         * A 424 reply makes the protocol and the three config fetches throw instead of returning a
         * fallback.
         */
        private const val CODE_NO_MONEY_NO_HONEY = 424
    }

    /**
     * Shared by the single OkHttp client; its level is chosen once in init.
     */
    private val mLoggingInterceptor = HttpLoggingInterceptor()
    /**
     * Held around every initRetrofit call, so only one thread at a time installs the CA bundle,
     * looks up the base URL and replaces retrofit.
     */
    private val mLock: LockedValue<ReentrantLock, LockToken> = LockedValue(ReentrantLock(), LockToken())
    /**
     * Monitor used only by waitForAuth to block and by notifyAuthWaiters to wake the blocked
     * threads.
     */
    private var mAuthWaitLock = Any()
    /**
     * Last known status. It starts as a default AccountStatus() and keeps its old value whenever a
     * fetch fails with anything other than 401.
     */
    private var accountStatus: AccountStatus = AccountStatus()
    /**
     * Assigned only by authFree and authPaid, from the session token in a successful auth
     * response.
     */
    private lateinit var session: String
    /**
     * Built once in init. Every Retrofit instance reuses it, so they all share one connection
     * pool.
     */
    private var httpClient: OkHttpClient? = null
    private lateinit var retrofit: Retrofit
    /**
     * Makes the CA bundle install happen once per instance; the path it returns is later passed to
     * the URL lookup.
     */
    private var caBundleInstalled = false
    private lateinit var caBundleFullPath: String
    /**
     * Starts at the default endpoint and is replaced only when the rotator lookup returns a URL.
     */
    private var baseURL: String = ApiEndpoints.baseUrl
    /**
     * Set by isUsingDefaultUrl. It is cleared only when a lookup returns a non-null URL, so a
     * failed lookup is tried again on the next request.
     */
    private var needFindBaseURL: Boolean = false
    /**
     * Each listener is dismissed on the main looper after every successful server fetch.
     */
    private var listeners: ArrayList<Dismissable> = arrayListOf()
    /**
     * Replaced as a whole after each successful fetchServers. Readers get copies through
     * cachedServers.
     */
    private var servers = arrayListOf<Server>()
    /**
     * Set true when authFree or authPaid starts and false on both their success and failure-status
     * paths. waitForAuth reads it to decide between waiting and starting a new auth.
     */
    private var mAuthInProgress: Boolean = false

    init {
        // Loaded in the constructor, before any initRetrofit call can reach UrlRotatorLite.
        System.loadLibrary("rotator-plus")

        // On an emulator, full request and response bodies are logged; on other devices, logging
        // is off.
        if (appSettings.isEmulator) {
            mLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY)
        } else {
            mLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE)
        }

        // Starts from OkHttp's MODERN_TLS spec but limits it to this cipher list. The connection
        // only offers the listed suites that the platform also supports.
        val spec =
            ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                .cipherSuites(
                    CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA,
                    CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                    CipherSuite.TLS_DHE_DSS_WITH_AES_128_GCM_SHA256,
                    CipherSuite.TLS_DHE_RSA_WITH_AES_128_CBC_SHA256,
                    CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256,
                    CipherSuite.TLS_RSA_WITH_AES_128_GCM_SHA256,
                    CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                    CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384,
                    CipherSuite.TLS_RSA_WITH_AES_256_GCM_SHA384,
                    CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384,
                    CipherSuite.TLS_DHE_RSA_WITH_AES_256_CBC_SHA256,
                    CipherSuite.TLS_DHE_RSA_WITH_AES_256_GCM_SHA384
                )
                .build()


        // The country header interceptor is added first, so the logging interceptor sees the
        // request as that interceptor passes it on. Connect, read and write each time out after 30
        // seconds.
        httpClient = OkHttpClient.Builder()
            .addInterceptor(CountryHeaderInterceptor(prefs))
            .addInterceptor(mLoggingInterceptor)
            .connectionSpecs(listOf(spec))
            .readTimeout(30, TimeUnit.SECONDS)
            .connectTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Unlike the defer-based observers, this one and the banner-action and like/dislike observers
     * apply RxSchedulers' transformer to the Single.
     */
    fun observeNeedShowLikeDislike(): Single<Boolean> {
        return Single.fromCallable(Callable { needShowLikeDislike() })
            .compose(RxSchedulers.getSingleTransformer<Boolean>())
    }

    /**
     * The fetch runs at subscription time, on the subscribing thread. Anything thrown inside the
     * defer callable reaches the subscriber as onError.
     */
    fun observeBanner(): Single<SalesBanner> {
        return Single.defer(Callable { Single.just(fetchBanner()) })
    }

    fun observeProtocols(): Single<MutableList<Protocol>> {
        return Single.defer(Callable { Single.just(fetchOptimalProtocols()) })
    }

    fun observeServers(): Single<List<Server>> {
        return Single.defer(Callable { Single.just(fetchServers()) })
    }

    /**
     * Returns a fresh copy on each read, so callers cannot change the cache and later fetches do
     * not change a list already handed out.
     */
    val cachedServers: ArrayList<Server>
        get() {
            return ArrayList(servers)
        }

    /**
     * Also requests a rotator lookup for the next initRetrofit. The comparison uses the URL in
     * effect now, before that lookup runs.
     */
    fun isUsingDefaultUrl(): Boolean {
        needFindBaseURL = true
        return baseURL == ApiEndpoints.baseUrl
    }

    /**
     * Returns the value stored by the last successful fetchAccountStatus, without any network
     * call.
     */
    fun getAccountStatus(): AccountStatus {
        return accountStatus
    }

    fun observeAccountStatus(): Single<AccountStatus> {
        return Single.defer(Callable { Single.just(fetchAccountStatus()) })
    }

    /**
     * Drops pooled idle connections, so the next request opens a new connection.
     */
    fun clearConnectionPool() {
        httpClient?.connectionPool()?.evictAll()
    }

    /**
     * Returns ArrayList.add's result, which is always true. Duplicates are kept, so a listener
     * added twice is dismissed twice.
     */
    fun addListener(listener: Dismissable): Boolean {
        return listeners.add(listener)
    }

    /**
     * Removes only the first matching entry; returns false if the listener was not present.
     */
    fun removeListener(listener: Dismissable): Boolean {
        return listeners.remove(listener)
    }


    fun observeSubscribe(email: String): Single<Boolean> {
        return Single.defer(Callable { Single.just(subscribeUs(email)) })
    }

    fun observeClickBanner(bannerId: Int): Single<Boolean> {
        return Single.fromCallable(Callable { clickBanner(bannerId) }).compose(
            RxSchedulers.getSingleTransformer<Boolean>())
    }

    fun observeAuthFree(): Single<Boolean> {
        return Single.defer(Callable { Single.just(authFree()) })
    }

    /**
     * The receipt goes straight to authPaid, which stores it only if the server accepts it.
     */
    fun observeAuthPaid(purchaseReceipt: String): Single<Boolean> {
        return Single.defer(Callable {
            Single.just(
                authPaid(purchaseReceipt)
            )
        })
    }

    /**
     * Dispatches on protocol.protocol. Any value other than "ikev2" or "wise2", empty included,
     * falls through to the OpenVPN config. protocol.proto is passed on only for wise2.
     */
    fun observeProtocolConfig(country: String, protocol: Protocol): Single<JSONObject> {
        when (protocol.protocol) {
            "ikev2" -> return Single.defer(Callable {
                Single.just(
                    fetchIkev2Config(country)
                )
            })
            "wise2" -> return Single.defer(Callable {
                Single.just(
                    fetchWise2Config(country,
                        protocol.proto)
                )
            })
            else -> return Single.defer(Callable {
                return@Callable Single.just(
                    fetchOpenvpnConfig(country))
            })
        }
    }

    /**
     * Deferred like the other fetches; resolves to false, never to an error, when the server
     * rejects the statistic.
     */
    fun observeRegisterStatistic(registerStatisticRequest: RegisterStatistic): Single<Boolean> {
        return Single.defer(Callable { Single.just(registerStatistic(registerStatisticRequest)) })
    }

    /**
     * Reports a banner view; the Single resolves to true only for a 2xx reply with a parsed body.
     */
    fun observeViewBanner(bannerId: Int): Single<Boolean> {
        return Single.fromCallable(Callable { viewBanner(bannerId) }).compose(
            RxSchedulers.getSingleTransformer<Boolean>())
    }

    /**
     * Resolves to true for any 2xx reply with a parsed body, whatever its status string.
     */
    fun observeSendLikeDislike(body: LikeDislikeBody): Single<Boolean> {
        return Single.fromCallable(Callable { sendLikeDislike(body) }).compose(
            RxSchedulers.getSingleTransformer<Boolean>())
    }

    /**
     * On success, builds a new AccountStatus from IP, coordinates and country code and stores it.
     * On 401, re-authenticates and calls itself again. On any other failure, returns the previous
     * status unchanged.
     */
    private fun fetchAccountStatus(): AccountStatus {
        mLock.getLock().withLock {
            mLock.getValue()

            initRetrofit()
        }

        val apiInterface: AccountService = retrofit.create(AccountService::class.java)
        // execute() blocks the calling thread. Network exceptions propagate to the Single as
        // errors.
        val apiResponse = apiInterface.getAccountStatus(session).execute()

        val response = apiResponse.body()
        if (apiResponse.isSuccessful && response != null && response.status == SUCCESS_STATUS) {
            accountStatus = AccountStatus(response.data.current_ip,
                response.data.location.latitude,
                response.data.location.longitude,
                response.data.country_code)
        } else if (apiResponse.code() == CODE_AUTH) {
            // The retry sends the session that the auth just stored; another 401 repeats the
            // wait-and-retry cycle.
            waitForAuth()

            return fetchAccountStatus()
        }

        return accountStatus
    }

    /**
     * Marks auth as running, requests a free session and stores it. On a bad response it throws
     * AuthenticatorException, which the Single delivers as an error.
     */
    private fun authFree(): Boolean {
        mAuthInProgress = true
        mLock.getLock().withLock {
            mLock.getValue()

            initRetrofit()
        }

        val apiInterface: AuthService = retrofit.create(AuthService::class.java)
        val apiResponse = apiInterface.authFree(appSettings.androidId, appSettings.osName, appSettings.osVersion, appSettings.appVersion).execute()

        val response = apiResponse.body()
        // Retrofit leaves body() null for non-2xx replies, so this check rejects HTTP failures as
        // well as a wrong status string.
        if (response != null && response.status == SUCCESS_STATUS) {
            session = response.data.session_token

            // A successful free auth clears the stored SKU and token and marks the user free. It
            // then copies the server's paid flag, which waitForAuth reads later.
            prefs.putString("LAST_PURCHASED_SKU", "")
            prefs.putString("LAST_PURCHASED_SKU_TOKEN", "")
            prefs.putBoolean("is_user_free", true)
            prefs.putBoolean("is_user_paid", response.data.paid)

            // The flag is cleared before notifying, so woken waiters see false and leave their
            // wait loop.
            mAuthInProgress = false
            notifyAuthWaiters()

            return true
        }

        mAuthInProgress = false
        notifyAuthWaiters()

        throw AuthenticatorException("Auth false")
    }

    /**
     * Called under mLock before every request, and builds a new Retrofit each time so that a
     * changed baseURL takes effect at once.
     */
    private fun initRetrofit() {
        if (!caBundleInstalled) {
            // Runs on the first call only; the stored path is reused by every later lookup.
            caBundleFullPath = UrlRotatorLite.installCABundle(App.getApp())
            caBundleInstalled = true
        }

        // Ask the rotator for a working API host only after a lookup was requested
        if (needFindBaseURL) {
            // A null result leaves baseURL at the default and needFindBaseURL still set.
            var newBaseUrl: String? = UrlRotatorLite.getLiteUrl(caBundleFullPath)
            // Reset to the default before the result is checked, so a failed lookup never keeps an
            // earlier rotated URL.
            baseURL = ApiEndpoints.baseUrl

            if (newBaseUrl != null) {
                if (BuildConfig.API_DEV) {
                    newBaseUrl = newBaseUrl.replace("https://", "https://dev-")
                }

                baseURL = newBaseUrl
                needFindBaseURL = false
            }
        }

        val retrofitBuilder = Retrofit.Builder()
        retrofitBuilder.baseUrl(baseURL)
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create())
        // The non-null assertion holds because init always assigns httpClient.
        retrofitBuilder.client(httpClient!!)
        retrofit = retrofitBuilder.build()
    }

    private fun fetchBanner(): SalesBanner {
        mLock.getLock().withLock {
            mLock.getValue()

            initRetrofit()
        }

        val apiInterface: AccountService = retrofit.create(AccountService::class.java)

        // Has no 401 handling: an expired session just yields the empty banner.
        val apiResponse = apiInterface.getBanner(session).execute()

        val response = apiResponse.body()
        return if (apiResponse.isSuccessful && response != null) {
            SalesBanner(response.data?.link, response.data?.id)
        } else {
            // -1 marks that no banner was received; the link is null in that case.
            SalesBanner(null, -1)
        }
    }

    /**
     * Compares the second item to the first, so the sort runs in descending priority: priorities
     * 1, 5, 3 come out as 5, 3, 1.
     */
    private class ProtocolPriorityComparator : Comparator<OptimalProtocolsResponse.ProtocolItem> {
        override fun compare(item: OptimalProtocolsResponse.ProtocolItem, item2: OptimalProtocolsResponse.ProtocolItem): Int {
            return item2.priority.compareTo(item.priority)
        }
    }

    /**
     * Returns the server's protocols in descending priority. On 401 it re-authenticates and
     * retries, on 424 it throws, and on any other failure it returns a single OpenVPN entry.
     */
    private fun fetchOptimalProtocols(): MutableList<Protocol> {
        mLock.getLock().withLock {
            mLock.getValue()

            initRetrofit()
        }

        val apiInterface: AccountService = retrofit.create(AccountService::class.java)

        val apiResponse = apiInterface.getOptimalProtocols(session).execute()

        val response: OptimalProtocolsResponse? = apiResponse.body()
        if (apiResponse.isSuccessful && response != null && response.status == SUCCESS_STATUS) {
            // Sorts the response list in place before it is mapped, so the returned list keeps the
            // priority order.
            Collections.sort(response.data, ProtocolPriorityComparator())

            return ArrayList<Protocol>(response.data.size).apply {
                response.data.forEach { t -> add(Protocol(t.protocol, t.proto)) }
            }
        } else if (apiResponse.code() == CODE_AUTH) {
            waitForAuth()

            return fetchOptimalProtocols()
        } else if (apiResponse.code() == CODE_NO_MONEY_NO_HONEY) {
            throw Exception("No money, no honey")
        }

        // Fallback after a failure that is neither 401 nor 424: one "openvpn" protocol with an
        // empty proto.
        return Collections.singletonList(Protocol("openvpn", ""))
    }

    /**
     * compareValues handles null names, placing them before non-null ones.
     */
    private class ServerNameComparator : Comparator<Server> {
        override fun compare(server: Server, server2: Server): Int {
            return compareValues(server.name, server2.name)
        }
    }

    /**
     * Fetches servers, optionally preloads flags, groups them by country and feature flags, sorts
     * them by name and stores the result as the cache. On 401 it re-authenticates and retries; on
     * other failures it returns the current cache.
     */
    private fun fetchServers(): List<Server> {
        mLock.getLock().withLock {
            mLock.getValue()

            initRetrofit()
        }

        val apiInterface: AccountService = retrofit.create(AccountService::class.java)
        // With no stored country code, fetchAccountStatus runs first; its return value is not used
        // here.
        if (prefs.getString("country_code").isEmpty()) {
            fetchAccountStatus()
        }
        val apiResponse = apiInterface.getServers(session).execute()

        val response = apiResponse.body()
        if (apiResponse.isSuccessful && response != null && response.status == SUCCESS_STATUS) {
            val sortedServers = arrayListOf<Server>()
            sortedServers.clear()

            val serverList = arrayListOf<Server>()
            response.data.forEach {
                // Null links fall back to empty strings for both the web and android fields.
                serverList.add(Server(it.name, it.description, it.domain, it.available, it.is_paid, it.is_streaming, it.is_torrent,
                    it.location.latitude, it.location.longitude, it.flag.large, it.flag.country, it.flag.city, it.country_code, it.country_full_name, it.links?.web ?: "", it.links?.android ?: ""))
            }

            // The preload runs only on the first successful fetch after the pref is unset; the
            // pref is set before loading starts.
            if (!prefs.getBoolean("PRELOAD_FLAGS")) {
                prefs.putBoolean("PRELOAD_FLAGS", true)

                serverList.forEach {
                    // Each server gets three preloads into Glide's cache, skipping the memory
                    // cache. The country flag is loaded at high priority and the other two at low
                    // priority.
                    GlideApp.with(App.getApp())
                        .load(it.flagCountryUrl)
                        .skipMemoryCache(true)
                        .priority(Priority.HIGH)
                        .preload()

                    GlideApp.with(App.getApp())
                        .load(it.flagUrl)
                        .skipMemoryCache(true)
                        .priority(Priority.LOW)
                        .preload()

                    GlideApp.with(App.getApp())
                        .load(it.flagCityUrl)
                        .skipMemoryCache(true)
                        .priority(Priority.LOW)
                        .preload()
                }
            }

            // Group servers by country, availability, streaming and torrent support
            val regions: HashMap<String, HashMap<Boolean, HashMap<Boolean, HashMap<Boolean, ArrayList<Server>>>>> = hashMapOf()

            // Each server lands in regions[country][available][streaming][torrent]. Two available
            // DE servers without streaming or torrent support end up in the same leaf list.
            serverList.forEach {
                if (null == regions[it.countryCode]) {
                    regions[it.countryCode] = hashMapOf()
                }

                val availabilities = regions[it.countryCode]!!

                if (null == availabilities[it.available]) {
                    availabilities[it.available] = hashMapOf()
                }

                val streamings = availabilities[it.available]!!

                if (null == streamings[it.isStreaming]) {
                    streamings[it.isStreaming] = hashMapOf()
                }

                val torrents = streamings[it.isStreaming]!!

                if (null == torrents[it.isTorrents]) {
                    torrents[it.isTorrents] = arrayListOf()
                }

                val serversByCountry = torrents[it.isTorrents]!!
                serversByCountry += it
            }

            // Streaming servers stay separate; other groups of several servers collapse into one country entry
            regions.keys.forEach { countryCode ->
                val serversByCountry = regions[countryCode]!!

                serversByCountry.keys.forEach { available ->
                    val serversByAvailable = serversByCountry[available]!!

                    serversByAvailable.keys.forEach { streaming ->
                        val serversByStreaming = serversByAvailable[streaming]!!

                        serversByStreaming.keys.forEach { torrent ->
                            val servers = serversByStreaming[torrent]!!

                            // Streaming servers are always added one by one, whatever the size of
                            // their group.
                            if (streaming) {
                                servers.forEach { server ->
                                    sortedServers += server
                                }
                            } else {
                                // A group of one keeps its real server. Larger groups are replaced
                                // by one grouping entry.
                                if (servers.size == 1) {
                                    sortedServers += servers.first()
                                } else if (servers.isNotEmpty()) {
                                    // Grouping entry: name and full name come from the first
                                    // server's country name, domain and country code are the map
                                    // key, and paid is the inverse of available. Coordinates are
                                    // 0.0, and the flags are copied from the first server.
                                    val server = Server(servers.first().countryName, "",
                                        countryCode, available, !available, streaming, torrent, 0.0, 0.0, servers.first().flagUrl, servers.first().flagCountryUrl, servers.first().flagCityUrl, countryCode, servers.first().countryName, "", "")

                                    // Each real server in the group is marked isCity and placed
                                    // under the grouping entry. Three DE servers therefore appear
                                    // as one country row holding three children.
                                    servers.forEach { s ->
                                        s.isCity = true
                                    }
                                    server.servers.addAll(servers)

                                    sortedServers += server
                                }
                            }
                        }
                    }
                }
            }

            // Grouping entries sort by their country name and real servers by their own name.
            Collections.sort(sortedServers, ServerNameComparator())
            // The cache is replaced before listeners are notified, so a dismissed listener that
            // reads cachedServers sees the new list.
            this.servers = sortedServers
            this.notifyListeners()
        } else if (apiResponse.code() == CODE_AUTH) {
            waitForAuth()

            return fetchServers()
        }

        // Returns a copy of the cache: the new list after success, the old one after a failure
        // that is not 401.
        return cachedServers
    }

    /**
     * Has no 401 handling; any failure yields false.
     */
    private fun needShowLikeDislike(): Boolean {
        mLock.getLock().withLock {
            mLock.getValue()

            initRetrofit()
        }

        val apiInterface: AccountService = retrofit.create(AccountService::class.java)

        val apiResponse = apiInterface.needShowLikeDislike(session).execute()

        val response = apiResponse.body()
        if (apiResponse.isSuccessful && response != null) {
            return response.data.show
        }

        return false
    }

    private fun notifyListeners() {
        // Each listener's dismiss is posted to the main looper rather than called on the fetching
        // thread.
        listeners.forEach { l -> ThreadUtils.postToMainLooper(App.getApp(), Runnable { l.dismiss() }) }
    }

    /**
     * Two paths. If an auth call is already running, this blocks on mAuthWaitLock until that auth
     * has ended (the flag is checked again under the lock, so an auth that ends in between is not
     * waited for). Otherwise it starts a new auth itself: paid if the stored
     * "is_user_paid" flag is set, using the stored receipt, free if not. Either way the caller
     * retries its request afterwards.
     */
    private fun waitForAuth() {
        if (mAuthInProgress) {
            synchronized(mAuthWaitLock) {
                // A loop rather than a single wait, so a wake-up while the flag is still true
                // waits again.
                while (mAuthInProgress) (mAuthWaitLock as java.lang.Object).wait()
            }
        } else {
            // The paid path resends the stored receipt. A rejected auth throws here, and the
            // exception propagates to the caller's Single.
            if (prefs.getBoolean("is_user_paid")) {
                authPaid(prefs.getString("purchase_receipt"))
            } else {
                authFree()
            }
        }
    }

    /**
     * Wakes every thread blocked in waitForAuth. wait and notifyAll both require holding the same
     * monitor.
     */
    private fun notifyAuthWaiters() {
        synchronized(mAuthWaitLock) {
            (mAuthWaitLock as java.lang.Object).notifyAll()
        }
    }


    /**
     * Returns the server's paid flag, which can be false even when auth succeeds. A failed status
     * throws AuthenticatorException.
     */
    private fun authPaid(purchaseReceipt: String): Boolean {
        mAuthInProgress = true
        mLock.getLock().withLock {
            mLock.getValue()

            initRetrofit()
        }

        val apiInterface: AuthService = retrofit.create(AuthService::class.java)

        val apiResponse = apiInterface.authPaid(appSettings.androidId, appSettings.osName, appSettings.osVersion, appSettings.appVersion, purchaseReceipt).execute()

        val response = apiResponse.body()
        if (apiResponse.isSuccessful && response != null && response.status == SUCCESS_STATUS) {
            session = response.data.session_token
            // The receipt is stored only after a successful auth, so waitForAuth re-authenticates
            // with a receipt the server has already accepted.
            prefs.putString("purchase_receipt", purchaseReceipt)
            prefs.putBoolean("is_user_paid", response.data.paid)

            mAuthInProgress = false
            notifyAuthWaiters()

            return response.data.paid
        }

        mAuthInProgress = false
        notifyAuthWaiters()

        throw AuthenticatorException("Auth false")
    }

    /**
     * Serialises response.data with Gson and parses it back into a JSONObject, so all three config
     * fetches return the same type. Returns an empty JSONObject on failures other than 401 and
     * 424.
     */
    private fun fetchIkev2Config(country: String): JSONObject {
        mLock.getLock().withLock {
            mLock.getValue()

            initRetrofit()
        }

        val apiInterface: AccountService = retrofit.create(AccountService::class.java)
        val apiResponse = apiInterface.getIkev2Config(session, country).execute()

        val response = apiResponse.body()
        if (apiResponse.isSuccessful && response != null && response.status == SUCCESS_STATUS) {
            return JSONObject(Gson().toJson(response.data))
        } else if (apiResponse.code() == CODE_AUTH) {
            waitForAuth()

            return fetchIkev2Config(country)
        } else if (apiResponse.code() == CODE_NO_MONEY_NO_HONEY) {
            throw Exception("No money, no honey")
        }

        return JSONObject()
    }

    /**
     * Same flow as fetchIkev2Config, against the OpenVPN config endpoint.
     */
    private fun fetchOpenvpnConfig(country: String): JSONObject {
        mLock.getLock().withLock {
            mLock.getValue()

            initRetrofit()
        }

        val apiInterface: AccountService = retrofit.create(AccountService::class.java)
        val apiResponse = apiInterface.getOpenvpnConfig(session, country).execute()

        val response = apiResponse.body()
        if (apiResponse.isSuccessful && response != null && response.status == SUCCESS_STATUS) {
            return JSONObject(Gson().toJson(response.data))
        } else if (apiResponse.code() == CODE_AUTH) {
            waitForAuth()

            return fetchOpenvpnConfig(country)
        } else if (apiResponse.code() == CODE_NO_MONEY_NO_HONEY) {
            throw Exception("No money, no honey")
        }

        return JSONObject()
    }

    /**
     * True only for a 2xx reply carrying the success status. On 401 it re-authenticates and
     * retries; otherwise it returns false.
     */
    private fun subscribeUs(email: String): Boolean {
        mLock.getLock().withLock {
            mLock.getValue()

            initRetrofit()
        }

        val apiInterface: AccountService = retrofit.create(AccountService::class.java)
        val apiResponse = apiInterface.subscribeUs(session, email).execute()

        val response: SubscribeResponse? = apiResponse.body()
        if (apiResponse.isSuccessful && response != null && response.status == SUCCESS_STATUS) {
            return true
        } else if (apiResponse.code() == CODE_AUTH) {
            waitForAuth()

            return subscribeUs(email)
        }

        return false
    }

    /**
     * Same flow as the other config fetches. The server's proto value travels with the country.
     */
    private fun fetchWise2Config(country: String, proto: String?): JSONObject {
        mLock.getLock().withLock {
            mLock.getValue()

            initRetrofit()
        }

        val apiInterface: AccountService = retrofit.create(AccountService::class.java)
        // A null proto is sent as an empty string.
        val apiResponse = apiInterface.getWise2Config(session, country, proto ?: "").execute()

        val response: Wise2ConfigResponse? = apiResponse.body()
        if (apiResponse.isSuccessful && response != null && response.status == SUCCESS_STATUS) {
            return JSONObject(Gson().toJson(response.data))
        } else if (apiResponse.code() == CODE_AUTH) {
            waitForAuth()

            return fetchWise2Config(country, proto)
        } else if (apiResponse.code() == CODE_NO_MONEY_NO_HONEY) {
            throw Exception("No money, no honey")
        }

        return JSONObject()
    }

    /**
     * Has no status-string check and no 401 handling: any 2xx reply with a parsed body counts as
     * success.
     */
    private fun sendLikeDislike(body: LikeDislikeBody): Boolean {
        mLock.getLock().withLock {
            mLock.getValue()

            initRetrofit()
        }

        val apiInterface: AccountService = retrofit.create(AccountService::class.java)
        val apiResponse = apiInterface.sendLikeDislike(session, body).execute()

        val response: BaseResponse? = apiResponse.body()
        if (apiResponse.isSuccessful && response != null) {
            return true
        }

        return false
    }

    private fun viewBanner(bannerId: Int): Boolean {
        mLock.getLock().withLock {
            mLock.getValue()

            initRetrofit()
        }

        val apiInterface: AccountService = retrofit.create(AccountService::class.java)
        // Sends action value 1. clickBanner sends the same request with 2, and the two methods
        // differ only in that argument.
        val apiResponse = apiInterface.bannerAction(session, bannerId, 1).execute()

        val response: BaseResponse? = apiResponse.body()

        return if (apiResponse.isSuccessful && response != null) {
            true
        } else false
    }

    private fun clickBanner(bannerId: Int): Boolean {
        mLock.getLock().withLock {
            mLock.getValue()

            initRetrofit()
        }

        val apiInterface: AccountService = retrofit.create(AccountService::class.java)
        // Sends action value 2; otherwise identical to viewBanner.
        val apiResponse = apiInterface.bannerAction(session, bannerId, 2).execute()

        val response: BaseResponse? = apiResponse.body()

        return if (apiResponse.isSuccessful && response != null) {
            true
        } else false
    }


    /**
     * Follows the banner-action pattern: true for any 2xx reply with a body, false otherwise, with
     * no 401 retry.
     */
    private fun registerStatistic(registerStatisticRequest: RegisterStatistic): Boolean {
        mLock.getLock().withLock {
            mLock.getValue()

            initRetrofit()
        }

        val apiInterface: AccountService = retrofit.create(AccountService::class.java)
        val apiResponse = apiInterface.registerStatistic(session, registerStatisticRequest).execute()

        val response = apiResponse.body()

        return if (apiResponse.isSuccessful && response != null) {
            true
        } else false

    }
}
