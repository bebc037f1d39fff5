package com.dordezo.vpnlite.scopes.werecommend

import androidx.appcompat.app.AppCompatActivity
import app.async.BaseView
import com.dordezo.vpnlite.ui.servers.base.ListItem

interface WeRecommendView : BaseView<WeRecommendPresenter> {

    fun getHostActivity(): AppCompatActivity

    /**
     * showLoading and hideLoading bracket loading; the activity maps them to a loading dialog.
     */
    fun showLoading()
    fun hideLoading()

    fun showApps(items: ArrayList<ListItem>)
}
