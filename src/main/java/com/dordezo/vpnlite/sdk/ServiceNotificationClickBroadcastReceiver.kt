/*
 * Opens AuthActivity when the VPN SDK broadcasts its notification-click action and ignores every
 * other action.
 */
package com.dordezo.vpnlite.sdk

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.crashlytics.android.Crashlytics
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.api.managers.vpn.VPNUConfigurator
import com.dordezo.vpnlite.scopes.auth.AuthActivity

class ServiceNotificationClickBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == VPNUConfigurator.ON_NOTIFICATION_CLICK_ACTION) {
            try {
                val authIntent = Intent(context, AuthActivity::class.java)
                // NEW_TASK is required to start an activity from a receiver's non-activity
                // context; CLEAR_TOP closes activities above an existing AuthActivity in the task.
                authIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                authIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                context.startActivity(authIntent)
            } catch (e: Exception) {
                // Launch failures are logged to Crashlytics instead of escaping onReceive.
                Crashlytics.logException(e)
            }
        }
    }
}
