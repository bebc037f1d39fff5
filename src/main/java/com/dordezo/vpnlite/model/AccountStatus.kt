/*
 * Mutable record of an IP address, its coordinates and country code; the no-argument constructor
 * gives blank values.
 */
package com.dordezo.vpnlite.model

class AccountStatus(
        var currentIp: String,
        var latitude: Double,
        var longitude: Double,
        var countryCode: String) {

    constructor() : this(
            currentIp = "",
            latitude = 0.0,
            longitude = 0.0,
            countryCode = "")

}
