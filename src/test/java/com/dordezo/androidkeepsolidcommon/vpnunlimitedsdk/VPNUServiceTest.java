/*
 * Checks VPNUService directly under Robolectric: the notification it posts follows the VPN state,
 * a destroyed service no longer broadcasts status changes from the OpenVPN manager, and enabling
 * fails when there is no configuration or when the user declines the VPN consent dialog. Each test
 * gets a freshly created and started service from setUp and reads the notification through the
 * shadow NotificationManager.
 */
package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.api.managers.vpn.VPNUConfigurator;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.dialogs.DialogActivity;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VpnConfiguration;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.openvpn.OpenVpnManager;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.service.VPNUService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVpnService;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VPNUServiceTest
{
	private final Application app = RuntimeEnvironment.getApplication();
	private VPNUService service;

	@Before
	public void setUp()
	{
		// The service is created and sent one start command with start id 1, so each test begins
		// with a running service of its own.
		service = Robolectric.buildService(VPNUService.class).create().startCommand(0, 1).get();
	}

	private Notification notification()
	{
		// Reads the notification posted under id 3000; if none was posted this returns null, and
		// the assertions that use it throw.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(3000);
	}

	@Test
	public void notificationFollowsTheConnection() throws Exception
	{
		// A null prepare result makes VpnService.prepare report that consent was already given, so
		// enableVPN connects without showing a dialog.
		ShadowVpnService.setPrepareResult(null);
		service.setupConfiguration(VpnConfiguration.fromJson(VpnConnectJobTest.SERVER, VpnConnectJobTest.openVpnConfig()));
		service.enableVPN();
		Notification connected = notification();
		assertEquals("Connected to Frankfurt Germany", connected.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("Disconnect", connected.actions[0].title.toString());
		assertEquals("Cancel", connected.actions[1].title.toString());

		assertEquals(VPNUConfigurator.ON_NOTIFICATION_CLICK_ACTION, shadowOf(connected.contentIntent).getSavedIntent().getAction());

		// the notification's toggle button disconnects
		app.sendBroadcast(shadowOf(connected.actions[0].actionIntent).getSavedIntent());
		shadowOf(Looper.getMainLooper()).idle();
		// The disconnect completes asynchronously, so the loop waits up to 500 × 10 ms = 5 seconds
		// for status code 1 and the Disconnected text together; on timeout it falls through and
		// the assertions below fail.
		for (int i = 0; i < 500 && (service.getVpnStatus().getStatusCode() != 1
				|| !"Disconnected".equals(String.valueOf(notification().extras.getCharSequence(Notification.EXTRA_TEXT)))); i++)
		{
			Thread.sleep(10);
		}
		assertFalse(service.isVpnEnabled());
		assertEquals("Disconnected", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("Connect", notification().actions[0].title.toString());
	}

	@Test
	public void aDestroyedServiceHearsNoMoreFromTheVpnAndStoppingNoServiceReturns() throws Exception
	{
		service.onDestroy();
		// Clearing the recorded broadcasts first means the count below sees only what the
		// manager's two status changes send after onDestroy.
		shadowOf(app).clearBroadcastIntents();
		OpenVpnManager.getInstance().setWaitingStatus();
		OpenVpnManager.getInstance().resetStatus();
		assertEquals(0, shadowOf(app).getBroadcastIntents().size());

		// stopServiceAndWait blocks, so it runs on another thread with a 5-second limit; the test
		// passes only if the call returns when the service is already destroyed.
		Executors.newSingleThreadExecutor().submit(() -> {
			VPNUService.stopServiceAndWait(app);
			return null;
		}).get(5, TimeUnit.SECONDS);
	}

	@Test
	public void enablingNeedsAConfigurationAndTheUsersConsent() throws Exception
	{
		service.clearConfiguration();
		// With the configuration cleared, enableVPN throws at once on this thread, with response
		// code 4001.
		assertEquals(4001, assertThrows(KSException.class, service::enableVPN).getResponse().getResponseCode());

		service.setupConfiguration(VpnConfiguration.fromJson(VpnConnectJobTest.SERVER, VpnConnectJobTest.openVpnConfig()));
		// A non-null prepare result means consent is still needed, so enableVPN has to show a
		// consent dialog and blocks until it is answered; that is why it runs on another thread.
		ShadowVpnService.setPrepareResult(new Intent("consent"));
		Future<?> enabling = Executors.newSingleThreadExecutor().submit(() -> {
			service.enableVPN();
			return null;
		});
		Intent dialog;
		// The loop waits, with no time limit, until the SDK's DialogActivity start has been
		// recorded.
		while ((dialog = shadowOf(app).getNextStartedActivity()) == null)
		{
			Thread.sleep(5);
		}
		DialogActivity activity = Robolectric.buildActivity(DialogActivity.class, dialog).create().get();
		// The dialog activity has itself started the consent intent; answering that request with
		// RESULT_CANCELED plays the user refusing, and idling the looper delivers the answer so
		// that the blocked enableVPN ends with code 4002.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();

		ExecutionException refused = assertThrows(ExecutionException.class, enabling::get);
		assertEquals(4002, ((KSException) refused.getCause()).getResponse().getResponseCode());
		assertFalse(service.isVpnEnabled());
	}
}
