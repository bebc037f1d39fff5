/*
 * Contract through which the VPN presenter drives the main screen. It sets the connect button
 * state, shows server and IP details, map location and promos, and reports errors and lost
 * internet. It also expands or collapses the like/dislike feedback panel.
 */
package com.dordezo.vpnlite.scopes.vpn

import android.app.Activity
import app.async.BaseView
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSLocationCoordinate2D
import com.dordezo.vpnlite.model.Server
import com.dordezo.vpnlite.ui.VpnButton.ConnectionState

interface VpnView: BaseView<VpnPresenter> {

    fun getHostActivity(): Activity

    fun openServers()
    fun showStreamingOption()
    fun showNoInternetError()
    fun hideStreamingOption()
    fun hideLoading()
    fun setRouteAnimated(animated:Boolean)
    fun setButtonState(state: ConnectionState)
    /**
     * isConnected is passed separately from server, so the view does not work it out itself.
     */
    fun showServerInfo(currentIp: String?, isRealIp: Boolean, server: Server?, isConnected: Boolean)
    fun collapseFeedback()
    fun showDislikeAnswers()
    /**
     * The promo is chosen by index, with isSpeedUp and isRotating passed separately as flags.
     */
    fun showPromo(isSpeedUp: Boolean, isRotating: Boolean, index: Int)
    fun showErrorMessage(message: String)
    fun showLocation(location: KSLocationCoordinate2D)
    fun showFeedbackButtons()
}
