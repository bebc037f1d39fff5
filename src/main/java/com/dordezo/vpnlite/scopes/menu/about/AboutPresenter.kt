package com.dordezo.vpnlite.scopes.menu.about

import app.async.ResultCallback

/**
 * The view passed to onResult must be set before showVersion is called.
 */
interface AboutPresenter : ResultCallback<AboutView> {
    fun showVersion()
}
