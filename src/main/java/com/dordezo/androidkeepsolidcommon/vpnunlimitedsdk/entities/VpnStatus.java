/*
 * Wraps an int status code and derives from it whether the connection is mid-setup, a progress
 * percentage and a display label.
 */
package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities;

/**
 * VPN connection status. Codes: 0 unknown, 1 disconnected, 2 connecting, 3 authenticating,
 * 4 configuring the tunnel, 7 connected, 8 TUN error, 9 proxy authentication failed,
 * 10 engine can not be started, 11 waiting for connection.
 */
public class VpnStatus
{
	private final int statusCode;

	public VpnStatus(int statusCode)
	{
		this.statusCode = statusCode;
	}

	public int getStatusCode()
	{
		return statusCode;
	}

	/**
	 * Connecting, authenticating and configuring are the steps between disconnected and connected.
	 */
	public boolean isIntermediateState()
	{
		// Only codes 2, 3 and 4 count; connected (7) and waiting (11) are not intermediate.
		return statusCode >= 2 && statusCode <= 4;
	}

	/**
	 * Progress in percent of an intermediate state; 0 for any other.
	 */
	public int getConnectionProgress()
	{
		// Maps 2, 3 and 4 to 25, 50 and 75 percent: for example authenticating (3) gives (3 - 1) *
		// 25 = 50.
		return isIntermediateState() ? (statusCode - 1) * 25 : 0;
	}

	@Override
	public String toString()
	{
		switch (statusCode)
		{
			case 1:
				return "Disconnected";
			case 2:
				return "Connecting...";
			case 3:
				return "Authenticating...";
			case 4:
				return "Configuring...";
			case 7:
				return "Connected";
			case 8:
				return "TUN error";
			case 9:
				return "Proxy authentication failed";
			case 10:
				return "VPN can not be started";
			case 11:
				return "Waiting for connection";
			default:
				// Covers 0 and the unlisted codes 5 and 6, along with any other value.
				return "Unknown";
		}
	}
}
