/*
 * A fragment that shows a vertical's name and a progress bar while that vertical downloads,
 * switching between a download frame and an error frame. It reads all its settings from the
 * arguments Bundle built by newInstance. It listens on the default EventBus from onCreate until
 * onDestroy. Each VerticalSelectedEvent makes it post a DownloadVerticalEvent whose priority
 * depends on how close the selected position is to its own, passing itself as the download
 * listener. Progress and failure callbacks update the views on the UI thread, and completion posts
 * a VerticalDownloadedEvent.
 */
package com.alvavex.svenbenny.mibkit.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.fragment.app.Fragment;

import com.alvavex.svenbenny.mibkit.R;
import com.alvavex.svenbenny.mibkit.events.DownloadVerticalEvent;
import com.alvavex.svenbenny.mibkit.events.VerticalDownloadListenerEvent;
import com.alvavex.svenbenny.mibkit.events.VerticalDownloadedEvent;
import com.alvavex.svenbenny.mibkit.events.VerticalSelectedEvent;
import com.alvavex.svenbenny.mibkit.services.download.MIBDownloadService;

import de.greenrobot.event.EventBus;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class VerticalLoadingFragment extends Fragment implements MIBDownloadService.DownloadListener {

	private static final String LOG_TAG = "VerticalLoadingFragment";

	/**
	 * Keys under which newInstance stores each setting in the arguments Bundle and onCreate reads
	 * it back; both sides must use the same constant.
	 */
	private static final String IS_COMPACT = "is_compact";
	private static final String VERTICAL_NAME_KEY = "vertical_name";
	private static final String ISSUE_PATH_KEY = "issue_path";
	private static final String VERTICAL_POSITION_KEY = "vertical_position";
	private static final String VERTICAL_LINK_KEY = "vertical_link";
	private static final String ISSUE_URL_KEY = "issue_url";
	private static final String USER_AGENT_KEY = "user_agent";
	private static final String PRIORITY_KEY = "priority";
	private static final String HIGHEST_PRIORITY_KEY = "highest_priority";
	private static final String PREVIEW_ENABLED = "preview_enabled";
	private static final String PRODUCT_PREVIEW_ENABLED = "product_preview_enabled";
	private static final String IS_PRODUCT_ENTITLED = "is_product_entitled";
	private static final String PRODUCT_PREVIEW_INDEX = "product_preview_index";

	private boolean mIsCompact;
	private String mVerticalName;
	private String mIssuePath;
	private int mVerticalPosition;
	private String mVerticalLink;
	private String mIssueUrl;
	private String mUserAgent;
	private int mPriority;
	private int mHighestPriority;
	private int mOriginalPriority;
	private boolean mPreviewEnabled;
	private boolean mProductPreviewEnabled;
	private boolean mIsProductEntitled;
	private int mProductPreviewIndex;

	/**
	 * These views are set in onCreateView and stay null before then, which showError checks for.
	 */
	private View mDownloadFrame;
	private View mErrorFrame;
	private TextView mErrorText;

	/**
	 * These are the values for the Reason annotation; showError maps each one to an error string.
	 */
	public static final int REASON_UNKOWN = 0;
	public static final int REASON_NO_NETWORK = 1;
	public static final int REASON_ERROR_DOWNLOADING = 2;
	public static final int REASON_ERROR_LOADING = 3;

	/**
	 * The reason why downloading a vertical might fail.
	 */
	@IntDef({REASON_UNKOWN,REASON_NO_NETWORK,REASON_ERROR_DOWNLOADING,REASON_ERROR_LOADING})
	@Retention(RetentionPolicy.SOURCE)
	public @interface Reason {}

	/**
	 * Packs every setting into the fragment's arguments, which onCreate requires.
	 */
	public static VerticalLoadingFragment newInstance(String verticalName,
							  String verticalLink,
							  boolean isCompact,
							  int verticalPosition,
							  String issuePath,
							  String issueUrl,
							  String userAgent,
							  int priority,
							  int highestPriority,
							  boolean previewEnabled,
							  boolean productPreviewEnabled,
							  boolean isProductEntitled,
							  int productPreviewIndex) {

		VerticalLoadingFragment lf = new VerticalLoadingFragment();
		Bundle args = new Bundle();
		args.putString(VERTICAL_NAME_KEY, verticalName);
		args.putString(VERTICAL_LINK_KEY, verticalLink);
		args.putBoolean(IS_COMPACT, isCompact);
		args.putString(ISSUE_PATH_KEY, issuePath);
		args.putInt(VERTICAL_POSITION_KEY, verticalPosition);
		args.putString(ISSUE_URL_KEY, issueUrl);
		args.putString(USER_AGENT_KEY, userAgent);
		args.putInt(PRIORITY_KEY, priority);
		args.putInt(HIGHEST_PRIORITY_KEY, highestPriority);
		args.putBoolean(PREVIEW_ENABLED, previewEnabled);
		args.putBoolean(PRODUCT_PREVIEW_ENABLED, productPreviewEnabled);
		args.putBoolean(IS_PRODUCT_ENTITLED, isProductEntitled);
		args.putInt(PRODUCT_PREVIEW_INDEX, productPreviewIndex);
		lf.setArguments(args);
		return lf;
	}

	/**
	 * Used by the framework to recreate the fragment; settings come only from the arguments.
	 */
	public VerticalLoadingFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle b = getArguments();
		if (b != null) {
			mIsCompact = b.getBoolean(IS_COMPACT, false);
			mVerticalName = b.getString(VERTICAL_NAME_KEY);
			mIssuePath = b.getString(ISSUE_PATH_KEY);
			mVerticalPosition = b.getInt(VERTICAL_POSITION_KEY);
			mVerticalLink = b.getString(VERTICAL_LINK_KEY);
			mIssueUrl = b.getString(ISSUE_URL_KEY);
			mUserAgent = b.getString(USER_AGENT_KEY);
			mPriority = b.getInt(PRIORITY_KEY);
			mHighestPriority = b.getInt(HIGHEST_PRIORITY_KEY);
			// Keeps the starting priority so each selection event can reset to it.
			mOriginalPriority = mPriority;
			mPreviewEnabled = b.getBoolean(PREVIEW_ENABLED);
			mProductPreviewEnabled = b.getBoolean(PRODUCT_PREVIEW_ENABLED);
			mIsProductEntitled = b.getBoolean(IS_PRODUCT_ENTITLED);
			mProductPreviewIndex = b.getInt(PRODUCT_PREVIEW_INDEX);
		} else {
			// Arguments are mandatory, so a fragment made with the bare constructor fails here.
			throw new IllegalArgumentException("Arguments cannot be null");
		}

		// This registration is matched by unregister in onDestroy, so events can arrive while no
		// view exists; that is why the view fields may still be null.
		EventBus.getDefault().register(this);

	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.vertical_loading, container, false);
		View verticalLoadingFrame = view.findViewById(R.id.vertical_loading_frame);

		// Taps and long presses on the frame go out as SingleTapEvent and LongPressEvent on the
		// bus.
		verticalLoadingFrame.setOnClickListener(new SingleTapClickListener());
		verticalLoadingFrame.setOnLongClickListener(new LongPressClickListener());

		// Only in full mode and in portrait is half the gap between height and width added to the
		// left and right padding. For a 1080 by 1920 display, the offset is 840 / 2 = 420 on each
		// side.
		if (!mIsCompact) {
			int w = getResources().getDisplayMetrics().widthPixels;
			int h = getResources().getDisplayMetrics().heightPixels;
			boolean isPortraitOrientation = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
			if (isPortraitOrientation) {
				int offset = Math.abs(h - w) / 2;
				verticalLoadingFrame.setPadding(verticalLoadingFrame.getPaddingLeft() + offset,
						verticalLoadingFrame.getPaddingTop(),
						verticalLoadingFrame.getPaddingRight() + offset,
						verticalLoadingFrame.getPaddingBottom());
			}
		}

		TextView verticalName = (TextView) view.findViewById(R.id.vertical_name);
		verticalName.setText(mVerticalName);

		ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
		// The bar stays indeterminate until onProgress reports a known total.
		progressBar.setIndeterminate(true);

		mDownloadFrame = view.findViewById(R.id.download_frame);

		mErrorFrame = view.findViewById(R.id.error_frame);
		mErrorText = (TextView) mErrorFrame.findViewById(R.id.error_reason);

		Button retry = (Button) view.findViewById(R.id.retry_button);
		// The layout may lack a retry button, so the listener is attached only when one is found.
		if (retry != null) {
			retry.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Retry requests the download again at the highest priority, passing null
					// where onEvent passes this fragment as the listener.
					EventBus.getDefault().post(new DownloadVerticalEvent(mIssueUrl,
							mUserAgent,
							mIssuePath,
							mVerticalLink,
							null,
							mHighestPriority,
							mPreviewEnabled,
							mProductPreviewEnabled,
							mIsProductEntitled,
							mProductPreviewIndex));
				}
			});
		}

		// With no network, the error frame is shown at once rather than waiting for a selection.
		if (!isConnectionAvailable()) {
			showError(REASON_NO_NETWORK);
		}

		return view;
	}

	@Override
	public void onDestroy() {

		// Stops receiving events before posting an ACTION_REMOVE listener event that carries this
		// fragment, its issue URL and its vertical link.
		EventBus.getDefault().unregister(this);

		EventBus.getDefault().post(new VerticalDownloadListenerEvent(
				VerticalDownloadListenerEvent.ACTION_REMOVE,
				this,
				mIssueUrl,
				mVerticalLink));

		super.onDestroy();
	}

	/**
	 * EventBus calls this for each VerticalSelectedEvent posted while the fragment is registered,
	 * on the posting thread, so the error view is updated through runOnUiThread.
	 */
	public void onEvent(VerticalSelectedEvent verticalSelected) {

		// Do not issue a download command in case there is no available connection at all
		if (!isConnectionAvailable()) {
			Activity activity = getActivity();
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showError(REASON_NO_NETWORK);
					}
				});
			}
		} else {
			// Priority is recomputed from the original on every selection. The selected vertical
			// gets mHighestPriority, an immediate neighbour gets one less, and anything else keeps
			// its original priority. With a highest of 10 and selected position 5, position 5 gets
			// 10, positions 4 and 6 get 9, and position 7 keeps its original.
			mPriority = mOriginalPriority;
			if (verticalSelected.mPosition == mVerticalPosition) {
				mPriority = mHighestPriority;
 			} else if (verticalSelected.mPosition - 2 < mVerticalPosition &&
				verticalSelected.mPosition + 2 > mVerticalPosition) {
				mPriority = mHighestPriority - Math.abs(verticalSelected.mPosition - mVerticalPosition);
			}

			// Passes this fragment as the MIBDownloadService.DownloadListener for the download.
			EventBus.getDefault().post(new DownloadVerticalEvent(mIssueUrl,
					mUserAgent,
					mIssuePath,
					mVerticalLink,
					this,
					mPriority,
					mPreviewEnabled,
					mProductPreviewEnabled,
					mIsProductEntitled,
					mProductPreviewIndex));
		}

	}

	/**
	 * Returns false when there is no activity or no ConnectivityManager; otherwise returns true
	 * only if an active network is connected or connecting.
	 */
	private boolean isConnectionAvailable() {

		Activity activity = getActivity();
		if (activity != null) {
			ConnectivityManager connectivityManager = (ConnectivityManager)
					activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager != null) {
				NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

				return networkInfo != null && networkInfo.isConnectedOrConnecting();
			}

		}

		return false;
	}

	@Override
	public void onProgress(String url, final long downloaded, final long total) {
		final Activity activity = getActivity();

		// Updates are skipped once the fragment is detached, being removed or without an activity;
		// the view work is posted to the main thread.
		if (!isDetached() && !isRemoving() && activity != null) {

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// getView is checked inside the runnable because the view may be gone by the
					// time it runs.
					View view = getView();
					if (view != null) {
						// The first progress after an error swaps the error frame back to the
						// download frame.
						if (mDownloadFrame.getVisibility() != View.VISIBLE) {
							mDownloadFrame.setVisibility(View.VISIBLE);
							mErrorFrame.setVisibility(View.GONE);
						}
						ProgressBar pb = (ProgressBar) view.findViewById(R.id.progress_bar);
						// A total of -1 keeps the bar indeterminate; any other total switches it
						// to determinate.
						if (total == -1) {
							pb.setIndeterminate(true);
						} else {
							pb.setIndeterminate(false);
							pb.setMax((int) total);
							pb.setProgress((int) downloaded);
							TextView progressText = (TextView) view.findViewById(R.id.progress_text);
							// Shows the percentage with two decimals; for example, 512 of 2048
							// gives 25.00%.
							String progress = String.format("%.2f%%", ((float) downloaded / total) * 100);
							progressText.setText(progress);
						}
					}
				}
			});
		}
	}

	@Override
	public void onComplete(String url) {
		// Reports this fragment's own issue URL, link and position rather than the url argument.
		EventBus.getDefault().post(new VerticalDownloadedEvent(mIssueUrl, mVerticalLink, mVerticalPosition));
	}

	@Override
	public void onFailed(String url, int reason) {
		final Activity activity = getActivity();

		if (!isDetached() && !isRemoving() && activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Connectivity is checked when the runnable runs: with no network the message
					// is no-connection, otherwise it is download-failed.
					int statusCode = REASON_ERROR_DOWNLOADING;
					if (!isConnectionAvailable())  {
						statusCode = REASON_NO_NETWORK;
					}
					showError(statusCode);
				}
			});
		}
	}

	public void showError(@Reason int status) {

		// The views exist only after onCreateView, so earlier calls do nothing.
		if (mErrorText != null && mDownloadFrame != null && mErrorFrame != null) {
			mDownloadFrame.setVisibility(View.GONE);
			mErrorFrame.setVisibility(View.VISIBLE);

			switch (status) {
				case REASON_NO_NETWORK:
					mErrorText.setText(R.string.vertical_download_no_connection);
					break;

				case REASON_ERROR_DOWNLOADING:
					mErrorText.setText(R.string.vertical_download_failed);
					break;

				case REASON_ERROR_LOADING:
					mErrorText.setText(R.string.vertical_loading_failed);
					break;

				// REASON_UNKOWN and any unlisted value show the same text as REASON_ERROR_LOADING.
				default:
					mErrorText.setText(R.string.vertical_loading_failed);
			}
		}

	}

}
