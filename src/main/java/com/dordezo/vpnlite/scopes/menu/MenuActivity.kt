/*
 * Builds the settings menu screen: onCreate inflates the layout, gives itself to the injected
 * presenter and wires each row to a Navigator destination, some after logging an event through
 * fabricHelper. The connection-feedback switch is backed by presenter.isLikeDislikeVisible, read
 * once for its starting state and written on every toggle. When the activity is started with
 * SCROLL_TO_CONNECTION_FEEDBACK set to true, the scroll view jumps to the bottom and a highlight
 * view flashes.
 */
package com.dordezo.vpnlite.scopes.menu

import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ScrollView
import androidx.appcompat.widget.SwitchCompat
import app.resources.ids.ViewIds.connectionFeedbackSwitch
import app.resources.ids.ViewIds.highlightConnectionFeedbackView
import app.resources.ids.ViewIds.ivClose
import app.resources.ids.ViewIds.llRateUs
import app.resources.ids.ViewIds.rlAboutUs
import app.resources.ids.ViewIds.rlShareApp
import app.resources.ids.ViewIds.rlSubscribeUs
import app.resources.ids.ViewIds.rlSubscriptions
import app.resources.ids.ViewIds.rlSupport
import app.resources.ids.ViewIds.rlWeRecommend
import app.resources.ids.ViewIds.scrollView
import app.resources.ids.ViewIds.serverTabsRL
import app.ui.PendingActionActivity
import com.dordezo.vpnlite.R
import com.dordezo.vpnlite.app.Navigator
import com.dordezo.vpnlite.utils.LoadingAndDialogs as DialogProvider
import com.dordezo.vpnlite.utils.analytics.FirebaseEventLogger as FabricHelper
import org.koin.android.ext.android.inject

class MenuActivity : PendingActionActivity(), MenuView {
    
    private val presenter: MenuContract.Presenter by inject()
    private val fabricHelper: FabricHelper by inject()
    private val dialogProvider: DialogProvider by inject()

    /**
     * Plays the enter_right/exit_left transition after the default back handling; the close icon
     * calls this too, so both ways out animate the same.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.enter_right, R.anim.exit_left)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_menu)

        // Koin's inject() is lazy, so this first access is what resolves the presenter.
        presenter.attachView(this)
        
        findViewById<ImageView>(ivClose).setOnClickListener {
            onBackPressed()
        }

        findViewById<RelativeLayout>(llRateUs).setOnClickListener {
            fabricHelper.logRateUs()
            Navigator.openRateUsStore(this)
        }

        findViewById<RelativeLayout>(rlWeRecommend).setOnClickListener {
            fabricHelper.logRecommend()
            Navigator.openWeRecommend(this)
        }

        findViewById<RelativeLayout>(rlShareApp).setOnClickListener {
            fabricHelper.logShareApp()
            Navigator.shareApp(this)
        }

        findViewById<RelativeLayout>(rlSubscribeUs).setOnClickListener {
            Navigator.openSubscribe(this)
        }

        findViewById<RelativeLayout>(rlSupport).setOnClickListener {
            fabricHelper.logSupportScreen()
            Navigator.openSupport(this)
        }

        // Subscriptions open through the deep-link handler with an in-app link rather than a
        // dedicated Navigator opener.
        findViewById<RelativeLayout>(rlSubscriptions).setOnClickListener {
            Navigator.handleDeepLink(this, "vpnlite://InApp")
        }

        findViewById<RelativeLayout>(rlAboutUs).setOnClickListener {
            Navigator.openAbout(this)
        }

        findViewById<RelativeLayout>(serverTabsRL).setOnClickListener {
            Navigator.openCustomizeServers(this)
        }

        // The starting state is set before the listener exists, so setting it writes nothing back
        // to the presenter.
        findViewById<SwitchCompat>(connectionFeedbackSwitch).isChecked = presenter.isLikeDislikeVisible
        findViewById<SwitchCompat>(connectionFeedbackSwitch).setOnCheckedChangeListener { _, isChecked ->
            presenter.isLikeDislikeVisible = isChecked
        }

        // With getBooleanExtra defaulting to false, the scroll runs only when the extra is present
        // and true.
        intent?.let { intent ->
            if (intent.hasExtra(SCROLL_TO_CONNECTION_FEEDBACK) && intent.getBooleanExtra(SCROLL_TO_CONNECTION_FEEDBACK, false)) {

                // post defers the scroll to a later pass of the view's message queue, after the
                // pending layout, and fullScroll(FOCUS_DOWN) then moves to the bottom.
                findViewById<ScrollView>(scrollView).post {
                    findViewById<ScrollView>(scrollView).fullScroll(ScrollView.FOCUS_DOWN)

                    // A second post starts the flash only after the scroll has been handled.
                    findViewById<ScrollView>(scrollView).post {
                        // Six alpha keyframes over 2000 ms give five evenly spaced 400 ms segments
                        // (0 to 1, 1 to 0.5, 0.5 to 1, 1 to 0.5, 0.5 to 0), so the view ends
                        // invisible.
                        ObjectAnimator.ofFloat(findViewById<View>(highlightConnectionFeedbackView), "alpha", 0f, 1f, 0.5f, 1f, 0.5f, 0f).apply {
                            duration = 2000L
                        }.start()
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Intent extra key that onCreate reads; a caller sets it to true to ask for the scroll and
         * highlight.
         */
        const val SCROLL_TO_CONNECTION_FEEDBACK = "SCROLL_TO_CONNECTION_FEEDBACK"
    }
}
