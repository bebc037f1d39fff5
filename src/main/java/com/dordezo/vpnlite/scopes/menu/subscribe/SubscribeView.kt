package com.dordezo.vpnlite.scopes.menu.subscribe

import app.async.Marker

/**
 * showProgress and hideProgress bracket a single subscribe request.
 */
interface SubscribeView : Marker<SubscribePresenter> {
    fun showProgress()
    fun hideProgress()
    fun showNoInternetError()
    fun showAgreeTermsError()
    fun showSubscribeSuccess()
    fun showInvalidEmailError()
}
