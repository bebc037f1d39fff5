/*
 * Loads a Bitmap from a URL, either at its own size or with a requested width and height. Each
 * blocking call throws KSException, and each async form returns a Future and reports to a
 * ResponseCallback.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.api.managers.services;

import android.graphics.Bitmap;

import net.rentarex.ResponseCallback;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException;

import java.util.concurrent.Future;

public interface KSImageLoader {
    Bitmap loadImage(String url) throws KSException;

    Bitmap loadImage(String url, int width, int height) throws KSException;

    Future<Bitmap> loadImageAsync(String url, int width, int height, ResponseCallback<Bitmap> callback);

    Future<Bitmap> loadImageAsync(String url, ResponseCallback<Bitmap> callback);
}
