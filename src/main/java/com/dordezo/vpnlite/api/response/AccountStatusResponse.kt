/*
 * Account status reply holding current IP, country code and coordinates; nested objects start
 * non-null, coordinates at zero.
 */
package com.dordezo.vpnlite.api.response

/**
 * Response for account status query.
 */
class AccountStatusResponse {
    var status = ""

    var data = Data()

    class Data {
        var current_ip = ""

        var country_code = ""

        var location = Location()
    }

    class Location {
        var latitude = 0.0
        var longitude = 0.0
    }
}
