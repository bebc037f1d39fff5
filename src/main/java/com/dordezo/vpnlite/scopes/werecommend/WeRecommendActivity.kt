/*
 * Hosts the recommended-apps list and relays its life cycle to the presenter. The activity keeps
 * its own list bound to the adapter, and showApps copies the presenter's list into it in place and
 * redraws. On each resume the list is built once if empty and installed state is rechecked.
 */
package com.dordezo.vpnlite.scopes.werecommend

import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.resources.ids.ViewIds
import app.ui.PendingActionActivity
import com.dordezo.vpnlite.R
import com.dordezo.vpnlite.ui.servers.ServerAdapter
import com.dordezo.vpnlite.ui.servers.base.ListItem
import com.dordezo.vpnlite.ui.servers.decoration.DividerItemDecoration
import com.dordezo.vpnlite.utils.LoadingAndDialogs
import org.koin.android.ext.android.inject

class WeRecommendActivity : PendingActionActivity(), WeRecommendView {

    private val presenter: WeRecommendPresenter by inject()

    private val dialogProvider: LoadingAndDialogs by inject()

    private val items: ArrayList<ListItem> = arrayListOf()
    /**
     * The adapter holds this same list instance, so showApps must mutate it rather than replace
     * it; the presenter is passed to the adapter as the click handler.
     */
    private val adapter = ServerAdapter(items, presenter)

    override fun getHostActivity(): AppCompatActivity {
        return this
    }

    /**
     * Shows the loading dialog; the presenter calls this before building the list and hideLoading
     * after it.
     */
    override fun showLoading() {
        dialogProvider.showLoadingDialog(supportFragmentManager)
    }

    override fun hideLoading() {
        dialogProvider.hideLoadingDialog(supportFragmentManager)
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_we_recommend)

        // This must run before onResume, since loadApps and checkInstalledApps read the
        // presenter's lateinit view.
        presenter.attachView(this)

        findViewById<ImageView>(ViewIds.ivClose).setOnClickListener {
            onBackPressed()
        }

        findViewById<RecyclerView>(ViewIds.rvWeRecommendApps).addItemDecoration(
            DividerItemDecoration(
                this,
                R.drawable.recycler_item_divider,
                resources.getDimensionPixelSize(R.dimen.we_recommend_divider_margin_left),
                resources.getDimensionPixelSize(R.dimen.we_recommend_divider_margin_right)
            )
        )
        findViewById<RecyclerView>(ViewIds.rvWeRecommendApps).adapter = adapter
    }

    override fun onResume() {
        super.onResume()
        // Build only the first time, so returning from another app keeps the list; installed flags
        // are refreshed on every resume, since an app may have been installed or removed
        // meanwhile.
        if (items.isEmpty()) {
           presenter.loadApps()
        }
        presenter.checkInstalledApps(this)
    }

    override fun onPause() {
        super.onPause()
        hideLoading()
    }

    override fun showApps(items: ArrayList<ListItem>) {
        this.items.clear()
        this.items.addAll(items)
        adapter.notifyDataSetChanged()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.enter_left ,R.anim.exit_right)
    }
}
