/*
 * Title-type row keyed by a string, whose position can be set when it is built.
 */
package com.dordezo.vpnlite.ui.servers.item

import com.dordezo.vpnlite.ui.servers.base.ListItem

class ServerRegionItem(
    val key: String,
    override var value: Int = 0,
    override val label: String = "",
    override var position: Int = -1
) : ListItem() {
    override val viewType: Int
        get() = SERVER_TITLE
}
