/*
 * Each property finds its view by id on every access, with no caching, so repeated reads in a busy
 * method repeat the tree search. Every declared type is checked by a cast when the property is
 * read, so a layout change to a view's class must be matched here. Two properties are typed as the
 * app's own VpnButton and ZoomableMapView, which the layout must use for those ids.
 */
package kotlinx.android.synthetic.main.activity_vpn

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dordezo.vpnlite.R
import com.dordezo.vpnlite.ui.VpnButton
import com.dordezo.vpnlite.ui.map.ZoomableMapView

/**
 * Views of R.layout.activity_vpn that VpnActivity reads, each looked up by its id
 * (the kotlin-android-extensions plugin that would generate these does not load in this build).
 */
val Activity.vpnButtonLL: LinearLayout get() = findViewById(R.id.vpnButtonLL)
val Activity.bottomViewsCL: ConstraintLayout get() = findViewById(R.id.bottomViewsCL)
val Activity.ivMenu: ImageView get() = findViewById(R.id.ivMenu)
val Activity.rlServers: RelativeLayout get() = findViewById(R.id.rlServers)
val Activity.notificationRL: RelativeLayout get() = findViewById(R.id.notificationRL)
/**
 * The view with id vpnButton must be a VpnButton, not just any View, or this read throws
 * ClassCastException.
 */
val Activity.vpnButton: VpnButton get() = findViewById(R.id.vpnButton)
val Activity.statusTV: TextView get() = findViewById(R.id.statusTV)
/**
 * The ids from dislikeET to likeDislikeButtonsRL cover the like and dislike views, and each is
 * looked up separately on every read.
 */
val Activity.dislikeET: EditText get() = findViewById(R.id.dislikeET)
val Activity.dislikeSend: TextView get() = findViewById(R.id.dislikeSend)
val Activity.dislikeFL: FrameLayout get() = findViewById(R.id.dislikeFL)
val Activity.likeFL: FrameLayout get() = findViewById(R.id.likeFL)
val Activity.closeLikeDislikeIV: ImageView get() = findViewById(R.id.closeLikeDislikeIV)
val Activity.likeDislikeTitleLL: LinearLayout get() = findViewById(R.id.likeDislikeTitleLL)
val Activity.dislikeAnswersLL: LinearLayout get() = findViewById(R.id.dislikeAnswersLL)
val Activity.settingsLikeDislikeIV: ImageView get() = findViewById(R.id.settingsLikeDislikeIV)
val Activity.dislikeAnswersRG: RadioGroup get() = findViewById(R.id.dislikeAnswersRG)
val Activity.streamingDontWorkRB: RadioButton get() = findViewById(R.id.streamingDontWorkRB)
val Activity.streamingDontWorkDivider: View get() = findViewById(R.id.streamingDontWorkDivider)
/**
 * The view with id zoomableMapView must be a ZoomableMapView for this cast to hold.
 */
val Activity.zoomableMapView: ZoomableMapView get() = findViewById(R.id.zoomableMapView)
val Activity.newNotificationDotView: View get() = findViewById(R.id.newNotificationDotView)
val Activity.tvYourIp: TextView get() = findViewById(R.id.tvYourIp)
val Activity.tvServerDescription: TextView get() = findViewById(R.id.tvServerDescription)
val Activity.ivServerFlag: ImageView get() = findViewById(R.id.ivServerFlag)
val Activity.tvServerName: TextView get() = findViewById(R.id.tvServerName)
/**
 * The promo ids ivPromo, tvPromoDesc, ivChevronRight, rlPromo and tvPromoTitle are read as
 * separate properties, each with its own lookup.
 */
val Activity.ivPromo: ImageView get() = findViewById(R.id.ivPromo)
val Activity.tvPromoDesc: TextView get() = findViewById(R.id.tvPromoDesc)
val Activity.ivChevronRight: ImageView get() = findViewById(R.id.ivChevronRight)
val Activity.rlPromo: RelativeLayout get() = findViewById(R.id.rlPromo)
val Activity.tvPromoTitle: TextView get() = findViewById(R.id.tvPromoTitle)
val Activity.likeDislikeButtonsRL: RelativeLayout get() = findViewById(R.id.likeDislikeButtonsRL)
