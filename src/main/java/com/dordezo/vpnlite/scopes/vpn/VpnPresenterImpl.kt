/*
 * Drives a VPN screen. initialize fetches the account status, which caches the real IP and
 * location, then loads the server list and sets the current server on vpnManager. connect fetches
 * the protocol list and tries each protocol's config in order until vpnManager.connect starts or
 * the list runs out. disconnect stops the VPN and may ask the API whether to offer like/dislike
 * feedback. Status reaches the presenter both through onStatusChanged and through the
 * observeVpnStatus subscription, and applyVpnStatus turns each code into vpnManager.isInitialized
 * and a button state. Preferences carry state between steps (the real IP, the last node IP, region
 * and protocol, and the paid flag); attachView must run before anything reaches the view, and
 * release ends subscriptions, timers and the listener.
 */
package com.dordezo.vpnlite.scopes.vpn

import app.network.VpnApiClient
import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSLocationCoordinate2D
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VpnStatus
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.VpnStatusChangedListener
import com.dordezo.vpnlite.api.body.LikeDislikeBody
import com.dordezo.vpnlite.model.AccountStatus
import com.dordezo.vpnlite.model.Protocol
import com.dordezo.vpnlite.model.Server
import com.dordezo.vpnlite.sdk.VpnController
import com.dordezo.vpnlite.ui.VpnButton
import com.dordezo.vpnlite.utils.BannerManager
import com.dordezo.vpnlite.utils.DateUtils
import com.dordezo.vpnlite.utils.DebugLog
import com.dordezo.vpnlite.utils.NetworkUtils
import com.dordezo.vpnlite.utils.PrefsStore
import com.dordezo.vpnlite.utils.QualityAnswers
import com.dordezo.vpnlite.utils.RxSchedulers
import com.dordezo.vpnlite.utils.ThreadUtils
import com.dordezo.vpnlite.utils.workmanager.EventManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.Timer
import java.util.TimerTask
import org.json.JSONObject

