/*
 * Opens new-window requests in WebViewActivity and shows full-screen custom views by laying them
 * over the activity's decor view. onShowCustomView saves the current system UI flags, the
 * requested orientation and the callback, adds the view and changes the UI flags. onHideCustomView
 * removes the view, restores those saved values and notifies the callback, so it depends on an
 * earlier onShowCustomView having stored them. When JavaScript is enabled, showing also injects a
 * script that hooks the ended event of the page's first video element.
 */
package com.alvavex.svenbenny.mibkit.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.alvavex.svenbenny.mibkit.activities.WebViewActivity;

public class ChromeClient extends WebChromeClient
{
	private FrameLayout mCustomView;
	private WebView mWebView;
	private Activity mActivity;
	private int mOriginalOrientation;
	private int mOriginalSystemUiVisibility;
	private CustomViewCallback mCustomViewCallback;

	public ChromeClient(Activity activity, WebView webView)
	{
		mWebView = webView;
		mActivity = activity;
	}

	@Override
	public Bitmap getDefaultVideoPoster()
	{
		// No poster is supplied unless a custom view is currently showing.
		if (mCustomView == null)
		{
			return null;
		}
		return BitmapFactory.decodeResource(mWebView.getResources(), 2130837573);
	}

	@Override
	public boolean onCreateWindow (WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg)
	{
		// The hit test extra gives the URL of the element last touched, and that URL becomes the
		// target of the new window.
		WebView.HitTestResult res = view.getHitTestResult();
		if (res != null)
		{
			if (res.getExtra() != null)
			{
				Context context = view.getContext();
				String url = res.getExtra();
				Intent intent = new Intent(context, WebViewActivity.class);
				intent.putExtras(WebViewActivity.createBundle(url, true, false));
				// NEW_TASK lets startActivity work even when the view's context is not an
				// activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		}
		// Returning false tells WebView that no window was created, so resultMsg is never sent;
		// the URL is opened only by the activity started above.
		return false;

	}

	@Override
	public void onHideCustomView()
	{
		// The view is removed and cleared before the saved UI flags and orientation are restored;
		// only then is the callback notified and dropped.
		super.onHideCustomView();
		((FrameLayout) mActivity.getWindow().getDecorView()).removeView(mCustomView);
		mCustomView = null;
		mActivity.getWindow().getDecorView().setSystemUiVisibility(mOriginalSystemUiVisibility);
		mActivity.setRequestedOrientation(mOriginalOrientation);
		mCustomViewCallback.onCustomViewHidden();
		mCustomViewCallback = null;
	}

	@Override
	public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback)
	{
		// This three-argument form defers to the base class and skips the overlay logic below.
		super.onShowCustomView(view, requestedOrientation, callback);
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback)
	{
		// A second show request while a view is active hides the current view and ignores the new
		// one.
		if (mCustomView != null)
		{
			onHideCustomView();
			return;
		}
		// Views that are not FrameLayouts are ignored, so nothing is shown and the callback is not
		// stored.
		if (view instanceof FrameLayout)
		{
			FrameLayout frameLayout = (FrameLayout) view;
			View focusedChild = frameLayout.getFocusedChild();

			if (mWebView != null)
			{
				// Set a callback for the end of the html5 video tag
				if (mWebView.getSettings().getJavaScriptEnabled())
				{

					// The script remembers the last video it hooked, so a repeated load does not
					// add a second listener to the same element; on ended it calls notifyVideoEnd
					// on the page object _VideoEnabledWebView.
					String JS = "javascript:var _ytrp_html5_video_last;"

							+ "var _ytrp_html5_video = document.getElementsByTagName('video')[0];"

							+ "if (_ytrp_html5_video != undefined && _ytrp_html5_video != _ytrp_html5_video_last) {"
								+ "_ytrp_html5_video_last = _ytrp_html5_video;"

								+ "function _ytrp_html5_video_ended() {"
									+ "_VideoEnabledWebView.notifyVideoEnd();"
								+ "}"

								+ "_ytrp_html5_video.addEventListener('ended', _ytrp_html5_video_ended);"
						   + "}";

					mWebView.loadUrl(JS);
				}
			}

			mCustomView = frameLayout;
			// Saved before the overlay changes them, so onHideCustomView can restore them.
			mOriginalSystemUiVisibility = mActivity.getWindow().getDecorView().getSystemUiVisibility();
			mOriginalOrientation = mActivity.getRequestedOrientation();
			mCustomViewCallback = callback;
			((FrameLayout) mActivity.getWindow().getDecorView()).addView(mCustomView, new FrameLayout.LayoutParams(-1, -1));
			mActivity.getWindow().getDecorView().setSystemUiVisibility(3846);
		}
	}

}
