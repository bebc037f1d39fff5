/*
 * Lets the presenter hand the screen its finished version text.
 */
package com.dordezo.vpnlite.scopes.menu.about

import app.async.BaseView

interface AboutView : BaseView<AboutPresenter> {
    fun setVersion(version: String)
}
