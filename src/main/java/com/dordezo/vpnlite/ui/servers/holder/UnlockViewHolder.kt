/*
 * Binds an unlock button from a ServerTitleItem, giving it the item's title and click listener on
 * each bind. The listener goes on the button rather than on itemView.
 */
package com.dordezo.vpnlite.ui.servers.holder

import android.view.View
import android.widget.Button
import com.dordezo.vpnlite.R
import com.dordezo.vpnlite.ui.servers.base.ListItem
import com.dordezo.vpnlite.ui.servers.base.ListItemViewHolder
import com.dordezo.vpnlite.ui.servers.item.ServerTitleItem

class UnlockViewHolder(itemView: View) : ListItemViewHolder(itemView) {
    private val unlockButton: Button = itemView.findViewById(R.id.btnUnlock)

    override fun bind(item: ListItem) {
        val unlockItem = item as ServerTitleItem
        unlockButton.setText(unlockItem.title)
        unlockButton.setOnClickListener(unlockItem.onClickListener)
    }
}
