package com.dordezo.androidkeepsolidcommon.commonsdk.utils.stringutils;

import android.content.Context;

/**
 * Minimal version written by the sdk-vpn helper until the SDK common tier lands (its version wins).
 */
public class StringUtils {
    public static String getStringById(Context context, int id) {
        return context.getString(id);
    }
}
