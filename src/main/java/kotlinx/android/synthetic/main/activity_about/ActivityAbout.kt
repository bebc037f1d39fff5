/*
 * Each property runs findViewById on every access and keeps nothing, so it works on any Activity
 * whose content has that id, and the result is cast to the declared type.
 */
package kotlinx.android.synthetic.main.activity_about

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import com.dordezo.vpnlite.R

/**
 * Views of R.layout.activity_about that AboutActivity reads, each looked up by its id
 * (the kotlin-android-extensions plugin that would generate these does not load in this build).
 */
val Activity.tvVersion: TextView get() = findViewById(R.id.tvVersion)
val Activity.ivClose: ImageView get() = findViewById(R.id.ivClose)
val Activity.tvCopyright: TextView get() = findViewById(R.id.tvCopyright)
val Activity.ivLogo: ImageView get() = findViewById(R.id.ivLogo)
