package com.alvavex.semblekit;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.alvavex.semblekit.model.blocks.WebViewBlock;
import com.alvavex.semblekit.utils.LinkParser;

/**
 * Client of a web view block: a block that follows links lets its web view open them; otherwise a
 * tapped link goes to the fragment tagged "Grid", as a page link or a web link.
 */
public class SembleWebViewClient extends WebViewClient {

    /**
     * Shared by all clients; set through getFragmentManager before a link is tapped.
     */
    static FragmentManager mFragmentManager;

    private final WebViewBlock mBlock;

    public SembleWebViewClient(WebViewBlock block) {
        mBlock = block;
    }

    /**
     * Despite its name, this stores the manager for later use, as in BlockView.
     */
    public static void getFragmentManager(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the web view load the link itself.
        if (mBlock.isFollowLinks()) {
            return false;
        }

        // mFragmentManager must be set before the first tap, or this throws a
        // NullPointerException.
        Fragment fragment = mFragmentManager.findFragmentByTag("Grid");
        if (fragment instanceof LinkHandler) {
            if (LinkParser.isInternal(url)) {
                ((LinkHandler) fragment).onInternalLinkActivated(url);
            } else {
                ((LinkHandler) fragment).openWebLink(url, mBlock.getTransition());
            }
        }
        // True stops the web view from loading the url, even when no LinkHandler was found and
        // nothing else handles the tap.
        return true;
    }
}
