/*
 * Top-level content model with Gson field mappings: app info, a grid that maps keys to page info,
 * and an email.
 */
package com.alvavex.semblekit.model.blocks;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class AppContent {

    @SerializedName("appInfo")
    private AppInfo mAppInfo;

    @SerializedName("grid")
    private Map<String, PageInfo> mGrid;

    @SerializedName("email")
    private String email;

    public AppInfo getAppInfo() {
        return mAppInfo;
    }

    public Map<String, PageInfo> getGrid() {
        return mGrid;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Equality and the hash use only appInfo and grid; email is ignored. Both fields must be
     * non-null on this object, because they are dereferenced without a check.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        if (!getAppInfo().equals(((AppContent) o).getAppInfo()))
            return false;

        return getGrid().equals(((AppContent) o).getGrid());
    }

    @Override
    public int hashCode() {
        int result = getAppInfo().hashCode();
        result = 31 * result + getGrid().hashCode();
        return result;
    }
}
