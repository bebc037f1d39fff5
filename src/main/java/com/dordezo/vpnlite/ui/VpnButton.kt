/*
 * A round connect button that shows one of four connection states and delays the requests it
 * makes. A click changes the shown state at once, but onConnectRequested or onDisconnectRequested
 * reaches the owner only 800 ms later, from a Timer thread. A click in between cancels the pending
 * request. The owner pushes the real state back through setRealVpnState. Each state change
 * cross-fades the connected image, power icon and spinner and is reported through onStateChanged,
 * so vpnButtonCallback must be set before the first click or state push.
 */
package com.dordezo.vpnlite.ui

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.dordezo.vpnlite.R
import com.dordezo.vpnlite.utils.DebugLog
import com.dordezo.vpnlite.utils.DimensionUtils
import com.dordezo.vpnlite.utils.PurchaseUi
import java.util.Timer
import java.util.TimerTask

class VpnButton : RelativeLayout {

    private val tag = javaClass.simpleName

    private var state = ConnectionState.DISCONNECTED

    private val progressBar = ProgressBar(context)
    private val powerIcon = ImageView(context)
    private val connectedImage = ImageView(context)

    /**
     * A cancelled Timer can't schedule again, so each start method cancels the timer it uses and
     * then replaces it.
     */
    private var connectTimer = Timer()
    private var disconnectTimer = Timer()

    private val delayMillis = 800L

    /** Set once the pending disconnect has been handed to the owner; it can't be undone then. */
    @Volatile
    private var disconnectRequested = false

    lateinit var vpnButtonCallback: VpnButtonCallback

    interface VpnButtonCallback {
        fun onConnectRequested()
        fun onDisconnectRequested()
        fun onStateChanged(state: VpnButton.ConnectionState)
    }

    enum class ConnectionState {
        DISCONNECTED,
        CONNECTING,
        CONNECTED,
        DISCONNECTING
    }

    /**
     * Changes views and fires onStateChanged, so it belongs on the UI thread. It also reports the
     * pushed state back to the owner.
     */
    fun setRealVpnState(state: ConnectionState) {
        this.setViewState(state)
    }

    private fun setViewState(newState: ConnectionState) {
        DebugLog.logError(tag, "setViewState "+newState)
        connectedImage.animation?.cancel()
        powerIcon.animation?.cancel()
        progressBar.animation?.cancel()

        state = newState
        // Alphas per state: DISCONNECTED shows only the white power icon, and CONNECTED shows the
        // connected image with the icon tinted apple. Both transitional states show only the
        // spinner and keep the icon's last tint.
        when (state) {
            ConnectionState.DISCONNECTED -> {
                contentDescription = "disconnected"
                powerIcon.setColorFilter(ContextCompat.getColor(context, android.R.color.white), PorterDuff.Mode.SRC_IN)

                connectedImage.animate().alpha(0f).setDuration(300).start()
                powerIcon.animate().alpha(1f).setDuration(300).start()
                progressBar.animate().alpha(0f).setDuration(300).start()
            }
            ConnectionState.CONNECTING -> {
                contentDescription = "connecting"
                connectedImage.animate().alpha(0f).setDuration(300).start()
                powerIcon.animate().alpha(0f).setDuration(300).start()
                progressBar.animate().alpha(1f).setDuration(300).start()
            }
            ConnectionState.CONNECTED -> {
                contentDescription = "connected"
                powerIcon.setColorFilter(ContextCompat.getColor(context, R.color.apple), PorterDuff.Mode.SRC_IN)
                connectedImage.animate().alpha(1f).setDuration(300).start()
                powerIcon.animate().alpha(1f).setDuration(300).start()
                progressBar.animate().alpha(0f).setDuration(300).start()
            }
            ConnectionState.DISCONNECTING -> {
                contentDescription = "disconnecting"

                connectedImage.animate().alpha(0f).setDuration(300).start()
                powerIcon.animate().alpha(0f).setDuration(300).start()
                progressBar.animate().alpha(1f).setDuration(300).start()
            }
        }
        // Fires on every call, including one that repeats the current state.
        vpnButtonCallback.onStateChanged(state)
    }

