/*
 * Lazily created, process-wide holder that maps URL strings to an integer parent id, plus an int
 * flag set and read through the archive-button accessors. getArray hands out the live map, and
 * adding a URL that is already present replaces its id.
 */
package com.alvavex.svenbenny.mibkit.utils;

import java.util.HashMap;

public class CancelDownloadSingleton {
    private static CancelDownloadSingleton mInstance = null;
    private HashMap<String, Integer> list = null;
    /**
     * Starts at 0 and changes only through setShowArchiveButton.
     */
    private int mShowArchiveButton = 0;

    public static CancelDownloadSingleton getInstance() {
        if (mInstance == null)
            mInstance = new CancelDownloadSingleton();
        return mInstance;
    }

    private CancelDownloadSingleton() {
        list = new HashMap<String, Integer>();
    }

    public void setArrayEmpty() {
        // Empties the map in place rather than replacing it, so references taken from getArray
        // stay valid.
        if (list != null)
            if (list.size() > 0)
                list.clear();
    }

    public void addToArray(String url, int parentId) {
        list.put(url, parentId);
    }

    public HashMap<String, Integer> getArray() {
        return list;
    }

    public int getShowArchiveButton() {
        return mShowArchiveButton;
    }

    public void setShowArchiveButton(int showArchiveButton) {
        this.mShowArchiveButton = showArchiveButton;
    }

}
