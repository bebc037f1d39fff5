/*
 * Models the decoded reply to the Wise2 config request: a status string and a Config holding
 * OpenVPN-style settings, host and port lists, and a nested Wise2Config with network limits,
 * tunnel interfaces and a cryptobox public key. Every field has a default, so under Gson a key
 * missing from the JSON leaves an empty string, zero, false or empty list in place.
 */
package com.dordezo.vpnlite.api.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Wise2ConfigResponse {
    var status: String = ""
    var data: Config = Config()

    class Config {
        var mssfix: Boolean = false
        var protocol: String = ""
        var va_login: String = ""
        var proto: String = ""
        var cert: String = ""
        var ca: String = ""
        var key: String = ""
        var cipher: String = ""

        // Hyphenated JSON keys are not legal Kotlin names, so @SerializedName maps tls-cipher
        // here, as it does for tls-version-min and tun-mtu below.
        @SerializedName("tls-cipher")
        @Expose
        var tls_cipher: String = ""
        var auth: String = ""

        @SerializedName("tls-version-min")
        @Expose
        var tls_version_min: String = ""
        var ovpn_client_params: String = ""
        var hosts: MutableList<String> = ArrayList()
        var hostname: String = ""
        var ports: MutableList<Int> = ArrayList()

        @SerializedName("tun-mtu")
        @Expose
        var tun_mtu: String = ""
        var fragment: String = ""
        var wise2_config = Wise2Config()
    }

    class Wise2Config {
        var network = Network()
        var cryptobox = Cryptobox()
    }

    class Network {
        var keep_alive_time_seconds = 0
        var max_garbage_size: Long = 0
        var max_idle_time_seconds: Long = 0
        var tcp_max_chunk_size_bytes: Long = 0
        var udp_max_chunk_size_bytes: Long = 0
        var udp_max_datagram_queue_size: Long = 0
        var listen_address: String = ""
        /**
         * Each entry pairs a local inport and intype with a remote address, remote port and
         * outtype.
         */
        var interfaces: MutableList<Interface> = ArrayList()
    }

    class Cryptobox {
        var public_key: String = ""
    }

    class Interface {
        var remote_address: String = ""
        var inport = 0
        var remote_port = 0
        var intype: String = ""
        var outtype: String = ""
    }
}
