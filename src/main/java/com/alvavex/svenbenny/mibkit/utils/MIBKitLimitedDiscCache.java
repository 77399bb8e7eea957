package com.alvavex.svenbenny.mibkit.utils;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;

/**
 * The image disk cache: at most sizeLimit bytes, the least recently used files going first, and no
 * file older than maxAge seconds.
 */
public class MIBKitLimitedDiscCache extends LruDiskCache {
    private final long mMaxAgeMillis;

    public MIBKitLimitedDiscCache(Context context, File cacheDir, int sizeLimit, long maxAge) throws IOException {
        // The second directory is the reserve used when cacheDir can't be written. File names are
        // hash codes of the image URI. A file-count limit of 0 means no count limit.
        super(cacheDir, StorageUtils.getCacheDirectory(context), new HashCodeFileNameGenerator(), sizeLimit, 0);
        // Seconds to milliseconds, in long arithmetic: 86400 gives 86,400,000.
        mMaxAgeMillis = maxAge * 1000;
    }

    @Override
    public File get(String imageUri) {
        File file = super.get(imageUri);
        // Age counts from the file's last change. An expired file is removed and reported as a
        // miss, so the image is loaded anew.
        if (file != null && System.currentTimeMillis() - file.lastModified() > mMaxAgeMillis) {
            remove(imageUri);
            return null;
        }
        return file;
    }
}
