/*
 * Runs the main VPN screen. It wires view listeners that pass taps to an injected presenter and to
 * two analytics helpers, and it implements the view callbacks through which the presenter draws
 * connection state, server info, promos, the map and a like/dislike feedback panel. onCreate
 * inflates the layout, attaches the view to the presenter, sets listeners, applies the current
 * banner flag and registers for later flag changes; onDestroy undoes the map, presenter and banner
 * parts. The feedback panel keeps no state field: its mode lives only in view alphas and Z order,
 * which the click handlers read back. A successful result from the servers screen is handed to
 * enqueue as a Runnable that reconnects.
 */
package com.dordezo.vpnlite.scopes.vpn

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.core.content.ContextCompat

import app.callbacks.ProgressListener
import app.ui.PendingActionActivity

import androidx.core.view.ViewCompat

import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSLocationCoordinate2D
import com.dordezo.vpnlite.R
import com.dordezo.vpnlite.app.Navigator
import com.dordezo.vpnlite.model.Server
import com.dordezo.vpnlite.sdk.BillingManager as PurchaseManager
import com.dordezo.vpnlite.ui.VpnButton
import com.dordezo.vpnlite.ui.map.ZoomableMapView
import com.dordezo.vpnlite.utils.QualityAnswers
import com.dordezo.vpnlite.utils.DebugLog
import com.dordezo.vpnlite.utils.LoadingAndDialogs as DialogProvider
import com.dordezo.vpnlite.utils.DimensionUtils
import com.dordezo.vpnlite.utils.GlideApp
import com.dordezo.vpnlite.utils.BannerManager as SalesBannerManager
import com.dordezo.vpnlite.utils.analytics.AmplitudeTracker as AmplitudeHelper
import com.dordezo.vpnlite.utils.analytics.FirebaseEventLogger as FabricHelper

import kotlinx.android.synthetic.main.activity_vpn.*

import org.koin.android.ext.android.inject

/**
 * Screen with the VPN button, server info, promo banner and map.
 */
class VpnActivity : PendingActionActivity(), VpnView, ProgressListener {

    /**
     * Derived from the runtime class's simple name and used as the DebugLog tag in onProgress.
     */
    val logTag: String = javaClass.simpleName

    /**
     * Injected lazily through Koin's inject(), so it is resolved on first access, which is
     * attachView in onCreate.
     */
    private val presenter: VpnPresenter by inject()
    private val dialogProvider: DialogProvider by inject()

    private val purchaseManager: PurchaseManager by inject()
    private val fabricHelper: FabricHelper by inject()
    private val amplitudeHelper: AmplitudeHelper by inject()
    private val salesBannerManager: SalesBannerManager by inject()

    /**
     * Starts false and holds whatever setRouteAnimated last stored; only showServerInfo reads it,
     * when it draws a connected route.
     */
    private var routeAnimated = false

    /**
     * Assigned in onCreate after setContentView, so onDestroy's clearMapBitmap relies on onCreate
     * having completed.
     */
    private lateinit var mapView: ZoomableMapView

    /**
     * Single shared listener that does nothing. The promo's first rotation slot installs it so a
     * click action left by an earlier slot no longer fires.
     */
    private object NoOpClickListener : View.OnClickListener {
        override fun onClick(view: View?) {}
    }

