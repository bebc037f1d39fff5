/*
 * Stamps each outgoing OkHttp request with the stored country code header and reports any failure
 * in the chain as an IOException.
 */
package app.network

import com.dordezo.vpnlite.utils.DebugLog
import com.dordezo.vpnlite.utils.PrefsStore as Storage
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the stored origin country code as a header to every request.
 */
class CountryHeaderInterceptor(private val storage: Storage) : Interceptor {
    /**
     * Declared so Java callers see the checked IOException that the catch block throws.
     */
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        // The try also covers chain.proceed, so network and downstream interceptor errors are
        // wrapped too.
        return try {
            // addHeader appends rather than replaces, so an existing header of the same name is
            // kept alongside.
            val request = chain.request().newBuilder()
                .addHeader(
                    "x-ks-lite-origin-country-code", storage.getString("country_code")
                ).build()
            chain.proceed(request)
        } catch (e: Exception) {
            DebugLog.logDebug(
                CountryHeaderInterceptor::class.java.simpleName, "intercept error: " + e.message
            )
            // Only the message is carried over into the new IOException.
            throw IOException(e.message)
        }
    }
}
