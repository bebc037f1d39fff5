package com.dordezo.vpnlite.scopes.auth.startup

import app.async.ResultCallback

/**
 * Receives its view through onResult before loadData runs.
 */
interface AuthPresenter : ResultCallback<AuthView> {

    fun loadData()

    fun skip()

    fun release()

    /**
     * type is a product id.
     */
    fun buy(type: String)
}
