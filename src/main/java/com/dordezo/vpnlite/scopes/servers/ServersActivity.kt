/*
 * Shows the VPN server list as a grid split into sections by type, with tabs, search and a second
 * list of servers for one country that slides in over the main list. An injected presenter
 * supplies the lists and drives this screen through the ServersView callbacks. Both adapters are
 * built once from the presenter's lists, and showServerList and showServers only notify them, so
 * what appears is whatever those lists hold at that moment. Tabs and scrolling follow each other
 * both ways. Scrolling reports the first fully visible item to presenter.selectTab, and tapping a
 * tab asks presenter.scrollToTab. The scrollLocked and tabChangeEnabled flags stop each direction
 * from re-triggering the other.
 */
package com.dordezo.vpnlite.scopes.servers

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.animation.AnimationSet
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.dordezo.vpnlite.R
import com.dordezo.vpnlite.app.Navigator
import com.dordezo.vpnlite.model.ServerTab
import com.dordezo.vpnlite.ui.SearchView
import com.dordezo.vpnlite.ui.map.DimensionConverter
import com.dordezo.vpnlite.ui.servers.ServerAdapter
import com.dordezo.vpnlite.ui.servers.base.ListItem
import com.dordezo.vpnlite.ui.servers.decoration.GridSpacingItemDecoration
import com.dordezo.vpnlite.ui.servers.item.ServerRegionItem as ServersTitleRecyclerItem
import com.dordezo.vpnlite.ui.recycler.layoutmanagers.NpaGridLayoutManager
import com.dordezo.vpnlite.utils.LoadingAndDialogs as DialogProvider
import com.dordezo.vpnlite.utils.DimensionUtils
import kotlinx.android.synthetic.main.activity_servers.*
import app.ui.PendingActionActivity
import org.koin.android.ext.android.inject
import java.util.Locale

class ServersActivity : PendingActionActivity(), ServersView {
    /**
     * Injected lazily; attached in onCreate and released in onDestroy.
     */
    private val presenter by inject<ServersPresenter>()
    private val dialogProvider by inject<DialogProvider>()
    private lateinit var serversAdapter: ServerAdapter
    private lateinit var countryServersAdapter: ServerAdapter
    /**
     * Maps a TabLayout index to its ServerTab. The tab listeners index it by tab position, so it
     * must be kept in the same order as the tabs built in showTabs.
     */
    private val tabItems = ArrayList<ServerTab>()
    /**
     * True from a user tab selection until the list goes idle. While it is set, onScrolled reports
     * nothing, so sections passed during the scroll don't flip the selected tab.
     */
    private var scrollLocked = false
    /**
     * Set only by finishWithResult, so that onBackPressed closes the screen instead of sliding the
     * country list back.
     */
    private var skipBackAnimation = false
    /**
     * Starts true, so the first onTabSelected after creation is also absorbed without notifying
     * the presenter.
     */
    private var tabChangeEnabled = true
    /**
     * These are lazy because getString needs the activity's resources, so they are built on first
     * use after onCreate rather than at construction.
     */
    private val titleAll: ServersTitleRecyclerItem by lazy { ServersTitleRecyclerItem(getString(R.string.ALL_SERVERS).toUpperCase(Locale.getDefault()), 100,
            position = 1) }
    private val titleAvailable: ServersTitleRecyclerItem by lazy { ServersTitleRecyclerItem(getString(R.string.AVAILABLE_SERVER).toUpperCase(Locale.getDefault()), 100,
            position = 1) }
    private val titleStreaming: ServersTitleRecyclerItem by lazy { ServersTitleRecyclerItem(getString(R.string.STREAMING_SERVERS).toUpperCase(Locale.getDefault()),
            100, position = 2) }
    private val titleTorrents: ServersTitleRecyclerItem by lazy { ServersTitleRecyclerItem(getString(R.string.TORRENT_SERVERS_ANDROID).toUpperCase(Locale.getDefault()),
            100, position = 3) }
    private val titleSearch: ServersTitleRecyclerItem by lazy { ServersTitleRecyclerItem(getString(R.string.SEARCH_RESULTS).toUpperCase(Locale.getDefault()), 100) }


