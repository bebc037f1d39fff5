package com.dordezo.vpnlite.scopes.vpn

import app.async.ResultCallback

interface VpnPresenter : ResultCallback<VpnView> {

    fun onStart()
    fun onStop()
    fun onResume()
    fun onPause()

    fun connect ()
    fun disconnect ()

    /**
     * Receives the outcome of the VPN permission request.
     */
    fun onPermissionResult(accepted: Boolean)
    fun setConnected(connected: Boolean)

    fun onVpnStateChanged()
    fun onServerDataChanged(name: String, code: String)
}
