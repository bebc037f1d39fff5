/*
 * Shows a radio group of three usage reasons and keeps the choice under the SELECTOR_USAGE_REASON
 * key. On open the stored value checks the matching button; afterwards each newly checked button
 * logs an analytics event for its feature and writes its own code back.
 */
package com.dordezo.vpnlite.scopes.menu.customizeserverstabs

import android.os.Bundle
import com.dordezo.vpnlite.R
import com.dordezo.vpnlite.utils.PrefsStore as Storage
import com.dordezo.vpnlite.utils.analytics.FirebaseEventLogger as FabricHelper
import app.ui.PendingActionActivity
import kotlinx.android.synthetic.main.activity_customize_servers_tabs.*
import org.koin.android.ext.android.inject

class CustomizeServersTabsActivity : PendingActionActivity() {
    private val fabricHelper by inject<FabricHelper>()
    private val storage by inject<Storage>()

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.enter_left, R.anim.exit_right)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customize_servers_tabs)
        ivClose.setOnClickListener { onBackPressed() }
        // Stored 0 and 1 both check privacy; any other value leaves every button unchecked.
        when (storage.getInt("SELECTOR_USAGE_REASON")) {
            0, 1 -> privacyRB.isChecked = true
            2 -> streamingRB.isChecked = true
            3 -> torrentingRB.isChecked = true
        }
        // Attached after the preselection above, so restoring the saved state neither logs an
        // event nor rewrites storage.
        sortRG.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.privacyRB -> {
                    fabricHelper.logCustomizeServers(fabricHelper.getPrivacyFeature())
                    // Privacy is written as 1, never 0.
                    storage.putInt("SELECTOR_USAGE_REASON", 1)
                }
                R.id.streamingRB -> {
                    fabricHelper.logCustomizeServers(fabricHelper.getStreamingFeature())
                    storage.putInt("SELECTOR_USAGE_REASON", 2)
                }
                R.id.torrentingRB -> {
                    fabricHelper.logCustomizeServers(fabricHelper.getTorrentingFeature())
                    storage.putInt("SELECTOR_USAGE_REASON", 3)
                }
            }
        }
    }

}
