/*
 * Base for parcelable content blocks that each build their own view for a given context and may
 * carry a Uri; handleAction does nothing unless overridden.
 */
package com.alvavex.svenbenny.mibkit.model;

import android.content.Context;
import android.net.Uri;
import android.os.Parcelable;
import android.view.View;

public abstract class AbstractBlockItem implements Parcelable {

    public Uri mUri = null;

    public abstract View getView(Context context);

    public void handleAction(String action) {}

    public Uri getUri() {
        return mUri;
    }

    public void setUri(Uri uri) {
        this.mUri = uri;
    }
}
