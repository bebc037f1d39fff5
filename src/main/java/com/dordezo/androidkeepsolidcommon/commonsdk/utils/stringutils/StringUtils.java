/*
 * Looks up a string resource by id through the given context.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.utils.stringutils;

import android.content.Context;

public class StringUtils {
    public static String getStringById(Context context, int id) {
        return context.getString(id);
    }
}
