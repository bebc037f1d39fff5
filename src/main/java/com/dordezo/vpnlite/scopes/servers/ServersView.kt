package com.dordezo.vpnlite.scopes.servers

import android.app.Activity
import app.async.Marker
import com.dordezo.vpnlite.model.ServerTab
import com.dordezo.vpnlite.ui.servers.base.ListItem
import com.dordezo.vpnlite.ui.servers.item.ServerRegionItem

interface ServersView : Marker<ServersPresenter> {

    fun getHostActivity(): Activity

    fun showTabs(tabs: ArrayList<ServerTab>)
    fun selectTab(position: Int)
    fun scrollToTab(position: Int)

    fun showServerList(servers: ArrayList<ListItem>)
    fun showServers(servers: ArrayList<ListItem>)
    fun hideServerList()
    fun showEmptyState()

    fun showLoading()
    fun hideLoading()

    fun showError(message: String?)

    /**
     * Nullable, unlike the other region getters, so callers must handle a missing view.
     */
    fun getVpnView(): ServerRegionItem?

    fun getVpnButton(): ServerRegionItem

    fun getStatusView(): ServerRegionItem

    fun getServerView(): ServerRegionItem

    /**
     * showSearch and hideSearch only toggle the search UI; filtering goes through the presenter.
     */
    fun showSearch()
    fun hideSearch()

    fun dismissKeyboard()
}
