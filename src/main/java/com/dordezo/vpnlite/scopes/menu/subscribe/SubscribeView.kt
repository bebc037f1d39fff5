/*
 * Callbacks a subscribe presenter calls to drive progress, error dialogs and success display.
 */
package com.dordezo.vpnlite.scopes.menu.subscribe

import app.async.BaseView

interface SubscribeView : BaseView<SubscribePresenter> {
    fun showProgress()
    fun hideProgress()
    fun showNoInternetError()
    fun showAgreeTermsError()
    fun showSubscribeSuccess()
    fun showInvalidEmailError()
}
