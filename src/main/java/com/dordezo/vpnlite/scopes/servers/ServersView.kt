/*
 * Contract the servers presenter uses to drive its screen. It pushes tabs, tab positions, parent
 * and child item lists, loading state and titles into the view. It reaches the host activity to
 * close the screen with a result or to open purchase.
 */
package com.dordezo.vpnlite.scopes.servers

import android.app.Activity
import app.async.BaseView
import com.dordezo.vpnlite.model.ServerTab
import com.dordezo.vpnlite.ui.servers.base.ListItem
import com.dordezo.vpnlite.ui.servers.item.ServerRegionItem

interface ServersView : BaseView<ServersPresenter> {

    fun getHostActivity(): Activity

    fun showTabs(tabs: ArrayList<ServerTab>)
    fun selectTab(position: Int)
    fun scrollToTab(position: Int)

    fun showServerList(servers: ArrayList<ListItem>)
    fun showServers(servers: ArrayList<ListItem>)
    fun showPurchaseNeeded()
    fun hideChildList()

    fun showLoading()
    fun hideLoading()

    fun showTitle(title: String?)

    /**
     * Only this section title is nullable, so callers must handle a missing streaming header; the
     * torrent, available and all-servers titles are non-null.
     */
    fun getStreamingTitle(): ServerRegionItem?

    fun getTorrentsTitle(): ServerRegionItem

    fun getAvailableTitle(): ServerRegionItem

    fun getAllServersTitle(): ServerRegionItem

    /**
     * finishWithResult closes the screen with RESULT_OK; showChildList slides the child list in.
     */
    fun finishWithResult()
    fun showChildList()

    fun openPurchase()
}
