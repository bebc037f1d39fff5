package com.dordezo.vpnlite.scopes.menu.about

import app.async.Marker

/**
 * The screen that shows the version text its presenter builds.
 */
interface AboutView : Marker<AboutPresenter> {
    fun setVersion(version: String)
}
