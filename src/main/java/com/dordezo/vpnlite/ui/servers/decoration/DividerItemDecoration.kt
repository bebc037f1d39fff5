/*
 * Draws one divider drawable below each visible child of a RecyclerView. It spans the list's width
 * minus its padding and the given left and right insets.
 */
package com.dordezo.vpnlite.ui.servers.decoration

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

/**
 * This constructor leaves divider null, and onDraw dereferences it with !!, so use the
 * four-argument constructor.
 */
class DividerItemDecoration() : RecyclerView.ItemDecoration() {

    private var divider: Drawable? = null
    private var rightInset = 0
    private var leftInset = 0

    constructor(context: Context, @DrawableRes dividerId: Int, leftInset: Int, rightInset: Int) : this() {
        divider = ContextCompat.getDrawable(context, dividerId)
        this.leftInset = leftInset
        this.rightInset = rightInset
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingLeft + leftInset
        // For example, width 1080, paddingRight 16 and rightInset 24 put the right edge at 1040.
        val right = parent.width - parent.paddingRight - rightInset
        val childCount = parent.childCount

        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)

            val params = child.layoutParams as RecyclerView.LayoutParams

            // Each divider starts at the child's bottom margin edge and is as tall as the
            // drawable's intrinsic height.
            val top = child.bottom + params.bottomMargin
            val bottom = top + divider!!.intrinsicHeight

            divider!!.setBounds(left, top, right, bottom)
            // onDraw runs before children are drawn, so the divider appears behind any child it
            // overlaps.
            divider!!.draw(canvas)
        }
    }
}
