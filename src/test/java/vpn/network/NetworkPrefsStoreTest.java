/*
 * Tests NetworkPrefsStore, whose values are kept through the KSPreferencesManager singleton. The
 * first test covers the trusted-network list: duplicates collapse, names match by case, and the
 * enabled flag is on while the list is non-empty or the cellular network is trusted. The second
 * test starts a VPN through the SDK's configurator inside a ServiceHost. It then checks that a
 * reconnect-mode change and a cellular-trust change, both made on the main thread, take effect on
 * that running VPN. Progress is read from status codes and from ACTION_STATUS_CHANGED broadcasts;
 * the waits poll for up to about 5 s.
 */
package vpn.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.dordezo.androidkeepsolidcommon.commonsdk.utils.KSPreferencesManager;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.ServiceHost;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.VpnConnectJobTest;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.api.VPNUFacade;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.api.managers.vpn.VPNUConfigurator;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VPNUReconnectMode;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.service.VpnBroadcastActions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVpnService;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkPrefsStoreTest
{
	private NetworkPrefsStore prefs;

	@Before
	public void setUp()
	{
		// The preferences manager is a singleton, so each test binds it to that test's application
		// before the store is built.
		KSPreferencesManager.getInstance().init(RuntimeEnvironment.getApplication());
		prefs = new NetworkPrefsStore(RuntimeEnvironment.getApplication());
	}

	@Test
	public void trustedNetworksAndCellular()
	{
		assertFalse(prefs.isTrustedNetworksEnabled());
		prefs.setTrustedNetworkList(Arrays.asList("home", "office", "home"));
		// The three entries include "home" twice, which gives 2 entries.
		assertEquals(2, prefs.getTrustedNetworkList().size());
		assertTrue(prefs.isNetworkTrusted("home"));
		assertFalse(prefs.isNetworkTrusted("Home"));
		// Enabled starts false and becomes true once the list is non-empty.
		assertTrue(prefs.isTrustedNetworksEnabled());

		prefs.removeNetworkFromTrusted("home");
		prefs.removeNetworkFromTrusted("office");
		// An empty list with no cellular trust turns the flag off; trusting the cellular network
		// alone turns it back on.
		assertFalse(prefs.isTrustedNetworksEnabled());
		prefs.setCellularNetworkTrusted(true);
		assertTrue(prefs.isTrustedNetworksEnabled());
	}

	private void waitForStatus(VPNUConfigurator configurator, int status) throws InterruptedException
	{
		// Gives up silently after 500 × 10 ms, so the caller must assert the status itself.
		for (int i = 0; i < 500 && configurator.getVpnStatus().getStatusCode() != status; i++)
		{
			Thread.sleep(10);
		}
	}

	private int connectedBroadcasts()
	{
		int count = 0;
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().toArray(new Intent[0]))
		{
			// A broadcast missing the extra reads as 0 and is not counted.
			if (VpnBroadcastActions.ACTION_STATUS_CHANGED.equals(intent.getAction()) && intent.getIntExtra(VpnBroadcastActions.EXTRA_STATUS_CODE, 0) == 7) count++;
		}
		return count;
	}

	@Test
	public void settingsSetOnTheMainThreadReachTheRunningVpnAtOnce() throws Exception
	{
		// A null prepare result makes VpnService.prepare report consent, so startVpn needs no
		// dialog.
		ShadowVpnService.setPrepareResult(null);
		VPNUFacade.getInstance().prepare(RuntimeEnvironment.getApplication(), "id", "secret", "1.10");
		VPNUConfigurator configurator = VPNUFacade.getInstance().getVpnuConfigurator();
		ServiceHost host = new ServiceHost();
		host.run(() -> {
			configurator.prepare();
			configurator.setup(VpnConnectJobTest.SERVER, VpnConnectJobTest.openVpnConfig());
			configurator.startVpn();
		});
		// The same status code that connectedBroadcasts counts.
		assertEquals(7, configurator.getVpnStatus().getStatusCode());

		// A settings tap: the test runs on the main thread
		long tapped = System.currentTimeMillis();
		prefs.setReconnectModePref(VPNUReconnectMode.ON_NETWORK_CHANGE);
		// The setter must return within a second on the main thread, so it must not wait on the
		// VPN.
		assertTrue(System.currentTimeMillis() - tapped < 1000);
		// The count before the network change, which the next step compares against.
		int connected = connectedBroadcasts();
		host.run(() -> {
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			// With ON_NETWORK_CHANGE set, the connectivity broadcast has to produce one more
			// status-7 broadcast; the poll stops as soon as it appears.
			for (int i = 0; i < 500 && connectedBroadcasts() == connected; i++)
			{
				Thread.sleep(10);
			}
		});
		assertEquals(connected + 1, connectedBroadcasts());

		// Robolectric's active network is cellular
		prefs.setCellularNetworkTrusted(true);
		// Trusting the active network moves the VPN to status 11 without any further call.
		host.run(() -> waitForStatus(configurator, 11));
		assertEquals(11, configurator.getVpnStatus().getStatusCode());

		host.run(configurator::stopVpn);
	}
}
