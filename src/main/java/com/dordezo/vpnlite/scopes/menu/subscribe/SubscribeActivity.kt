/*
 * Runs an email subscription screen. The activity attaches itself to an injected presenter, then
 * sends the email text and the terms checkbox state to submit from both the keyboard action and
 * the join button. It turns the presenter's callbacks into dialogs or a loading indicator. Back,
 * the close icon and the success dialog's OK all leave through onBackPressed. The presenter is
 * disposed when the activity is destroyed.
 */
package com.dordezo.vpnlite.scopes.menu.subscribe

import android.content.DialogInterface
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.resources.ids.ViewIds
import app.ui.PendingActionActivity
import com.dordezo.androidkeepsolidcommon.commonsdk.utils.stringutils.StringUtils
import com.dordezo.vpnlite.R
import com.dordezo.vpnlite.ui.InputTextView
import com.dordezo.vpnlite.utils.LoadingAndDialogs
import com.dordezo.vpnlite.utils.toSpanned
import org.koin.android.ext.android.inject

class SubscribeActivity : PendingActionActivity(), SubscribeView {

    private val presenter: SubscribePresenter by inject()
    private val dialogProvider : LoadingAndDialogs by inject()

    /**
     * Every exit path comes through here, so the custom transition pair is applied for all of
     * them, not only the system back key.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.enter_left, R.anim.exit_right)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscribe)
        // Attaching before any listener is registered means submit never runs while the
        // presenter's lateinit view is still unset.
        presenter.attachView(this)

        findViewById<ImageView>(ViewIds.ivClose)
                .setOnClickListener { onBackPressed() }

        findViewById<InputTextView>(ViewIds.itEmail)
                .configure(6, 32, getString(R.string.SUBSCRIBE_PLACEHOLDER))

        findViewById<InputTextView>(ViewIds.itEmail)
                .setInputTextListener(object : InputTextView.InputListener {
                    // The keyboard action mirrors the join button. Both read the text and checkbox
                    // at the moment of the event, so they always submit the current state.
                    override fun onEditorAction() {
                        presenter.submit(findViewById<InputTextView>(ViewIds.itEmail)
                                .text, findViewById<CheckBox>(ViewIds.cbTermsAgree).isChecked)
                    }

                    override fun onTouched() {
                    }

                    override fun onTextChanged(string: String) {
                    }

                })

        findViewById<Button>(ViewIds.btnJoin)
                .setOnClickListener {
                    presenter.submit(findViewById<InputTextView>(ViewIds.itEmail)
                            .text, findViewById<CheckBox>(ViewIds.cbTermsAgree).isChecked)
                }

        // Without LinkMovementMethod, links in the spanned GDPR text would show but not respond to
        // taps.
        findViewById<TextView>(ViewIds.tvTermsAgree).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(ViewIds.tvTermsAgree).text = toSpanned(StringUtils.getStringById(applicationContext, R.string.AGREE_WITH_GDPR_ANDROID))
        findViewById<TextView>(ViewIds.tvTermsAgree).setLinkTextColor(ContextCompat.getColor(this, R.color.azure))

    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.dispose()
    }

    override fun showAgreeTermsError() { dialogProvider.showOkDialog(getString(R.string.INFORMATION), getString(R.string.AGREE_TERMS_ERROR), this)  }
    override fun showSubscribeSuccess() {
        // Only the OK button closes the screen. It goes back through onBackPressed, so the same
        // exit animation plays.
        dialogProvider.showDialogWithListeners(getString(R.string.INFORMATION), getString(R.string.SUBSCRIBE_SUCCESS), this, getString(R.string.S_OK), DialogInterface.OnClickListener { i: DialogInterface, ii: Int -> onBackPressed() }
        )
    }
    override fun showInvalidEmailError() { dialogProvider.showOkDialog(getString(R.string.INFORMATION), getString(R.string.INVALID_EMAIL), this)  }

    /**
     * The loading dialog is managed through supportFragmentManager, and hideProgress must use the
     * same manager to remove it.
     */
    override fun showProgress() { dialogProvider.showLoadingDialog(supportFragmentManager)  }

    override fun hideProgress() { dialogProvider.hideLoadingDialog(supportFragmentManager)  }
    override fun showNoInternetError() { dialogProvider.showOkDialog(getString(R.string.ERROR), getString(R.string.NO_INTERNET_CONNECTION), this)  }


}
