package com.dordezo.vpnlite.scopes.menu.subscribe

import app.async.ResultCallback

/**
 * onResult(view) must be called before submit().
 */
interface SubscribePresenter : ResultCallback<SubscribeView> {

    fun submit(email: String, termsAccepted: Boolean)
    fun dispose()
}
