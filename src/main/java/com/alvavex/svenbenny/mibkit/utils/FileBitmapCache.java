package com.alvavex.svenbenny.mibkit.utils;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

import java.io.File;

/**
 * LruCache whose size is counted in kilobytes, to match the budget computed from maxMemory.
 */
public final class FileBitmapCache extends LruCache<File, Bitmap> {

    public FileBitmapCache(int maxSize) {
        super(maxSize);
    }

    @Override
    public int sizeOf(File key, Bitmap value) {
        // The cache size will be measured in kilobytes rather than
        // number of items.
        return value.getByteCount() / 1024;
    }

}
