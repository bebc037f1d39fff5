package com.dordezo.vpnlite.ui.servers.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * [RecyclerView.ItemDecoration] that applies spacing to items, splitting it
 * between neighbours when they are laid out by a [GridLayoutManager].
 */
class GridSpacingItemDecoration(
    private val verticalSpacing: Int,
    private val horizontalSpacing : Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect, view: View,
        parent: RecyclerView, state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        val layoutManager = parent.layoutManager
        val holder = parent.getChildViewHolder(view)
        // NO_POSITION also covers items being removed, not only views that have not been laid out.
        val adapterPosition = holder.adapterPosition
        // we do not apply any margins for views that have not been laid out.
        if (adapterPosition == RecyclerView.NO_POSITION) {
            return
        }
        if(layoutManager is GridLayoutManager) {
            // Half on each side, so neighbours together make one full gap. With 16: 8 + 8. Odd
            // values lose a pixel: 15 / 2 = 7.
            outRect.left = horizontalSpacing / 2
            outRect.right = horizontalSpacing / 2
            outRect.top = verticalSpacing / 2
            if (parent.adapter != null) {
                // Full bottom spacing goes only to items among the last spanCount positions whose
                // span group (row) equals the last item's.
                if (adapterPosition >= parent.adapter!!.itemCount - layoutManager.spanCount &&
                    layoutManager.spanSizeLookup.getSpanGroupIndex(
                        parent.adapter!!.itemCount - 1,
                        layoutManager.spanCount
                    ) == layoutManager.spanSizeLookup.getSpanGroupIndex(
                        adapterPosition,
                        layoutManager.spanCount
                    )
                ) {
                    // With 16, the final row gets 16 below instead of 8.
                    outRect.bottom = verticalSpacing
                    return
                }
            }
            outRect.bottom = verticalSpacing / 2
        } else {
            // Calls Rect.set(left, top, right, bottom): full horizontal spacing on each side and
            // half the vertical spacing on top and bottom.
            outRect[horizontalSpacing, verticalSpacing / 2, horizontalSpacing] =
                verticalSpacing / 2
        }
    }
}
