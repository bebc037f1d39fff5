/*
 * The auth screen hands the decision to an injected presenter and reacts through the AuthView
 * callbacks. onCreate sets the layout, cancels legacy notifications, attaches itself to the
 * presenter, sets up analytics and only then calls onStart. This order means presenter callbacks
 * find a view already attached. Success opens the VPN screen, forwards any deep link and closes
 * this screen. Skipping opens the WhyTurbo screen with the current authorization flag. The loading
 * dialog is hidden on pause, and the presenter is told when the screen is destroyed.
 */
package com.dordezo.vpnlite.scopes.auth

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import com.dordezo.vpnlite.R
import com.dordezo.vpnlite.app.Navigator
import com.dordezo.vpnlite.utils.LoadingAndDialogs
import com.dordezo.vpnlite.utils.PrefsStore
import com.dordezo.vpnlite.utils.PurchaseUi
import com.dordezo.vpnlite.utils.analytics.FirebaseEventLogger
import com.dordezo.vpnlite.utils.workmanager.EventManager
import org.koin.android.ext.android.inject

class AuthActivity : AppCompatActivity(), AuthView {
    private val dialogProvider: LoadingAndDialogs by inject()
    private val presenter: AuthPresenter by inject()
    private val fabricHelper: FirebaseEventLogger by inject()
    private val storage: PrefsStore by inject()

    /**
     * Handles the intent's URI as a deep link only when its string form isn't empty.
     */
    private fun handleDeepLink() {
        // Reads the Uri of the intent that started this activity; the Uri is turned into a string
        // before the emptiness check.
        intent?.data?.let {
            if (!TextUtils.isEmpty("$it"))
                Navigator.handleDeepLink(this, "$it")
        }
    }

    override fun showProgress() {
        dialogProvider.showLoadingDialog(supportFragmentManager)
    }

    override fun hideProgress() {
        dialogProvider.hideLoadingDialog(supportFragmentManager)
    }

    override fun onAuthSuccess() {
        Navigator.openVpn(this)
        // The deep link is forwarded after the VPN screen is started and before this activity
        // finishes.
        handleDeepLink()
        finish()
    }

    override fun onSkipAuth() {
        // The authorization flag is read from the presenter at the moment of skipping.
        Navigator.openWhyTurbo(this, presenter.isAuthorized)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK for request code 1002 closes this screen; any other result leaves it
        // open.
        if (requestCode == 1002 && resultCode == RESULT_OK) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auth)
        EventManager.cancelLegacyNotifications(this)
        // Attaching before onStart lets the presenter call showProgress or onAuthSuccess during
        // its start.
        presenter.attachView(this)
        PurchaseUi.setProgressBarColor(this, findViewById(R.id.progressBar), R.color.apple)
        presenter.initAnalytics(this, getString(R.string.ampltd_api_key), application)
        presenter.onStart()

    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // Keeps the loading dialog from staying up after the screen stops being in front.
        hideProgress()
    }

    /**
     * Both error dialogs offer a retry button wired to the caller's listener, so the presenter
     * decides what a retry does.
     */
    override fun showNetworkError(listener: DialogInterface.OnClickListener) {
        dialogProvider.showDialogWithListeners(getString(R.string.ERROR), getString(R.string.NO_INTERNET_CONNECTION), this, getString(R.string.TRY_AGAIN), listener)
    }

    override fun showError(message: String, listener: DialogInterface.OnClickListener) {
        dialogProvider.showDialogWithListeners(getString(R.string.ERROR), message, this, getString(R.string.TRY_AGAIN), listener)
    }
}
