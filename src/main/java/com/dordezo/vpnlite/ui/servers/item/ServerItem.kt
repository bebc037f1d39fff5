/*
 * Server row of type SERVER_ITEM. For city servers the label is the description, otherwise the
 * server name. The isUnlocked argument is not stored.
 */
package com.dordezo.vpnlite.ui.servers.item

import com.dordezo.vpnlite.model.Server
import com.dordezo.vpnlite.ui.servers.base.ListItem

class ServerItem(
    val server: Server,
    val isConnected: Boolean,
    val isSelected: Boolean,
    isUnlocked: Boolean
) : ListItem() {
    override val viewType: Int
        get() = SERVER_ITEM
    override var value: Int = 0
    override val label: String = if (server.isCity) {
            server.description
        } else {
            server.name
        }
}
