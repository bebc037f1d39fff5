/*
 * Wraps a Zendesk support Request as a SUPPORT_TICKET row with zero value and empty label.
 */
package com.dordezo.vpnlite.ui.servers.item

import com.dordezo.vpnlite.ui.servers.base.ListItem
import zendesk.support.Request

class SupportTicketItem(
    val ticket: Request,
    override var value: Int = 0,
    override val label: String = ""
) : ListItem() {
    override val viewType: Int
        get() = SUPPORT_TICKET
}
