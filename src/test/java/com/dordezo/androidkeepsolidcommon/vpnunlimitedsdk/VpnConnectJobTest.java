/*
 * Runs a whole connect and disconnect through the VPNUFacade configurator. ServiceHost stands in
 * for Android, so the VPNUService that the configurator starts is created and receives its
 * commands. The file also holds the OpenVPN config and the server that the other VPN tests reuse.
 */
package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSLocationCoordinate2D;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.api.VPNUFacade;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.api.managers.vpn.VPNUConfigurator;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VPNUServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVpnService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VpnConnectJobTest
{
	/**
	 * The smallest openvpn config these tests treat as valid; other tests put over single fields
	 * to make variants, which is possible because each call builds a new object.
	 */
	public static JSONObject openVpnConfig() throws Exception
	{
		return new JSONObject().put("protocol", "openvpn").put("proto", "udp")
				.put("ca", "CA PEM").put("cert", "CERT PEM").put("key", "KEY PEM")
				.put("hosts", new JSONArray().put("127.0.20.1")).put("hostname", "de-fra")
				.put("ports", new JSONArray().put(1194));
	}

	/**
	 * The shared server; its city and country make up the "Connected to Frankfurt Germany" text
	 * that VPNUServiceTest expects.
	 */
	public static final VPNUServer SERVER = new VPNUServer(new KSLocationCoordinate2D(8.68, 50.11), "Frankfurt", "Germany", "Frankfurt", "de-fra");

	@Test
	public void connectsThroughTheServiceAndDisconnects() throws Exception
	{
		ShadowVpnService.setPrepareResult(null);
		VPNUFacade.getInstance().prepare(RuntimeEnvironment.getApplication(), "id", "secret", "1.10");
		VPNUConfigurator configurator = VPNUFacade.getInstance().getVpnuConfigurator();
		// A CopyOnWriteArrayList lets the listener add codes from whichever thread reports a
		// status while the test thread reads the list.
		List<Integer> statuses = new CopyOnWriteArrayList<>();
		configurator.addOnStatusChangedListener(status -> statuses.add(status.getStatusCode()));
		ServiceHost host = new ServiceHost();

		// prepare, setup and startVpn block while they wait for the service, so they run inside
		// host.run, which creates and starts the service they request; code 7 must then be among
		// the reported statuses.
		host.run(() -> {
			configurator.prepare();
			configurator.setup(SERVER, openVpnConfig());
			configurator.startVpn();
		});
		assertTrue(statuses.toString(), statuses.contains(7));
		assertEquals(7, configurator.getVpnStatus().getStatusCode());

		host.run(configurator::stopVpn);
		// After stopVpn, both the last reported code and the current status have to be 1.
		assertEquals(1, (int) statuses.get(statuses.size() - 1));
		assertEquals(1, configurator.getVpnStatus().getStatusCode());
	}
}
