package com.alvavex.svenbenny.mibkit.utils;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

import java.io.File;

/**
 * Process-wide cache of rendered PDF pages keyed by File. getInstance is not synchronized, so it
 * should be called from the UI thread only.
 */
public class PdfFileLruCacheSingleton {
    private LruCache<File, Bitmap> mFileMemoryCache;
    private static PdfFileLruCacheSingleton pdfFileLruCacheSingleton;
    private final static String LOG_TAG = PdfFileLruCacheSingleton.class.getSimpleName();


    public PdfFileLruCacheSingleton() {
        // Get max available VM memory, exceeding this amount will throw an
        // OutOfMemory exception. Stored in kilobytes as LruCache takes an
        // int in its constructor.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/16th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 16;

        mFileMemoryCache = new FileBitmapCache(cacheSize);
    }

    public static PdfFileLruCacheSingleton getInstance() {
        if (pdfFileLruCacheSingleton == null) {
            pdfFileLruCacheSingleton = new PdfFileLruCacheSingleton();
        }
        return pdfFileLruCacheSingleton;
    }

    /**
     * The first bitmap stored for a key wins; later renders of that key do not replace it.
     */
    public void addBitmapToFileMemoryCache(File key, Bitmap bitmap) {
        if (getBitmapFromFileMemCache(key) == null) {
            mFileMemoryCache.put(key, bitmap);
        }
    }

    public Bitmap getBitmapFromFileMemCache(File key) {
        return mFileMemoryCache.get(key);
    }
}
