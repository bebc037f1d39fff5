/*
 * Binds one server row from a ServerItem: the title text, a flag image loaded through Glide with
 * center-crop and rounded corners, and the overlay, flag alpha and arrow state. Availability and
 * the streaming flag choose that state. A server whose domain is "default" is the optimal entry,
 * with a fixed title string and a bundled flag. Every view state is set in both branches on each
 * bind, so a recycled row keeps nothing from its previous item.
 */
package com.dordezo.vpnlite.ui.servers.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.dordezo.vpnlite.R
import com.dordezo.vpnlite.ui.servers.base.ListItem
import com.dordezo.vpnlite.ui.servers.base.ListItemViewHolder
import com.dordezo.vpnlite.ui.servers.decoration.RoundedCornersTransformation
import com.dordezo.vpnlite.ui.servers.item.ServerItem
import com.dordezo.vpnlite.utils.GlideApp as ImageLoader

class ServerViewHolder(itemView: View) : ListItemViewHolder(itemView) {

    private val nameView: TextView = itemView.findViewById(R.id.serverNameTV)
    private val flagView: ImageView = itemView.findViewById(R.id.flagIV)
    private val connectedView: ImageView = itemView.findViewById(R.id.connectedIV)
    private val openCountryView: ImageView = itemView.findViewById(R.id.openCountryIV)
    private val overlayView: View = itemView.findViewById(R.id.serverOverlayView)
    private val borderView: View = itemView.findViewById(R.id.connectedBorderView)

    /**
     * This is read once per holder in pixels and reused for the corner transform on each bind.
     */
    private val cornerRadius: Int = itemView.context.resources.getDimensionPixelSize(R.dimen.serverlist_item_corner_radius)

    override fun bind(item: ListItem) {
        val serverItem = item as ServerItem

        val isOptimal = serverItem.server.domain == "default"

        if (serverItem.server.isStreaming) {
            nameView.visibility = View.GONE
        } else {
            if (isOptimal) {
                nameView.setText(R.string.OPTIMAL)
            } else {
                // A city row shows its description and a country row shows its name.
                nameView.text = if (serverItem.server.isCity) {
                    serverItem.server.description
                } else {
                    serverItem.server.name
                }
            }
            nameView.visibility = View.VISIBLE
        }

        // Center-crop runs before rounding, so the corners are cut from the cropped image.
        val transformation = MultiTransformation(CenterCrop(), RoundedCornersTransformation(cornerRadius, 0))

        if (isOptimal) {
            ImageLoader.with(flagView.context)
                .load(R.drawable.optimal_country_flag).transform(transformation)
                .into(flagView)
        } else {
            // Loading into flagView makes Glide replace any request still pending for this view,
            // so a slow earlier flag cannot land on the reused row.
            ImageLoader.with(flagView)
                .load(if (serverItem.server.isCity) serverItem.server.flagCityUrl else serverItem.server.flagCountryUrl)
                .transform(transformation)
                .into(flagView)
        }

        // For example, an unavailable streaming server with nested servers gets the flag at 0.4
        // alpha, the streaming overlay at 0.5 and a visible arrow. An unavailable plain server
        // gets the normal overlay and no arrow. An available streaming row hides the overlay with
        // alpha 0.
        if (serverItem.server.available) {
            flagView.alpha = 1.0f
            overlayView.setBackgroundResource(R.drawable.server_overlay)
            openCountryView.visibility = if (serverItem.server.servers.isEmpty()) View.GONE else View.VISIBLE
            if (serverItem.server.isStreaming) {
                overlayView.alpha = 0.0f
            } else {
                overlayView.alpha = 0.5f
            }
        } else {
            overlayView.alpha = 0.5f
            flagView.alpha = 0.4f
            if (serverItem.server.isStreaming) {
                overlayView.setBackgroundResource(R.drawable.server_overlay_streaming)
                openCountryView.visibility = if (serverItem.server.servers.isEmpty()) View.GONE else View.VISIBLE
            } else {
                overlayView.setBackgroundResource(R.drawable.server_overlay)
                openCountryView.visibility = View.GONE
            }
        }

        // The check mark follows isSelected and the border follows isConnected. The two are set
        // separately, so any combination can show.
        connectedView.visibility = if (serverItem.isSelected) View.VISIBLE else View.GONE
        borderView.visibility = if (serverItem.isConnected) View.VISIBLE else View.GONE

        itemView.setOnClickListener(serverItem.onClickListener)
    }
}
