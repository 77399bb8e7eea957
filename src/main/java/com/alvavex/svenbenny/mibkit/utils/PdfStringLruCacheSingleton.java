package com.alvavex.svenbenny.mibkit.utils;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

/**
 * Process-wide cache of rendered pages for shared assets, keyed by vertical id string. getInstance
 * is not synchronized, so it should be called from a single thread.
 */
public class PdfStringLruCacheSingleton {
    private LruCache<String, Bitmap> mStringMemoryCache;
    private static PdfStringLruCacheSingleton pdfStringLruCacheSingleton;
    private final static String LOG_TAG = PdfStringLruCacheSingleton.class.getSimpleName();


    public PdfStringLruCacheSingleton() {
        // Get max available VM memory, exceeding this amount will throw an
        // OutOfMemory exception. Stored in kilobytes as LruCache takes an
        // int in its constructor.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/16th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 16;

        mStringMemoryCache = new StringBitmapCache(cacheSize);
    }

    public static PdfStringLruCacheSingleton getInstance() {
        if (pdfStringLruCacheSingleton == null) {
            pdfStringLruCacheSingleton = new PdfStringLruCacheSingleton();
        }
        return pdfStringLruCacheSingleton;
    }

    /**
     * The first bitmap stored for a key is kept; a later put with the same key is ignored.
     */
    public void addBitmapToStringMemoryCache(String key, Bitmap bitmap) {
        if (getBitmapFromStringMemCache(key) == null) {
            mStringMemoryCache.put(key, bitmap);
        }
    }

    public Bitmap getBitmapFromStringMemCache(String key) {
        return mStringMemoryCache.get(key);
    }
}
