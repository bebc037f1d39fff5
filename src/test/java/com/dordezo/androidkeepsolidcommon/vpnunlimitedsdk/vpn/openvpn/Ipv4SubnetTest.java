package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.openvpn;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

public class Ipv4SubnetTest
{
	@Test
	public void aPushedRouteIsNormalizedWithAsciiDigitsWhateverTheLocale()
	{
		Locale device = Locale.getDefault();
		Locale.setDefault(new Locale("ar", "EG"));
		try
		{
			Ipv4Subnet route = new Ipv4Subnet("10.8.0.5", "255.255.255.0");
			route.normalize();
			assertEquals("10.8.0.0/24", route.toString());
		}
		finally
		{
			// Restores the locale even on failure, sparing later tests.
			Locale.setDefault(device);
		}
	}
}
