/*
 * Shows a support ticket row, with the ticket description as the title and its creation time
 * formatted as a date. Row clicks go to the item's listener.
 */
package com.dordezo.vpnlite.ui.servers.holder

import android.view.View
import android.widget.TextView
import com.dordezo.vpnlite.R
import com.dordezo.vpnlite.ui.servers.base.ListItem
import com.dordezo.vpnlite.ui.servers.base.ListItemViewHolder
import com.dordezo.vpnlite.ui.servers.item.SupportTicketItem
import java.text.SimpleDateFormat
import java.util.Locale

class TitleDateViewHolder(itemView: View): ListItemViewHolder(itemView) {

    private val titleView = itemView.findViewById<TextView>(R.id.tvTitle)
    private val dateView = itemView.findViewById<TextView>(R.id.tvDate)

    override fun bind(item: ListItem) {
        val supportTicketItem = item as SupportTicketItem

        titleView.text = supportTicketItem.ticket.description
        // The pattern gives a two-digit day, the short month name in the device's default locale
        // and a four-digit year. A new formatter is built on each bind.
        dateView.text =
            SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(supportTicketItem.ticket.createdAt)

        itemView.setOnClickListener(supportTicketItem.onClickListener)
    }
}
