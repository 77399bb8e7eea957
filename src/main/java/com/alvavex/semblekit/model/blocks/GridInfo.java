/*
 * Grid metadata with Gson field mappings: revision counters, ids, editor and last uploaded page.
 * Equality and the hash use only the revision counters, last uploaded page, gridID and editor, so
 * the user, account and app ids never affect either.
 */
package com.alvavex.semblekit.model.blocks;

import com.google.gson.annotations.SerializedName;

public class GridInfo {

    @SerializedName("lastUploadedRevision")
    private int mLastUploadedRevision;

    @SerializedName("nextPageRevisionIdentity")
    private int mNextPageRevisionIdentity;

    @SerializedName("gridID")
    private String mGridID;

    @SerializedName("userID")
    private String mUserID;

    @SerializedName("accountID")
    private String mAccountID;

    @SerializedName("appID")
    private String mAppID;

    @SerializedName("editor")
    private String mEditor;

    @SerializedName("lastUploadedPage")
    private int mLastUploadedPage;

    /**
     * The int getters are private and serve only equals and hashCode.
     */
    private int getLastUploadedRevision() {
        return mLastUploadedRevision;
    }

    private int getNextPageRevisionIdentity() {
        return mNextPageRevisionIdentity;
    }

    public String getGridID() {
        return mGridID;
    }


    public String getUserID() {
        return mUserID;
    }

    public String getAccountID() {
        return mAccountID;
    }

    public String getAppID() {
        return mAppID;
    }

    public String getEditor() {
        return mEditor;
    }

    private int getLastUploadedPage() {
        return mLastUploadedPage;
    }

    /**
     * Compares the three ints first, then gridID and editor null-safely, so two instances with
     * null ids and equal counters are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        if (getLastUploadedRevision() != ((GridInfo) o).getLastUploadedRevision())
            return false;
        if (getNextPageRevisionIdentity() != ((GridInfo) o).getNextPageRevisionIdentity())
            return false;

        if (getLastUploadedPage() != ((GridInfo) o).getLastUploadedPage())
            return false;

        if (getGridID() != null ? !getGridID().equals(((GridInfo) o).getGridID()) : ((GridInfo) o).getGridID() != null)
            return false;
        return getEditor() != null ? getEditor().equals(((GridInfo) o).getEditor()) : ((GridInfo) o).getEditor() == null;

    }

    /**
     * Uses the same fields as equals, so equal objects share a hash. For example, revision 2 and
     * next identity 3, with other fields null or 0, give 2 → 65 → 2015 → 62465 → 1936415.
     */
    @Override
    public int hashCode() {
        int result = getLastUploadedRevision();
        result = 31 * result + getNextPageRevisionIdentity();
        result = 31 * result + (getGridID() != null ? getGridID().hashCode() : 0);
        result = 31 * result + (getEditor() != null ? getEditor().hashCode() : 0);
        result = 31 * result + getLastUploadedPage();
        return result;
    }
}
