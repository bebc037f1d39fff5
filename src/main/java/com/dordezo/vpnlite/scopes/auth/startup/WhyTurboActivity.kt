/*
 * Shows the upgrade screen and acts as the AuthView for an AuthPresenter resolved from Koin.
 * onCreate attaches itself to the presenter before calling loadData, then wires the skip, info and
 * two buy controls; the presenter answers through the view methods with loading dialogs, errors,
 * prices and the current plan. A successful exit goes through finishWithSuccess, which opens the
 * VPN screen and records in PrefsStore that this screen was shown. The presenter is released in
 * onDestroy, and the loading dialog is hidden on each pause.
 */
package com.dordezo.vpnlite.scopes.auth.startup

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
import app.resources.ids.ViewIds
import com.dordezo.androidkeepsolidcommon.commonsdk.utils.stringutils.StringUtils
import com.dordezo.vpnlite.R
import com.dordezo.vpnlite.app.Navigator
import com.dordezo.vpnlite.model.Receipt
import com.dordezo.vpnlite.sdk.SkuPrice
import com.dordezo.vpnlite.utils.LoadingAndDialogs
import com.dordezo.vpnlite.utils.PrefsStore
import com.dordezo.vpnlite.utils.PurchaseUi
import com.dordezo.vpnlite.utils.toSpanned
import org.koin.android.ext.android.get

class WhyTurboActivity : AppCompatActivity(), AuthView {

    /**
     * Resolved on first use, which is the attachView call in onCreate, so that instance serves
     * every later call.
     */
    private val presenter by lazy { get<AuthPresenter>() }

    private val dialogProvider by lazy { get<LoadingAndDialogs>() }

    private val storage by lazy { get<PrefsStore>() }

    companion object {

        const val AUTH_COMPLETED = "AUTH_COMPLETED"

    }

    /**
     * False when the intent is null or has no AUTH_COMPLETED extra, so by default skip goes
     * through the presenter.
     */
    private val isAuthCompleted
        get() = intent?.getBooleanExtra(AUTH_COMPLETED, false) ?: false

    /**
     * Every successful exit, including a direct skip, opens the VPN screen and sets
     * WHY_TURBO_SCREEN_SHOWED before closing this one.
     */
    override fun finishWithSuccess() {
        Navigator.openVpn(this)
        storage.putBoolean("WHY_TURBO_SCREEN_SHOWED", true)
        finish()
    }

    override fun showNoGoogleAccountError() {
        dialogProvider.showDialogWithListeners(getString(R.string.ERROR), getString(R.string.NO_GOOGLE_ACCOUNT),
                this,
                getString(R.string.TRY_AGAIN),
                DialogInterface.OnClickListener { dialog, where ->
                    dialog.dismiss()
                    // Retrying dismisses the dialog and reruns the whole load.
                    presenter.loadData()
                },
                DialogInterface.OnCancelListener {
                    // Cancelling counts as going back, which is ignored while the loading dialog
                    // is shown.
                    onBackPressed()
                })
    }

    override fun onBackPressed() {
        // Back does nothing while loading is shown, so the screen stays open until the loading
        // dialog is hidden.
        if (dialogProvider.isLoadingDialogShown(supportFragmentManager)) return
        super.onBackPressed()
        // Runs after super so the closing uses the enter_left/exit_right animations instead of the
        // default.
        overridePendingTransition(R.anim.enter_left, R.anim.exit_right)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_why_turbo)
        // The view must be attached before loadData, because the presenter reports its results
        // through it.
        presenter.attachView(this)
        presenter.loadData()

        // Once auth is done, skipping leaves this screen directly instead of asking the presenter
        findViewById<TextView>(ViewIds.skipTV).setOnClickListener {
            // With AUTH_COMPLETED true, tapping skip finishes at once; with it false or missing,
            // the presenter decides what skip does.
            if (isAuthCompleted) {
                finishWithSuccess()
            } else {
                presenter.skip()
            }
        }

        findViewById<ImageView>(ViewIds.infoIV).setOnClickListener {
            // Each tap flips the popup group between VISIBLE and GONE.
            findViewById<Group>(ViewIds.popupGroup).apply { if (visibility == View.VISIBLE) visibility = View.GONE else visibility = View.VISIBLE }
        }

