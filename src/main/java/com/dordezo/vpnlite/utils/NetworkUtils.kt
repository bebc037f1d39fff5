/*
 * Reports whether the device has a usable network, choosing between the API 23+ capability check
 * and the older active-network check.
 */
package com.dordezo.vpnlite.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Build
import com.dordezo.vpnlite.app.App

class NetworkUtils {

    fun isNetworkAvailable(): Boolean {
        val connectivityManager = App.getApp().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && connectivityManager != null) {
            connectivityManager.allNetworks.any {
                val capabilities = connectivityManager.getNetworkCapabilities(it)
                capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) ?: false
            }
        } else {
            val netInfo: NetworkInfo? = connectivityManager?.activeNetworkInfo
            // Older APIs count only an active Wi-Fi or mobile network; other types, such as
            // Ethernet, return false.
            netInfo != null && (netInfo.type == ConnectivityManager.TYPE_WIFI || netInfo.type == ConnectivityManager.TYPE_MOBILE)
        }
    }

}
