/*
 * Holds an immutable server location: coordinate, name, description, region and domain, all set
 * once in the constructor.
 */
package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities;

import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSLocationCoordinate2D;

/**
 * A VPN server location the configurator is set up with.
 */
public class VPNUServer
{
	private final KSLocationCoordinate2D coordinate;
	private final String name;
	private final String description;
	private final String region;
	private final String domain;

	/**
	 * Values are stored as given, with no checks; null arguments stay null and are returned as
	 * such.
	 */
	public VPNUServer(KSLocationCoordinate2D coordinate, String name, String description, String region, String domain)
	{
		this.coordinate = coordinate;
		this.name = name;
		this.description = description;
		this.region = region;
		this.domain = domain;
	}

	public String getName()
	{
		return name;
	}

	public String getDescription()
	{
		return description;
	}

	public String getRegion()
	{
		return region;
	}
}
