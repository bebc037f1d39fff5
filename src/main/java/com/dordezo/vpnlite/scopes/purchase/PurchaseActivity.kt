/*
 * Hosts the subscription purchase screen and serves as the view that its injected presenter
 * drives. onCreate first attaches itself to the presenter. It then wires the close, info and buy
 * controls and styles the progress bars and the terms text. Last, it asks the presenter to load
 * products, and the presenter answers through the show and update methods here. The loading dialog
 * links lifecycle steps: back presses are ignored while it shows, and onPause hides it.
 */
package com.dordezo.vpnlite.scopes.purchase

import android.content.DialogInterface
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import app.ui.PendingActionActivity
import com.dordezo.androidkeepsolidcommon.commonsdk.utils.stringutils.StringUtils
import com.dordezo.vpnlite.R
import com.dordezo.vpnlite.app.Navigator
import com.dordezo.vpnlite.model.Receipt
import com.dordezo.vpnlite.sdk.SkuPrice
import com.dordezo.vpnlite.utils.LoadingAndDialogs
import com.dordezo.vpnlite.utils.PurchaseUi
import com.dordezo.vpnlite.utils.toSpanned
import org.koin.android.ext.android.inject

class PurchaseActivity : PendingActionActivity(), PurchaseView {

    /**
     * Resolved lazily by Koin on first access, which is the attachView call in onCreate.
     */
    val presenter: PurchasePresenter by inject()
    private val dialogProvider: LoadingAndDialogs by inject()

    override fun showProducts(products: ArrayList<SkuPrice>) {
        PurchaseUi.updatePurchaseViews(this, products)
    }

    /**
     * Hides only the loading dialog; OK and error dialogs stay open.
     */
    fun dismissDialogs() {
        dialogProvider.hideLoadingDialog(supportFragmentManager)
    }

    override fun getActivityContext(): AppCompatActivity = this

    override fun showError(message: String) {
        dialogProvider.showOkDialog(getString(R.string.ERROR), message, this)
    }

    override fun navigateToMain() {
        Navigator.openVpn(this)
    }

    override fun showNoGoogleAccountError() {
        // Tapping the button and cancelling the dialog both leave the screen through
        // onBackPressed, which also plays the slide-out transition.
        dialogProvider.showDialogWithListeners(
            getString(R.string.ERROR),
            getString(R.string.NO_GOOGLE_ACCOUNT),
            this,
            getString(R.string.TRY_AGAIN),
            DialogInterface.OnClickListener { _, _ ->
                onBackPressed()
            },
            DialogInterface.OnCancelListener {
                onBackPressed()
            })
    }

    override fun onBackPressed() {
        // While the loading dialog shows, every back press is dropped, including those sent from
        // the close icon and from the error dialog listeners.
        if (dialogProvider.isLoadingDialogShown(supportFragmentManager)) {
            return
        }
        super.onBackPressed()
        // Called right after the activity finishes, so the exit uses these slide animations.
        overridePendingTransition(R.anim.enter_left, R.anim.exit_right)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase)

        // Must run before loadProducts below and before any buy click, because the presenter reads
        // its lateinit view in both.
        presenter.attachView(this)

        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            onBackPressed()
        }

        findViewById<ImageView>(R.id.infoIV).setOnClickListener {
            // Toggles the popup between shown and gone; GONE also frees its layout space.
            if (findViewById<Group>(R.id.popupGroup).visibility == View.VISIBLE) {
                findViewById<Group>(R.id.popupGroup).visibility = View.GONE
            } else {
                findViewById<Group>(R.id.popupGroup).visibility = View.VISIBLE
            }
        }

        findViewById<TextView>(R.id.infoTV).setOnClickListener {
            // Reuses the icon's listener, so the text and the icon share one toggle.
            findViewById<ImageView>(R.id.infoIV).performClick()
        }

        findViewById<TextView>(R.id.buyMonthTV).setOnClickListener {
            // The SKU string is passed unchanged to the billing flow and is also stored in the
            // receipt sent to the server.
            presenter.purchase("com.android.dordezo.vpnlite.1month.turbo.v1")
        }
        findViewById<TextView>(R.id.buyYearTV).setOnClickListener {
            presenter.purchase("com.android.dordezo.vpnlite.1year.turbo.v1")
        }

        PurchaseUi.setProgressBarColor(
            this,
            findViewById<ProgressBar>(R.id.monthProgressBar),
            R.color.apple
        )
        PurchaseUi.setProgressBarColor(
            this,
            findViewById<ProgressBar>(R.id.yearProgressBar),
            R.color.apple
        )

        // Without LinkMovementMethod, the links in the spanned terms text would show but would not
        // respond to taps.
        findViewById<TextView>(R.id.termsLinksTV).movementMethod =
            LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.termsLinksTV).text = toSpanned(
            StringUtils.getStringById(
                this.applicationContext,
                R.string.TERMS_LINKS_PURCHASES
            )
        )
        findViewById<TextView>(R.id.termsLinksTV).setLinkTextColor(
            ContextCompat.getColor(
                this,
                R.color.azure
            )
        )

        presenter.loadProducts()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes the presenter's pending Rx work so that no callback reaches this destroyed
        // view; any work added to that presenter later is disposed at once.
        presenter.dispose()
    }

    override fun onPause() {
        super.onPause()
        // Hides any loading dialog when the screen leaves the foreground, which lets back presses
        // work again.
        dismissDialogs()
    }

    override fun updatePlanState(receipt: Receipt?) {
        // A null receipt marks the free plan as current, and any non-null receipt marks the paid
        // plan. INVISIBLE keeps the hidden views' space, so the layout does not shift.
        if (receipt == null) {
            findViewById<ImageView>(R.id.freePlanCheckIV).visibility = View.VISIBLE
            findViewById<TextView>(R.id.freePlanCurrentTextTV).visibility = View.VISIBLE

            findViewById<ImageView>(R.id.paidPlanCheckIV).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.paidPlanCurrentTextTV).visibility = View.INVISIBLE
        } else {
            findViewById<ImageView>(R.id.freePlanCheckIV).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.freePlanCurrentTextTV).visibility = View.INVISIBLE

            findViewById<ImageView>(R.id.paidPlanCheckIV).visibility = View.VISIBLE
            findViewById<TextView>(R.id.paidPlanCurrentTextTV).visibility = View.VISIBLE
        }
    }

    override fun showLoading() {
        dialogProvider.showLoadingDialog(supportFragmentManager)
    }

    override fun showNoInternetError(listener: DialogInterface.OnClickListener) {
        // The caller's listener decides what the retry button does; the presenter passes one that
        // runs loadProducts again.
        dialogProvider.showDialogWithListeners(
            getString(R.string.ERROR),
            getString(R.string.NO_INTERNET_CONNECTION),
            this,
            getString(R.string.TRY_AGAIN),
            listener
        )
    }

    companion object
}
