package com.dordezo.vpnlite.model

/**
 * A purchase as sent to the paid login; field names are the JSON keys.
 */
class Receipt(
        val packageName: String,
        val productId: String,
        val purchaseToken: String)
