/*
 * Keeps GridLayoutManager's span layout as it is and changes one switch: with predictive
 * animations off, RecyclerView skips its pre-layout pass for item animations.
 */
package com.dordezo.vpnlite.ui.recycler.layoutmanagers

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

/**
 * GridLayoutManager without predictive item animations, so a list whose items change under
 * notifyDataSetChanged is laid out again from its current data.
 */
class NpaGridLayoutManager(context: Context, spanCount: Int) : GridLayoutManager(context, spanCount) {

    override fun supportsPredictiveItemAnimations(): Boolean {
        return false
    }
}
