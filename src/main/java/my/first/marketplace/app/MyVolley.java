/*
 * Holds the app's single Volley request queue and an ImageLoader that caches bitmaps in a
 * BitmapLruCache. init must run before either getter, which otherwise throws
 * IllegalStateException. init is package-private, so only code in this package can call it.
 */
package my.first.marketplace.app;

import android.app.ActivityManager;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import my.first.marketplace.toolbox.BitmapLruCache;

public class MyVolley {

    private static RequestQueue mRequestQueue;
    private static ImageLoader mImageLoader;

    private MyVolley() {
        // no instances
    }

    static void init(Context context) {
        mRequestQueue = Volley.newRequestQueue(context);

        // getMemoryClass gives the app's heap limit in megabytes; with a value of 64, the cache
        // size is 1024 * 1024 * 64 / 8 = 8,388,608.
        int memClass = ( (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        // Use 1/8th of the available memory for this memory cache.
        int cacheSize = 1024 * 1024 * memClass / 8;
        mImageLoader = new ImageLoader(mRequestQueue, new BitmapLruCache(cacheSize));

    }

    public static RequestQueue getRequestQueue(){
        if (mRequestQueue != null) {
            return mRequestQueue;
        } else {
            throw new IllegalStateException("RequestQueue not initialized");
        }
    }

    public static ImageLoader getImageLoader(){
        if (mImageLoader != null) {
            return mImageLoader;
        } else {
            throw new IllegalStateException("ImageLoader not initialized");
        }
    }
}
