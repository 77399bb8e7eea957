package com.alvavex.semblekit.blockviews;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alvavex.semblekit.utils.LinkParser;

/**
 * Client for the {@link WebView} that measures the loaded content
 * and opens tapped links through {@link LinkParser}.
 */
public final class LinkWebViewClient extends WebViewClient {

    /**
     * This function is executed by parsing the entire HTML page and calculating offsetwidth of span tag
     *
     * @param view {@link WebView} holding the HTML page
     * @param url  the URL that finished loading
     */
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Reports the widest span's offsetWidth as the width and the body height as the height.
        // Both are in CSS pixels, and resize converts them.
        String js = "javascript:TextView.resize((" +
                " function() { " +
                "      var spanArr = document.getElementsByTagName(\"span\"); " +
                "    var maxWidth = 0; " +
                "    for (var i = 0; i < spanArr.length; i++) { " +
                "         var right = spanArr[i].offsetWidth; " +
                "         if (right > maxWidth) { " +
                "              maxWidth = right; " +
                "         } " +
                "    } " +
                "    return maxWidth; " +
                "  })()," +
                "document.body.getBoundingClientRect().height)";               // resize() triggered
        view.loadUrl(js);
    }


    /**
     * This is to parse the links in the page
     *
     * @param view {@link WebView} holding the URL
     * @param url  The URL of the object to be launched as the result
     * @return always <code>true</code>, so the WebView itself never navigates
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Intent intent = LinkParser.createIntent(url);
        if (intent != null) {
            // NEW_TASK is needed because the context may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                view.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No installed app can handle this link, so it is dropped.
            }
        }
        // Every URL is intercepted, and ones LinkParser cannot map are dropped silently.
        return true;
    }
}
