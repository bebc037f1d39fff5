/*
 * Shows one recommended-app row. bind fills the name, description and icon from a WeRecommendItem
 * and shows either an installed mark or a get label. Clicks are wired once, when the holder is
 * built, and report the row's adapter position to the optional listener, so the listener gets a
 * position rather than the item.
 */
package com.dordezo.vpnlite.ui.servers.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dordezo.vpnlite.R
import com.dordezo.vpnlite.ui.servers.OnItemClickListener
import com.dordezo.vpnlite.ui.servers.base.ListItem
import com.dordezo.vpnlite.ui.servers.base.ListItemViewHolder
import com.dordezo.vpnlite.ui.servers.item.WeRecommendItem

class AppViewHolder(itemView: View, listener: OnItemClickListener?) :
    ListItemViewHolder(itemView, listener) {

    private val iconView: ImageView = itemView.findViewById(R.id.ivAppIcon)
    private val nameView: TextView = itemView.findViewById(R.id.tvAppName)
    private val descriptionView: TextView = itemView.findViewById(R.id.tvAppDescription)
    private val getView: TextView = itemView.findViewById(R.id.tvGet)
    private val installedView: ImageView = itemView.findViewById(R.id.ivInstalled)

    /**
     * The handler is set once per holder, not on each bind. It reads adapterPosition at click
     * time, so a recycled holder reports the position it holds when tapped. A null listener makes
     * clicks do nothing.
     */
    init {
        itemView.setOnClickListener {
            val position = adapterPosition
            // NO_POSITION means the holder is not bound to an adapter position
            if (position != RecyclerView.NO_POSITION) {
                listener?.onItemClick(position)
            }
        }
    }

    override fun bind(item: ListItem) {
        // Any other ListItem type fails this cast with ClassCastException, so the adapter must
        // pair this holder only with WeRecommendItem.
        val appRecommendItem = item as WeRecommendItem
        // isInstalled switches between the installed mark and the get label. Exactly one of them
        // is visible after each bind.
        if (appRecommendItem.isInstalled) {
            installedView.visibility = View.VISIBLE
            getView.visibility = View.GONE
        } else {
            installedView.visibility = View.GONE
            getView.visibility = View.VISIBLE
        }

        nameView.setText(appRecommendItem.nameRes)

        descriptionView.setText(appRecommendItem.descriptionRes)

        // setImageResource takes a drawable resource id, so iconRes must be a valid id.
        iconView.setImageResource(appRecommendItem.iconRes)
    }
}