    private fun setupViews() {
        setBackgroundResource(R.drawable.btn_vpn_default)

        // Children are added bottom to top (connected image, then power icon, then spinner), so
        // the spinner draws over the icon.
        val connectedImageLayoutParams = RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        connectedImage.layoutParams = connectedImageLayoutParams
        connectedImage.setImageResource(R.drawable.btn_vpn_connected)
        connectedImage.alpha = 0f
        addView(connectedImage)

        val powerIconLayoutParams = RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        powerIconLayoutParams.addRule(CENTER_IN_PARENT)
        powerIcon.layoutParams = powerIconLayoutParams
        powerIcon.setImageResource(R.drawable.ic_powerbutton)
        powerIcon.setColorFilter(ContextCompat.getColor(context, android.R.color.white), PorterDuff.Mode.SRC_IN)
        addView(powerIcon)

        val progressBarSize = DimensionUtils.converter.toPixels(context, 55)
        val progressBarLayoutParams = RelativeLayout.LayoutParams(progressBarSize, progressBarSize)
        progressBarLayoutParams.addRule(CENTER_IN_PARENT)
        progressBar.layoutParams = progressBarLayoutParams
        progressBar.isIndeterminate = true
        PurchaseUi.setProgressBarColor(context, progressBar, android.R.color.white)
        addView(progressBar)

        setOnClickListener {
            if (state == ConnectionState.DISCONNECTED || state == ConnectionState.DISCONNECTING) {
                startConnecting()
            } else {
                startDisconnecting()
            }
        }
    }

    private fun startConnecting() {
        // Both timers are cancelled, so at most one request is pending at a time.
        disconnectTimer.cancel()

        connectTimer.cancel()
        // From DISCONNECTING, a pending disconnect is dropped and the view returns to CONNECTED
        // without a connect request; one already requested is followed by a connect request.
        if (state == ConnectionState.DISCONNECTED || disconnectRequested) {
            connectTimer = Timer()
            connectTimer.schedule(object : TimerTask() {
                override fun run() {
                    // Runs on the Timer's own thread, not on the UI thread.
                    vpnButtonCallback.onConnectRequested()
                }
            }, delayMillis)
            setViewState(ConnectionState.CONNECTING)
        } else {
            setViewState(ConnectionState.CONNECTED)
        }
    }

    private fun startDisconnecting() {
        connectTimer.cancel()

        disconnectTimer.cancel()
        disconnectTimer = Timer()
        // Cleared before scheduling so that, until the new request fires, a click back to
        // connecting treats the disconnect as not yet sent.
        disconnectRequested = false
        disconnectTimer.schedule(object : TimerTask() {
            override fun run() {
                // Set before the callback, so a connect click racing with it already sees the
                // disconnect as sent.
                disconnectRequested = true
                vpnButtonCallback.onDisconnectRequested()
            }
        }, delayMillis)

        // From CONNECTED the view shows DISCONNECTING. From CONNECTING it jumps to DISCONNECTED
        // and drops the connect request if it hasn't been sent yet. Either way, a disconnect
        // request follows 800 ms later unless another click cancels it.
        if (state == ConnectionState.CONNECTED) {
            setViewState(ConnectionState.DISCONNECTING)
        } else {
            setViewState(ConnectionState.DISCONNECTED)
        }
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attr: AttributeSet) : super(context, attr)

    constructor(context: Context, attr: AttributeSet, defStyleAttr: Int) : super(context, attr, defStyleAttr)

    init {
        setupViews()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The screen is gone: no request may reach its owner, and the timer threads end.
        connectTimer.cancel()
        disconnectTimer.cancel()
    }

}
