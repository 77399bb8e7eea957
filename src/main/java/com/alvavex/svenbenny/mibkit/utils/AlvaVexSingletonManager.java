package com.alvavex.svenbenny.mibkit.utils;

import java.util.HashMap;

/**
 * The last page each web view of the issue visited, keyed "&lt;block id&gt;-&lt;position&gt;".
 */
public class AlvaVexSingletonManager {
    private static AlvaVexSingletonManager mInstance;
    private final HashMap<String, String> mUrlList = new HashMap<>();
    private int mPosition = -1;

    private AlvaVexSingletonManager() {
    }

    /**
     * Made lazily without a lock, so the same instance is guaranteed only to callers on one
     * thread.
     */
    public static AlvaVexSingletonManager getInstance() {
        if (mInstance == null) {
            mInstance = new AlvaVexSingletonManager();
        }
        return mInstance;
    }

    /**
     * This is the live map, not a copy; a caller's changes show here.
     */
    public HashMap<String, String> getUrlList() {
        return mUrlList;
    }

    public void addToUrlList(String key, String url) {
        // A key already present is overwritten, so each web view keeps only its last page.
        mUrlList.put(key, url);
    }

    /**
     * The position of the web view shown now, -1 for none.
     */
    public int getPosition() {
        return mPosition;
    }
}
