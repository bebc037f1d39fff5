/*
 * Base for every row the server list adapter shows. viewType selects layout and holder, using the
 * companion constants.
 */
package com.dordezo.vpnlite.ui.servers.base

import android.view.View

abstract class ListItem {

    abstract val viewType: Int

    abstract var value: Int

    abstract val label: String

    /**
     * Defaults to -1 unless a subclass overrides it.
     */
    open var position: Int = -1

    /**
     * Reading this before assigning it throws.
     */
    lateinit var onClickListener: View.OnClickListener

    companion object {
        const val SERVER_TITLE = 0
        const val SERVER_ITEM = 1
        const val SUPPORT_TICKET = 4
        const val SUPPORT_CHAT = 5
        const val SERVER_BUTTON = 6
        const val WE_RECOMMEND = 7
    }
}
