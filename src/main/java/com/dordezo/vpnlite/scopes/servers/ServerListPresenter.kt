/*
 * Builds and drives the server picker. It reads the cached server list from the API client, sorts
 * each server into streaming, torrent, paid or free groups, builds the tab order from a stored
 * setting, and flattens everything into one list ordered by numeric section values before handing
 * it to the attached view. Loading and filtering share the same path: fill the four groups, call
 * buildTabs, then call arrangeItems, which reads the tabs just built. Clicking an item either
 * opens its child list or stores the choice and sets it on the VPN controller. The view must be
 * attached before any load, filter or status callback, and release undoes the listener
 * registrations made at construction.
 */
package com.dordezo.vpnlite.scopes.servers

import android.view.View
import app.callbacks.Dismissable
import app.network.VpnApiClient
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VpnStatus
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.VpnStatusChangedListener
import com.dordezo.vpnlite.R
import com.dordezo.vpnlite.app.App
import com.dordezo.vpnlite.model.Server
import com.dordezo.vpnlite.model.ServerTab
import com.dordezo.vpnlite.sdk.VpnController
import com.dordezo.vpnlite.ui.servers.base.ListItem
import com.dordezo.vpnlite.ui.servers.item.ServerItem
import com.dordezo.vpnlite.utils.PrefsStore
import com.dordezo.vpnlite.utils.QualityAnswers
import com.dordezo.vpnlite.utils.RxSchedulers
import com.dordezo.vpnlite.utils.ThreadUtils
import com.dordezo.vpnlite.utils.analytics.AmplitudeTracker
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import java.util.Locale

/**
 * Registers itself with both the VPN controller and the API client as soon as it is built. One
 * presenter serves both the main list (items) and a child list (childItems); each is cleared and
 * refilled in place and returned to the view by reference.
 */
