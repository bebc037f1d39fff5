/*
 * Wraps the protocol a configuration uses; each protocol carries a fixed int code that valueOf
 * maps back.
 */
package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities;

/**
 * The protocol of a VPN configuration.
 */
public class VPNUProtoConfig
{
	public enum ProtocolType
	{
		OVPN(0),
		IKEV2(1),
		WISE(2),
		WIREGUARD(3);

		private final int value;

		ProtocolType(int value)
		{
			this.value = value;
		}

		public int value()
		{
			return value;
		}

		/**
		 * Unknown values give OVPN, the default protocol.
		 */
		public static ProtocolType valueOf(int value)
		{
			// Linear scan over the four codes: for example 3 gives WIREGUARD, while 7 matches none
			// and falls through to OVPN.
			for (ProtocolType type : values())
			{
				if (type.value == value) return type;
			}
			return OVPN;
		}
	}

	private final ProtocolType protocolType;

	public VPNUProtoConfig(ProtocolType protocolType)
	{
		this.protocolType = protocolType;
	}

	public ProtocolType getProtocolType()
	{
		return protocolType;
	}
}
