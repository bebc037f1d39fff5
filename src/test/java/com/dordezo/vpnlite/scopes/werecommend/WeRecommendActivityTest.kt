/*
 * Checks under Robolectric that WeRecommendActivity marks installed packages in its list and picks
 * an action for each row. The test registers two packages with the shadow package manager and
 * gives only one of them a MAIN/LAUNCHER activity. It then lays out the RecyclerView so that its
 * rows exist, reads each row's ivInstalled visibility, and clicks rows to see which intent the
 * activity starts. An installed package with no launcher opens its Play Store details page, just
 * as a package that is not installed would.
 */
package com.dordezo.vpnlite.scopes.werecommend

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.resources.ids.ViewIds
import com.dordezo.vpnlite.R
import com.dordezo.vpnlite.TestHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WeRecommendActivityTest {

    @After
    fun tearDown() = TestHost.finish()

    @Test
    fun installedAppIsMarkedAndAnotherOpensItsStorePage() {
        val installed = PackageInfo().apply { packageName = "com.dordezo.keepsolidsmartdns" }
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        pm.installPackage(installed)
        // Installed, but with nothing to launch: it opens its store page like an app not installed.
        pm.installPackage(PackageInfo().apply { packageName = "com.simplexsolutionsinc.vpn_unlimited" })
        // The MAIN action plus the LAUNCHER category is what makes this package launchable; the
        // other installed package has neither.
        val launcher = ComponentName(installed.packageName, "${installed.packageName}.Main")
        pm.addActivityIfNotPresent(launcher)
        pm.addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        val screen = Robolectric.buildActivity(WeRecommendActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(ViewIds.rvWeRecommendApps)
        // RecyclerView creates child views only during a layout pass, so without this childCount
        // is 0 and the list of marks comes back empty; 720×1280 leaves room for all three rows.
        list.measure(0, 0); list.layout(0, 0, 720, 1280)
        val marks = (0 until list.childCount).map { list.getChildAt(it).findViewById<ImageView>(R.id.ivInstalled).visibility }
        // Rows 0 and 1 are both marked although only one has a launcher, so the mark follows
        // installation alone; row 2 gets no mark.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE), marks)

        // Row 0 is the package installed without a launcher, so its click yields a VIEW intent for
        // the store page carrying its own id.
        list.getChildAt(0).performClick()
        val opened = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://play.google.com/store/apps/details?id=com.simplexsolutionsinc.vpn_unlimited", opened.dataString)

        list.getChildAt(1).performClick()
        // Row 1 starts the exact launcher component registered above.
        assertEquals(launcher, shadowOf(screen).nextStartedActivity.component)
    }
}
