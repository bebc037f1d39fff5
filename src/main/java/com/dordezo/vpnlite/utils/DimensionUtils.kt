/*
 * Static helpers for activities and contexts: dp conversion and display width go through
 * DimensionConverter, while the keyboard and offset helpers work on the activity window's decor
 * view.
 */
package com.dordezo.vpnlite.utils

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager
import com.dordezo.vpnlite.ui.map.DimensionConverter

class DimensionUtils {
    companion object {

        /**
         * One Converter is shared, and dpToPx builds a new DimensionConverter through it on every
         * call.
         */
        val converter = Converter()

        fun dpToPx(context: Context, dp: Int): Int = converter.toPixels(context, dp)

        /**
         * Hides the soft keyboard shown for the activity's window.
         */
        fun hideKeyboard(activity: Activity) {
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // The decor view's window token picks the window whose keyboard is hidden, and flag 0
            // adds no extra hide condition.
            imm.hideSoftInputFromWindow(activity.window.decorView.windowToken, 0)
        }

        fun getDisplayWidth(activity: Activity): Int = DimensionConverter(activity).screenWidth

        /**
         * The left edge of the activity's window on the screen, in pixels.
         */
        fun getScreenOffset(activity: Activity): Int {
            val location = IntArray(2)
            activity.window.decorView.getLocationOnScreen(location)
            // getLocationOnScreen fills the array as [x, y], so index 0 is the horizontal
            // position.
            return location[0]
        }
    }

    class Converter {
        fun toPixels(context: Context, dp: Int): Int = DimensionConverter(context).dpToPx(dp)
    }
}
