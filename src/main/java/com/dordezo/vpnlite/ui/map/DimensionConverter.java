/*
 * Reads the context's display metrics once, in the constructor. dpToPx rounds to the nearest
 * pixel: 3 dp at density 1.5 gives 4.5, which rounds to 5.
 */
package com.dordezo.vpnlite.ui.map;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Converts dp to pixels with the context's display density.
 */
public class DimensionConverter {
    private final DisplayMetrics displayMetrics;

    public DimensionConverter(Context context) {
        displayMetrics = context.getResources().getDisplayMetrics();
    }

    public int dpToPx(int dp) {
        return Math.round(dp * displayMetrics.density);
    }

    public int getScreenWidth() {
        return displayMetrics.widthPixels;
    }
}
