package com.alvavex.svenbenny.mibkit.interfaces;

/**
 * Keeps the reader's bookmarks: a vertical of an issue, a page of a PDF or a whole issue.
 */
public interface FavoriteCallbacks {
    /**
     * Returns true when this vertical of the issue at issuePath is bookmarked.
     */
    boolean isVerticalFavorite(String issuePath, String verticalId);

    /**
     * @param type 0 a vertical, 1 a whole issue, 2 a PDF page
     * @param issueType the content type of the issue (mib, pdf, ...)
     */
    void onFavoriteAdded(String issuePath, String verticalId, String name, int verticalNum, int type, String issueType,
                         boolean issueAvailable, boolean readMibBackwards, String userRole);

    /**
     * Takes away the bookmark of that vertical of the issue.
     */
    void onFavoriteRemoved(String issuePath, String verticalId);
}
