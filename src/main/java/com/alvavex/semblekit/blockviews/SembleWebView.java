package com.alvavex.semblekit.blockviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.alvavex.semblekit.LinkHandler;
import com.alvavex.semblekit.SembleWebViewClient;
import com.alvavex.semblekit.model.blocks.WebViewBlock;

import java.io.File;

/**
 * A web view block: shows the block's url, or else its page
 * {@code <assets>/<HTMLFolder>/<HTMLFilename>}. Links in the page go through SembleWebViewClient.
 */
public class SembleWebView extends BlockView {

    /**
     * Shared by all web view blocks; set through getFragmentManager before a linked block is
     * tapped.
     */
    static FragmentManager mFragmentManager;

    private final WebViewBlock mWebViewBlock;
    private final WebView mWebView;

    @SuppressLint("SetJavaScriptEnabled")
    public SembleWebView(Context context, WebViewBlock block, File paths) {
        super(context, block);
        mWebViewBlock = block;

        mWebView = new WebView(context);
        mWebView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        // Taps on links in the page go to the "Grid" fragment unless the block follows links.
        mWebView.setWebViewClient(new SembleWebViewClient(block));

        // A web url takes precedence over the local page; a null or empty url falls back to the
        // file.
        if (!TextUtils.isEmpty(block.getWebUrl())) {
            mWebView.loadUrl(block.getWebUrl());
        } else {
            File page = new File(new File(paths, block.getHTMLFolder()), block.getHTMLFilename());
            mWebView.loadUrl(Uri.fromFile(page).toString());
        }

        // The web view takes the touches, so a linked block is told of a tap here; returning
        // false leaves the touch to the web view as well.
        if (block.hasLink()) {
            mWebView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only the lift of the finger counts, so a tap reports the link once.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // mFragmentManager must have been set by then, or this throws a
                        // NullPointerException.
                        Fragment fragment = mFragmentManager.findFragmentByTag("Grid");
                        if (fragment instanceof LinkHandler) {
                            ((LinkHandler) fragment).onLinkActivated(mWebViewBlock, SembleWebView.this);
                        }
                    }
                    return false;
                }
            });
        }
        addView(mWebView);
    }

    /**
     * Despite its name, this stores the manager for later use, as in BlockView.
     */
    public static void getFragmentManager(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
    }
}
