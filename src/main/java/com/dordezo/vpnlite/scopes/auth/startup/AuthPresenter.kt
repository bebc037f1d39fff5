package com.dordezo.vpnlite.scopes.auth.startup

import app.async.BasePresenter

/**
 * Receives its view through attachView before loadData runs.
 */
interface AuthPresenter : BasePresenter<AuthView> {

    fun loadData()

    fun skip()

    fun release()

    /**
     * type is a product id.
     */
    fun buy(type: String)
}
