/*
 * A purchasable subscription product whose price is held as a Long and scaled on read.
 */
package com.dordezo.vpnlite.model

class Subscription(
    val sku: String,
    val name: String = "",
    val description: String = "",
    val price: Long = 0L,
    val currency: String = "",
    val priceString: String = ""
) {
    /**
     * Recomputed on every read, so a price of 4_990_000 gives 4.99f.
     */
    val pricefloat: Float
        get() = price / 1_000_000f

    var currentPurchase = false
}
