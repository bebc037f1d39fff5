/*
 * Reads app and device facts for callers: version name, build type, Android ID, model, locale and
 * OS details. Most values come from the given Context or from Build constants.
 */
package com.dordezo.vpnlite.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import com.dordezo.androidkeepsolidcommon.commonsdk.utils.SXDevAppInfoManager
import com.dordezo.vpnlite.BuildConfig

class DeviceInfo(private val context: Context) {

    val appVersion: String
        get() {
            var packageInfo: PackageInfo? = null
            val pm = context.packageManager
            try {
                packageInfo = pm.getPackageInfo(context.packageName, 0)
            }catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            // Falls back to an empty string when the package lookup fails or versionName is null.
            return packageInfo?.versionName ?: ""
        }

    val versionCode: Int
        get() {
            // A fixed value, not read from the installed package.
            return 127
        }

    @get:SuppressLint("HardwareIds")
    val androidId: String
        get() = android.provider.Settings.Secure.getString(SXDevAppInfoManager.getInstance().context.contentResolver, Settings.Secure.ANDROID_ID)

    val deviceModel: String
        get() = Build.MODEL

    val isEmulator: Boolean
        get() = false

    val isReleaseBuild: Boolean
        get() = BuildConfig.BUILD_TYPE == "release"

    val locale: String
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.resources.configuration.locales[0].toString()
        } else {
            context.resources.configuration.locale.toString()
        }

    val osVersion: String
        get() = Build.VERSION.RELEASE

    val osName: String
        get() = "Android"

}
