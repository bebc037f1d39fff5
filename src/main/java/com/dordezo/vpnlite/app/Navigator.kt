package com.dordezo.vpnlite.app

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import com.crashlytics.android.Crashlytics
import com.dordezo.vpnlite.R
import com.dordezo.vpnlite.scopes.auth.startup.WhyTurboActivity
import com.dordezo.vpnlite.scopes.menu.MenuActivity
import com.dordezo.vpnlite.scopes.menu.about.AboutActivity
import com.dordezo.vpnlite.scopes.menu.customizeserverstabs.CustomizeServersTabsActivity
import com.dordezo.vpnlite.scopes.menu.subscribe.SubscribeActivity
import com.dordezo.vpnlite.scopes.menu.support.SupportActivity
import com.dordezo.vpnlite.scopes.purchase.PurchaseActivity
import com.dordezo.vpnlite.scopes.salesbanner.SalesBannerActivity
import com.dordezo.vpnlite.scopes.servers.ServersActivity
import com.dordezo.vpnlite.scopes.vpn.VpnActivity
import com.dordezo.vpnlite.scopes.werecommend.WeRecommendActivity

object Navigator {
    /**
     * True from a guarded call until the 500 ms callback posted by lockNavigation runs.
     * handleDeepLink also resets it directly.
     */
    private var navigationBlocked = false

    // Ignores further navigation requests for 500 ms to avoid double opening
    private fun lockNavigation() {
        navigationBlocked = true
        // The looper comes from App.getApp because lockNavigation takes no Context. The reset
        // therefore runs on the main thread regardless of which caller locked.
        Handler(App.getApp().mainLooper).postDelayed({
            navigationBlocked = false
        }, 500)
    }

    fun openCustomizeServers(context: AppCompatActivity) {
        if (navigationBlocked)
            return
        else
            lockNavigation()

        val intent = Intent(context, CustomizeServersTabsActivity::class.java)
        context.startActivity(intent)
        context.overridePendingTransition(R.anim.enter_right, R.anim.exit_left)
    }

