/*
 * Sends requests through a client whose first interceptor is CountryHeaderInterceptor and whose
 * last is a lambda that answers in place of the network. The test therefore sees exactly what the
 * interceptor passed on, and how it reports a failure raised further down the chain. Preferences
 * come from a PrefsStore on the Robolectric application.
 */
package app.network

import android.app.Application
import com.dordezo.vpnlite.utils.PrefsStore
import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CountryHeaderInterceptorTest {

    private val prefs = PrefsStore(RuntimeEnvironment.getApplication())

    /**
     * The url is never contacted, because the second interceptor returns a response before any
     * connection is made.
     */
    private fun call(next: (Request) -> Response): Response =
        OkHttpClient.Builder()
            .addInterceptor(CountryHeaderInterceptor(prefs))
            .addInterceptor { chain -> next(chain.request()) }
            .build()
            .newCall(Request.Builder().url("http://127.0.0.1/").build())
            .execute()

    @Test
    fun storedCountryCodeGoesOutAsHeaderAndFailuresBecomeIOException() {
        prefs.putString("country_code", "DE")
        // response.request() is the request the lambda received, so its headers are the ones
        // present after CountryHeaderInterceptor ran.
        val sent = call { request ->
            Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(null, "")).build()
        }.request()
        assertEquals("DE", sent.header("x-ks-lite-origin-country-code"))

        val error = try {
            // The IllegalStateException from the inner interceptor is expected to reach execute()
            // as an IOException with the same message.
            call { throw IllegalStateException("boom") }
            // error stays null only when no exception was thrown, and the assertion below then
            // fails.
            null
        } catch (e: IOException) {
            e
        }
        assertEquals("boom", error?.message)
    }
}
