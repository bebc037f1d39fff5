/*
 * OpenVPN settings reply with protocol, certificates, key, cipher, auth, extra client parameters,
 * hostname, hosts and ports; each field starts empty.
 */
package com.dordezo.vpnlite.api.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

class OpenvpnConfigResponse {
    var status = ""

    var data = Config()

    class Config {
        var protocol = ""

        var va_login = ""

        var proto = ""

        var cert = ""

        var ca = ""

        var key = ""

        var cipher = ""

        // Gson reads the hyphenated JSON key tls-cipher here, a name no Kotlin property can take.
        @Expose
        @SerializedName("tls-cipher")
        var tls_cipher = ""

        var auth = ""

        // Maps the hyphenated key tls-version-min onto this property.
        @Expose
        @SerializedName("tls-version-min")
        var tls_version_min = ""

        var ovpn_client_params = ""

        var hosts: List<String> = ArrayList()

        var hostname = ""

        var ports: List<Int> = ArrayList()
    }
}
