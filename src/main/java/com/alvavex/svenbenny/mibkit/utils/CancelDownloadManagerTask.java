/*
 * Lazily created, process-wide holder for a list of URL strings that callers add to, read and
 * empty; getArray returns the live list, so changes made through it are seen by every caller.
 */
package com.alvavex.svenbenny.mibkit.utils;

import java.util.ArrayList;

public class CancelDownloadManagerTask {

    private static CancelDownloadManagerTask mInstance = null;
    private ArrayList<String> list = null;

    public static CancelDownloadManagerTask getInstance() {
        if (mInstance == null)
            mInstance = new CancelDownloadManagerTask();
        return mInstance;
    }

    private CancelDownloadManagerTask() {
        list = new ArrayList<String>();
    }

    public void setArrayEmpty() {
        // Clears in place, so a list already obtained from getArray stays the same object and sees
        // the empty state.
        if (list != null)
            if (list.size() > 0)
                list.clear();
    }

    public void addToArray(String url) {
        list.add(url);
    }

    public ArrayList<String> getArray() {
        return list;
    }

}
