/*
 * Picks the API base address once, from the build-time API_DEV flag.
 */
package app.network

import com.dordezo.vpnlite.BuildConfig

object ApiEndpoints {
    val baseUrl: String = if (BuildConfig.API_DEV) {
        "https://dev-lite-api.service.example"
    } else {
        "https://lite-api.service.example"
    }
}
