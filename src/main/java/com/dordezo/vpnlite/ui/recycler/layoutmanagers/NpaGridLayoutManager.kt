package com.dordezo.vpnlite.ui.recycler.layoutmanagers

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

/**
 * GridLayoutManager with no predictive item animations, so a change to the adapter's data between
 * layouts does not replay stale positions.
 */
class NpaGridLayoutManager(context: Context, spanCount: Int) : GridLayoutManager(context, spanCount) {

    override fun supportsPredictiveItemAnimations(): Boolean = false
}
