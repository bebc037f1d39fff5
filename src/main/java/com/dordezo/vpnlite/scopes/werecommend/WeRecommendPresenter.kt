/*
 * Presenter for the recommended-apps screen, also taking the list adapter's item clicks as an
 * OnItemClickListener.
 */
package com.dordezo.vpnlite.scopes.werecommend

import android.content.Context
import app.async.BasePresenter
import com.dordezo.vpnlite.ui.servers.OnItemClickListener

interface WeRecommendPresenter : BasePresenter<WeRecommendView>, OnItemClickListener {

    fun loadApps()
    fun checkInstalledApps(context: Context)
}
