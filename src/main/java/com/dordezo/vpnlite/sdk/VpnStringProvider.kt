/*
 * Supplies fixed branding values to the shared string provider base class, and every getter
 * returns a constant. The getters typed String? return null, which leaves entries such as the FAQ
 * and share links unset for any reader.
 */
package com.dordezo.vpnlite.sdk

import com.dordezo.androidkeepsolidcommon.commonsdk.utils.stringutils.KSStringProvider

class VpnStringProvider : KSStringProvider() {
    override fun getCompanyName(): String = "Acme Soft"

    override fun getProductName(): String = "VPN Lite"

    /**
     * Returning null rather than an empty string lets readers tell an unset entry apart from a
     * present one.
     */
    override fun getAppWebsiteLink(): String? = null

    override fun getDownloadsLink(): String? = null

    override fun getSupportAddress(): String = "support@acmesoft.example"

    override fun getFeedbackAddress(): String? = null

    override fun getTellFriendLinks(): String? = null

    override fun getAppShareLink(): String? = null

    override fun getPrivacyLink(): String = "https://www.acmesoft.example/privacy"

    override fun getDataUsageLink(): String = "https://www.productsite.example/data-usage-regulations"

    override fun getPolicyLink(): String = "https://www.acmesoft.example/terms"

    override fun getFAQLink(): String? = null

    override fun getAgeCertificationLink(): String = "https://www.acmesoft.example/age-certification"
}
