/*
 * The image result for sendImageRequest: a response code plus the bitmap. It is built without a
 * message, so getResponseMessage is null unless set later, and success still means code 200.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.protocol;

import android.graphics.Bitmap;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.transport.KSImageResponse;

public class KSDefaultImageResponse extends KSDefaultResponse implements KSImageResponse {
    private final Bitmap bitmap;

    public KSDefaultImageResponse(int responseCode, Bitmap bitmap) {
        super(responseCode);
        this.bitmap = bitmap;
    }

    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }
}
