/*
 * Wraps Android APIs whose signatures changed across versions: HTML parsing, text appearance and
 * drawable tinting, each picking the call by SDK_INT.
 */
package com.dordezo.vpnlite.utils

import android.content.Context
import android.graphics.BlendModeColorFilter
import android.graphics.drawable.Drawable
import android.text.Html
import android.text.Spanned
import android.widget.TextView

@Suppress("DEPRECATION")
fun toSpanned(text: String): Spanned {

    // API 24 and up use legacy mode, which matches the behaviour of the older single-argument
    // call.
    return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
        Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
    } else {
        Html.fromHtml(text)
    }

}

fun setTextAppearanceCompat(view: TextView, context: Context, styleRes: Int) {

    // API 23 and up take the style alone; older versions also need a Context.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
        view.setTextAppearance(styleRes)
    } else {
        @Suppress("DEPRECATION")
        view.setTextAppearance(context, styleRes)
    }

}

fun setTintCompat(drawable: Drawable, color: Int, tintMode: TintMode) {

    // API 29 and up use a BlendModeColorFilter; older versions use a PorterDuff filter, with
    // tintMode converted to each API's own mode type.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
        val colorFilter = BlendModeColorFilter(color, tintMode.toBlendMode())
        drawable.colorFilter = colorFilter
    } else {
        @Suppress("DEPRECATION")
        drawable.setColorFilter(color, tintMode.toPorterDuffMode())
    }

}
