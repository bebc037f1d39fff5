/*
 * Describes one image download for KSTransport.sendImageRequest; all three fields are fixed at
 * construction.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.api.transport;

import android.text.TextUtils;

/**
 * An image url with the largest width and height to decode it at; 0 keeps the image's own size.
 */
public class KSImageRequest {
    private final String url;
    private final int maxWidth;
    private final int maxHeight;

    public KSImageRequest(String url, int maxWidth, int maxHeight) {
        this.url = url;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    /**
     * Only the url is checked: a null or empty url is invalid, while zero or negative sizes still
     * pass.
     */
    public boolean isValidRequest() {
        return !TextUtils.isEmpty(url);
    }

    public String getUrl() {
        return url;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public int getMaxHeight() {
        return maxHeight;
    }
}
