/*
 * The contract the purchase presenter calls on its screen: product and plan display, loading and
 * error dialogs, navigation to the main screen, and the activity that the billing flow launches
 * from.
 */
package com.dordezo.vpnlite.scopes.purchase

import android.content.DialogInterface
import androidx.appcompat.app.AppCompatActivity
import app.async.BaseView
import com.dordezo.vpnlite.model.Receipt
import com.dordezo.vpnlite.sdk.SkuPrice

interface PurchaseView : BaseView<PurchasePresenter> {

    fun navigateToMain()
    fun getActivityContext(): AppCompatActivity
    fun showProducts(products: ArrayList<SkuPrice>)
    fun updatePlanState(plan: Receipt?)
    fun showLoading()
    fun showError(message: String)
    fun showNoGoogleAccountError()
    fun showNoInternetError(listener: DialogInterface.OnClickListener)
}
