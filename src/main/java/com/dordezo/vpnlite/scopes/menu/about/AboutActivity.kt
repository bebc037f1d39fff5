package com.dordezo.vpnlite.scopes.menu.about

import android.os.Bundle
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import com.dordezo.androidkeepsolidcommon.commonsdk.utils.stringutils.KSStringProviderManager
import com.dordezo.vpnlite.R
import app.network.VpnApiClient as ApiManager
import com.dordezo.vpnlite.sdk.BillingManager as PurchaseManager
import com.dordezo.vpnlite.utils.LoadingAndDialogs as DialogProvider
import app.ui.PendingActionActivity
import kotlinx.android.synthetic.main.activity_about.*
import org.koin.android.ext.android.inject
import java.util.Calendar

class AboutActivity : PendingActionActivity(), AboutView {
    private val presenter by inject<AboutPresenter>()
    private val apiManager by inject<ApiManager>()
    private val purchaseManager by inject<PurchaseManager>()
    private val dialogProvider by inject<DialogProvider>()
    /**
     * Pivot at 0.5 of the view's own width and height, so the logo turns a full circle about its
     * centre.
     */
    private val rotateAnimation = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)

    override fun onBackPressed() {
        super.onBackPressed()
        // Called after super so the finishing transition is replaced by the slide animations.
        overridePendingTransition(R.anim.enter_left, R.anim.exit_right)
    }

    override fun setVersion(version: String) {
        tvVersion.text = version
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        // attachView must run before showVersion; the presenter's view is set only there, and
        // showVersion would fail without it.
        presenter.attachView(this)
        presenter.showVersion()
        ivClose.setOnClickListener { onBackPressed() }
        setupViews()
        // The year is read once at creation, from the device clock.
        tvCopyright.text = "©${Calendar.getInstance().get(Calendar.YEAR)} ${KSStringProviderManager.getInstance().stringProvider.companyName}"
        // Every third tap on the logo spins it
        var clicks = 0
        ivLogo.setOnClickListener {
            clicks++
            if (clicks % 3 == 0) ivLogo.startAnimation(rotateAnimation)
        }
        // A repeat count of 1 plays the 500 ms turn twice, so one spin lasts about a second at
        // constant speed.
        rotateAnimation.repeatCount = 1
        rotateAnimation.duration = 500L
        rotateAnimation.interpolator = LinearInterpolator()
    }

    private fun setupViews() {
    }

}
