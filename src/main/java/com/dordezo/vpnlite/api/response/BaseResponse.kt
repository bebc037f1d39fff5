/*
 * Open parent holding the status string that other replies inherit.
 */
package com.dordezo.vpnlite.api.response

open class BaseResponse {
    var status = ""
}
