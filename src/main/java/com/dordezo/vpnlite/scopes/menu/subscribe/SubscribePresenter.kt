package com.dordezo.vpnlite.scopes.menu.subscribe

import app.async.BasePresenter

/**
 * attachView(view) must be called before submit().
 */
interface SubscribePresenter : BasePresenter<SubscribeView> {

    fun submit(email: String, termsAccepted: Boolean)
    fun dispose()
}
