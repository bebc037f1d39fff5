/*
 * Drives the VPN managers directly against a VPNUService, without going through the service's own
 * start path. The tests cover OpenVpnManager's status sequence and last IP, the waiting status
 * kept through stop, failure when no tunnel builder is available, and a stop that releases a start
 * blocked on the tunnel. They also check that the IKEv2 controller accepts only its own protocol.
 * Every status that a manager reports is appended to one shared list.
 */
package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.net.VpnService;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException;
import com.dordezo.androidkeepsolidcommon.commonsdk.utils.KSPreferencesManager;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VpnConfiguration;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.VpnManager;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.ikev2.Ikev2VpnController;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.openvpn.OpenVpnConfig;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.openvpn.OpenVpnManager;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.openvpn.OpenVpnService;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.service.VPNUService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VpnManagersTest
{
	/**
	 * JUnit creates a new test instance for each test method, so this list starts empty in every
	 * test.
	 */
	private final List<Integer> statuses = new CopyOnWriteArrayList<>();
	private VPNUService service;

	@Before
	public void setUp()
	{
		KSPreferencesManager.getInstance().init(RuntimeEnvironment.getApplication());
		// The service is created but never started; it is only passed to the managers' start
		// calls.
		service = Robolectric.buildService(VPNUService.class).create().get();
	}

	@Test
	public void openVpnStatesMapAndWaitingSurvivesStop() throws Exception
	{
		OpenVpnManager manager = new OpenVpnManager();
		manager.setStatusListener(status -> statuses.add(status.getStatusCode()));
		manager.start(service, OpenVpnConfig.fromJson(VpnConnectJobTest.openVpnConfig()));
		// start's own 2, then CONNECTING, WAIT, AUTH, GET_CONFIG, ASSIGN_IP, ADD_ROUTES, CONNECTED
		assertEquals("[2, 2, 3, 3, 4, 4, 4, 7]", statuses.toString());
		assertEquals("10.8.0.2", manager.getLastIp());

		// With the waiting status set before stop, the status stays at 11 after stop, and only
		// resetStatus brings it back to 1.
		manager.setWaitingStatus();
		manager.stop();
		assertEquals(11, manager.getVpnStatus().getStatusCode());
		manager.resetStatus();
		assertEquals(1, manager.getVpnStatus().getStatusCode());
	}

	@Test
	public void openVpnWithoutTunnelFailsWithTunError() throws Exception
	{
		OpenVpnManager manager = new OpenVpnManager();
		// This subclass returns no VpnService.Builder and reports every socket as protected, so
		// start reaches the tunnel step and fails there with 4004, leaving status 8 until stop
		// resets it to 1.
		OpenVpnService noTunnel = new OpenVpnService()
		{
			@Override
			public VpnService.Builder getVpnBuilder()
			{
				return null;
			}

			@Override
			public boolean protect(int socket)
			{
				return true;
			}
		};
		KSException e = assertThrows(KSException.class, () -> manager.start(noTunnel, OpenVpnConfig.fromJson(VpnConnectJobTest.openVpnConfig())));
		assertEquals(4004, e.getResponse().getResponseCode());
		assertEquals(8, manager.getVpnStatus().getStatusCode());
		manager.stop();
		assertEquals(1, manager.getVpnStatus().getStatusCode());
	}

	@Test
	public void stopWhileConnectingReleasesTheWaitingStart() throws Exception
	{
		OpenVpnManager manager = new OpenVpnManager();
		// The two latches hand control between threads: asked tells the test that start has
		// reached getVpnBuilder, and answer holds start there until stop is already blocked.
		CountDownLatch asked = new CountDownLatch(1);
		CountDownLatch answer = new CountDownLatch(1);
		OpenVpnService slowTunnel = new OpenVpnService()
		{
			@Override
			public VpnService.Builder getVpnBuilder()
			{
				asked.countDown();
				try
				{
					answer.await();
				}
				catch (InterruptedException ignored)
				{
				}
				return null;
			}

			@Override
			public boolean protect(int socket)
			{
				return true;
			}
		};
		Future<?> start = Executors.newSingleThreadExecutor().submit(() -> {
			manager.start(slowTunnel, OpenVpnConfig.fromJson(VpnConnectJobTest.openVpnConfig()));
			return null;
		});
		asked.await(); // the tunnel is asked for after ADD_ROUTES (4)
		Thread stop = new Thread(manager::stop);
		stop.start();
		// Spinning until the stop thread is WAITING makes sure stop is already blocked before the
		// tunnel request returns, which is the ordering this test needs.
		while (stop.getState() != Thread.State.WAITING)
		{
			Thread.sleep(5);
		}
		answer.countDown();
		// With a stop pending, start ends within 5 seconds with 4003 instead of the 4004 that a
		// missing tunnel gives without a stop.
		ExecutionException failed = assertThrows(ExecutionException.class, () -> start.get(5, TimeUnit.SECONDS));
		assertEquals(4003, ((KSException) failed.getCause()).getResponse().getResponseCode());
	}

	@Test
	public void ikev2ConnectsWithItsConfigurationOnly() throws Exception
	{
		// getInstance returns a shared controller, so init and the status listener are set on that
		// same instance for this test.
		VpnManager manager = Ikev2VpnController.getInstance();
		manager.init(RuntimeEnvironment.getApplication());
		manager.setStatusListener(status -> statuses.add(status.getStatusCode()));
		// An openvpn configuration passed to the IKEv2 controller is refused with -998; the ikev2
		// configuration below is then accepted.
		KSException wrong = assertThrows(KSException.class, () -> manager.setConfiguration(VpnConfiguration.fromJson(VpnConnectJobTest.SERVER, VpnConnectJobTest.openVpnConfig())));
		assertEquals(-998, wrong.getResponse().getResponseCode());

		manager.setConfiguration(VpnConfiguration.fromJson(VpnConnectJobTest.SERVER, VpnConfigurationTest.ikev2Config()));
		manager.enableConfiguration();
		manager.startVpn(service);
		assertEquals("[2, 3, 7]", statuses.toString());
		assertEquals("10.10.0.2", Ikev2VpnController.getInstance().getLastIp());

		manager.disableConfiguration();
		manager.stopVpn();
		assertEquals(1, manager.getVpnStatus().getStatusCode());
	}
}
