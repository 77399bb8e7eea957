/*
 * App metadata with Gson field mappings: a date, grid info, start page, user and app name.
 * Equality compares all five fields.
 */
package com.alvavex.semblekit.model.blocks;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class AppInfo {

    @SerializedName("date")
    private Date mDate;

    @SerializedName("gridInfo")
    private GridInfo mGridInfo;

    @SerializedName("startPage")
    private String mStartPage;

    @SerializedName("user")
    private String mUser;

    @SerializedName("appName")
    private String mApplicationName;

    public Date getDate() {
        return mDate;
    }

    public GridInfo getGridInfo() {
        return mGridInfo;
    }

    public String getStartPage() {
        return mStartPage;
    }

    public String getUser() {
        return mUser;
    }

    public String getApplicationName() {
        return mApplicationName;
    }

    /**
     * The date, gridInfo, startPage and user must be non-null on this object, since they are
     * dereferenced directly. Only the application name is compared null-safely.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        // Date.equals compares the millisecond instants, so two dates at the same instant are
        // equal.
        if (!getDate().equals(((AppInfo) o).getDate()))
            return false;

        if (!getGridInfo().equals(((AppInfo) o).getGridInfo()))
            return false;

        if (!getStartPage().equals(((AppInfo) o).getStartPage()))
            return false;

        if (!getUser().equals(((AppInfo) o).getUser()))
            return false;

        if (getApplicationName() != null ? !getApplicationName().equals(((AppInfo) o).getApplicationName()) : ((AppInfo) o).getApplicationName() != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Each field is folded in as 31 * result + field hash, in the same order that equals
        // checks them. A null application name contributes 0, so the hash stays consistent with
        // equals.
        int result = getDate().hashCode();
        result = 31 * result + getGridInfo().hashCode();
        result = 31 * result + getStartPage().hashCode();
        result = 31 * result + getUser().hashCode();
        result = 31 * result + (getApplicationName() != null ? getApplicationName().hashCode() : 0);
        return result;
    }
}
