/*
 * Pairs a tab type with a string resource id; the companion constants name the four tab types.
 */
package com.dordezo.vpnlite.model

class ServerTab {
    val type: Int
    val textResId: Int

    constructor(type: Int, textResId: Int) {
        this.type = type
        this.textResId = textResId
    }

    companion object {
        const val FREE = 0
        const val GENERAL = 1
        const val STREAMING = 2
        const val TORRENT = 3
    }
}
