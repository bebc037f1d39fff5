/*
 * Each lookup runs again on every access and nothing is cached, so reading a property inside a
 * loop repeats the search of the view tree. A view whose class differs from the declared type
 * fails with ClassCastException when it is read.
 */
package kotlinx.android.synthetic.main.activity_sales_banner

import android.app.Activity
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.dordezo.vpnlite.R

/**
 * Views of R.layout.activity_sales_banner that SalesBannerActivity reads, each looked up by its id
 * (the kotlin-android-extensions plugin that would generate these does not load in this build).
 */
val Activity.ivClose: ImageView get() = findViewById(R.id.ivClose)
val Activity.retryTV: TextView get() = findViewById(R.id.retryTV)
val Activity.webView: WebView get() = findViewById(R.id.webView)
val Activity.progressBar: ProgressBar get() = findViewById(R.id.progressBar)
val Activity.errorRL: RelativeLayout get() = findViewById(R.id.errorRL)
val Activity.notExistRL: RelativeLayout get() = findViewById(R.id.notExistRL)
