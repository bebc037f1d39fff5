/*
 * Stores the view and builds its version text, e.g. appVersion 2.1 with versionCode 45 gives
 * Version 2.1.45.
 */
package com.dordezo.vpnlite.scopes.menu.about

import com.dordezo.vpnlite.utils.DeviceInfo

class AboutPresenterImpl(private val appInfo: DeviceInfo) : AboutPresenter {
    lateinit var view: AboutView

    override fun attachView(v: AboutView) {
        view = v
    }

    override fun showVersion() {
        view.setVersion("Version ${appInfo.appVersion}.${appInfo.versionCode}")
    }

}
