/*
 * Declares the calls a presenter makes on its screen: loading and error dialogs, with retry
 * callbacks supplied by the presenter, price and current-plan updates, the host activity, and a
 * successful exit.
 */
package com.dordezo.vpnlite.scopes.auth.startup

import android.content.DialogInterface
import androidx.appcompat.app.AppCompatActivity
import app.async.BaseView
import com.dordezo.vpnlite.model.Receipt
import com.dordezo.vpnlite.sdk.SkuPrice

interface AuthView : BaseView<AuthPresenter> {

    fun showLoading()

    fun hideLoading()

    fun showNoInternetDialog(tryAgain: DialogInterface.OnClickListener)

    fun showError(message: String)

    fun showErrorWithRetry(message: String, tryAgain: DialogInterface.OnClickListener)

    fun updatePrices(prices: ArrayList<SkuPrice>)

    fun updatePlan(receipt: Receipt?)

    fun activity(): AppCompatActivity

    fun finishWithSuccess()

    fun showNoGoogleAccountError()
}
