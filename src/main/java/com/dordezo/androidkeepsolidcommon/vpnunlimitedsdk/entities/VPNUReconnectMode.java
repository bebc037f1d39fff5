/*
 * Lists the reconnect modes, each with an int code that fromInt maps back.
 */
package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities;

/**
 * What the VPN service does when the device network changes while the VPN is on.
 */
public enum VPNUReconnectMode
{
	NONE(0),
	ON_NETWORK_CHANGE(1);

	private final int intVal;

	VPNUReconnectMode(int intVal)
	{
		this.intVal = intVal;
	}

	public int getIntVal()
	{
		return intVal;
	}

	/**
	 * Unknown values give NONE.
	 */
	public static VPNUReconnectMode fromInt(int value)
	{
		// For example 1 gives ON_NETWORK_CHANGE, and any code other than 0 or 1 falls back to
		// NONE.
		for (VPNUReconnectMode mode : values())
		{
			if (mode.intVal == value) return mode;
		}
		return NONE;
	}
}
