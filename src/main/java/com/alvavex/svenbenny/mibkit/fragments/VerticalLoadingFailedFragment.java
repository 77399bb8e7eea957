/*
 * Shows why a vertical failed to load and offers a retry that requests the download again.
 * newInstance packs the reason and every download parameter into the fragment's argument Bundle;
 * onCreate copies them into fields, and onCreateView picks the message from the reason and wires
 * the retry button. A tap on retry posts a DownloadVerticalEvent built from those fields on the
 * default EventBus, so the download itself is started by a subscriber and not by this fragment.
 */
package com.alvavex.svenbenny.mibkit.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alvavex.svenbenny.mibkit.R;
import com.alvavex.svenbenny.mibkit.events.DownloadVerticalEvent;
import com.alvavex.svenbenny.mibkit.utils.LogUtils;

import de.greenrobot.event.EventBus;

/**
 * Displayed when a vertical could not be loaded.
 */
public class VerticalLoadingFailedFragment extends Fragment
{
    /**
     * Tag passed to LogUtils when the arguments are missing.
     */
    private static final String LOG_TAG = "VerticalLoadingFailedFragment";

    /* Keys to access arguments. */
    private static final String REASON_KEY = "reason";
    /**
     * Each key is written in newInstance and read back in onCreate; a key that is absent from the
     * Bundle reads back as 0, false or null.
     */
    private static final String ISSUE_URL_KEY = "issue_url";
    private static final String USER_AGENT_KEY = "user_agent";
    private static final String DOWNLOAD_DIR_KEY = "download_dir";
    private static final String VERTICAL_LINK_KEY = "vertical_link";
    private static final String RETRY_PRIORITY_KEY = "retry_priority";
    private static final String PREVIEW_ENABLED = "preview_enabled";
    private static final String PRODUCT_PREVIEW_ENABLED = "product_preview_enabled";
    private static final String IS_PRODUCT_ENTITLED = "is_product_entitled";
    private static final String PRODUCT_PREVIEW_INDEX = "product_preview_index";

    /* Reasons for the loading failure. */
    public static final int REASON_UNKOWN = 0;
    /**
     * Codes for mReason; REASON_UNKOWN and any value not listed here fall to the default case in
     * onCreateView.
     */
    public static final int REASON_NO_NETWORK = 1;
    public static final int REASON_ERROR_DOWNLOADING = 2;
    public static final int REASON_ERROR_LOADING = 3;

    /* Store properties coming from args. */
    private int mReason;
    /**
     * Filled only in onCreate; if the arguments are null they keep their defaults, so mReason is 0
     * and the retry event carries null strings.
     */
    private String mIssueUrl;
    private String mUserAgent;
    private String mDownloadDirectory;
    private String mVerticalLink;
    private int mRetryPriority;
    private boolean mPreviewEnabled;
    private boolean mProductPreviewEnabled;
    private int mProductPreviewIndex;
    private boolean mIsProductEntitled;

    /**
     * Creates a new instance.
     */
    public static VerticalLoadingFailedFragment newInstance(final int reason,
                                                            final String issueUrl,
                                                            final String userAgent,
                                                            final String downloadDir,
                                                            final String verticalLink,
                                                            final int retryPriority,
                                                            final boolean previewEnabled,
                                                            final boolean productPreviewEnabled,
                                                            final boolean isProductEntitled,
                                                            final int productPreviewIndex)
    {
        // Values go into the argument Bundle rather than straight into fields because the
        // framework recreates fragments through the no-argument constructor and restores only
        // their arguments.
        final VerticalLoadingFailedFragment fragment = new VerticalLoadingFailedFragment();

        final Bundle args = new Bundle();
        args.putInt(REASON_KEY, reason);
        args.putString(ISSUE_URL_KEY, issueUrl);
        args.putString(USER_AGENT_KEY, userAgent);
        args.putString(DOWNLOAD_DIR_KEY, downloadDir);
        args.putString(VERTICAL_LINK_KEY, verticalLink);
        args.putInt(RETRY_PRIORITY_KEY, retryPriority);
        args.putBoolean(PREVIEW_ENABLED, previewEnabled);
        args.putBoolean(PRODUCT_PREVIEW_ENABLED, productPreviewEnabled);
        args.putBoolean(IS_PRODUCT_ENTITLED, isProductEntitled);
        args.putInt(PRODUCT_PREVIEW_INDEX, productPreviewIndex);

        // Arguments must be set before the fragment is attached, which holds here because the
        // instance is still new.
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        // Without arguments onCreate logs and returns, leaving every field at its default value.
        if (args == null)
        {
            LogUtils.e(LOG_TAG, "args is null");
            return;
        }

        // getInt returns 0 for a missing key, which is the same as REASON_UNKOWN.
        mReason = args.getInt(REASON_KEY);
        mIssueUrl = args.getString(ISSUE_URL_KEY);
        mUserAgent = args.getString(USER_AGENT_KEY);
        mDownloadDirectory = args.getString(DOWNLOAD_DIR_KEY);
        mVerticalLink = args.getString(VERTICAL_LINK_KEY);
        mRetryPriority = args.getInt(RETRY_PRIORITY_KEY);
        mPreviewEnabled = args.getBoolean(PREVIEW_ENABLED);
        mProductPreviewEnabled = args.getBoolean(PRODUCT_PREVIEW_ENABLED);
        mIsProductEntitled = args.getBoolean(IS_PRODUCT_ENTITLED);
        mProductPreviewIndex = args.getInt(PRODUCT_PREVIEW_INDEX);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.vertical_loading_failed_fragment, container, false);

        final TextView errorText = (TextView) view.findViewById(R.id.error_reason);

        // For example, reason 1 shows the no-connection text and 2 the download-failed text, while
        // 3, 0 and any unknown value such as 7 all show the loading-failed text.
        switch (mReason)
        {
            case REASON_NO_NETWORK:
                errorText.setText(R.string.vertical_download_no_connection);
                break;

            case REASON_ERROR_LOADING:
                errorText.setText(R.string.vertical_loading_failed);
                break;

            case REASON_ERROR_DOWNLOADING:
                errorText.setText(R.string.vertical_download_failed);
                break;

            default:
                errorText.setText(R.string.vertical_loading_failed);
                break;
        }

        final Button downloadButton = (Button) view.findViewById(R.id.retry_button);
        // If the inflated layout has no retry_button, the message is shown with no retry action.
        if (downloadButton == null)
        {
            return view;
        }

        downloadButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {

                // The fields are read when the button is tapped, not when the listener is built,
                // so they hold whatever onCreate stored.
                final EventBus eventBus = EventBus.getDefault();
                // The fifth argument is always null here; the others are the values given to
                // newInstance, in the same order.
                final DownloadVerticalEvent event = new DownloadVerticalEvent(mIssueUrl,
                                                                              mUserAgent,
                                                                              mDownloadDirectory,
                                                                              mVerticalLink,
                                                                              null,
                                                                              mRetryPriority,
                                                                              mPreviewEnabled,
                                                                              mProductPreviewEnabled,
                                                                              mIsProductEntitled,
                                                                              mProductPreviewIndex);
                // Nothing here removes the fragment or disables the button, so each tap posts
                // another event.
                eventBus.post(event);
            }
        });

        return view;
    }
}
