/*
 * Every caller shares one instance from getInstance. initialize keeps the application context and
 * builds the image loader, and building the loader creates and starts the queue through
 * getRequestQueue. Until the queue exists, cancelAll does nothing.
 */
package net.rentarex;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.dordezo.androidkeepsolidcommon.commonsdk.utils.Log;

import java.util.Random;

/**
 * Singleton holding the request queue and image loader. initialize must run before getRequestQueue
 * or addToRequestQueue, because both need context.
 */
public class RequestQueueManager {
    public Context context;
    private static final String TAG = "l";
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;
    private static RequestQueueManager instance;

    private RequestQueueManager() {
    }

    public static synchronized RequestQueueManager getInstance() {
        if (instance == null) {
            instance = new RequestQueueManager();
        }
        return instance;
    }

    public void cancelAll() {
        if (this.requestQueue != null) {
            this.requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    // Matches every request, so all queued and in-flight requests are cancelled
                    // whatever their tag.
                    return true;
                }
            });
        }
    }

    public void initialize(Context context) {
        this.context = context.getApplicationContext();
        this.imageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {

            private final LruCache<String, Bitmap> cache;

            {
                // LruCache counts entries here because sizeOf is not overridden, so at most 40
                // bitmaps stay in memory and the least recently used is dropped first.
                this.cache = new LruCache<>(40);
            }

            @Override
            public Bitmap getBitmap(String url) {
                return this.cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                this.cache.put(url, bitmap);
            }
        });
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        Log.d(TAG, "addToRequestQueue " + tag);
        // An empty or null tag falls back to the class TAG. Otherwise a random number below 100000
        // is appended, e.g. "login" becomes "login4821", so tags in this queue rarely repeat.
        request.setTag(TextUtils.isEmpty(tag) ? TAG : tag + new Random().nextInt(100000));
        getRequestQueue().add(request);
    }

    public ImageLoader getImageLoader() {
        return this.imageLoader;
    }

    public RequestQueue getRequestQueue() {
        if (this.requestQueue == null) {
            // Disk cache capped at 10485760 bytes (10 MiB) in the app cache directory; context
            // must already have been set by initialize.
            DiskBasedCache cache = new DiskBasedCache(this.context.getCacheDir(), 10485760);
            this.requestQueue = new RequestQueue(cache, new BasicNetwork(new HurlStack()));
            this.requestQueue.start();
        }
        return this.requestQueue;
    }
}
