package com.dordezo.vpnlite.scopes.vpn

import android.app.Activity
import androidx.annotation.StringRes
import app.async.Marker
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSLocationCoordinate2D
import com.dordezo.vpnlite.model.Server
import com.dordezo.vpnlite.ui.VpnButton.ConnectionState

interface VpnView: Marker<VpnPresenter> {

    fun getHostActivity(): Activity

    fun showDisconnected()
    fun showConnecting()
    fun showConnected()
    fun showError()
    fun hideStatus()
    fun setButtonEnabled(enabled:Boolean)
    fun setButtonListener(listener: ConnectionState)
    /**
     * showLongPortInfo is passed separately from server, so the view does not work it out itself.
     */
    fun showServerInfo(currentIp: String?, isConnected: Boolean, server: Server?, showLongPortInfo: Boolean)
    fun showProgress()
    fun hideProgress()
    /**
     * statusText must be a string resource id, as the StringRes annotation requires.
     */
    fun showStatus(show: Boolean, connected: Boolean, @StringRes statusText:Int)
    fun showServerName(name: String)
    fun showLocation(location: KSLocationCoordinate2D)
    fun refreshButton()
}