class VpnPresenterImpl(
        private val vpnManager: VpnController,
        private val api: VpnApiClient,
        private val preferences: PrefsStore,
        private val networkMonitor: NetworkUtils,
        private val sessionTracker: BannerManager
) : VpnPresenter, VpnStatusChangedListener {

    /**
     * lateinit, so any path that reaches view before attachView throws
     * UninitializedPropertyAccessException, including status callbacks and timer tasks.
     */
    private lateinit var view: VpnView
    private val compositeDisposable = CompositeDisposable()
    /**
     * Each of these holds at most one live request of its kind, because the previous one is
     * disposed before a new subscription is assigned.
     */
    private var likeDislikeDisposable: Disposable? = null
    private var serverListDisposable: Disposable? = null
    private var statusDisposable: Disposable? = null
    private var accountDisposable: Disposable? = null
    /**
     * connectDisposables holds the protocol, config and connect chain, and reconnectDisposables
     * holds the stop chain. Both are var because disposing one means swapping in a fresh
     * CompositeDisposable.
     */
    private var connectDisposables = CompositeDisposable()
    private var reconnectDisposables = CompositeDisposable()

    /**
     * reconnectTimer delays refreshAccountStatus after a status change, and timeoutTimer delays
     * collapseFeedback after the feedback buttons appear. Both are var because a cancelled Timer
     * has to be replaced before it can schedule again.
     */
    private var reconnectTimer = Timer()
    private var timeoutTimer = Timer()

    init {
        // The listener registered here is removed in release; until then the controller can call
        // onStatusChanged on this presenter.
        this.vpnManager.addStatusListener(this)
        // Only (re)subscribes to status updates; the VPN is not stopped. attachView
        // must be called before the first status arrives.
        subscribeToVpnStatus()
    }

    override fun attachView(view: VpnView) {
        this.view = view
    }

    /**
     * Only cancels: timeoutTimer stays cancelled until scheduleTimeoutRefresh replaces it, and a
     * second cancel on the same Timer does nothing.
     */
    private fun cancelTimeoutTimer() {
        timeoutTimer.cancel()
    }

    private fun runApiCallInThread() {
        // Every call starts a new thread and does not wait for it to finish.
        Thread { api.clearConnectionPool() }.start()
    }

    private fun loadServerList() {
        // Only the latest server list response may apply a selection, so the earlier subscription
        // is dropped.
        serverListDisposable?.dispose()
        serverListDisposable = null

        // The list is fetched on the io scheduler, and the selection runs on the main thread,
        // where the view is updated.
        serverListDisposable = api.observeServers()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { servers ->
                    val str = preferences.getString("selected_server")
                    // An empty selection auto-picks a free server. "default" builds the default
                    // server from the paid flag. Any other value is looked up by id.
                    if (str.isEmpty()) {
                        // The Boolean result is ignored. When no server qualifies,
                        // vpnManager.server keeps its previous value and the view is not refreshed
                        // here.
                        findAvailableServer(servers)
                    } else if (str == "default") {
                        // "default" needs no entry in the list; the server is built from the paid
                        // flag alone.
                        vpnManager.server = QualityAnswers.createDefaultServer(preferences.getBoolean("is_user_paid"))
                        updateViewState()
                    } else if (!findSelectedServer(servers)) {
                        DebugLog.logDebug(javaClass.simpleName, "searchSelectedServer can't found server, disconnecting!")
                        // If the saved id is no longer listed, the VPN is stopped and the current
                        // server is cleared.
                        disconnect(false)
                        vpnManager.server = null
                        updateViewState()
                    }
                }, ServerListErrorLogger)
    }

    private fun scheduleTimeoutRefresh() {
        // A cancelled java.util.Timer cannot schedule new tasks, so it is replaced before
        // rescheduling. The task runs on the timer's own thread, so collapseFeedback is posted to the
        // UI thread after 15000 ms.
        timeoutTimer.cancel()
        timeoutTimer = Timer()
        timeoutTimer.schedule(object : TimerTask() {
            override fun run() {
                // Delay is in milliseconds, so the progress appears after 15 seconds.
                ThreadUtils.runOnUiThreadSafe(view.getHostActivity()) { view.collapseFeedback() }
            }
        }, 15000)
    }

    private fun updateViewState() {
        // When connected, the shown IP comes from api.getAccountStatus(); when disconnected, it
        // comes from the stored real IP. isRealIp is also true while connected if both IPs match:
        // with real_ip_cash "a" and an account status IP "a", the view is told the IP is the real
        // one.
        view.showServerInfo(
                currentIp = if (vpnManager.isInitialized) api.getAccountStatus().currentIp else preferences.getString("real_ip_cash"),
                isRealIp = !vpnManager.isInitialized || api.getAccountStatus().currentIp == preferences.getString("real_ip_cash"),
                server = vpnManager.server,
                isConnected = vpnManager.isInitialized
        )
        // The counter passed here grows by one in ConnectCompleteAction each time a connection
        // completes.
        view.showPromo(
                vpnManager.isInitialized,
                preferences.getBoolean("is_user_paid"),
                preferences.getInt("connections_counter")
        )
    }


    /**
     * Refreshes the view and hides feedback first, whether or not a VPN is running.
     */
    override fun reconnect() {
        updateViewState()
        view.collapseFeedback()

        // When a VPN is running, disposing the old connectDisposables cancels any connect chain
        // still in flight, so it cannot complete after the stop begins.
        if (vpnManager.isInitialized) {
            view.setButtonState(VpnButton.ConnectionState.DISCONNECTING)
            // A disposed CompositeDisposable disposes anything added to it later, so each one is
            // replaced before the next add.
            connectDisposables.dispose()
            connectDisposables = CompositeDisposable()
            reconnectDisposables.dispose()
            reconnectDisposables = CompositeDisposable()
            // An already running VPN is stopped first. connect runs only after the stop completes,
            // which reconnects to the current server.
            reconnectDisposables.add(vpnManager.stopVpnAsync()
                    .compose(RxSchedulers.getCompletableTransformer())
                    .subscribe({
                        view.setButtonState(VpnButton.ConnectionState.CONNECTING)
                        connect()
                    }))
        } else {
            // Not connected: connect runs at once and no stop is requested.
            connect()
        }
    }


    /**
     * Cancels the 15-second collapse so the dislike answers stay open; the answers are sent later
     * through sendDislike. The rate-us notification is cancelled here, while like schedules it.
     */
    override fun dislike() {
        cancelTimeoutTimer()
        view.showDislikeAnswers()
        EventManager.cancelRateUsNotification()
    }

    override fun onStatusChanged(status: VpnStatus) {
        // This listener path and subscribeToVpnStatus both call applyVpnStatus, but only this path
        // can hide the loading dialog.
        applyVpnStatus(status)
        // applyVpnStatus runs first; the loading dialog is then hidden only while a server is
        // selected.
        if (status.statusCode == 7 && vpnManager.server != null) {
            view.hideLoading()
        }
    }

    override fun disconnect(offerFeedback: Boolean) {
        // Both chains are cleared first, so a connect still waiting for its config or start cannot
        // finish after this stop.
        connectDisposables.dispose()
        connectDisposables = CompositeDisposable()
        reconnectDisposables.dispose()
        reconnectDisposables = CompositeDisposable()
        reconnectDisposables.add(vpnManager.stopVpnAsync()
                .compose(RxSchedulers.getCompletableTransformer())
                .subscribe({
                    // The stop may complete after the host activity is gone. Returning here keeps
                    // the view from being touched.
                    if (view.getHostActivity().isDestroyed) return@subscribe
                    updateViewState()
                    // The like/dislike check needs offerFeedback, no permanent opt-out, and no
                    // closeFeedbackForToday mark within the last day.
                    if (offerFeedback && (!preferences.getBoolean("DONT_SHOW_LIKE_DISLIKE") && !DateUtils.isSameDay(preferences.getLong("DONT_SHOW_LIKE_DISLIKE_FOR_DAY"), System.currentTimeMillis()))) {
                        // Without a current server no feedback is requested, for example after
                        // loadServerList has cleared a server that is no longer listed.
                        if (vpnManager.server != null) {
                            // Any earlier check is dropped, so only one feedback request is
                            // pending.
                            likeDislikeDisposable?.dispose()
                            likeDislikeDisposable = null
                            likeDislikeDisposable = api.observeNeedShowLikeDislike()
                                    .compose(RxSchedulers.getSingleTransformer())
                                    .subscribe(Consumer<Boolean> { needShowLikeDislike ->
                                        if (needShowLikeDislike) {
                                            // The collapse timer starts before the buttons show.
                                            // If the user answers within 15000 ms, like or dislike
                                            // cancels it; otherwise the buttons are collapsed.
                                            scheduleTimeoutRefresh()
                                            view.showFeedbackButtons()
                                        }
                                    }, LikeDislikeErrorLogger)
                        }
                    }
                }, ConnectionStatusErrorLogger))
    }

    /**
     * Called from init and after every failed connect attempt. The earlier subscription is
     * disposed first, so this path never applies a status twice.
     */
    override fun subscribeToVpnStatus() {
        statusDisposable?.dispose()
        statusDisposable = null

        statusDisposable = vpnManager.observeVpnStatus()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { status ->
                    applyVpnStatus(status)
                }, VpnStatusErrorLogger)
    }

    /**
     * The checks run in order: no server, the three free-tier limits, then the network. Every
     * early return leaves the earlier connection chains untouched.
     */
    override fun connect() {
        val server = vpnManager.server
        if (server == null) {
            view.openServers()
            return
        }

        // Free users cannot start streaming, torrent or paid servers. Each case only opens the
        // server list.
        if (!preferences.getBoolean("is_user_paid") && server.isStreaming) {
            view.openServers()
            return
        }

        // Paid users pass this check and the next. A free user on a server flagged both streaming
        // and torrents has already returned above, with the same result.
        if (!preferences.getBoolean("is_user_paid") && server.isTorrents) {
            view.openServers()
            return
        }

        if (!preferences.getBoolean("is_user_paid") && server.isPaid) {
            view.openServers()
            return
        }

        // This is the only early return that resets the button; the others just open the server
        // list.
        if (!networkMonitor.isNetworkAvailable()) {
            view.setButtonState(VpnButton.ConnectionState.DISCONNECTED)
            view.showNoInternetError()
            return
        }

        // A new attempt cancels any protocol or connect chain still running from an earlier one.
        connectDisposables.dispose()
        connectDisposables = CompositeDisposable()

        // Cancelling the timer and collapsing here removes any feedback left from the previous
        // session before the new attempt starts.
        cancelTimeoutTimer()
        view.collapseFeedback()
        view.setButtonState(VpnButton.ConnectionState.CONNECTING)

        // The protocol list is fetched once per attempt, and connectWithProtocol starts at index
        // 0.
        connectDisposables.add(api.observeProtocols()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { protocols ->
                    connectWithProtocol(server, protocols, 0)
                }, Consumer { e ->
                    this::class.java.simpleName
                    e.printStackTrace()
                    // A failed protocol fetch ends the attempt: no config is requested, the route
                    // animation stops and the status subscription is renewed.
                    view.showErrorMessage("Can't get optimal protocol")
                    view.setRouteAnimated(false)
                    subscribeToVpnStatus()
                }))
    }

    fun getLocationCoordinate(): KSLocationCoordinate2D {
        if (vpnManager.isInitialized) {
            val longitude = preferences.getString("real_longitude").toDouble()
            val latitude = preferences.getString("real_latitude").toDouble()
            return KSLocationCoordinate2D(longitude, latitude)
        } else {
            return KSLocationCoordinate2D(api.getAccountStatus().longitude, api.getAccountStatus().latitude)
        }
    }

    /**
     * Unlike initialize, this only applies the account status: it does not load the server list or
     * update the banner or streaming option. It runs from the timer set by scheduleReconnect.
     */
    fun refreshAccountStatus() {
        // A new request starts only when no active subscription exists, so repeated timer calls
        // don't stack requests.
        if (this.accountDisposable == null || accountDisposable!!.isDisposed) {

            this.accountDisposable = api.observeAccountStatus()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ accountStatus ->

                        applyAccountStatus(accountStatus)

                    }, Consumer { error ->
                        error.printStackTrace()
                        // Only a message of exactly "timeout" retries, and the retry has no limit.
                        if (error.message.toString() == "timeout") {
                            refreshAccountStatus()
                        }
                    })
        }
    }

    override fun closeFeedbackForToday() {
        // This timestamp suppresses the like/dislike request in disconnect for a day.
        preferences.putLong("DONT_SHOW_LIKE_DISLIKE_FOR_DAY", System.currentTimeMillis())
        view.collapseFeedback()
    }

    /**
     * The body reuses the real IP, node IP, region and protocol saved by applyAccountStatus and
     * saveLastProtocolInfo; a like carries an empty choice and comment.
     */
    override fun like() {
        cancelTimeoutTimer()

        val body = LikeDislikeBody(
                like = true,
                origin_ip = preferences.getString("real_ip_cash"),
                node_ip = preferences.getString("LAST_NODE_IP"),
                dislike_choice = "",
                comment = "",
                region_alias = preferences.getString("LAST_REGION_ALIAS"),
                protocol = preferences.getString("LAST_PROTOCOL")
        )

        // On any success value the LAST_* keys are removed, whatever the Boolean is, so the next
        // feedback carries only values saved after a later connection.
        api.observeSendLikeDislike(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { isSuccess ->
                    preferences.remove("LAST_NODE_IP")
                    preferences.remove("LAST_REGION_ALIAS")
                    preferences.remove("LAST_PROTOCOL")
                }, Consumer { error ->
                    error.printStackTrace()
                })

        // The panel collapses at once, without waiting for the send to finish.
        view.collapseFeedback()

        EventManager.scheduleRateUsNotification(preferences)
    }


    /**
     * Depth-first search: child lists are searched before a server's own id is compared. The first
     * match becomes the current server.
     */
    private fun findSelectedServer(servers: List<Server>): Boolean {
        val selectedServerId = preferences.getString("selected_server")
        servers.forEach {
            // A group whose own id matches is still chosen when none of its children match,
            // because the id comparison runs after the child search returns false. Example: saved
            // id "g", group "g" with children "a" and "b" selects the group.
            if (it.servers.isNotEmpty() && findSelectedServer(it.servers)) {
                return true
            } else if (selectedServerId == it.id) {
                vpnManager.server = it
                updateViewState()
                return true
            }
        }
        return false
    }

    /**
     * Picks the first available, free server that has no children. Groups themselves are never
     * selected. Returns false when nothing qualifies.
     */
    private fun findAvailableServer(servers: List<Server>): Boolean {
        servers.forEach {
            // Trace: for a group whose children are paid A and free, available B, the group fails
            // the test because it has children, the recursion skips A and selects B. A childless
            // server that fails the test recurses into an empty list and yields false.
            if (it.available && !it.isPaid && it.servers.isEmpty()) {
                vpnManager.server = it
                updateViewState()
                return true
            } else if (findAvailableServer(it.servers)) {
                return true
            }
        }
        return false
    }

    /**
     * Every step of this chain goes into connectDisposables, so a later connect, reconnect or
     * disconnect cancels it at whatever protocol index it has reached.
     */
    private fun connectWithProtocol(server: Server, protocols: List<Protocol>, index: Int) {
        // Requires index to be inside protocols, so an empty list fails at index 0.
        connectDisposables.add(api.observeProtocolConfig(server.domain, protocols[index])
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe( //onSuccess
                        ConnectSuccessHandler(server, protocols, index),
                        //onError
                        Consumer { error ->
                            error.printStackTrace()
                            // Any failure fetching the config ends the attempt with this message
                            // and does not try the next protocol.
                            view.showErrorMessage("Your subscription expired!")
                            view.setRouteAnimated(false)
                            subscribeToVpnStatus()
                            // initialize(false) bypasses the 90-second check and reloads the
                            // account status and server list.
                            initialize(false)
                        }))
    }

    /**
     * Carries the server, the protocol list and this attempt's index, so the nested handlers can
     * record the protocol used or move on to the next index.
     */
    private inner class ConnectSuccessHandler(
            private val server: Server,
            private val protocols: List<Protocol>,
            private val index: Int) : Consumer<JSONObject> {

        override fun accept(config: JSONObject) {
            view.setRouteAnimated(true)

            // A server with id "default" starts with zeroed coordinates. applyAccountStatus fills
            // them in once connected.
            if (vpnManager.server?.id == "default") {
                vpnManager.server?.latitude = 0.0
                vpnManager.server?.longitude = 0.0
            }

            // The connection start also goes into connectDisposables, so it is cancelled together
            // with the rest of the chain.
            connectDisposables.add(vpnManager.connect(server, config)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe( //onComplete
                            ConnectCompleteAction(),
                            //onError
                            ConnectErrorHandler()))
        }

        private inner class ConnectCompleteAction : Action {
            override fun run() {
                // The counter grows only when the connection completes, not on each attempt.
                preferences.putInt("connections_counter", preferences.getInt("connections_counter") + 1)
                // protocols[index] is the protocol whose config and start succeeded, so it is the
                // one feedback will report.
                saveLastProtocolInfo(protocols[index])
            }
        }

        private inner class ConnectErrorHandler : Consumer<Throwable> {
            override fun accept(error: Throwable) {
                error.printStackTrace()
                this@VpnPresenterImpl::class.java.simpleName
                error.message.toString()
                val response = (error as KSException).getResponse()

                val responseCode = response.getResponseCode()

                // Retry with the next protocol unless the code is 4002 or this was the last protocol
                if (responseCode != 4002 && index != protocols.size - 1) {
                    // Protocols are tried in order. With three protocols, failures at 0 and 1 lead
                    // to 2, and a failure at 2 stops. Code 4002 stops at any index.
                    connectWithProtocol(server, protocols, index + 1)
                } else {
                    // Reached on code 4002 or after the last protocol. The button state is not
                    // changed here.
                    view.setRouteAnimated(false)
                    subscribeToVpnStatus()
                }
            }
        }
    }

    /**
     * Stores nothing when the controller has no last configured server, so the previous region and
     * protocol stay. "wise2" is stored as "wise-2-" plus proto (proto "tcp" gives "wise-2-tcp");
     * "ikev2" and every other protocol are stored unchanged.
     */
    private fun saveLastProtocolInfo(protocol: Protocol) {
        val server = vpnManager.getLastConfiguredServer()
        if (server != null) {
            val region = server.region
            preferences.putString("LAST_REGION_ALIAS", region)
            when (protocol.protocol) {
                "ikev2" -> preferences.putString("LAST_PROTOCOL", protocol.protocol)
                "wise2" -> preferences.putString("LAST_PROTOCOL", "wise-2-" + protocol.proto)
                else -> {
                    preferences.putString("LAST_PROTOCOL", protocol.protocol)
                }
            }
        }
    }

    /**
     * The task only refreshes the account status, once, delay ms later, by posting from the timer
     * thread to the host activity's UI thread; no connection is restarted.
     */
    private fun scheduleReconnect(delay: Long) {
        // The previous pending refresh is dropped, so only the newest status change triggers one.
        reconnectTimer.cancel()
        reconnectTimer = Timer()
        reconnectTimer.schedule(object : TimerTask() {
            override fun run() {
                // On the UI thread, where initialize also replaces the account subscription.
                ThreadUtils.runOnUiThreadSafe(view.getHostActivity()) { refreshAccountStatus() }
            }
        }, delay)
    }

    /**
     * Called for every account status, from both initialize and refreshAccountStatus;
     * vpnManager.isInitialized decides which preferences are written.
     */
    private fun applyAccountStatus(accountStatus: AccountStatus) {

        // While the VPN is down, the account status describes the real connection, so it is cached
        // as the real IP and location. Once up, the IP belongs to the node.
        if (!vpnManager.isInitialized) {
            preferences.putString("real_ip_cash", accountStatus.currentIp)
            preferences.putString("real_latitude", accountStatus.latitude.toString())
            preferences.putString("real_longitude", accountStatus.longitude.toString())
            preferences.putString("country_code", accountStatus.countryCode)
        } else {
            preferences.putString("LAST_NODE_IP", accountStatus.currentIp)
            // Only a server whose domain is "default" takes its coordinates from the account
            // status; ConnectSuccessHandler zeroes them when the id is "default".
            if (vpnManager.server?.domain == "default") {
                vpnManager.server?.latitude = accountStatus.latitude
                vpnManager.server?.longitude = accountStatus.longitude
            }
        }
        // getLocationCoordinate reads the values just written, so while disconnected the shown
        // location matches this status.
        view.showLocation(getLocationCoordinate())
        updateViewState()

    }

    /**
     * Sets isInitialized from each code, and other methods read it as the connected flag. Code 7
     * sets it true and shows CONNECTED. Codes 1, 2, 3, 8, 10 and 11 set it false; 2 and 3 show
     * CONNECTING and the rest show DISCONNECTED.
     */
    private fun applyVpnStatus(status: VpnStatus) {
        // Status codes not listed here leave the state unchanged.
        when (status.statusCode) {
            1 -> {
                vpnManager.isInitialized = false
                view.setButtonState(VpnButton.ConnectionState.DISCONNECTED)
                // Only codes 1 and 7 refresh the server info and promo; the other codes change
                // only the flag and the button.
                updateViewState()
                // Codes 1 and 7 both clear the connection pool off the main thread and refresh the
                // account status after 500 ms.
                runApiCallInThread()
                scheduleReconnect(500)
            }
            2, 3 -> {
                vpnManager.isInitialized = false
                view.setButtonState(VpnButton.ConnectionState.CONNECTING)
            }
            7 -> {
                vpnManager.isInitialized = true
                view.setButtonState(VpnButton.ConnectionState.CONNECTED)
                updateViewState()
                runApiCallInThread()
                scheduleReconnect(500)
                // The route animation started in ConnectSuccessHandler stops once code 7 arrives.
                view.setRouteAnimated(false)
            }
            8, 10 -> {
                vpnManager.isInitialized = false
                view.setButtonState(VpnButton.ConnectionState.DISCONNECTED)
            }
            11 -> {
                vpnManager.isInitialized = false
                view.setButtonState(VpnButton.ConnectionState.DISCONNECTED)
            }
        }


    }

    /**
     * Sends the same request as like, but with like set to false and the user's reason and
     * comment. The timer was already cancelled when dislike showed the answers, and no rate-us
     * notification is scheduled.
     */
    override fun sendDislike(reason: String, comment: String) {

        val body = LikeDislikeBody(
                like = false,
                origin_ip = preferences.getString("real_ip_cash"),
                node_ip = preferences.getString("LAST_NODE_IP"),
                dislike_choice = reason,
                comment = comment,
                region_alias = preferences.getString("LAST_REGION_ALIAS"),
                protocol = preferences.getString("LAST_PROTOCOL")
        )

        api.observeSendLikeDislike(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { isSuccess ->
                    preferences.remove("LAST_NODE_IP")
                    preferences.remove("LAST_REGION_ALIAS")
                    preferences.remove("LAST_PROTOCOL")
                }, Consumer { error ->
                    error.printStackTrace()
                })

        view.collapseFeedback()
    }

    /**
     * Runs after each successful account status in initialize, so the streaming option follows the
     * stored paid flag.
     */
    fun updateSubscriptionState() {
        if (preferences.getBoolean("is_user_paid")) {
            view.showStreamingOption()
        } else {
            view.hideStreamingOption()
        }
    }

    override fun release() {

        // A disposed CompositeDisposable cannot be reused, so nothing added to it after this call
        // stays subscribed. This also undoes the listener registration from init.
        compositeDisposable.dispose()
        likeDislikeDisposable?.dispose()
        serverListDisposable?.dispose()
        statusDisposable?.dispose()
        accountDisposable?.dispose()
        // Cancelling both timers keeps queued tasks from posting to the view after release.
        reconnectTimer.cancel()
        cancelTimeoutTimer()
        vpnManager.removeStatusListener(this)
    }

    /**
     * isForeground false always reloads. With isForeground true and cached servers, a call 60 s
     * after the last init returns early; a call 120 s after, or with no stored time (0), reloads
     * and stores the new time.
     */
    override fun initialize(isForeground: Boolean) {
        val lastIniTime = preferences.getLong("LAST_INIT_TIME")
        // Skip re-initialisation if the last one was less than 90 seconds ago and servers are loaded
        if (isForeground && (lastIniTime != 0L && System.currentTimeMillis() - lastIniTime < 90_000) && api.cachedServers.isNotEmpty())
            return
        else
            preferences.putLong("LAST_INIT_TIME", System.currentTimeMillis())

        // Any account request still running, including one started by refreshAccountStatus, is
        // replaced.
        accountDisposable?.dispose()
        accountDisposable = null

        this.accountDisposable = api.observeAccountStatus()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ accountStatus ->

                    applyAccountStatus(accountStatus)

                    // The account status is applied first, so the real IP is cached before the
                    // server list updates the view.
                    sessionTracker.checkSalesBanner()

                    // The server list loads only after an account status succeeds, so while the
                    // account request keeps failing, no server is selected.
                    loadServerList()

                    updateSubscriptionState()

                }, Consumer { error ->
                    error.printStackTrace()
                    // The else branch has already stored the current time. Removing it lets the
                    // retry with isForeground = true run instead of returning early. The retry has
                    // no limit.
                    preferences.remove("LAST_INIT_TIME")
                    initialize(true)
                })
    }

    /**
     * The four logger objects only print the stack trace; an error in those streams changes no
     * state and no view.
     */
    private object LikeDislikeErrorLogger : Consumer<Throwable> {
        override fun accept(error: Throwable) {
            error.printStackTrace()
        }
    }

    private object ConnectionStatusErrorLogger : Consumer<Throwable> {
        override fun accept(error: Throwable) {
            error.printStackTrace()
        }
    }


    private object ServerListErrorLogger : Consumer<Throwable> {
        override fun accept(error: Throwable) {
            error.printStackTrace()
        }
    }


    private object VpnStatusErrorLogger : Consumer<Throwable> {
        override fun accept(error: Throwable) {
            error.printStackTrace()
        }
    }
}
