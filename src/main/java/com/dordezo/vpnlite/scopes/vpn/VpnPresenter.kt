package com.dordezo.vpnlite.scopes.vpn

import app.async.BasePresenter

interface VpnPresenter : BasePresenter<VpnView> {

    fun connect()
    fun like()
    fun reconnect()
    fun dislike()

    fun release()
    fun subscribeToVpnStatus()

    /**
     * Stops the VPN; offerFeedback lets the like/dislike panel be offered once it has stopped.
     */
    fun disconnect(offerFeedback: Boolean)
    fun initialize(isForeground: Boolean)

    fun closeFeedbackForToday()
    fun sendDislike(reason: String, comment: String)
}
