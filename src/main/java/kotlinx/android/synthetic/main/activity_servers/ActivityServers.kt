/*
 * Each property searches the activity's views by id on every access and keeps no reference, so
 * holding the returned view is left to the caller. The declared types must match the classes the
 * layout uses for these ids, or reading the property throws ClassCastException.
 */
package kotlinx.android.synthetic.main.activity_servers

import android.app.Activity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dordezo.vpnlite.R
import com.dordezo.vpnlite.ui.SearchView
import com.google.android.material.tabs.TabLayout

/**
 * Views of R.layout.activity_servers that ServersActivity reads, each looked up by its id
 * (the kotlin-android-extensions plugin that would generate these does not load in this build).
 */
val Activity.countryServersRV: RecyclerView get() = findViewById(R.id.countryServersRV)
val Activity.ivClose: ImageView get() = findViewById(R.id.ivClose)
/**
 * SearchView here is the app's own class, not the platform widget, so the view with this id must
 * be of that class.
 */
val Activity.searchView: SearchView get() = findViewById(R.id.searchView)
/**
 * The property and the id are both spelled tabLayouServerTypes, so a rename must change the layout
 * id and every caller together.
 */
val Activity.tabLayouServerTypes: TabLayout get() = findViewById(R.id.tabLayouServerTypes)
val Activity.serversRV: RecyclerView get() = findViewById(R.id.serversRV)
val Activity.serverListLL: LinearLayout get() = findViewById(R.id.serverListLL)
val Activity.titleTV: TextView get() = findViewById(R.id.titleTV)
