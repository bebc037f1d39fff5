/*
 * Chat message row of type SUPPORT_CHAT; the date argument is accepted but not kept.
 */
package com.dordezo.vpnlite.ui.servers.item

import com.dordezo.vpnlite.ui.servers.base.ListItem
import java.util.Date

class ChatSupportItem(
    val message: String,
    val isFromUser: Boolean,
    date: Date,
    override var value: Int = 0,
    override val label: String = ""
) : ListItem() {
    override val viewType: Int
        get() = SUPPORT_CHAT
}