class ServerListPresenter(private val vpnManager: VpnController, private val serverRepository: VpnApiClient, private val settings: PrefsStore, private val amplitudeTracker: AmplitudeTracker)
    : ServersPresenter, VpnStatusChangedListener, Dismissable {

    /**
     * Read from settings at the start of every loadServers; filterServers reuses the last value
     * read.
     */
    private var isUserPaid = false
    /**
     * Belongs to full loads, while updateDisposable belongs to filter runs; each cancel path
     * disposes only its own job.
     */
    private var loadDisposable: Disposable? = null
    private var items = ArrayList<ListItem>()
    private var childItems = ArrayList<ListItem>()
    private var tabs = ArrayList<ServerTab>()
    override fun getServers(): ArrayList<ListItem>
        = items
    override fun getChildServers(): ArrayList<ListItem>
        = childItems

    // Selects the first free server.
    override fun selectFirstFreeServer() {
        // Takes the first cached server whose isPaid is false, in cache order, and hands it to
        // connectToServer. An unavailable one therefore shows the purchase prompt, and one with
        // children opens the child list. With no free server, nothing happens.
        for(server in serverRepository.cachedServers) {
            if(server.isPaid == false) {
                connectToServer(server)
                break
            }
        }
    }

    override fun isVpnConnected(): Boolean {
        // Reports the controller's isInitialized flag, the same flag that gates the connected
        // state in isServerConnected and showChildServers.
        return vpnManager.isInitialized
    }

    private var updateDisposable: Disposable? = null
    override fun dismiss() {
        // Dismissal rebuilds the whole list from the cache, which also hides any open child list.
        loadServers()
    }

    /**
     * Set by attachView. Because it is lateinit, any load, filter, cancel or click path reached
     * before attachView throws.
     */
    lateinit var view: ServersView

    init {
        vpnManager.addStatusListener(this)
        serverRepository.addListener(this)
    }

    override fun onStatusChanged(status: VpnStatus) {
        onVpnStatus(status)
    }

    override fun attachView(view: ServersView) {
        this.view = view
    }

    /**
     * Disposes both pending jobs and undoes the two registrations made in init; the view reference
     * is kept.
     */
    override fun release() {
        if(loadDisposable != null) {
            loadDisposable?.dispose()
        }
        updateDisposable?.dispose()
        vpnManager.removeStatusListener(this)
        serverRepository.removeListener(this)
    }

    /**
     * Always hides the loading indicator, even when nothing is running.
     */
    private fun cancelLoading() {
        view.hideLoading()
        if(loadDisposable != null) {
            loadDisposable?.dispose()
        }
        loadDisposable = null
    }

    /**
     * Unlike cancelLoading, this leaves the loading indicator alone when no filter job is pending.
     */
    private fun cancelUpdate() {
        if(updateDisposable == null) {
            return
        }
        view.hideLoading()
        if(updateDisposable != null) {
            updateDisposable?.dispose()
        }
        updateDisposable = null
    }

    /**
     * Availability is checked first, so an unavailable server, group or not, shows the purchase
     * prompt. An available server with children acts as a group and opens the child list, posted
     * to the UI thread through the host activity. An available leaf is tracked, stored under
     * selected_server and set on the controller, and then the screen finishes.
     */
    private fun connectToServer(server: Server) {
        if(server.available) {
            if(server.servers.isNotEmpty()) {
                ThreadUtils.runOnUiThreadSafe(view.getHostActivity(), Runnable { showChildServers(server) })
                return
            }
            amplitudeTracker.trackServerSelected(server)
            settings.putString("selected_server", server.id)
            vpnManager.server = server
            view.finishWithResult()
        } else {
            view.showPurchaseNeeded()
        }
    }

    /**
     * A group counts as connected when its own id or any direct child's id equals the controller's
     * server id; grandchildren are not checked. Always false while the controller is not
     * initialized.
     */
    private fun isServerConnected(server: Server) : Boolean {
        if(vpnManager.isInitialized == false)
            return false
        if(vpnManager.server?.id == server.id)
            return true
        for(s in server.servers) {
            if(s.id == vpnManager.server?.id) {
                return true
            }
        }
        return false
    }

    /**
     * Uses the same id match as isServerConnected but skips the initialized check, so an item can
     * be selected without being connected.
     */
    private fun isServerSelected(server: Server) : Boolean {
        if(vpnManager.server?.id == server.id)
            return true
        for(s in server.servers) {
            if(s.id == vpnManager.server?.id) {
                return true
            }
        }
        return false
    }

    override fun loadServers() {
        // Both cancels run first so that a pending load or filter cannot write into items after
        // the list is cleared below.
        cancelLoading()
        cancelUpdate()
        view.showLoading()
        isUserPaid = settings.getBoolean("is_user_paid")
        items.clear()
        val streaming = ArrayList<ListItem>()
        val torrent = ArrayList<ListItem>()
        val paidServers = ArrayList<ListItem>()

        val freeServers = ArrayList<ListItem>()

        if (loadDisposable != null) {
            loadDisposable?.dispose()
        }
        loadDisposable = null
        // The cache is copied up front, so later changes to it do not alter this run.
        var servers = ArrayList(serverRepository.cachedServers)

        // The map step only sorts each item into one of the four local lists; the Unit results
        // gathered by toList are ignored. Streaming takes precedence over torrent, and torrent
        // over paid or free, so each server lands in exactly one group.
        loadDisposable = Observable.fromIterable(servers)
                .map { t ->
                    val sItem = ServerItem(t, isServerConnected(t), isServerSelected(t), isUserPaid)
                    sItem.onClickListener = View.OnClickListener {
                        connectToServer(t)
                    }
                    if (t.isStreaming) {
                        streaming.add(sItem)
                    } else if (t.isTorrents) {
                        torrent.add(sItem)
                    } else {
                        if (t.isPaid)
                            paidServers.add(sItem)
                        else
                            freeServers.add(sItem)
                    }
                }.toList()
            .compose(RxSchedulers.getSingleTransformer()).subscribe({
                // buildTabs must run before arrangeItems, which walks the tabs list to decide
                // section order; with empty tabs, only the Available section for unpaid users is
                // produced.
                buildTabs(streaming, torrent)
                arrangeItems(streaming,torrent, paidServers, freeServers, true)
                view.showServerList(items)
                view.hideChildList()
                view.hideLoading()
            }, {
                it.printStackTrace()
            })
    }

    override fun filterServers(query: String) {
        cancelLoading()
        cancelUpdate()
        items.clear()

        val streaming = ArrayList<ListItem>()
        val torrent = ArrayList<ListItem>()
        val paidServers = ArrayList<ListItem>()
        val freeServers = ArrayList<ListItem>()
        var servers = ArrayList(serverRepository.cachedServers)

        updateDisposable =
            Single.just(servers).map {
                // The map returns nothing. Its effect is filling the four lists, which the success
                // callback then reads.
                collectMatches(query, servers, streaming, torrent, paidServers, freeServers)
            }.compose(RxSchedulers.getSingleTransformer()).subscribe({
                buildTabs(streaming, torrent)
                var optimalStr = App.getApp().getString(R.string.OPTIMAL).toLowerCase(Locale.getDefault())
                // The optimal entry is shown only when the query is empty or matches its label.
                val show = query.isEmpty() || optimalStr.contains(query.toLowerCase(Locale.getDefault()))
                arrangeItems(streaming, torrent, paidServers, freeServers, show)
                view.showServerList(items)
                view.hideChildList()
                view.hideLoading()
            }, {
                it.printStackTrace()
            })
    }

    /**
     * Matches the query case-insensitively against name or description using the default locale,
     * then recurses into children whether or not the parent matched, so a child can be listed on
     * its own at top level. Example: for query "de", a parent "Germany" with description
     * "Frankfurt" is skipped, while its child "Berlin, DE" is added.
     */
    private fun collectMatches(
        query: String,
        servers: ArrayList<Server>,
        streaming: ArrayList<ListItem>,
        torrent: ArrayList<ListItem>,
        paidServers: ArrayList<ListItem>,
        freeServers: ArrayList<ListItem>
    ) {
        for (server in servers) {
            val showServer = server.name.toLowerCase(Locale.getDefault()).contains(query.toLowerCase(Locale.getDefault())) ||
                    server.description.toLowerCase(Locale.getDefault()).contains(query.toLowerCase(Locale.getDefault()))
            if (showServer) {
                val isConnected = isServerConnected(server)
                val isSelected = isServerSelected(server)
                val sItem = ServerItem(server, isConnected, isSelected, isUserPaid)
                sItem.onClickListener = View.OnClickListener {
                    connectToServer(server)
                }
                if (server.isStreaming) {
                    streaming.add(sItem)
                } else if (server.isTorrents) {
                    torrent.add(sItem)
                } else {
                    if (server.isPaid)
                        paidServers.add(sItem)
                    else
                        freeServers.add(sItem)
                }
            }
            if (server.servers.isNotEmpty()) {
                collectMatches(query, server.servers, streaming, torrent, paidServers, freeServers)
            }
        }
    }

    private fun onVpnStatus(status: VpnStatus) {
        // Only status codes 1 and 7 reload the list; every other code is ignored.
        when(status.statusCode) {
            1 -> loadServers()
            7 -> loadServers()
        }
    }

    override fun scrollToTab(tab: ServerTab) {
        // Finds the first item whose position equals the tab type. The index refers to the sorted
        // items list, since arrangeItems sorts before returning.
        for ((i, item) in items.withIndex()) {
            if(item.position == tab.type) {
                view.scrollToTab(i)
                break
            }
        }
    }

    override fun selectTab(type: Int) {
        // Maps a tab type to its index in the order buildTabs produced; an unknown type does
        // nothing.
        for ((i, item) in tabs.withIndex()) {
            if(item.type == type) {
                view.selectTab(i)
                break
            }
        }
    }

    /**
     * Children are matched only by their own id. An unavailable child calls openPurchase rather
     * than showPurchaseNeeded. The loop variable shadows the parameter, so the title set after the
     * loop uses the parent's name.
     */
    fun showChildServers(server: Server) {
        childItems.clear()
        for(server in server.servers) {
            var isSelected = vpnManager.server?.id == server.id
            val isConnected = vpnManager.isInitialized && vpnManager.server?.id == server.id
            val sItem = ServerItem(server, isConnected ,isSelected, isUserPaid)
            sItem.onClickListener = View.OnClickListener {
                if(server.available) {
                    amplitudeTracker.trackServerSelected(server)
                    settings.putString("selected_server", server.id)
                    vpnManager.server = server
                    view.finishWithResult()
                } else {
                    view.openPurchase()
                }
            }
            childItems.add(sItem)
        }
        view.showServers(childItems)
        view.showTitle(server.name)
        view.showChildList()
    }

    /**
     * Stamps the item with the current value, appends it and returns the value plus one, so the
     * servers that follow a header get a value one higher than the header.
     */
    private fun addItem(item: ListItem, position:Int) : Int {
        var pos = position
        item.value = pos
        items.add(item)
        pos++
        return pos
    }

    private fun buildTabs(streaming: ArrayList<ListItem>, torrent: ArrayList<ListItem>) {
        tabs.clear()
        val hasTorrent = torrent.isNotEmpty()
        val hasStreaming = streaming.isNotEmpty()
        val streamingTab = ServerTab(ServerTab.STREAMING, R.string.STREAMING)
        val torrentTab = ServerTab(ServerTab.TORRENT, R.string.TORRENT_ANDROID)
        val generalTab = ServerTab(ServerTab.GENERAL, R.string.GENERAL)
        // The stored SELECTOR_USAGE_REASON picks the tab order. Values 0 and 1 put General first;
        // 2 puts it last, after Streaming and Torrent; 3 puts it between Torrent and Streaming.
        // Any other value leaves tabs empty.
        when(settings.getInt("SELECTOR_USAGE_REASON")) {
            0,
            1 -> {
                tabs.add(generalTab)
                if(hasTorrent)
                    tabs.add(torrentTab)

                if(hasStreaming)
                    tabs.add(streamingTab)
            }
            2 -> {
                if(hasStreaming)
                    tabs.add(streamingTab)
                if(hasTorrent)
                    tabs.add(torrentTab)
                tabs.add(generalTab)
            }
            3 -> {
                if(hasTorrent)
                    tabs.add(torrentTab)
                tabs.add(generalTab)

                if(hasStreaming)
                    tabs.add(streamingTab)
            }
        }
        view.showTabs(tabs)
    }

    // Each section header and its servers share one value; the list is sorted by value, then by label.
    private fun arrangeItems(streaming: ArrayList<ListItem>, torrent: ArrayList<ListItem>, paidServers: ArrayList<ListItem>, freeServers: ArrayList<ListItem>, showOptimal: Boolean) {
        // Numbering starts at 100. Example: an unpaid user with tabs [General, Torrent], all
        // groups non-empty and the optimal entry shown gets Available header 100 and free servers
        // 101, All servers header 102, optimal item 103 and paid servers 104, then Torrents header
        // 105 and torrent servers 106. Sorting by value keeps each header ahead of its servers.
        var pos = 100
        if(isUserPaid == false && freeServers.isNotEmpty()) {
            pos = addItem(view.getAvailableTitle(), pos)
            for(server in freeServers)
                server.value = pos
            items.addAll(freeServers)
            pos++
        }

        for (tab in tabs) {
            when(tab.type) {
                ServerTab.TORRENT -> {
                    if(torrent.isNotEmpty()) {
                        pos = addItem(view.getTorrentsTitle(), pos)
                        for(server in torrent) {
                            server.value = pos
                            server.position = tab.type
                        }
                        items.addAll(torrent)
                        pos++
                    }
                }
                ServerTab.STREAMING -> {
                    if(streaming.isNotEmpty()) {
                        pos = addItem(view.getStreamingTitle()!!, pos)
                        for (server in streaming) {
                            server.value = pos
                            server.position = tab.type
                        }
                        items.addAll(streaming)
                        pos++
                    }
                }
                ServerTab.GENERAL -> {
                    if(paidServers.isNotEmpty()) {
                        pos = addItem(view.getAllServersTitle(), pos)
                        val countryCode =
                            settings.getString("country_code")
                        if (showOptimal) {
                            // The optimal server entry needs a known country other than CN.
                            if (!countryCode.isNullOrEmpty() && countryCode != "CN") {
                                val server = QualityAnswers.createDefaultServer(isUserPaid)
                                val sItem = ServerItem(server, isServerConnected(server), isServerSelected(server), isUserPaid)
                                sItem.onClickListener = View.OnClickListener {
                                    connectToServer(server)
                                }
                                pos = addItem(sItem, pos)
                            }
                        }
                        for(server in paidServers) {
                            server.value = pos
                            server.position = tab.type
                        }
                        items.addAll(paidServers)
                    }
                    // For paid users, free servers join the General section with the same value as
                    // the paid servers, so the sort merges them alphabetically. For unpaid users,
                    // they were already placed in the Available section.
                    if(freeServers.isNotEmpty() && isUserPaid) {
                        for(server in freeServers) {
                            server.value = pos
                            server.position = tab.type
                        }
                        items.addAll(freeServers)
                    }
                    // Advances once per General tab, even when both groups were empty.
                    pos++
                }
            }
        }
        // Ties in value are ordered by lower-cased label. The list is then refilled in place, so
        // the reference already handed to the view stays valid.
        val sortedItems: List<ListItem> =
            items.sortedWith(compareBy({ it.value }, { it.label.toLowerCase(Locale.getDefault()) }))
        items.clear()
        items.addAll(sortedItems)
    }
}
