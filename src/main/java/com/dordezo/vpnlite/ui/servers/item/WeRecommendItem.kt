package com.dordezo.vpnlite.ui.servers.item

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.dordezo.vpnlite.ui.servers.base.ListItem

class WeRecommendItem(
    @DrawableRes val iconRes: Int,
    @StringRes val titleRes: Int,
    @StringRes val linkRes: Int,
    val url: String,
    val text: String
) : ListItem() {
    /**
     * The only view type whose holder receives the OnItemClickListener.
     */
    override val viewType: Int get() = WE_RECOMMEND
    override var value: Int = 0
    override val label: String get() = ""

    /**
     * false until the caller sets it.
     */
    var isRecommended = false

}
