/*
 * Turns a ListItem view type into a ready holder in two lookups. First, layoutIds picks the layout
 * to inflate. Then the when block picks the holder class that wraps that view. Only AppViewHolder,
 * used for WE_RECOMMEND, is handed the click listener.
 */
package com.dordezo.vpnlite.ui.servers

import android.view.LayoutInflater
import android.view.ViewGroup
import com.dordezo.vpnlite.R
import com.dordezo.vpnlite.ui.servers.base.ListItem
import com.dordezo.vpnlite.ui.servers.base.ListItemViewHolder
import com.dordezo.vpnlite.ui.servers.holder.AppViewHolder
import com.dordezo.vpnlite.ui.servers.holder.ServerViewHolder
import com.dordezo.vpnlite.ui.servers.holder.SupportBubbleViewHolder
import com.dordezo.vpnlite.ui.servers.holder.TitleDateViewHolder
import com.dordezo.vpnlite.ui.servers.holder.TitleViewHolder
import com.dordezo.vpnlite.ui.servers.holder.UnlockViewHolder

class ViewHolderFactory {

    /**
     * Keys here must match the when branches below, so a new view type needs an entry in both
     * places.
     */
    private val layoutIds: HashMap<Int, Int> = HashMap<Int, Int>().also {
        it[ListItem.SERVER_TITLE] = R.layout.item_server_title
        it[ListItem.SERVER_ITEM] = R.layout.item_server
        it[ListItem.SUPPORT_TICKET] = R.layout.item_support_ticket
        it[ListItem.SUPPORT_CHAT] = R.layout.item_support_chat
        it[ListItem.SERVER_BUTTON] = R.layout.item_server_button
        it[ListItem.WE_RECOMMEND] = R.layout.item_we_recommend
    }

    fun createViewHolder(parent: ViewGroup, viewType: Int, listener: OnItemClickListener?): ListItemViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // An unmapped viewType yields resource id 0, which is not a valid layout, so inflation
        // fails.
        val layoutId = layoutIds[viewType] ?: 0
        // attachToRoot is false because RecyclerView attaches holder views itself.
        val view = inflater.inflate(layoutId, parent, false)
        // For a type with no branch the holder stays unassigned, and reading it at return throws
        // UninitializedPropertyAccessException.
        lateinit var holder: ListItemViewHolder
        when(viewType) {
            ListItem.SERVER_TITLE -> holder = TitleViewHolder(view)
            ListItem.SERVER_ITEM -> holder = ServerViewHolder(view)
            ListItem.SUPPORT_TICKET -> holder = TitleDateViewHolder(view)
            ListItem.SUPPORT_CHAT -> holder = SupportBubbleViewHolder(view)
            ListItem.SERVER_BUTTON -> holder = UnlockViewHolder(view)
            ListItem.WE_RECOMMEND -> holder = AppViewHolder(view, listener)
        }
        return holder
    }
}
