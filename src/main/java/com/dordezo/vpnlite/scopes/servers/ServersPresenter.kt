/*
 * Presenter contract for the servers screen: the view drives loading, tab moves and text filtering
 * through it, and reads back the parent and child item lists.
 */
package com.dordezo.vpnlite.scopes.servers

import app.async.BasePresenter
import com.dordezo.vpnlite.model.ServerTab
import com.dordezo.vpnlite.ui.servers.base.ListItem

interface ServersPresenter : BasePresenter<ServersView> {

    fun loadServers()
    fun selectTab(type: Int)
    fun scrollToTab(tab: ServerTab)
    fun release()
    fun getChildServers(): ArrayList<ListItem>
    fun getServers(): ArrayList<ListItem>
    fun filterServers(query: String)
    fun selectFirstFreeServer()
    fun isVpnConnected(): Boolean
}
