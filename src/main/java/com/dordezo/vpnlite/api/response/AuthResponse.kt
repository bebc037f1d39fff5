package com.dordezo.vpnlite.api.response

/**
 * Auth response for api call.
 */
class AuthResponse {
    /**
     * Defaults leave an empty token and paid flags false.
     */
    var status = ""
    var data = Data()

    class Data {
        var session_token = ""
        var paid = false
        var streams_paid = false
    }
}
