/*
 * Each image is fetched by a blocking transport request built from the url and the requested size.
 * The async variants pass that same blocking call to one single-thread AsyncExecutor, so the async
 * loads of one loader run one after another on that worker, in the order they were submitted.
 */
package sdk.common.core.managers.services.impl;

import android.graphics.Bitmap;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException;
import com.dordezo.androidkeepsolidcommon.commonsdk.api.managers.services.KSImageLoader;
import com.dordezo.androidkeepsolidcommon.commonsdk.api.transport.KSImageRequest;
import com.dordezo.androidkeepsolidcommon.commonsdk.api.transport.KSTransport;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.rentarex.AsyncExecutor;
import net.rentarex.ResponseCallback;

/**
 * Loads images through the transport; a width and height of 0 keep the image's own size.
 */
public class ImageLoaderImpl implements KSImageLoader {
    private final KSTransport transport;
    private final AsyncExecutor asyncExecutor;

    public ImageLoaderImpl(KSTransport transport) {
        this.transport = transport;
        // There is one worker per loader, so a slow image delays every later async load from the
        // same instance.
        asyncExecutor = new AsyncExecutor(Executors.newSingleThreadExecutor());
    }

    @Override
    public Bitmap loadImage(String url) throws KSException {
        return loadImage(url, 0, 0);
    }

    @Override
    public Bitmap loadImage(String url, int width, int height) throws KSException {
        // This blocks the calling thread until the transport answers, and a KSException from
        // sending reaches the caller unchanged.
        return transport.sendImageRequest(new KSImageRequest(url, width, height)).getBitmap();
    }

    @Override
    public Future<Bitmap> loadImageAsync(final String url, final int width, final int height, ResponseCallback<Bitmap> callback) {
        return asyncExecutor.submit(new Callable<Bitmap>() {
            public Bitmap call() throws Exception {
                // Runs on the worker; a KSException reaches the callback as it is, and any other
                // exception arrives as a KSException with code -1.
                return loadImage(url, width, height);
            }
        }, callback);
    }

    @Override
    public Future<Bitmap> loadImageAsync(String url, ResponseCallback<Bitmap> callback) {
        // Passing 0 and 0 gives the same request as the synchronous loadImage(url).
        return loadImageAsync(url, 0, 0, callback);
    }
}