    fun openUnlimitedStore(context: Context) {
        if (navigationBlocked)
            return
        else
            lockNavigation()

        val intent = Intent(Intent.ACTION_VIEW)
        intent.data =
            Uri.parse("https://play.google.com/store/apps/details?id=com.example.vpnunlimited")
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // Thrown when no installed app can handle the view intent. The failure is only logged,
            // the user sees nothing, and navigation stays locked for the rest of the 500 ms.
            Crashlytics.log("showUnlimitedStore")
            Crashlytics.logException(e)
        }
    }

    fun openServers(context: AppCompatActivity) {
        if (navigationBlocked)
            return
        else
            lockNavigation()

        val intent = Intent(context, ServersActivity::class.java)
        // Request code 1001 comes back to the calling activity's onActivityResult, which must
        // compare against it to recognise this screen's result.
        context.startActivityForResult(intent, 1001)
        // Zero gives the current screen no exit animation while the server list slides in from the
        // bottom.
        context.overridePendingTransition(R.anim.enter_bottom, 0)
    }

    fun openSubscribe(context: AppCompatActivity) {
        if (navigationBlocked)
            return
        else
            lockNavigation()

        val intent = Intent(context, SubscribeActivity::class.java)
        context.startActivity(intent)
        context.overridePendingTransition(R.anim.enter_right, R.anim.exit_left)
    }

    fun openSupport(context: AppCompatActivity) {
        if (navigationBlocked)
            return
        else
            lockNavigation()

        val intent = Intent(context, SupportActivity::class.java)
        context.startActivity(intent)
        context.overridePendingTransition(R.anim.enter_right, R.anim.exit_left)
    }

    fun openVpn(context: AppCompatActivity) {
        if (navigationBlocked)
            return
        else
            lockNavigation()

        val intent = Intent(context, VpnActivity::class.java)
        // NEW_TASK together with CLEAR_TASK finishes every activity in the task before VpnActivity
        // starts. VpnActivity becomes the root, so Back leaves the app instead of returning here.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        context.startActivity(intent)
    }

    fun openWeRecommend(context: AppCompatActivity) {
        if (navigationBlocked)
            return
        else
            lockNavigation()

        val intent = Intent(context, WeRecommendActivity::class.java)
        context.startActivity(intent)
        context.overridePendingTransition(R.anim.enter_right, R.anim.exit_left)
    }

    fun openMenu(context: AppCompatActivity, scrollToConnectionFeedback: Boolean = false) {
        if (navigationBlocked)
            return
        else
            lockNavigation()

        val intent = Intent(context, MenuActivity::class.java)
        // The key string must match the one the receiving activity reads. The value is false when
        // callers omit the argument.
        intent.putExtra("SCROLL_TO_CONNECTION_FEEDBACK", scrollToConnectionFeedback)
        context.startActivity(intent)
        // Enters from the left, the mirror of the animation pair used for the other in-app
        // screens.
        context.overridePendingTransition(R.anim.enter_left, R.anim.exit_right)
    }

    fun openPurchase(context: AppCompatActivity, bundleId: String?=null) {
        if (navigationBlocked)
            return
        else
            lockNavigation()

        val intent = Intent(context, PurchaseActivity::class.java)
        // For null the extra is omitted entirely, so the receiver finds no bundle_id key at all.
        bundleId?.let {
            intent.putExtra("bundle_id", it)
        }
        context.startActivity(intent)
        context.overridePendingTransition(R.anim.enter_right, R.anim.exit_left)
    }

    fun openSalesBanner(context: AppCompatActivity) {
        if (navigationBlocked)
            return
        else
            lockNavigation()

        val intent = Intent(context, SalesBannerActivity::class.java)
        context.startActivity(intent)
        context.overridePendingTransition(R.anim.enter_right, R.anim.exit_left)
    }

    fun openAbout(context: AppCompatActivity) {
        if (navigationBlocked)
            return
        else
            lockNavigation()

        val intent = Intent(context, AboutActivity::class.java)
        context.startActivity(intent)
        context.overridePendingTransition(R.anim.enter_right, R.anim.exit_left)
    }

    fun openWhyTurbo(context: AppCompatActivity, authCompleted: Boolean) {
        if (navigationBlocked)
            return
        else
            lockNavigation()

        val intent = Intent(context, WhyTurboActivity::class.java).apply {
            putExtra("AUTH_COMPLETED", authCompleted)
        }
        // Request code 1002 identifies this screen's result in the caller's onActivityResult.
        context.startActivityForResult(intent, 1002)
        context.overridePendingTransition(R.anim.enter_right, R.anim.exit_left)
    }

    fun openUri(context: Context, uri: Uri) {
        if (navigationBlocked)
            return
        else
            lockNavigation()

        val intent = Intent(Intent.ACTION_VIEW, uri)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Crashlytics.log("showUri $uri")
            Crashlytics.logException(e)
        }
    }

    fun openRateUsStore(context: Context) {
        if (navigationBlocked)
            return
        else
            lockNavigation()

        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse("https://play.google.com/store/apps/details?id=com.example.vpnlite")
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Crashlytics.log("showRateUsStore")
            Crashlytics.logException(e)
        }
    }

    fun shareApp(context: Context) {
        if (navigationBlocked)
            return
        else
            lockNavigation()

        // Despite its name, subject becomes the start of the shared text. EXTRA_SUBJECT receives
        // the app name instead.
        val subject = context.getString(R.string.SHARE_APP_MESSAGE)
        val shareBody = "https://play.google.com/store/apps/details?id=com.example.vpnlite"
        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.type = "text/plain"
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.APP_NAME))
        // The text is the share message, a space, then the store link.
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "$subject $shareBody")
        context.startActivity(sharingIntent)
    }

    fun handleDeepLink(context: AppCompatActivity, url: String?) {
        // Returns for both null and an empty string. The elvis line below only narrows the type to
        // a non-null String.
        if (TextUtils.isEmpty(url)) {
            return
        }
        url ?: return
        // Cleared so a link that arrives right after a tap is still handled. The open method it
        // calls then sets the lock again.
        navigationBlocked = false
        // Anything without the app scheme is opened as an ordinary URI. The prefix tests below are
        // case-sensitive and are checked in this order.
        if (!url.startsWith("vpnlite://")) {
            val uri = Uri.parse(url)
            openUri(context, uri)
            return
        }

        if (url.startsWith("vpnlite://InApp")) {
            openPurchase(context, null)
            return
        }

        if (url.startsWith("vpnlite://office")) {
            val uri = Uri.parse("https://cabinet.example/")
            openUri(context, uri)
            return
        }

        if (url.startsWith("vpnlite://site")) {
            val uri = Uri.parse("https://site.example/")
            openUri(context, uri)
        }

        if (url.startsWith("vpnlite://app_market")) {
            openRateUsStore(context)
            return
        }

        if (url.startsWith("vpnlite://openlink/")) {
            val link = url.replace("vpnlite://openlink/", "")
            val uri = Uri.parse(link)
            openUri(context, uri)
            return
        }

        if (url.startsWith("vpnlite://purchase")) {
            val uri = Uri.parse(url)
            val bundleIds = uri.getQueryParameter("bundleIds")
            openPurchase(context, bundleIds)
            return
        }
    }

    /**
     * Not guarded by the navigation lock. Returns true only if the package's launch intent was
     * started; any exception from the lookup or the start is printed and turned into false.
     */
    fun launchApp(context: Context, packageName: String): Boolean {
        return try {
            val launchIntent = context.packageManager.getLaunchIntentForPackage(packageName)
            context.startActivity(launchIntent)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
}
