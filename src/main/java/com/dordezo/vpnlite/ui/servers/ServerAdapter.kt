/*
 * Adapts a list of ListItem rows for a RecyclerView, keeping a reference to the list it is given
 * rather than a copy. Each row's viewType decides which holder the shared ViewHolderFactory
 * builds. The factory also receives the optional click listener, and bind then fills the holder
 * from the row.
 */
package com.dordezo.vpnlite.ui.servers

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dordezo.vpnlite.ui.servers.base.ListItem
import com.dordezo.vpnlite.ui.servers.base.ListItemViewHolder

class ServerAdapter(
    private val items: ArrayList<ListItem>
) : RecyclerView.Adapter<ListItemViewHolder>() {

    private val viewHolderFactory: ViewHolderFactory = ViewHolderFactory()

    private var listener: OnItemClickListener? = null

    /**
     * The listener must be given here, since it is read only when onCreateViewHolder builds
     * holders.
     */
    constructor(items: ArrayList<ListItem>, listener: OnItemClickListener?) : this(items) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: ListItemViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].viewType
    }

    /**
     * Returns null instead of throwing for a position past the end, e.g. position 5 in a five-row
     * list.
     */
    fun getItem(position: Int): ListItem? {
        // A click on a row being removed gives NO_POSITION, and so null here.
        return if(position == RecyclerView.NO_POSITION || position >= itemCount) {
            null
        } else {
            items[position]
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListItemViewHolder {
        return viewHolderFactory.createViewHolder(parent, viewType, listener)
    }
}
