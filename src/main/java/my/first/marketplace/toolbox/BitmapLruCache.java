/*
 * Implements Volley's ImageCache as an LRU map from URL to bitmap whose capacity counts bytes, not
 * entries.
 */
package my.first.marketplace.toolbox;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley's image cache on an LRU cache counted in bytes.
 */
public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public BitmapLruCache(int maxSizeInBytes) {
        super(maxSizeInBytes);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Row bytes times height is the bitmap's pixel memory; for example, a 100x100 ARGB_8888
        // bitmap has 400-byte rows and counts as 40,000 bytes.
        return value.getRowBytes() * value.getHeight();
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
