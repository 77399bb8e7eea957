/*
 * Stores and reads a product id, three boolean flags and a vertical index in the private
 * SharedPreferences file named by PREFS_NAME. Each getter returns 0, 0L or false when its key has
 * never been written, and each setter writes one key with apply(). clearProductPrefs removes every
 * key in that file at once.
 */
package com.alvavex.svenbenny.mibkit.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreviewProductSharedPreferences {

    public static final String PREFS_NAME = "product_prefs";
    public static final String PREFS_PRODUCT_ID = "product_id_prefs";
    public static final String PREFS_PRODUCT_ENTITLED = "product_entitled_prefs";
    public static final String PREFS_PREVIEW_ENABLED = "preview_enabled_prefs";
    public static final String PREFS_PRODUCT_PREVIEW = "product_preview_prefs";
    public static final String PREFS_PRODUCT_VERTICAL_INDEX = "product_vertical_index_prefs";
    /**
     * Kept for the object's lifetime and used to open the preferences file on every call.
     */
    private Context context;

    public PreviewProductSharedPreferences(Context context) {
        this.context = context;
    }

    public void clearProductPrefs() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Every key in this file is removed, including any not declared as constants in this
        // class.
        editor.clear();
        // commit() writes to disk before returning, unlike the setters' apply(), so the file is
        // already empty on disk when this method returns.
        editor.commit();
    }

    public long getProductId() {
        long prefProductId = 0L;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The contains check and the default passed to getLong both give 0 for a missing key, so
        // callers cannot tell an unset id from a stored 0.
        if (prefs.contains(PREFS_PRODUCT_ID)) {
            return prefs.getLong(PREFS_PRODUCT_ID, prefProductId);
        } else {
            return prefProductId;
        }
    }

    public boolean getProductEntitled() {
        boolean productNumber;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A missing key yields false, the same as a stored false.
        if (prefs.contains(PREFS_PRODUCT_ENTITLED)) {
            productNumber = prefs.getBoolean(PREFS_PRODUCT_ENTITLED, false);
            return productNumber;
        } else {
            return false;
        }
    }

    public void setProductId(long productId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(PREFS_PRODUCT_ID, productId);
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // following getter in this process already sees the new value.
        editor.apply();
    }

    public void setProductEntitled(boolean productEntitled) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREFS_PRODUCT_ENTITLED, productEntitled);
        editor.apply();
    }

    public boolean getPreviewEnabled() {
        boolean previewEnabled;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A missing key yields false, so preview reads as disabled until it is set.
        if (prefs.contains(PREFS_PREVIEW_ENABLED)) {
            previewEnabled = prefs.getBoolean(PREFS_PREVIEW_ENABLED, false);
            return previewEnabled;
        } else {
            return false;
        }
    }

    public void setPreviewEnabled(boolean previewEnabled) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREFS_PREVIEW_ENABLED, previewEnabled);
        editor.apply();
    }

    public boolean getProductPreview() {
        boolean productPreview;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A missing key yields false, the same as a stored false.
        if (prefs.contains(PREFS_PRODUCT_PREVIEW)) {
            productPreview = prefs.getBoolean(PREFS_PRODUCT_PREVIEW, false);
            return productPreview;
        } else {
            return false;
        }
    }

    public void setProductPreview(boolean productPreview) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREFS_PRODUCT_PREVIEW, productPreview);
        editor.apply();
    }

    public int getProductVerticalIndex() {
        int productVerticalIndex;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A missing index reads as 0, the same as a stored 0.
        if (prefs.contains(PREFS_PRODUCT_VERTICAL_INDEX)) {
            productVerticalIndex = prefs.getInt(PREFS_PRODUCT_VERTICAL_INDEX, 0);
            return productVerticalIndex;
        } else {
            return 0;
        }
    }

    public void setProductVerticalIndex(int productVerticalIndex) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Written with apply(), so the new index is visible to getProductVerticalIndex at once,
        // before the disk write finishes.
        editor.putInt(PREFS_PRODUCT_VERTICAL_INDEX, productVerticalIndex);
        editor.apply();
    }

}
