package com.alvavex.svenbenny.mibkit.model;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.webkit.WebView;

import com.alvavex.svenbenny.mibkit.utils.ChromeClient;

/**
 * An HTML page of a block, shown in a WebView made once. The page learns whether it is in view
 * through its JavaScript function onViewEnteredSafeZone(boolean). Its ChromeClient opens a link
 * that opens a new window in WebViewActivity and shows the page's videos full screen.
 */
public class HtmlBlock extends AbstractBlockItem {
    private WebView mWebView;

    public HtmlBlock() {
    }

    private HtmlBlock(Parcel in) {
        mUri = in.readParcelable(Uri.class.getClassLoader());
    }

    public static final Creator<HtmlBlock> CREATOR = new Creator<HtmlBlock>() {
        public HtmlBlock createFromParcel(Parcel in) {
            return new HtmlBlock(in);
        }

        public HtmlBlock[] newArray(int size) {
            return new HtmlBlock[size];
        }
    };

    @Override
    public WebView getView(Context context) {
        if (mWebView == null) {
            mWebView = new WebView(context);
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setSupportMultipleWindows(true);
            mWebView.setWebChromeClient(new ChromeClient((Activity) context, mWebView));
            // The page loads only when the view is first made; refreshView reloads it later.
            mWebView.loadUrl(mUri.toString());
        }
        return mWebView;
    }

    public void onPause() {
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    public void onResume() {
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    public void refreshView() {
        if (mWebView != null) {
            mWebView.reload();
        }
    }

    public void notifyInView(boolean inView) {
        if (mWebView != null) {
            // inView prints as true or false, and the page itself must define
            // onViewEnteredSafeZone.
            mWebView.loadUrl("javascript:onViewEnteredSafeZone(" + inView + ")");
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the address is parcelled; a restored block makes a new WebView on its first
        // getView.
        dest.writeParcelable(mUri, flags);
    }
}
