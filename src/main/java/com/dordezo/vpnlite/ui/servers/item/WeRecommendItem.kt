/*
 * Recommended-app row built from string and drawable resource ids, a package name and a link. Its
 * label is always empty.
 */
package com.dordezo.vpnlite.ui.servers.item

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.dordezo.vpnlite.ui.servers.base.ListItem

class WeRecommendItem(
    @StringRes val nameRes: Int,
    @StringRes val descriptionRes: Int,
    @DrawableRes val iconRes: Int,
    val packageName: String,
    val link: String
) : ListItem() {
    override val viewType: Int get() = WE_RECOMMEND
    override var value: Int = 0
    override val label: String get() = ""

    /**
     * Starts false and stays mutable so callers can mark the app as installed.
     */
    var isInstalled = false

}
