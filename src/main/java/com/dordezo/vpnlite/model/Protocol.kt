/*
 * Mutable pair of protocol strings, with empty defaults from a no-argument constructor.
 */
package com.dordezo.vpnlite.model

class Protocol(
        var protocol: String,
        var proto: String) {

    constructor() : this(
            protocol = "",
            proto = "")
}
