/*
 * IKEv2 settings reply with credentials, key, certificates, local and remote IDs and host list;
 * each field starts empty.
 */
package com.dordezo.vpnlite.api.response

import java.util.ArrayList

class Ikev2ConfigResponse {
    var status = ""

    var data = Config()

    class Config {
        var protocol = ""

        var va_login = ""

        var password = ""

        var hostname = ""

        var key = ""

        var cert = ""

        var ca = ""

        var localid = ""

        var remoteid = ""

        var hosts: List<String> = ArrayList()
    }
}
