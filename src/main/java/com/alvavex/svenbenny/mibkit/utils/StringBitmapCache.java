package com.alvavex.svenbenny.mibkit.utils;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

/**
 * Like FileBitmapCache, but keyed by string; size is counted in kilobytes.
 */
public final class StringBitmapCache extends LruCache<String, Bitmap> {

    public StringBitmapCache(int maxSize) {
        super(maxSize);
    }

    @Override
    public int sizeOf(String key, Bitmap value) {
        // The cache size will be measured in kilobytes rather than
        // number of items.
        return value.getByteCount() / 1024;
    }
}
