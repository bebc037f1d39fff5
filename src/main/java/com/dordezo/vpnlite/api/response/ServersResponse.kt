/*
 * Server list reply where each entry carries names, domain, country, paid, streaming, torrent and
 * availability flags, coordinates, flag entries and links. The list starts empty and nested
 * objects start non-null, with booleans false and coordinates zero.
 */
package com.dordezo.vpnlite.api.response

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

/**
 * VPN servers response.
 */
class ServersResponse {
    var status = ""

    var data: List<Data> = ArrayList()

    class Data {
        var name = ""

        var description = ""

        var domain = ""

        var country_full_name = ""

        var country_code = ""
        var is_paid = false
        var is_streaming = false
        var is_torrent = false
        var available = false
        var location = Location()
        var flag = Flag()
        var links = Links()
    }

    class Flag {
        var large = ""

        var city = ""

        var country = ""
    }

    class Location {
        var latitude = 0.0
        var longitude = 0.0
    }

    class Links {
        var web = ""

        /**
         * The JSON key is the capitalised Android, so the name is mapped explicitly.
         */
        @SerializedName("Android")
        var android = ""
    }
}
