/*
 * Checks how VpnConfiguration.fromJson turns a server's JSON into settings for each protocol. An
 * openvpn config yields OVPN, and its OpenVPN text holds the remote line and the inline CA. wise2
 * yields WISE with its extra tun-mtu and mssfix lines, and ikev2 yields IKEV2 with the first host
 * as the server IP. Configs that lack a required part have to be refused with a KSException.
 */
package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VPNUProtoConfig.ProtocolType;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VpnConfiguration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VpnConfigurationTest
{
	/**
	 * The smallest ikev2 config these tests accept; VpnManagersTest reuses it, and the refusal
	 * test blanks single fields of it.
	 */
	static JSONObject ikev2Config() throws Exception
	{
		return new JSONObject().put("protocol", "ikev2").put("va_login", "user").put("password", "pass")
				.put("hostname", "de-fra").put("ca", "CA PEM").put("hosts", new JSONArray().put("127.0.20.1"));
	}

	/**
	 * Runs fromJson with the shared test server and returns the response code of the KSException
	 * it has to throw; if nothing is thrown, assertThrows fails the test.
	 */
	private static int rejection(JSONObject json)
	{
		return assertThrows(KSException.class, () -> VpnConfiguration.fromJson(VpnConnectJobTest.SERVER, json)).getResponse().getResponseCode();
	}

	@Test
	public void eachProtocolGetsItsSettings() throws Exception
	{
		VpnConfiguration openvpn = VpnConfiguration.fromJson(VpnConnectJobTest.SERVER, VpnConnectJobTest.openVpnConfig());
		assertEquals(ProtocolType.OVPN, openvpn.getVpnuProtoConfig().getProtocolType());
		String text = openvpn.getOpenVpnConfiguration().toString();
		assertTrue(text, text.contains("remote 127.0.20.1 1194\n") && text.contains("<ca>\nCA PEM\n</ca>"));

		// wise2 keeps every openvpn field. The value true for mssfix becomes a bare mssfix line
		// with no argument, which the text check below expects.
		JSONObject wise = VpnConnectJobTest.openVpnConfig().put("protocol", "wise2").put("tun-mtu", "1400").put("mssfix", true);
		VpnConfiguration wise2 = VpnConfiguration.fromJson(VpnConnectJobTest.SERVER, wise);
		assertEquals(ProtocolType.WISE, wise2.getVpnuProtoConfig().getProtocolType());
		assertTrue(wise2.getOpenVpnConfiguration().toString().contains("tun-mtu 1400\nmssfix\n"));

		VpnConfiguration ikev2 = VpnConfiguration.fromJson(VpnConnectJobTest.SERVER, ikev2Config());
		assertEquals(ProtocolType.IKEV2, ikev2.getVpnuProtoConfig().getProtocolType());
		assertNotNull(ikev2.getIkev2Configuration());
		assertEquals("127.0.20.1", ikev2.getIkev2Configuration().getServerIp());
	}

	@Test
	public void unusableConfigsAreRefused() throws Exception
	{
		// Each case breaks one requirement of an otherwise valid config: an empty object, an empty
		// port list, an empty key, an empty hostname or an empty password. This shows that each
		// check rejects the config on its own.
		assertEquals(-998, rejection(new JSONObject()));
		assertEquals(-998, rejection(VpnConnectJobTest.openVpnConfig().put("ports", new JSONArray())));
		assertEquals(-998, rejection(VpnConnectJobTest.openVpnConfig().put("key", "")));
		assertEquals(-998, rejection(ikev2Config().put("hostname", "")));
		assertEquals(-998, rejection(ikev2Config().put("password", "")));
	}
}
