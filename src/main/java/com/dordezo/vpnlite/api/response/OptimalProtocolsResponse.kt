/*
 * List of protocols, each with a transport value and integer priority.
 */
package com.dordezo.vpnlite.api.response

import java.util.ArrayList

class OptimalProtocolsResponse {
    var status = ""

    var data = ArrayList<ProtocolItem>()

    class ProtocolItem {
        var protocol = ""

        var proto = ""
        var priority = 0
    }
}
