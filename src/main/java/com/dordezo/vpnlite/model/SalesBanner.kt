/*
 * Holds a banner link and id, both of which may be null.
 */
package com.dordezo.vpnlite.model

class SalesBanner(
        var link: String?,
        var id: Int?)
