/*
 * Pairs a SKU with its Play Billing details, converting price micros to units by dividing by one
 * million (4990000 becomes 4.99) and formatting with the currency's default fraction digits.
 */
package com.dordezo.vpnlite.sdk

import com.android.billingclient.api.SkuDetails
import java.util.Currency

class SkuPrice(val sku: String, val skuDetails: SkuDetails) {
    val currency: Currency = Currency.getInstance(skuDetails.priceCurrencyCode)
    val price: Double = skuDetails.priceAmountMicros / 1000000.0

    /**
     * Gives "%.2f" for a two-digit currency and "%.0f" when the digit count is zero or negative.
     */
    fun formatPattern() = if (currency.defaultFractionDigits > 0) "%." + currency.defaultFractionDigits + "f" else "%.0f"

    fun formatPrice() = String.format(if (currency.defaultFractionDigits > 0) "%." + currency.defaultFractionDigits + "f" else "%.0f", price)
}