    private fun setupListeners() {
        // Posted so it runs after layout, when vpnButtonLL.measuredHeight is set; read earlier it
        // would be 0. Sizing the container to the button alone starts the feedback panel in its
        // collapsed height.
        vpnButtonLL.post(object: Runnable{

            override fun run() {
                bottomViewsCL?.apply {
                    layoutParams.height = vpnButtonLL.measuredHeight
                    requestLayout()
                }
            }

        })

        ivMenu.setOnClickListener { Navigator.openMenu(this) }

        rlServers.setOnClickListener {
            openServers()
        }

        notificationRL.setOnClickListener {
            Navigator.openSalesBanner(this)
        }

        // CONNECTING and CONNECTED share the connect background, and DISCONNECTING and
        // DISCONNECTED share the disconnect one; only CONNECTED turns the status green.
        vpnButton.vpnButtonCallback = object : VpnButton.VpnButtonCallback {
            override fun onConnectRequested() {
                // runOnUiThread runs the block at once when already on the UI thread and posts it
                // otherwise; the presenter call goes before the analytics events.
                runOnUiThread {
                    presenter.connect()
                    amplitudeHelper.trackConnectToggle(true)
                    fabricHelper.logConnectDisconnectToggle(true)
                }
            }

            override fun onDisconnectRequested() {
                runOnUiThread {
                    presenter.disconnect(true)
                    amplitudeHelper.trackConnectToggle(false)
                    fabricHelper.logConnectDisconnectToggle(false)
                }
            }

            override fun onStateChanged(state: VpnButton.ConnectionState) {
                when (state) {
                    VpnButton.ConnectionState.CONNECTING -> {
                        statusTV.setText(R.string.CONNECTING)
                        statusTV.setTextColor(ContextCompat.getColor(this@VpnActivity, R.color.vpn_status_grey))
                        rlServers.setBackgroundResource(R.drawable.chooser_server_bg_connect)
                    }
                    VpnButton.ConnectionState.CONNECTED -> {
                        statusTV.setText(R.string.CONNECTED)
                        statusTV.setTextColor(ContextCompat.getColor(this@VpnActivity, R.color.vpn_status_green))
                        rlServers.setBackgroundResource(R.drawable.chooser_server_bg_connect)
                    }
                    VpnButton.ConnectionState.DISCONNECTING -> {
                        statusTV.setText(R.string.DISCONNECTING)
                        statusTV.setTextColor(ContextCompat.getColor(this@VpnActivity, R.color.vpn_status_grey))
                        rlServers.setBackgroundResource(R.drawable.chooser_server_bg_disconnect)
                    }
                    VpnButton.ConnectionState.DISCONNECTED -> {
                        statusTV.setText(R.string.DISCONNECTED)
                        statusTV.setTextColor(ContextCompat.getColor(this@VpnActivity, R.color.vpn_status_grey))
                        rlServers.setBackgroundResource(R.drawable.chooser_server_bg_disconnect)
                    }
                }
            }
        }


        dislikeET.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // The send button looks enabled only while there is text. Clearing the field in
                // showDislikeAnswers dims it again.
                if (editable != null && editable.isNotEmpty()) {
                    dislikeSend.setTextColor(ContextCompat.getColor(this@VpnActivity, R.color.blue))
                    dislikeSend.alpha = 1f
                } else {
                    dislikeSend.setTextColor(ContextCompat.getColor(this@VpnActivity, R.color.dark_grey_blue))
                    dislikeSend.alpha = 0.3f
                }
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // Lowering the alpha in the TextWatcher only changes the look, and the view still takes
        // clicks, so this empty check is what stops empty text from being sent.
        dislikeSend.setOnClickListener {
            if (dislikeET.text.isEmpty()) {
                return@setOnClickListener
            }

            // Free text always goes out under key 0, while radio choices send their own key with
            // an empty string.
            presenter.sendDislike(QualityAnswers.ERROR_MESSAGES[0]!!, dislikeET.text.toString())
        }

        dislikeFL.setOnClickListener {
            presenter.dislike()
        }

        likeFL.setOnClickListener {
            presenter.like()
        }

        closeLikeDislikeIV.setOnClickListener {
            // Alpha 0 means the panel is collapsed (collapseFeedback fades the title to exactly 0f),
            // so taps on the hidden icon are ignored. Mid-fade values still pass.
            if (likeDislikeTitleLL.alpha == 0f) {
                return@setOnClickListener
            }

            // Answers at full alpha (showDislikeAnswers ends at exactly 1f) means the dislike form is
            // open, so it collapses. Otherwise the presenter decides.
            if (dislikeAnswersLL.alpha == 1f) {
                collapseFeedback()
            } else {
                presenter.closeFeedbackForToday()
            }


        }

        // Shares the collapsed-panel guard with the close icon, collapses the panel, and then
        // opens the menu with the extra true argument.
        settingsLikeDislikeIV.setOnClickListener {
            if (likeDislikeTitleLL.alpha == 0f) {
                return@setOnClickListener
            }

            collapseFeedback()
            Navigator.openMenu(this, true)
        }

        // RadioGroup.clearCheck, called in showDislikeAnswers, fires this listener with -1, so
        // this guard stops the form reset from sending a dislike.
        dislikeAnswersRG.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId <= 0) {
                return@setOnCheckedChangeListener
            }

