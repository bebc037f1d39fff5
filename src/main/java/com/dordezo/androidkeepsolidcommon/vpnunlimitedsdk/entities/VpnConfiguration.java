/*
 * Builds a server's connection settings from a config JSON, choosing the protocol type from the
 * "protocol" string and parsing either OpenVPN or IKEv2 settings into the matching field, while
 * the other field stays null. Callers read the protocol type first to know which getter holds
 * data.
 */
package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException;
import com.dordezo.androidkeepsolidcommon.commonsdk.protocol.KSDefaultResponse;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.ikev2.Ikev2Configuration;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.openvpn.OpenVpnConfig;

import org.json.JSONObject;

/**
 * A server together with the settings of one protocol, built from the config JSON of the server
 * API. Its "protocol" names the protocol: "openvpn", "wise2" (OpenVPN settings run as WISE) or
 * "ikev2".
 */
public class VpnConfiguration
{
	private final VPNUProtoConfig vpnuProtoConfig;
	private final VPNUServer server;
	private OpenVpnConfig openVpnConfiguration;
	private Ikev2Configuration ikev2Configuration;

	/**
	 * Private so instances come only from fromJson, which fills exactly one protocol field.
	 */
	private VpnConfiguration(VPNUProtoConfig.ProtocolType protocolType, VPNUServer server)
	{
		this.vpnuProtoConfig = new VPNUProtoConfig(protocolType);
		this.server = server;
	}

	/**
	 * Throws -998 for an unknown protocol and for settings that protocol can not use.
	 */
	public static VpnConfiguration fromJson(VPNUServer server, JSONObject json) throws KSException
	{
		// A missing key matches no case, so it throws just like an unknown protocol name.
		String protocol = json.optString("protocol");
		VpnConfiguration configuration;

		switch (protocol)
		{
			case "openvpn":
				configuration = new VpnConfiguration(VPNUProtoConfig.ProtocolType.OVPN, server);
				configuration.openVpnConfiguration = OpenVpnConfig.fromJson(json);
				break;
			// wise2 reuses the OpenVPN parser but is tagged WISE, so the OpenVPN field is filled
			// for both protocols.
			case "wise2":
				configuration = new VpnConfiguration(VPNUProtoConfig.ProtocolType.WISE, server);
				configuration.openVpnConfiguration = OpenVpnConfig.fromJson(json);
				break;
			case "ikev2":
				configuration = new VpnConfiguration(VPNUProtoConfig.ProtocolType.IKEV2, server);
				configuration.ikev2Configuration = Ikev2Configuration.fromJson(json);
				break;
			default:
				// Code -998 reports an unrecognised protocol; errors from the two parsers
				// propagate unchanged.
				throw new KSException(new KSDefaultResponse(-998, "Unknown protocol: " + protocol));
		}

		return configuration;
	}

	public VPNUProtoConfig getVpnuProtoConfig()
	{
		return vpnuProtoConfig;
	}

	public VPNUServer getServer()
	{
		return server;
	}

	public OpenVpnConfig getOpenVpnConfiguration()
	{
		return openVpnConfiguration;
	}

	public Ikev2Configuration getIkev2Configuration()
	{
		return ikev2Configuration;
	}
}
