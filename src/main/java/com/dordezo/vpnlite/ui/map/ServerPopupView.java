/*
 * A map popup inflated from a layout resource, showing a location icon that is green when created
 * as highlighted and blue otherwise. It measures itself with unbounded specs to learn its natural
 * size. computeOffsets combines that size with the anchor marker's stored size to get an x/y
 * offset from the marker's top-left corner. setAnchorView has to be called before any offset is
 * read, because computeOffsets dereferences the anchor.
 */
package com.dordezo.vpnlite.ui.map;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dordezo.vpnlite.R;
import com.dordezo.vpnlite.utils.DimensionUtils;

public class ServerPopupView extends RelativeLayout {
    public enum Direction {
        UP, DOWN, RIGHT, LEFT
    }

    private MarkerView anchorView;
    /**
     * This class has no setter for it, so offsets take the non-UP branch and place the popup above
     * its anchor.
     */
    private Direction direction = Direction.DOWN;
    private float[] offsets;
    private ImageView icon;
    private boolean highlighted;
    private int viewWidth;
    private int viewHeight;

    public ServerPopupView(Context context) {
        super(context);
        inflateLayout();
    }

    public ServerPopupView(Context context, MarkerView marker, boolean highlighted) {
        super(context);
        // Has to be set before inflateLayout, which picks the icon colour from it.
        this.highlighted = highlighted;
        inflateLayout();
    }

    private void inflateLayout() {
        // Inflating with this view as the root attaches the layout's views directly as children.
        RelativeLayout.inflate(getContext(), R.layout.server_popup, this);

        icon = findViewById(R.id.ivLocation);
        if (highlighted) {
            icon.setImageResource(R.drawable.ic_location_green);
        } else {
            icon.setImageResource(R.drawable.ic_location_blue);
        }

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
        // Measuring with UNSPECIFIED specs lets the content report its wrap size before the view
        // is attached, so the size is known right away.
        measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        requestLayout();

        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    /**
     * Measures again on every call so that content changes are picked up; getOffsetX and
     * getOffsetY each call this, so reading both measures twice.
     */
    public float[] computeOffsets() {
        measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();

        float offsetX;
        float offsetY;

        // Centered horizontally over the anchor, placed above or below it with a small gap
        offsetX = -viewWidth / 2 + anchorView.getViewWidth() / 2f;
        if (direction == Direction.UP) {
            offsetY = anchorView.getViewHeight() + DimensionUtils.Companion.dpToPx(getContext(), 2);
        } else {
            // For example, a popup 30 px tall with 2 dp equal to 4 px gives −34, which leaves its
            // bottom edge 4 px above the marker's top.
            offsetY = -viewHeight - DimensionUtils.Companion.dpToPx(getContext(), 2);
        }

        offsets = new float[]{offsetX, offsetY};
        return offsets;
    }

    public MarkerView getAnchorView() {
        return anchorView;
    }

    public float getOffsetX() {
        return computeOffsets()[0];
    }

    public float getOffsetY() {
        return computeOffsets()[1];
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public void setAnchorView(MarkerView anchorView) {
        this.anchorView = anchorView;
    }

    public void setAttached(boolean attached) {

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

}
