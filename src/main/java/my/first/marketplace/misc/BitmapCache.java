package my.first.marketplace.misc;

import my.first.marketplace.toolbox.BitmapLruCache;

/**
 * The image cache of one MainImageAdapter: 4 MB of bitmaps.
 */
public class BitmapCache extends BitmapLruCache {

    public BitmapCache() {
        super(4 * 1024 * 1024);
    }
}
