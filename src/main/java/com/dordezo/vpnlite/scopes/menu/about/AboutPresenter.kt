package com.dordezo.vpnlite.scopes.menu.about

import app.async.BasePresenter

/**
 * The view passed to attachView must be set before showVersion is called.
 */
interface AboutPresenter : BasePresenter<AboutView> {
    fun showVersion()
}
