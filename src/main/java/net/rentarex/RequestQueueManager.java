package net.rentarex;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

import com.dordezo.androidkeepsolidcommon.commonsdk.transport.a.a.a.a_2;
import com.dordezo.androidkeepsolidcommon.commonsdk.transport.a.a.a.c_2;
import com.dordezo.androidkeepsolidcommon.commonsdk.transport.a.a.a.f_2;
import com.dordezo.androidkeepsolidcommon.commonsdk.transport.a.a.a.g_2;
import com.dordezo.androidkeepsolidcommon.commonsdk.transport.a.a.k;
import com.dordezo.androidkeepsolidcommon.commonsdk.transport.a.a.n;
import com.dordezo.androidkeepsolidcommon.commonsdk.utils.Log;

import java.util.Random;

/**
 * Singleton holding the request queue and image loader. initialize must run before getRequestQueue
 * or addToRequest, because both need context.
 */
public class RequestQueueManager {
    public Context context;
    private static final String TAG = "l";
    private n requestQueue;
    private g_2 imageLoader;
    private static RequestQueueManager instance;

    private RequestQueueManager() {
    }

    public static synchronized RequestQueueManager getInstance() {
        if (instance == null) {
            instance = new RequestQueueManager();
        }
        return instance;
    }

    /**
     * Returns true for every request, so all of them are cancelled. Does nothing before the queue
     * exists.
     */
    public void cancelAll() {
        if (this.requestQueue != null) {
            this.requestQueue.a(new n.a_2() {
                @Override
                public boolean a(k<?> k) {
                    return true;
                }
            });
        }
    }

    public void initialize(Context context) {
        this.context = context.getApplicationContext();
        this.imageLoader = new g_2(getRequestQueue(), new g_2.e_2() {

            private final LruCache<String, Bitmap> cache;

            {
                // Holds at most 40 entries; sizeOf isn't overridden, so each bitmap counts as one.
                this.cache = new LruCache<>(40);
            }

            @Override
            public Bitmap a(String url) {
                return this.cache.get(url);
            }

            @Override
            public void a(String url, Bitmap bitmap) {
                this.cache.put(url, bitmap);
            }
        });
    }

    public <T> void addToRequest(k<T> r, String tag) {
        Log.d(TAG, "addToRequestQueue " + tag);
        // Adds a random suffix from 0 to 99999, for example "login" becomes "login4821", so
        // repeated tags usually differ. A null or empty tag uses TAG with no suffix.
        r.b(TextUtils.isEmpty(tag) ? TAG : tag + new Random().nextInt(100000));
        getRequestQueue().a(r);
    }

    public g_2 getImageLoader() {
        return this.imageLoader;
    }

    public n getRequestQueue() {
        if (this.requestQueue == null) {
            // Built on first use. 10485760 bytes is 10 × 1024 × 1024.
            c_2 cache = new c_2(this.context.getCacheDir(), 10485760);
            this.requestQueue = new n(cache, new a_2(new f_2(this.context)));
            this.requestQueue.b();
        }
        return this.requestQueue;
    }
}
