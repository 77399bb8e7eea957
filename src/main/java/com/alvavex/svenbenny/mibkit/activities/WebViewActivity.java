package com.alvavex.svenbenny.mibkit.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.alvavex.svenbenny.mibkit.R;
import com.alvavex.svenbenny.mibkit.utils.AlvaVexDownloadFileUtils;
import com.alvavex.svenbenny.mibkit.utils.AlvavexWebViewClient;

import java.io.File;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends Activity {

	public static final String URL = "url";
	public static final String ALLOW_EXTERNAL = "allow_external";
	public static final String ALLOW_SHARE = "allow_share";
	public static final String IS_HTML = "html";
	public static final String IS_PDF = "is_pdf";
	public static final String MIB_ASSETS_PATH = "mib_assets_path";
	private boolean allowExternal;
	private boolean allowShare;
	/**
	 * Decides both the load path and whether the options menu is built at all.
	 */
	private boolean isHtml = false;
	private boolean isPDF;
	/**
	 * Set when a page starts. Cleared only when it finishes without a URL override in between, and
	 * the reload item reads it to choose stop or reload.
	 */
	private boolean isLoading;

	private WebView mWebView;
	/**
	 * Keeps the launch URL for sharing, even after the user navigates elsewhere.
	 */
	private String mShareUrl = null;
	private String mMibAssetsPath = null;

	public static Bundle createBundle(String url, boolean allowExternal, boolean allowShare) {
		Bundle bundle = new Bundle();
		bundle.putString(URL, url);
		bundle.putBoolean(ALLOW_EXTERNAL, allowExternal);
		bundle.putBoolean(ALLOW_SHARE, allowShare);
		return bundle;
	}
	
	public static Bundle createBundle(String url, boolean allowExternal, boolean allowShare,
			boolean html) {
		Bundle bundle = new Bundle();
		bundle.putString(URL, url);
		bundle.putBoolean(ALLOW_EXTERNAL, allowExternal);
		bundle.putBoolean(ALLOW_SHARE, allowShare);
		bundle.putBoolean(IS_HTML, html);
		return bundle;
	}

	/**
	 * Only this variant sets IS_PDF, so onCreate checks for the key before reading it.
	 */
	public static Bundle createBundle(String url, boolean allowExternal, boolean allowShare,
									  boolean html, boolean isPdf, String mibAssetsPath) {
		Bundle bundle = new Bundle();
		bundle.putString(URL, url);
		bundle.putBoolean(ALLOW_EXTERNAL, allowExternal);
		bundle.putBoolean(ALLOW_SHARE, allowShare);
		bundle.putBoolean(IS_HTML, html);
		bundle.putBoolean(IS_PDF, isPdf);
		bundle.putString(MIB_ASSETS_PATH, mibAssetsPath);
		return bundle;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTheme(android.R.style.Theme_DeviceDefault);
		setTitle(null);
		setFinishOnTouchOutside(true);

		WebChromeClient mWebChromeClient;
		WebViewClient mWebViewClient;
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		final String url = extras.getString(URL);
		allowExternal = extras.getBoolean(ALLOW_EXTERNAL);
		allowShare = extras.getBoolean(ALLOW_SHARE);
		isHtml = extras.getBoolean(IS_HTML);
		mShareUrl = url;
		mMibAssetsPath = extras.getString(MIB_ASSETS_PATH);
		if (intent.hasExtra(IS_PDF)) {
			isPDF = extras.getBoolean(IS_PDF);
		}

		setContentView(R.layout.webview_dialog);
		mWebView = (WebView) findViewById(R.id.webview_dialog_webview);
		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.webview_dialog_loading_progress);
		// pageState records what happened last: 1 after a page starts, 2 after a URL override.
		mWebViewClient = new AlvavexWebViewClient(this, 0, -1, null) {
			public int pageState;
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				pageState = 1;
				isLoading = true;
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				pageState = 2;
				return super.shouldOverrideUrlLoading(view, url);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				// Hides the progress bar only if no override happened since the last start. For
				// example: start (1), finish hides it. But start (1), override (2), finish leaves
				// the bar and isLoading as they were until the next start/finish pair.
				if (pageState == 1) {
					progressBar.setVisibility(View.GONE);
					isLoading = false;
				}
			}
		};
		mWebChromeClient = new WebChromeClient() {
			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				super.onShowCustomView(view, callback);
				finish();
				Intent redirectIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(redirectIntent);
				
			}
			
		};
		
		mWebView.setWebViewClient(mWebViewClient);
		mWebView.setWebChromeClient(mWebChromeClient);

		WebSettings webSettings = mWebView.getSettings();

		// A resource flag decides whether pages are laid out at their wide viewport and zoomed out
		// to fit.
		if (getResources().getBoolean(R.bool.override_zoom_in_web_activity)) {
			webSettings.setUseWideViewPort(true);
			webSettings.setLoadWithOverviewMode(true);
		}

		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);
		webSettings.setSupportZoom(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setAllowFileAccess(true);
		webSettings.setDomStorageEnabled(true);

		Uri uri = Uri.parse(url);
		// Everything after the last dot. For "/files/a/report.pdf" that is "pdf". A URL with no
		// dot gives lastIndexOf -1, so the whole string is compared.
		String last4 = uri.toString().substring(uri.toString().lastIndexOf(".") + 1);

		if(last4.equals("pdf")) {
			// Only non-network .pdf URLs get file-URL access and the AndroidPDF bridge that pdf.js
			// pages call.
			if(!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme()) && !"www".equals(uri.getScheme())) {
				webSettings.setAllowFileAccessFromFileURLs(true);
				webSettings.setAllowUniversalAccessFromFileURLs(true);
				mWebView.addJavascriptInterface(new WebAppInterface(getApplicationContext()), "AndroidPDF");
			}
		}

		if (isPDF) {
			if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {
				// Downloads only on first creation and only with an assets path. A recreated
				// activity relies on the restored WebView.
				if (savedInstanceState == null && mMibAssetsPath != null && url != null) {
					AlvaVexDownloadFileUtils.getInstance().downloadFile(getApplicationContext(), url, mMibAssetsPath, null, null);
				}
			} else {
				File file = new File(url);
				webSettings.setAllowFileAccessFromFileURLs(true);
				// The local absolute path is passed to the bundled pdf.js viewer as its file query
				// parameter.
				mWebView.loadUrl("file:///android_asset/pdfjs/web/viewer.html?file=" + file.getAbsolutePath());
			}
		} else if (isHtml) {
			if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {
				if (savedInstanceState == null) {
					mWebView.loadUrl(url);
				}
			} else {
				if (savedInstanceState == null) {
					if (url.startsWith("file://")) {
						mWebView.loadUrl(url);
					} else {
						mWebView.loadUrl("file://" + url);
					}
				}
			}
		} else {
			if (savedInstanceState == null) {
				mWebView.loadUrl(url);
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mWebView != null) {
			// WebView history goes into the activity's saved state, and onRestoreInstanceState
			// reads it back.
			mWebView.saveState(outState);
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (mWebView != null) {
			mWebView.restoreState(savedInstanceState);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Stretches the window to the full screen after the theme has sized it.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// HTML mode gets no menu items. External-browser and share items are shown only when their
		// extras allowed them, and back and forward are always enabled.
		if (!isHtml) {
			getMenuInflater().inflate(R.menu.base_web_menu, menu);

			MenuItem wbm = menu.findItem(R.id.web_menu_back_item);
			MenuItem wfm = menu.findItem(R.id.web_menu_forward_item);
			MenuItem wrm = menu.findItem(R.id.web_menu_reload_item);

			if (allowExternal) {
				MenuItem em = menu.findItem(R.id.web_menu_external_browser_item);
				if (em != null) {
					em.setEnabled(true);
					em.setVisible(true);
				}
			}

			if (allowShare) {
				MenuItem shm = menu.findItem(R.id.web_menu_share_item);
				if (shm != null) {
					shm.setEnabled(true);
					shm.setVisible(true);
				}
			}

			if (wbm != null)
				wbm.setEnabled(true);
			if (wfm != null)
				wfm.setEnabled(true);
		}
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mWebView.destroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Forwards the lifecycle so the WebView pauses and resumes its own work along with the
		// activity.
		mWebView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		mWebView.onResume();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		if (item.getItemId() == R.id.web_menu_external_browser_item) {
			// Opens the page currently shown, which can differ from the launch URL after
			// navigation.
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(mWebView.getUrl()));
			startActivity(i);
		}

		if (item.getItemId() == R.id.web_menu_share_item) {
			// Shares the launch URL as plain text through a chooser.
			if (mShareUrl != null && !TextUtils.isEmpty(mShareUrl)) {
				if (mShareUrl.length() > 0) {
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing Link");
					shareIntent.putExtra(Intent.EXTRA_TEXT, mShareUrl);
					startActivity(Intent.createChooser(shareIntent,
							"Share URL using..."));
				}
			}
		}

		if (item.getItemId() == R.id.web_menu_back_item) {
			mWebView.goBack();
		}

		if (item.getItemId() == R.id.web_menu_forward_item) {
			mWebView.goForward();
		}
		if (item.getItemId() == R.id.web_menu_reload_item) {
			// The same item stops a page that is loading and reloads one that has finished.
			if (isLoading) {
				mWebView.stopLoading();
			} else {
				mWebView.reload();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Exposed to page scripts as "AndroidPDF" for local PDF URLs only.
	 */
	public class WebAppInterface {
		public Context mContext;
		public WebAppInterface(final Context context) {
			mContext = context;
		}
		@JavascriptInterface
		public void getAction(String action) {
			if(action.equals("singletap")) {
				new Handler(Looper.getMainLooper()).post(new PostSingleTapRunnable());
			}
		}
	}


}