        findViewById<TextView>(ViewIds.infoTV).setOnClickListener {
            // Tapping the label acts exactly like tapping the icon, so both share one toggle.
            findViewById<ImageView>(ViewIds.infoIV).performClick()
        }

        findViewById<TextView>(ViewIds.buyMonthTV).setOnClickListener {
            // The month and year buttons differ only in the fixed identifier string passed to buy.
            presenter.buy("com.android.dordezo.vpnlite.1month.turbo.v1")
        }

        findViewById<TextView>(ViewIds.buyYearTV).setOnClickListener {
            presenter.buy("com.android.dordezo.vpnlite.1year.turbo.v1")
        }

        // Both progress bars get the same color.
        PurchaseUi.apply {
            setProgressBarColor(this@WhyTurboActivity, findViewById<ProgressBar>(ViewIds.monthProgressBar), R.color.apple)
            setProgressBarColor(this@WhyTurboActivity, findViewById<ProgressBar>(ViewIds.yearProgressBar), R.color.apple)
        }

        findViewById<TextView>(ViewIds.termsLinksTV).apply {
            movementMethod = LinkMovementMethod.getInstance()
            // Links in this text become tappable through the LinkMovementMethod set above.
            text = toSpanned(StringUtils.getStringById(applicationContext, R.string.TERMS_LINKS_PURCHASES))
            setLinkTextColor(ContextCompat.getColor(this@WhyTurboActivity, R.color.azure))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the attachView call in onCreate.
        presenter.release()
    }

    override fun onPause() {
        super.onPause()
        // Hiding on every pause keeps the loading dialog from still showing when the user comes
        // back.
        hideLoading()
    }

    override fun updatePrices(prices: ArrayList<SkuPrice>) {
        PurchaseUi.updatePurchaseViews(this, prices)
    }

    override fun hideLoading() {
        dialogProvider.hideLoadingDialog(supportFragmentManager)
    }

    /**
     * A null receipt marks the free plan as current, and any receipt marks the paid plan;
     * INVISIBLE keeps the hidden marker's space, so the layout does not shift.
     */
    override fun updatePlan(receipt: Receipt?) {
        if (receipt == null) {
            findViewById<ImageView>(ViewIds.freePlanCheckIV).visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.freePlanCurrentTextTV).visibility = View.VISIBLE
            findViewById<ImageView>(ViewIds.paidPlanCheckIV).visibility = View.INVISIBLE
            findViewById<TextView>(ViewIds.paidPlanCurrentTextTV).visibility = View.INVISIBLE
        } else {
            findViewById<ImageView>(ViewIds.freePlanCheckIV).visibility = View.INVISIBLE
            findViewById<TextView>(ViewIds.freePlanCurrentTextTV).visibility = View.INVISIBLE
            findViewById<ImageView>(ViewIds.paidPlanCheckIV).visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.paidPlanCurrentTextTV).visibility = View.VISIBLE
        }
    }

    override fun showLoading() {
        dialogProvider.showLoadingDialog(supportFragmentManager)
    }

    override fun showNoInternetDialog(tryAgain: DialogInterface.OnClickListener) {
        // Only the retry action comes from the caller; Cancel just dismisses the dialog.
        dialogProvider.showDialogWithButtons(getString(R.string.ERROR),
                getString(R.string.NO_INTERNET_CONNECTION),
                this,
                getString(R.string.TRY_AGAIN),
                tryAgain,
                getString(R.string.CANCEL),
                DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() })
    }

    override fun showError(message: String) {
        dialogProvider.showOkDialog(getString(R.string.ERROR), message, this)
    }

    override fun showErrorWithRetry(message: String, tryAgain: DialogInterface.OnClickListener) {
        dialogProvider.showDialogWithListeners(getString(R.string.ERROR), message, this,
                getString(R.string.TRY_AGAIN), tryAgain)
    }

    /**
     * Gives the presenter this screen as its hosting AppCompatActivity.
     */
    override fun activity(): AppCompatActivity {
        return this
    }
}
