/*
 * Sets Glide's app-wide options, raising its log level to DEBUG in debug builds only.
 */
package com.dordezo.vpnlite.utils

import android.content.Context
import android.util.Log
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

@GlideModule
class VPNLiteGlideModule : AppGlideModule() {

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        super.applyOptions(context, builder)
        // Release builds keep Glide's default log level.
        if (com.dordezo.vpnlite.BuildConfig.DEBUG) {
            builder.setLogLevel(Log.DEBUG)
        }
    }
}
