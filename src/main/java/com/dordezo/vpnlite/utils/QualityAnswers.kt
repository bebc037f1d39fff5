/*
 * Builds a placeholder server and maps quality-feedback radio buttons to answer keys.
 */
package com.dordezo.vpnlite.utils

import com.dordezo.vpnlite.R
import com.dordezo.vpnlite.model.Server

object QualityAnswers {

    /**
     * Only the subscription flag varies; the name is "default", the next flag is true, the rest
     * are false, empty or zero.
     */
    fun createDefaultServer(isSubscribed: Boolean) = Server("", "", "default", isSubscribed, true, false, false, 0.0, 0.0, "", "", "", "", "", "", "")

    /**
     * Each radio button id maps to a string key, and the 0 entry gives "OTHER", which is tied to
     * no button.
     */
    val ERROR_MESSAGES = hashMapOf<Int, String>(
            Pair(R.id.connectionErrorsRB, "S_QUALITY_ANSWER_VPN_ERROR"),
            Pair(R.id.noInternetRB, "S_QUALITY_ANSWER_NO_INTERNET"),
            Pair(R.id.streamingDontWorkRB, "S_QUALITY_ANSWER_STREAMING_DON'T_WORK"),
            Pair(R.id.lowSpeedRB, "S_QUALITY_ANSWER_SMALL_SPEED"),
            Pair(0, "OTHER")
    )

}