    /**
     * Holds the scroller most recently started by scrollToTab. onScrolled ignores events while it
     * runs, so a programmatic scroll doesn't report tabs back to the presenter.
     */
    private var scroller: LinearSmoothScroller? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // A RESULT_OK for request 1001 closes this screen through finishWithResult.
            if (requestCode == 1001) {
                enqueue(Runnable {
                    finishWithResult()
                })
            }
        }
    }

    override fun onBackPressed() {
        // Back closes the screen when finishWithResult asked for it or the country list is already
        // slid away (translationX not 0). Otherwise it slides the country list out and keeps the
        // screen open.
        if (skipBackAnimation || countryServersRV.translationX.toInt() != 0) {
            super.onBackPressed()
            // No enter animation; the closing screen leaves with exit_bottom. This has to be
            // called right after the finish that super.onBackPressed triggers.
            overridePendingTransition(0, R.anim.exit_bottom)
        } else {
            hideChildList()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_servers)

        // Attached before any other presenter call below, including the list getters.
        presenter.attachView(this)

        // The adapters wrap the presenter's lists directly; later updates only call
        // notifyDataSetChanged on them.
        serversAdapter = ServerAdapter(presenter.getServers())
        countryServersAdapter = ServerAdapter(presenter.getChildServers())


        // The close button reuses the back logic, so it first slides the country list out if that
        // list is showing.
        ivClose.setOnClickListener { onBackPressed() }

        // Each query change filters the list; closing the search reloads the full list.
        searchView.searchCallback = object : SearchView.SearchCallback {
            override fun onQueryChanged(query: String) {
                presenter.filterServers(query)
            }

            override fun onClose() {
                presenter.loadServers()
            }
        }

        tabLayouServerTypes.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(g_: TabLayout.Tab?) {
                // Reselecting a tab scrolls to its section again. The tab is assumed non-null, and
                // the !! throws otherwise.
                presenter.scrollToTab(tabItems[g_?.position!!])
            }

            override fun onTabUnselected(g_: TabLayout.Tab?) {
            }

            override fun onTabSelected(g_: TabLayout.Tab?) {
                // selectTab sets tabChangeEnabled just before it calls select on a tab, so the first
                // call here after that only clears the flag and does not notify the presenter.
                // Later calls lock scroll tracking until the list goes idle, then report the tab.
                if (tabChangeEnabled) {
                    tabChangeEnabled = false
                } else {
                    scrollLocked = true
                    presenter.scrollToTab(tabItems[g_?.position!!])
                }
            }
        })

        val layoutManager = NpaGridLayoutManager(this, calculateSpanCount())

        layoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Positions the adapter doesn't hold get one span, so getItemViewType is never
                // asked for a missing item.
                if (serversAdapter.itemCount == 0 || position >= serversAdapter.itemCount) {
                    return 1
                }
                val type = serversAdapter.getItemViewType(position)

                return when (type) {
                    // Titles and buttons return the full span count, so each of them fills a whole row.
                    ListItem.SERVER_TITLE, ListItem.SERVER_BUTTON -> calculateSpanCount()
                    else -> 1
                }
            }
        })

        serversRV.layoutManager = layoutManager

        serversRV.addItemDecoration(GridSpacingItemDecoration(resources.getDimensionPixelSize(R.dimen.serverlist_padding_topbottom),
                resources.getDimensionPixelSize(R.dimen.serverlist_padding_leftright)))
        serversRV.adapter = serversAdapter

        serversRV.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                if (scrollLocked) {
                    return
                }

                if (scroller != null && scroller!!.isRunning) {
                    return
                }

                // The fully visible item at the top decides the tab; its position field is what
                // goes to presenter.selectTab.
                val firstCompletelyVisibleItemPosition = (recyclerView.layoutManager as GridLayoutManager)
                        .findFirstCompletelyVisibleItemPosition()
                val item = serversAdapter.getItem(firstCompletelyVisibleItemPosition)
                if (item != null) {
                    presenter.selectTab(item.position)
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scrollLocked = false
                }
            }
        })

        // Uses the same column count but no span lookup, so every item in the country list takes
        // one cell.
        val layoutManagerSearch = NpaGridLayoutManager(this, calculateSpanCount())
        countryServersRV.layoutManager = layoutManagerSearch

        countryServersRV.addItemDecoration(GridSpacingItemDecoration(resources.getDimensionPixelSize(R.dimen.serverlist_padding_topbottom),
                resources.getDimensionPixelSize(R.dimen.serverlist_padding_leftright)))
        countryServersRV.adapter = countryServersAdapter

        // Loading waits 50 ms in the view's message queue, so onCreate finishes and the lists are
        // attached before the data arrives.
        serversRV.postDelayed({
            presenter.loadServers()
        }, 50)
    }

    override fun hideChildList() {
        // Sliding back also restores the default title through showTitle(null).
        animateCountryList(false)
        showTitle(null)
    }

    override fun getAllServersTitle(): ServersTitleRecyclerItem {
        return titleAll
    }

    override fun getStreamingTitle(): ServersTitleRecyclerItem {
        return titleStreaming
    }

    override fun getTorrentsTitle(): ServersTitleRecyclerItem {
        return titleTorrents
    }

    override fun getAvailableTitle(): ServersTitleRecyclerItem {
        return titleAvailable
    }

    override fun showChildList() {
        animateCountryList(true)
    }

    override fun finishWithResult() {
        // The flag is set before onBackPressed so that it takes the closing branch even while the
        // country list is showing. RESULT_OK goes back to the caller.
        skipBackAnimation = true
        setResult(Activity.RESULT_OK)
        onBackPressed()
    }

    override fun openPurchase() {
        Navigator.openPurchase(this)
    }

    override fun showTabs(items: ArrayList<ServerTab>) {
        // tabItems is refilled before the tabs are rebuilt, so any onTabSelected raised by addTab
        // indexes the new list.
        tabItems.clear()
        tabItems.addAll(items)

        tabLayouServerTypes.removeAllTabs()

        for (tab in tabItems) {
            val tabView = tabLayouServerTypes.newTab()
            tabView.setText(getString(tab.textResId))
            tabLayouServerTypes.addTab(tabView)
        }
    }

    override fun showServerList(items: ArrayList<ListItem>) {
        serversAdapter.notifyDataSetChanged()
    }

    override fun showPurchaseNeeded() {
        // The first button dismisses the dialog and opens purchase; the second asks the presenter
        // to pick the first free server and then dismisses.
        dialogProvider.showPurchaseNeededDialog(this, presenter.isVpnConnected(),
                DialogInterface.OnClickListener { dialog, _ ->
                    dialog.dismiss()

                    Navigator.openPurchase(this)
                },
                DialogInterface.OnClickListener { dialog, _ ->
                    presenter.selectFirstFreeServer()
                    dialog.dismiss()
                })
    }

    override fun showServers(items: ArrayList<ListItem>) {
        countryServersAdapter.notifyDataSetChanged()
    }

    /**
     * Fits as many columns as the screen allows, with a minimum of 3. For example, with a width of
     * 1080 px, padding of 16, gap of 8 and minimum item width of 200: (1080 - 32) / 208 = 5.03,
     * which gives 5. With 720 px: 688 / 208 = 3.3, which gives 3. Anything narrower still gives 3.
     */
    private fun calculateSpanCount(): Int {
        val padding = resources.getDimensionPixelSize(R.dimen.serverlist_padding_leftright)
        val betweenItemsPadding = resources.getDimensionPixelSize(R.dimen.serverlist_padding_between_items)
        val itemMinWidth = resources.getDimensionPixelSize(R.dimen.serverlist_item_minwidth)

        return Math.max(((DimensionConverter(this).getScreenWidth().toDouble() - 2.0 * padding) / (itemMinWidth + betweenItemsPadding.toDouble())).toInt(), 3)
    }

    override fun onDestroy() {
        presenter.release()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Hides any loading dialog when the screen pauses, so it isn't left showing when the user
        // returns.
        hideLoading()
    }

    override fun selectTab(position: Int) {
        // If the tab is already selected, no onTabSelected would come, and setting the flag would
        // then swallow the user's next tap. Returning early avoids this. The !! throws for an
        // index with no tab.
        if (tabLayouServerTypes.getTabAt(position)!!.isSelected) {
            return
        }

        // The flag is set just before select, so the resulting onTabSelected only clears it and
        // the presenter isn't told about a change it made itself.
        tabChangeEnabled = true
        tabLayouServerTypes.getTabAt(position)!!.select()
    }

    override fun showLoading() {
        dialogProvider.showLoadingDialog(supportFragmentManager)
    }

    override fun hideLoading() {
        dialogProvider.hideLoadingDialog(supportFragmentManager)
    }

    /**
     * When true, moves the main list off to the left by the display width plus the list width and
     * brings the country list to 0. When false, reverses both moves. onBackPressed reads the
     * country list's translationX of 0 as meaning it is on screen.
     */
    private fun animateCountryList(forwardOrBackward: Boolean) {
        serverListLL.animation?.cancel()
        countryServersRV.animation?.cancel()

        val displayWidth = DimensionUtils.getDisplayWidth(this)
        when {
            forwardOrBackward -> {
                serverListLL.animate().translationX((-displayWidth - serversRV.width).toFloat())
                countryServersRV.animate().translationX(0f)
                DimensionUtils.getScreenOffset(this)
            }
            else -> {
                serverListLL.animate().translationX(0f)
                countryServersRV.animate().translationX((displayWidth + countryServersRV.width).toFloat())
            }
        }
        serverListLL.animation?.duration = 500
        countryServersRV.animation?.duration = 500

        val set = AnimationSet(true)
        if (serverListLL.animation != null) {
            set.addAnimation(serverListLL.animation)
        }

        if (countryServersRV.animation != null) {
            set.addAnimation(countryServersRV.animation)
        }

        set.start()
    }

    override fun scrollToTab(position: Int) {
        // Any fling is stopped first, and the new scroll starts on the next frame, so it isn't cut
        // off by the old motion.
        serversRV.stopScroll()
        serversRV.post {
            // A new scroller each time, snapping the target item to the top of the list so a
            // section starts at its title. It is kept in the field so onScrolled can tell that it
            // is running.
            scroller = object : LinearSmoothScroller(this@ServersActivity) {
                override fun getVerticalSnapPreference(): Int {
                    return SNAP_TO_START
                }
            }

            scroller!!.targetPosition = position
            (serversRV.layoutManager as GridLayoutManager).startSmoothScroll(scroller)
        }
    }

    override fun showTitle(title: String?) {
        // A null title restores the default one, which is how hideChildList resets it.
        if (title == null) {
            titleTV.setText(R.string.CHOOSE_SERVER)
        } else {
            titleTV.text = title
        }
    }

    override fun getHostActivity(): Activity {
        return this
    }
}
