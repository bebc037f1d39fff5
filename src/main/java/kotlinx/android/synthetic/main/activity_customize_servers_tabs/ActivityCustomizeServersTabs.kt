/*
 * Each property repeats the findViewById lookup on every access and caches nothing. ivClose is
 * declared with the same name in the other layout packages, so the import decides which file's
 * property a caller gets.
 */
package kotlinx.android.synthetic.main.activity_customize_servers_tabs

import android.app.Activity
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import com.dordezo.vpnlite.R

/**
 * Views of R.layout.activity_customize_servers_tabs that CustomizeServersTabsActivity reads,
 * each looked up by its id
 * (the kotlin-android-extensions plugin that would generate these does not load in this build).
 */
val Activity.ivClose: ImageView get() = findViewById(R.id.ivClose)
val Activity.privacyRB: RadioButton get() = findViewById(R.id.privacyRB)
val Activity.streamingRB: RadioButton get() = findViewById(R.id.streamingRB)
val Activity.torrentingRB: RadioButton get() = findViewById(R.id.torrentingRB)
/**
 * A view under sortRG whose class is not RadioGroup fails with ClassCastException when this
 * property is read.
 */
val Activity.sortRG: RadioGroup get() = findViewById(R.id.sortRG)
