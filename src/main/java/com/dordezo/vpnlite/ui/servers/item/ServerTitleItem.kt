/*
 * Title-type row with empty title and label, whose position starts at 0 instead of -1.
 */
package com.dordezo.vpnlite.ui.servers.item

import com.dordezo.vpnlite.ui.servers.base.ListItem

class ServerTitleItem : ListItem() {
    override val viewType: Int
        get() = SERVER_TITLE
    override var value: Int = 0
    override val label: String = ""
    val title: String = ""

    override var position: Int = 0
}
