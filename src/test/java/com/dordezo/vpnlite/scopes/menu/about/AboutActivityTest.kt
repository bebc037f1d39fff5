package com.dordezo.vpnlite.scopes.menu.about

import android.widget.ImageView
import android.widget.TextView
import com.dordezo.vpnlite.R
import com.dordezo.vpnlite.TestHost
import java.util.Calendar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AboutActivityTest {

    @After
    fun tearDown() = TestHost.finish()

    @Test
    fun versionCopyrightAndEveryThirdTapSpinsTheLogo() {
        val screen = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        assertEquals("Version 1.10.127", screen.findViewById<TextView>(R.id.tvVersion).text.toString())
        // The year is read from Calendar when the test runs, so the expected text follows the
        // current year.
        assertEquals("©${Calendar.getInstance().get(Calendar.YEAR)} Acme Soft", screen.findViewById<TextView>(R.id.tvCopyright).text.toString())
        val logo = screen.findViewById<ImageView>(R.id.ivLogo)
        // Two taps leave no animation set; the third sets one.
        logo.performClick(); logo.performClick()
        assertNull(logo.animation)
        logo.performClick()
        assertNotNull(logo.animation)
    }
}
