package com.alvavex.semblekit.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alvavex.semblekit.InternalLinkEvent;
import com.alvavex.semblekit.activities.PageTransition;

/**
 * Links found in a page's text, web views and feeds. A link to another page of the grid is
 * internal: {@code semble://<page id>}, optionally with {@code ?transition=<name>}, a
 * PageTransition name such as "TransitionPushLeft". Every other link is an address for another
 * app (a web page, mailto:, tel:).
 */
public class LinkParser {

    public static final String INTERNAL_SCHEME = "semble";

    public static boolean isInternal(String href) {
        return INTERNAL_SCHEME.equalsIgnoreCase(Uri.parse(href).getScheme());
    }

    /**
     * A VIEW intent for an outside link; null for an internal link or one without a scheme.
     */
    public static Intent createIntent(String url) {
        Uri uri = Uri.parse(url);
        // A link without a scheme, such as "about.html", gets no intent.
        if (uri.getScheme() == null || isInternal(url)) {
            return null;
        }
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    /**
     * The event that opens the page an internal link names, from page pageId; null when the link
     * is not internal or names no page.
     */
    public static InternalLinkEvent getInternalLinkEvent(String href, String pageId, Activity activity) {
        if (!isInternal(href)) {
            return null;
        }

        Uri uri = Uri.parse(href);
        String targetId = uri.getHost();
        if (TextUtils.isEmpty(targetId)) {
            return null;
        }

        // Without a transition parameter, null is passed to getTransition.
        int transition = PageTransition.getTransition(uri.getQueryParameter("transition"));
        return new InternalLinkEvent(targetId, transition, pageId, activity);
    }
}
