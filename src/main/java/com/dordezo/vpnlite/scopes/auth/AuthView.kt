/*
 * Callbacks the presenter uses to drive the auth screen: progress display, success or skip
 * navigation, and error dialogs whose retry action it supplies.
 */
package com.dordezo.vpnlite.scopes.auth

import android.content.DialogInterface
import app.async.BaseView

interface AuthView : BaseView<AuthPresenter> {

    fun showProgress()

    fun hideProgress()

    fun onAuthSuccess()

    fun onSkipAuth()

    fun showNetworkError(listener: DialogInterface.OnClickListener)

    fun showError(message: String, listener: DialogInterface.OnClickListener)
}
