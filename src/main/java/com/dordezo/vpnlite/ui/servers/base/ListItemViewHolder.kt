/*
 * Base holder whose bind fills a recycled view from one ListItem row. The listener passed to the
 * secondary constructor is not stored here, so subclasses must keep it themselves.
 */
package com.dordezo.vpnlite.ui.servers.base

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dordezo.vpnlite.ui.servers.OnItemClickListener

abstract class ListItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    constructor(view: View, listener: OnItemClickListener?) : this(view)

    abstract fun bind(item: ListItem)
}
