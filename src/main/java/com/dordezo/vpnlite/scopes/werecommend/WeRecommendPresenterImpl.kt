/*
 * Builds a fixed list of recommended apps, marks which are installed on the device, and opens one
 * when clicked. loadApps must run before checkInstalledApps and onItemClick, since both read the
 * list it fills. Every change reaches the view through showApps, and the adapter positions mirror
 * that list.
 */
package com.dordezo.vpnlite.scopes.werecommend

import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import com.dordezo.vpnlite.R
import com.dordezo.vpnlite.app.Navigator
import com.dordezo.vpnlite.ui.servers.base.ListItem
import com.dordezo.vpnlite.ui.servers.item.WeRecommendItem

class WeRecommendPresenterImpl(): WeRecommendPresenter {

    /**
     * Set by attachView; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var view: WeRecommendView

    private val items: ArrayList<ListItem> = arrayListOf()

    override fun attachView(view: WeRecommendView) {
        this.view = view
    }

    override fun loadApps() {

        view.showLoading()

        // Clearing first keeps repeated calls from duplicating entries.
        items.clear()
        items.add(
            WeRecommendItem(
                R.string.VPN_UNLIMITED,
                R.string.VPN_UNLIMITED_DESCRIPTION,
                R.drawable.ic_vpnu,
                "com.simplexsolutionsinc.vpn_unlimited",
                "https://play.google.com/store/apps/details?id=com.simplexsolutionsinc.vpn_unlimited"
            )
        )
        items.add(
            WeRecommendItem(
                R.string.SMART_DNS,
                R.string.SMART_DNS_DESCRIPTION,
                R.drawable.logo_smart_dns,
                "com.dordezo.keepsolidsmartdns",
                "https://play.google.com/store/apps/details?id=com.dordezo.keepsolidsmartdns"
            )
        )
        items.add(
            WeRecommendItem(
                R.string.GOALS,
                R.string.GOALS_DESCRIPTION,
                R.drawable.ic_goals,
                "",
                "https://www.app-vendor.example/goals/"
            )
        )

        view.showApps(items)
        view.hideLoading()
    }

    override fun checkInstalledApps(context: Context) {
        items.forEach {
            // Smart-casts each item; loadApps adds only WeRecommendItem entries, so the cast
            // holds.
            it as WeRecommendItem

            val packageManager = context.packageManager
            try {
                // Only whether the lookup succeeds matters: if it is found, the app is installed
                // and isInstalled becomes true.
                packageManager.getPackageInfo(it.packageName, PackageManager.GET_ACTIVITIES)
                it.isInstalled = true
            } catch (e: PackageManager.NameNotFoundException) {
                it.isInstalled = false
            }
        }
        // Re-sends the same list so the view redraws the updated installed flags.
        view.showApps(items)
    }

    override fun onItemClick(position: Int) {
        // position comes from the adapter, whose list is an in-order copy of this one.
        val item = items[position] as WeRecommendItem
        // For an installed app that can be launched, launch it; otherwise open its url.
        val launchIntent = view.getHostActivity().packageManager.getLaunchIntentForPackage(item.packageName)
        // Both checks are needed: isInstalled may be stale since the last resume, and an installed
        // package may have no launcher activity.
        if (item.isInstalled && launchIntent != null) {
            view.getHostActivity().startActivity(launchIntent)
        } else {
            val uri: Uri = Uri.parse(item.link)
            Navigator.openUri(view.getHostActivity(), uri)
        }
    }
}