            // Radio button ids double as keys of ERROR_MESSAGES. An id with no entry makes the !!
            // throw.
            presenter.sendDislike(QualityAnswers.ERROR_MESSAGES[checkedId]!!, "")
        }

    }


    /**
     * The radio option and its divider are always shown or hidden together, here and in
     * hideStreamingOption.
     */
    override fun showStreamingOption() {
        streamingDontWorkRB.visibility = View.VISIBLE
        streamingDontWorkDivider.visibility = View.VISIBLE
    }

    override fun showNoInternetError() {
        dialogProvider.showOkDialog(getString(R.string.ERROR), getString(R.string.NO_INTERNET_CONNECTION), this)
    }

    override fun openServers() {
        Navigator.openServers(this)
    }

    override fun hideStreamingOption() {
        streamingDontWorkRB.visibility = View.GONE
        streamingDontWorkDivider.visibility = View.GONE
    }

    /**
     * Acts only on RESULT_OK for SERVER_REQUEST_CODE; any other result or request is ignored
     * beyond the super call.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == SERVER_REQUEST_CODE) {
            enqueue(Runnable {
                presenter.reconnect()
                fabricHelper.logServerListConnect(true)
                amplitudeHelper.trackServerListConnect()
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vpn)
        // The view is attached after setContentView, so any presenter call back into the view
        // finds the synthetic views already inflated.
        presenter.attachView(this)
        setupListeners()
        // Applies the manager's current flag straight away, so the banner icon is right before
        // addListener below registers the activity for later changes.
        onProgress(salesBannerManager.newBannerExistFlag)
        mapView = zoomableMapView
        salesBannerManager.addListener(this)
    }


    override fun onProgress(flag: Int) {
        DebugLog.logError(logTag, "OnNewBannerExistChanged $flag")
        // 0: no banner, 1: banner already seen, 2: new banner
        when(flag){
            0 ->{
                notificationRL.visibility = View.GONE
            }
            1 ->{
                notificationRL.visibility = View.VISIBLE
                newNotificationDotView.visibility = View.GONE
            }
            2 ->{
                notificationRL.visibility = View.VISIBLE
                newNotificationDotView.visibility = View.VISIBLE
            }
        }

    }

    /**
     * Unregisters the banner listener added in onCreate and frees the map bitmap and presenter
     * after the superclass teardown.
     */
    override fun onDestroy() {
        super.onDestroy()
        mapView.clearMapBitmap()
        presenter.release()
        salesBannerManager.removeListener(this)
    }

    override fun onResume() {
        // The presenter subscribes and initializes only when not suppressed and the pending queue
        // is empty, and it does so before super.onResume runs.
        if (!isSuppressed && isQueueEmpty) {
            presenter.subscribeToVpnStatus()
            presenter.initialize(true)
        }
        super.onResume()
    }

    override fun getHostActivity(): VpnActivity {
        return this@VpnActivity
    }

    override fun hideLoading() {
        dialogProvider.hideLoadingDialog(supportFragmentManager)
    }

    override fun setButtonState(state: VpnButton.ConnectionState) {
        vpnButton.setRealVpnState(state)
    }

    /**
     * The IP color depends only on isRealIp. With a null server the map is left alone and the name
     * becomes the SELECT_SERVER prompt; otherwise the map shows a route when connected or is
     * stopped when not.
     */
    override fun showServerInfo(ip: String?, isRealIp: Boolean, server: Server?, isConnected: Boolean) {
        tvYourIp.text = ip

        tvYourIp.setTextColor(if (isRealIp) ContextCompat.getColor(this, R.color.real_ip_color) else ContextCompat.getColor(this, R.color.apple))

        if (server == null) {
            tvServerDescription.visibility = View.GONE
            ivServerFlag.visibility = View.GONE
            tvServerName.text = getString(R.string.SELECT_SERVER)
        } else {
            if (isConnected) {
                // routeAnimated is whatever setRouteAnimated last stored.
                mapView.showServerRoute(server, routeAnimated)
            } else {
                mapView.onVpnStopped()
            }

            // A server whose domain is the literal "default" is drawn as the optimal choice, with
            // a local icon and the OPTIMAL label, and its description is hidden.
            if (server.domain == "default") {
                tvServerDescription.visibility = View.GONE
                ivServerFlag.visibility = View.VISIBLE
                tvServerName.setText(R.string.OPTIMAL)

                // Image loads are skipped once the activity is destroyed, since Glide rejects
                // loads tied to a destroyed activity.
                if (!isDestroyed) {
                    GlideApp.with(ivServerFlag)
                            .load(R.drawable.optimal_icon)
                            .into(ivServerFlag)
                }
            } else {
                // The VISIBLE set here is replaced below by a check on the description, so a null
                // or empty description still ends up GONE.
                tvServerDescription.visibility = View.VISIBLE
                ivServerFlag.visibility = View.VISIBLE
                tvServerName.text = server.name
                tvServerDescription.text = server.description
                tvServerDescription.visibility = if (server.description.isNullOrEmpty()) View.GONE else View.VISIBLE
                if (!isDestroyed) {
                    GlideApp.with(ivServerFlag)
                            .load(server.flagUrl)
                            .into(ivServerFlag)
                }
            }
        }
    }

    override fun showErrorMessage(message: String) {
        dialogProvider.showOkDialog(getString(R.string.ERROR), message, this)
    }

    /**
     * Each call first resets the icon, description, chevron and gray background, so a previous
     * promo's look does not linger. When rotating, index % 3 picks the slot: index 4 gives 1, the
     * rate-us promo. A negative index such as -1 gives -1 in Kotlin, matches no slot, and keeps
     * the earlier title and click action.
     */
    override fun showPromo(isSpeedUp: Boolean, isRotating: Boolean, index: Int) {
        ivPromo.visibility = View.GONE
        tvPromoDesc.visibility = View.VISIBLE
        ivChevronRight.visibility = View.VISIBLE
        rlPromo.setBackgroundResource(R.drawable.chooser_bg_gray)
        if (isRotating) {
            when (index % 3) {
                0 -> {
                    tvPromoTitle.text = getString(R.string.PURCHASE_ENJOY_TITLE)
                    tvPromoDesc.visibility = View.GONE
                    ivChevronRight.visibility = View.GONE
                    // The description is cleared as well as hidden, so no old text stays behind in
                    // the hidden view.
                    tvPromoDesc.text = ""
                    rlPromo.setOnClickListener(NoOpClickListener)
                }
                1 -> {
                    tvPromoTitle.text = getString(R.string.PURCHASE_RATEUS_TITLE)
                    tvPromoDesc.text = getString(R.string.PROMO_DESCRIPTION_5)
                    rlPromo.setOnClickListener { Navigator.openRateUsStore(this@VpnActivity) }
                }
                2 -> {
                    tvPromoTitle.text = getString(R.string.PROMO_TITLE_6)
                    tvPromoDesc.text = getString(R.string.PROMO_DESCRIPTION_6)
                    rlPromo.setOnClickListener { Navigator.openUnlimitedStore(this@VpnActivity) }
                }
            }
        } else {
            // Without rotation, speed-up gets the orange background and the icon and turbo keeps
            // the reset defaults, and both open the purchase screen.
            if (isSpeedUp) {
                rlPromo.setBackgroundResource(R.drawable.chooser_bg_orange_light)
                ivPromo.visibility = View.VISIBLE
                tvPromoTitle.text = getString(R.string.PURCHASE_SPEEDUP_TITLE)
                tvPromoDesc.text = getString(R.string.PURCHASE_SPEEDUP_DESCRIPTION)
            } else {
                tvPromoTitle.text = getString(R.string.PURCHASE_TURBO_TITLE)
                tvPromoDesc.text = getString(R.string.PURCHASE_TURBO_DESCRIPTION)
            }
            rlPromo.setOnClickListener { Navigator.openPurchase(this@VpnActivity) }
        }
    }

    /**
     * Only stores the flag; it takes effect at the next showServerInfo call with a connected
     * server.
     */
    override fun setRouteAnimated(animated: Boolean) {
        this.routeAnimated = animated
    }

    /**
     * Collapses the like/dislike panel down to the VPN button.
     */
    override fun collapseFeedback() {
        // The keyboard is hidden first because the dislike text field may still have focus when
        // the panel collapses.
        DimensionUtils.hideKeyboard(this)
        bottomViewsCL.animateBottomHeight(vpnButtonLL.measuredHeight)
        // A listener set on a view's ViewPropertyAnimator stays for that view's later animations
        // until it is replaced. When this fade ends, the buttons are put back above the answers.
        likeDislikeButtonsRL.animate().alpha(0f).setDuration(300)
                .setListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator?) {}
                    override fun onAnimationEnd(animation: Animator?) {
                        ViewCompat.setZ(likeDislikeButtonsRL, 1F)
                        ViewCompat.setZ(dislikeAnswersLL, -1F)
                    }

                    override fun onAnimationCancel(animation: Animator?) {}
                    override fun onAnimationStart(animation: Animator?) {}
                })
                .start()
        // All three fades last 300 ms, the same length as the height animation, so the height
        // change and the fades finish together.
        dislikeAnswersLL.animate().alpha(0f).setDuration(300).start()
        likeDislikeTitleLL.animate().alpha(0f).setDuration(300).start()
    }

    /**
     * Resets the dislike form and shows the dislike answers.
     */
    override fun showDislikeAnswers() {
        // Resets the form before it is shown: clearing the text fires the TextWatcher, and
        // clearCheck fires the radio listener with -1, which that listener ignores.
        dislikeET.setText("")
        dislikeET.clearFocus()
        dislikeAnswersRG.clearCheck()
        // The target height is the sum of the three measured heights. For example, a 200 px
        // button, 300 px answers and a 50 px title give 550.
        bottomViewsCL.animateBottomHeight(vpnButtonLL.measuredHeight + dislikeAnswersLL.measuredHeight + likeDislikeTitleLL.measuredHeight)
        likeDislikeButtonsRL.animate().alpha(0f).setDuration(300).setListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {}
            override fun onAnimationEnd(animation: Animator?) {
                // At the end of the fade the answers are raised above the buttons, so the answers
                // are drawn over the now invisible buttons.
                ViewCompat.setZ(likeDislikeButtonsRL, -1F)
                ViewCompat.setZ(dislikeAnswersLL, 1F)
            }

            override fun onAnimationCancel(animation: Animator?) {}
            override fun onAnimationStart(animation: Animator?) {}
        }).start()
        dislikeAnswersLL.animate().alpha(1f).setDuration(300).start()
        likeDislikeTitleLL.animate().alpha(1f).setDuration(300).start()
    }

    /**
     * Shows the like/dislike buttons above the VPN button.
     */
    override fun showFeedbackButtons() {
        // Unlike showDislikeAnswers, this uses the buttons' height in place of the answers'
        // height: button, buttons and title.
        bottomViewsCL.animateBottomHeight(vpnButtonLL.measuredHeight + likeDislikeButtonsRL.measuredHeight + likeDislikeTitleLL.measuredHeight)
        // The buttons go on top at once; the listener showDislikeAnswers left on their animator would
        // put them back under the answers when this fade ends.
        ViewCompat.setZ(likeDislikeButtonsRL, 1F)
        ViewCompat.setZ(dislikeAnswersLL, -1F)
        likeDislikeButtonsRL.animate().alpha(1f).setDuration(300).setListener(null).start()
        dislikeAnswersLL.animate().alpha(0f).setDuration(300).start()
        likeDislikeTitleLL.animate().alpha(1f).setDuration(300).start()
    }

    /**
     * Animates the height from the receiver's current measuredHeight to newHeight over 300 ms, so
     * going from 200 to 550 ends exactly at 550. Every caller uses bottomViewsCL as the receiver.
     */
    private fun View.animateBottomHeight(newHeight: Int) {
        val anim = ValueAnimator.ofInt(measuredHeight, newHeight)
        anim.addUpdateListener { valueAnimator ->
            val `val` = valueAnimator.animatedValue as Int
            val layoutParams = bottomViewsCL.layoutParams
            layoutParams.height = `val`
            // Assigning layoutParams calls requestLayout, so the container is laid out again on
            // each animation frame.
            this.layoutParams = layoutParams

        }
        anim.duration = 300
        anim.start()
    }

    /**
     * Show user location on map
     * @param location User location
     */
    override fun showLocation(location: KSLocationCoordinate2D) {
        // The previous user marker is removed before the new location is placed.
        mapView.removeUserMarker()
        mapView.showUserLocation(location)
    }

    companion object {
        /**
         * onActivityResult compares against this value, so it has to match the request code the
         * servers screen result comes back with.
         */
        private const val SERVER_REQUEST_CODE = 1001
    }
}
