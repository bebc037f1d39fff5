/*
 * Binds a region header row. The ServerRegionItem key becomes both the visible text and the
 * content description, so screen readers announce the same label that is shown.
 */
package com.dordezo.vpnlite.ui.servers.holder

import android.view.View
import android.widget.TextView
import com.dordezo.vpnlite.R
import com.dordezo.vpnlite.ui.servers.base.ListItem
import com.dordezo.vpnlite.ui.servers.base.ListItemViewHolder
import com.dordezo.vpnlite.ui.servers.item.ServerRegionItem

class TitleViewHolder(itemView: View) : ListItemViewHolder(itemView) {

    private val titleView: TextView = itemView.findViewById(R.id.tvTitle)

    override fun bind(item: ListItem) {
        val titleItem = item as ServerRegionItem
        titleView.text = titleItem.key
        titleView.contentDescription = titleItem.key
    }
}
