package vpn.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dordezo.androidkeepsolidcommon.commonsdk.utils.KSPreferencesManager;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.ServiceHost;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.VpnConnectJobTest;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.api.VPNUFacade;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.api.managers.vpn.VPNUConfigurator;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VPNUReconnectMode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVpnService;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkPrefsStoreTest
{
	private NetworkPrefsStore prefs;

	@Before
	public void setUp()
	{
		KSPreferencesManager.getInstance().init(RuntimeEnvironment.getApplication());
		prefs = new NetworkPrefsStore(RuntimeEnvironment.getApplication());
	}

	@Test
	public void trustedNetworksAndCellular()
	{
		assertFalse(prefs.isTrustedNetworksEnabled());
		prefs.setTrustedNetworkList(Arrays.asList("home", "office", "home"));
		assertEquals(2, prefs.getTrustedNetworkList().size());
		assertTrue(prefs.isNetworkTrusted("home"));
		assertFalse(prefs.isNetworkTrusted("Home"));
		assertTrue(prefs.isTrustedNetworksEnabled());

		prefs.removeNetworkFromTrusted("home");
		prefs.removeNetworkFromTrusted("office");
		assertFalse(prefs.isTrustedNetworksEnabled());
		prefs.setCellularNetworkTrusted(true);
		assertTrue(prefs.isTrustedNetworksEnabled());
	}

	@Test
	public void excludedApps()
	{
		prefs.setExcludedAppsList(Arrays.asList("com.a", "com.b", "com.a"));
		assertEquals(2, prefs.getExcludedAppsList().size());
		prefs.setExcludedAppsList(Collections.emptyList());
		assertTrue(prefs.getExcludedAppsList().isEmpty());
	}

	private void waitForStatus(VPNUConfigurator configurator, int status) throws InterruptedException
	{
		for (int i = 0; i < 500 && configurator.getVpnStatus().getStatusCode() != status; i++)
		{
			Thread.sleep(10);
		}
	}

	@Test
	public void trustedNetworksMakeTheRunningVpnWait() throws Exception
	{
		ShadowVpnService.setPrepareResult(null);
		VPNUFacade.getInstance().prepare(RuntimeEnvironment.getApplication(), "id", "secret", "1.10");
		VPNUConfigurator configurator = VPNUFacade.getInstance().getVpnuConfigurator();
		ServiceHost host = new ServiceHost();
		host.run(() -> {
			configurator.prepare();
			configurator.setup(VpnConnectJobTest.SERVER, VpnConnectJobTest.openVpnConfig());
			configurator.startVpn();
			prefs.setReconnectModePref(VPNUReconnectMode.ON_NETWORK_CHANGE);
		});
		assertEquals(VPNUReconnectMode.ON_NETWORK_CHANGE, prefs.getReconnectModePref());
		assertEquals(7, configurator.getVpnStatus().getStatusCode());

		// Robolectric's active network is cellular

		host.run(() -> {
			prefs.setCellularNetworkTrusted(true);
			waitForStatus(configurator, 11);
		});
		assertEquals(11, configurator.getVpnStatus().getStatusCode());

		host.run(configurator::stopVpn);
	}
}
