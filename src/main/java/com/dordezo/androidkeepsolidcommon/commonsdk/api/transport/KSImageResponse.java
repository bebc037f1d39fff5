/*
 * A transport response that also carries the decoded bitmap.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.api.transport;

import android.graphics.Bitmap;

public interface KSImageResponse extends KSResponse {
    Bitmap getBitmap();
}
