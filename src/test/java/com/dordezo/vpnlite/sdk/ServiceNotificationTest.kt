/*
 * Runs the SDK's VPNUService up to the enabled state with a hand-built OpenVPN configuration, then
 * reads the notification it posts under id 3000. The test fires that notification's content
 * PendingIntent and its second action, and checks which activity was started and that the service
 * was stopped. The order of calls matters: the facade is prepared and VpnService.prepare is made
 * to report consent before the service is built and started. After each PendingIntent send, the
 * main looper is idled so that the queued broadcast reaches its receiver before the assertions
 * run.
 */
package com.dordezo.vpnlite.sdk

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSLocationCoordinate2D
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.api.VPNUFacade
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VPNUServer
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VpnConfiguration
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.service.VPNUService
import com.dordezo.vpnlite.scopes.auth.AuthActivity
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowVpnService

/**
 * J18: the VPN service's notification while connected; its tap reaches the manifest's
 * ServiceNotificationClickBroadcastReceiver, which opens AuthActivity; its cancel button stops the
 * service.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ServiceNotificationTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun tapOpensAuthActivityOnANewTaskAndCancelStopsTheService() {
        VPNUFacade.getInstance().prepare(app, "id", "secret", "1.10")
        // With a null prepare result, VpnService.prepare reports the user's consent as already
        // given, so enableVPN needs no permission dialog.
        ShadowVpnService.setPrepareResult(null)
        val service = Robolectric.buildService(VPNUService::class.java).create().startCommand(0, 1).get()
        val config = JSONObject().put("protocol", "openvpn").put("proto", "udp").put("ca", "CA").put("cert", "CERT")
            .put("key", "KEY").put("hosts", JSONArray().put("127.0.20.1")).put("hostname", "de-fra").put("ports", JSONArray().put(1194))
        // The expected text "Connected to Frankfurt Germany" is built from the names given to this
        // server.
        service.setupConfiguration(VpnConfiguration.fromJson(VPNUServer(KSLocationCoordinate2D(8.68, 50.11), "Frankfurt", "Germany", "Frankfurt", "de-fra"), config))
        service.enableVPN()
        // The notification manager's shadow returns the notification posted under id 3000 with no
        // tag.
        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(3000)
        assertEquals("Connected to Frankfurt Germany", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())

        // Sending only queues the broadcast; idling the main looper delivers it to the receiver,
        // which starts the activity.
        shown.contentIntent.send()
        shadowOf(Looper.getMainLooper()).idle()

        val opened = shadowOf(app).nextStartedActivity
        assertEquals(AuthActivity::class.java.name, opened.component!!.className)
        // The flags are compared exactly, so any extra flag on the intent fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP, opened.flags)

        // Index 1 means the cancel button is the second of at least two actions.
        shown.actions[1].actionIntent.send()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(VPNUService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        // The VPN may be disabled after stopService returns, so the test waits up to about 5 s
        // (500 × 10 ms). The loop never breaks, but once the VPN is disabled the remaining passes
        // do not sleep.
        for (i in 0 until 500) if (service.isVpnEnabled) Thread.sleep(10)
        assertFalse(service.isVpnEnabled)
    }
}
