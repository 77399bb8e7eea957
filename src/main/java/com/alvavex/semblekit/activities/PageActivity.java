/*
 * Shows one content page, read from a directory holding page.json and an assets folder, and reacts
 * to taps on its blocks. onCreate either loads that directory at once or turns on the refresh
 * spinner and posts a DownloadPageEvent. Download progress, completion and failure then come back
 * over the EventBus, which is registered only between onStart and onStop, and each event is
 * matched against the page id. Loading parses the JSON, builds one view per block, sorts the views
 * and lays them out against the screen size less the status bar. Block links are dispatched by
 * link type, and a shake that is watched between onResume and onPause returns to the main
 * activity.
 */
package com.alvavex.semblekit.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alvavex.semblekit.BlockSizeChangeHandler;
import com.alvavex.semblekit.InternalLinkEvent;
import com.alvavex.semblekit.LinkHandler;
import com.alvavex.semblekit.R;
import com.alvavex.semblekit.ShakeEventListener;
import com.alvavex.semblekit.analytics.events.PageDownloadCompleteEvent;
import com.alvavex.semblekit.analytics.events.PausedPageEvent;
import com.alvavex.semblekit.analytics.events.ResumedPageEvent;
import com.alvavex.semblekit.blockviews.BlockView;
import com.alvavex.semblekit.blockviews.SembleScrollView;
import com.alvavex.semblekit.events.DownloadCompleteEvent;
import com.alvavex.semblekit.events.DownloadFailedEvent;
import com.alvavex.semblekit.events.DownloadPageEvent;
import com.alvavex.semblekit.events.DownloadProgressEvent;
import com.alvavex.semblekit.events.LinkEvent;
import com.alvavex.semblekit.model.Tags;
import com.alvavex.semblekit.model.blocks.Block;
import com.alvavex.semblekit.model.deserializer.BlockDeserializer;
import com.alvavex.semblekit.model.deserializer.DateTypeAdapter;
import com.alvavex.semblekit.model.deserializer.RectDeserializer;
import com.alvavex.semblekit.model.deserializer.TagsDeserializer;
import com.alvavex.semblekit.model.pages.Page;
import com.alvavex.semblekit.utils.LinkParser;
import com.alvavex.semblekit.utils.Rect;
import com.pkmmte.pkrss.Article;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * Acts as the link and block-size callback target; createBlockViews hands this activity to every
 * block's getView.
 */
public class PageActivity extends Activity implements LinkHandler, BlockSizeChangeHandler {

    private static final String TAG = "PageActivity";
    /**
     * Names the page; every download event's pageId is compared with it so that events for other
     * pages are ignored.
     */
    public static final String EXTRA_PAGE_ID_KEY = "page-id";
    /**
     * Holds the content directory path; if the extra is absent, new File throws
     * NullPointerException, which onCreate catches.
     */
    public static final String EXTRA_PAGE_CONTENT_DIRECTORY_KEY = "content-dir";

    /**
     * Index passed to PageTransition.getTransitionStyle for back navigation; it defaults to 0.
     */
    public static final String EXTRA_PAGE_TRANSITION_TYPE_KEY = "transition-type";

    /**
     * Adapters for Block, Date, Rect and Tags let page.json deserialize into the Page model; only
     * loadContent uses this instance.
     */
    private final Gson mGson = new GsonBuilder()
            .registerTypeAdapter(Block.class, new BlockDeserializer())
            .registerTypeAdapter(Date.class, new DateTypeAdapter())
            .registerTypeAdapter(Rect.class, new RectDeserializer())
            .registerTypeAdapter(Tags.class, new TagsDeserializer())
            .create();
    /**
     * Preferences file "FCM_TOKEN"; the editor writes previousActivity 0 before leaving through
     * back or shake.
     */
    public SharedPreferences sharedPreferences;
    public SharedPreferences.Editor editor;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private SembleScrollView mScrollView;
    public FrameLayout mContentView;
    /**
     * Views in the order set by BlockViewComparator; layoutBlocks chains each view's layout onto
     * the previous one in this order.
     */
    public final ArrayList<BlockView> mBlockViews = new ArrayList();
    /**
     * Null until page.json is parsed; onBackPressed, onConfigurationChanged, onPause and onResume
     * all check it.
     */
    public Page mPage;
    private SensorManager mSensorManager;
    private ShakeEventListener mSensorListener;
    private String mPageId;
    private int mTransitionType = 0;

    /**
     * Set when this page's download fails, so onBackPressed takes the normal back path even
     * without a back link.
     */
    private boolean mDownloadFailed = false;

    /**
     * Sends each block a VISIBLE or GONE hint by testing whether its laid-out rect overlaps 0 to
     * the display height. For example, with a height of 1920, a view spanning 1800 to 2400 is
     * VISIBLE and one spanning 2000 to 2600 is GONE. Every child is cast to BlockView, so
     * mContentView must hold only block views.
     */
    private void dispatchDisplayHint() {
        final int height = getResources().getDisplayMetrics().heightPixels;

        for (int i = 0; i < mContentView.getChildCount(); i++) {
            final BlockView view = (BlockView) mContentView.getChildAt(i);
            final Rect viewRect = view.getActualRect();

            if (viewRect.top <= height && viewRect.bottom >= 0) {
                view.dispatchDisplayHint(View.VISIBLE);
            } else {
                view.dispatchDisplayHint(View.GONE);
            }
        }
    }

    /**
     * Looks up the platform's status_bar_height dimension by name; it returns 0 when the lookup
     * fails, so layouts then use the full display height.
     */
    private int getStatusBarHeight() {
        int height = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");

        if (resourceId > 0) {
            height = getResources().getDimensionPixelSize(resourceId);
        }

        return height;
    }

    /**
     * Lays out views in list order, giving each the view returned by the previous layoutView call,
     * and tracks the largest bottom edge as the content height.
     */
    private void layoutBlocks(Page page, List<BlockView> blocks, Point viewSize) {
        BlockView previousBlock = null;
        float contentHeight = 0;

        for (final BlockView block : blocks) {
            previousBlock = block.layoutView(previousBlock, viewSize);
            final float offset = block.getActualRect().bottom;

            if (offset > contentHeight) {
                contentHeight = offset;
            }
        }

        // The minimum height is the content height less the bottom margin scaled by the view
        // width, and never less than the view height. For example, a bottom of 2500, margin 0.1
        // and width 1080 give 2500 - 108 = 2392, which beats a view height of 1800.
        mContentView.setMinimumHeight(
                Math.max(Math.round((float) ((double) contentHeight - page.getBottomMargin() * (double) viewSize.x)), viewSize.y));

        // Hints are resent after every layout so that they match the new rects.
        dispatchDisplayHint();
    }

    private void loadContent(File contentDir) throws IOException {
        // A missing or unreadable page.json makes FileReader throw IOException, which onCreate
        // answers by requesting a download.
        final File pageJsonFile = new File(contentDir, "page.json");
        final Reader reader = new FileReader(pageJsonFile);
        mPage = mGson.fromJson(reader, Page.class);
        reader.close();
        mContentView.setBackgroundColor(mPage.getBackgroundColor());

        createBlockViews(contentDir);
        // Once content exists, pull-to-refresh is disabled; the layout then serves only as the
        // download spinner.
        mSwipeRefreshLayout.setEnabled(false);

        // The sort fixes the chaining order that layoutBlocks relies on.
        Collections.sort(mBlockViews, new BlockViewComparator());

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The available size is the display width by the display height minus the status bar, the
        // same size used after configuration and block-size changes.
        layoutBlocks(mPage, mBlockViews, new Point(displayMetrics.widthPixels, displayMetrics.heightPixels - getStatusBarHeight()));
    }

    /**
     * The block's phone data is parsed as a URI as it stands, so it needs its scheme, such as
     * tel:, to dial.
     */
    private void makePhoneCall(String data) {
        startActivity(new Intent("android.intent.action.VIEW").setData(Uri.parse(data)));
    }

    private void sendEmail(String data) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(data));
        // The chooser lets the user pick the mail app; its title is empty.
        startActivity(Intent.createChooser(intent, ""));
    }

    /**
     * Shares a JPEG of the content view through the app's FileProvider authority (package name
     * plus ".provider"); the read-permission flag lets the receiving app open the URI.
     */
    private void shareScreenShot() {
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", this.takeScreenShot());
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("image/*");
        intent.putExtra("android.intent.extra.STREAM", uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, (CharSequence) null));
    }

    /**
     * Draws mContentView at its current size into an ARGB_8888 bitmap and writes it at JPEG
     * quality 90 to semble-share.jpg in the app's external Pictures folder, replacing the previous
     * shot.
     */
    private File takeScreenShot() {
        File screenShotFile;
        View view = this.mContentView;
        Bitmap screenShot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screenShot);
        view.layout(0, 0, view.getWidth(), view.getHeight());
        view.draw(canvas);
        screenShotFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "semble-share.jpg");
        OutputStream fos = null;
        try {
            fos = new FileOutputStream(screenShotFile);
            screenShot.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
        } catch (IOException ioe) {
        } finally {
            // The stream is closed and the bitmap recycled whether or not compression succeeded.
            IOUtils.closeQuietly(fos);
            screenShot.recycle();
        }
        return screenShotFile;
    }

    @Override
    public void onBackPressed() {
        // Normal back navigation with the page's reverse animation happens only after a failed
        // download or when the page has a back link. Otherwise the activity records
        // previousActivity 0 and finishes without the custom transition.
        if (mDownloadFailed || (mPage != null && mPage.hasBackLink())) {
            super.onBackPressed();

            final int[] pageTransition = PageTransition.getTransitionStyle(mTransitionType);
            // Elements 2 and 3 of the transition style are the back animations; openWebLink uses
            // the same pair as the custom tab's start animations.
            overridePendingTransition(pageTransition[2], pageTransition[3]);
        } else {
            editor.putInt("previousActivity", 0);
            editor.commit();
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (mPage != null) {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            layoutBlocks(mPage, mBlockViews, new Point(displayMetrics.widthPixels, displayMetrics.heightPixels - getStatusBarHeight()));
            // The arithmetic is integer: a scrollY of 1000 with new metrics of 1080 by 1920 gives
            // 1000*1080/1920 = 562.
            int scrollY = mScrollView.getScrollY() * displayMetrics.widthPixels / displayMetrics.heightPixels; // Scale the scroll position since the view height has changed.
            mScrollView.scrollTo(0, scrollY);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_page);
        mSwipeRefreshLayout = findViewById(R.id.swipe_container);
        mScrollView = findViewById(R.id.scrollView);
        mContentView = findViewById(R.id.content);

        Intent intent = getIntent();

        mPageId = intent.getStringExtra(PageActivity.EXTRA_PAGE_ID_KEY);
        sharedPreferences = getSharedPreferences("FCM_TOKEN", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        try {
            // A missing directory extra throws NullPointerException here, and the empty handler
            // below leaves the page blank with no download started.
            File contentDir = new File(intent.getStringExtra(EXTRA_PAGE_CONTENT_DIRECTORY_KEY));

            mTransitionType = intent.getIntExtra(EXTRA_PAGE_TRANSITION_TYPE_KEY, 0);

            // Content on disk is shown at once; otherwise the spinner runs until
            // onEventMainThread(DownloadCompleteEvent) loads the downloaded directory.
            if (contentDir.exists()) {
                loadContent(contentDir);
            } else {
                mSwipeRefreshLayout.setRefreshing(true);
                EventBus.getDefault().post(new DownloadPageEvent(mPageId));
            }
        } catch (IOException e) {
            // A read or parse failure is handled like absent content and starts a download.
            Log.d(TAG, "Unable to load content", e);
            mSwipeRefreshLayout.setRefreshing(true);
            EventBus.getDefault().post(new DownloadPageEvent(mPageId));
        } catch (NullPointerException e) {
        }

        // The listener is only built here; onResume attaches it to the accelerometer and onPause
        // detaches it.
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mSensorListener = new ShakeEventListener();
        mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {
            @Override
            public void onShake() {
                try {
                    editor.putInt("previousActivity", 0);
                    editor.commit();
                    // MainActivity is resolved by name at runtime; if it is missing, the stack
                    // trace is printed and the page stays open.
                    Class<?> clazz = Class.forName("com.alvavex.semble.ui.activity.MainActivity");
                    Intent intent = new Intent(PageActivity.this, clazz);
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                    // Finishes this activity and those below it in the task that share its
                    // affinity, after the main activity has been brought forward.
                    ActivityCompat.finishAffinity(PageActivity.this);
                    finish();
                } catch (ActivityNotFoundException anfe) {
                    anfe.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(DownloadFailedEvent event) {
        onDownloadPageFailed(event);
    }

    @SuppressWarnings("unused")
    public void onDownloadPageFailed(DownloadFailedEvent event) {
        // Every started PageActivity registered on the default bus receives each event, so only
        // those carrying this page's id are handled.
        if (!event.pageId.equals(mPageId)) {
            return;
        }

        mSwipeRefreshLayout.setRefreshing(false);
        mDownloadFailed = true;

        // The snackbar stays until acted on; its action calls onBackPressed, which takes the
        // normal back path because mDownloadFailed is now true.
        final Snackbar snackbar = Snackbar.make(findViewById(R.id.coordinator), R.string.page_download_failed_desc, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(R.string.page_download_failed_go_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        snackbar.show();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(DownloadProgressEvent event) {
        if (!event.pageId.equals(mPageId)) {
            return;
        }

        // Progress events only make sure the spinner shows; the amount of progress is not used.
        if (!mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(true);
        }
    }

    @Override
    public void onInternalLinkActivated(String href) {
        // LinkParser builds the event from the href and this page's id; a null result means
        // nothing is posted.
        final InternalLinkEvent internalLinkEvent = LinkParser.getInternalLinkEvent(href, mPageId, this);
        if (internalLinkEvent != null) {
            EventBus.getDefault().post(internalLinkEvent);
        }
    }

    @Override
    public void onLinkActivated(Block block, BlockView blockView) {

        // Link types 1, 3, 4, 5 and 6 are handled here; any other type is posted as a LinkEvent
        // with the block's transition and link id. Types 3, 5 and 6 do nothing when their link
        // field is empty.
        switch (block.getLinkType()) {

            case 1: // Back
                    onBackPressed();
                    break;
            case 3: // Web link
                    if (!TextUtils.isEmpty(block.getWebLink())) {
                        String WebLink = block.getWebLink();
                        openWebLink(WebLink, block.getTransition());
                    }
                    break;

            case 4: // Share
                    // A block with a share link shares it as plain text; one without shares a
                    // screenshot of the page.
                    if (!TextUtils.isEmpty(block.getShareLink())) {
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("text/plain");
                        share.putExtra(Intent.EXTRA_TEXT, block.getShareLink());
                        startActivity(Intent.createChooser(share, null));
                    } else {
                        shareScreenShot();
                    }
                    break;

            case 5: // PhoneCall
                    if (!TextUtils.isEmpty(block.getPhoneNumber())) {
                        makePhoneCall(block.getPhoneNumber());
                    }
                    break;

            case 6: // EMail
                    if (!TextUtils.isEmpty(block.getEmailLink())) {
                        sendEmail(block.getEmailLink());
                    }
                    break;

            default:
                    EventBus.getDefault().post(new LinkEvent(block.getLinkType(), block.getTransition(), block.getLinkId(), mPageId, this));
                    break;
        }
    }

    @Override
    public void onPause() {
        // Stops shake detection while paused, pairing with the registration in onResume.
        mSensorManager.unregisterListener(mSensorListener);
        super.onPause();

        // Paused and resumed analytics events are posted only for a loaded page with a non-empty
        // title.
        if (mPage != null && mPageId != null) {
            final String pageName = mPage.getTitle();

            if (!TextUtils.isEmpty(pageName)) {
                EventBus.getDefault().post(new PausedPageEvent(mPageId, pageName));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mPage != null && mPageId != null) {
            final String pageName = mPage.getTitle();

            if (!TextUtils.isEmpty(pageName)) {
                EventBus.getDefault().post(new ResumedPageEvent(mPageId, pageName));
            }
        }

        mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public void onRssLinkActivated(Block block, BlockView blockView, Article article) {
        // RSS links always use link type -1 and carry the tapped article in the event.
        EventBus.getDefault().post(new LinkEvent(-1, block.getTransition(), block.getLinkId(), mPageId, this, article));
    }

    @Override
    public void onStart() {
        super.onStart();
        // The bus is held only from onStart to onStop, so download events posted while the
        // activity is stopped don't reach it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void openWebLink(String WebLink, int transition) {
        // Elements 2 and 3 of the style animate the tab in, and elements 0 and 1 animate it out.
        final int[] pageTransition = PageTransition.getTransitionStyle(transition);

        CustomTabsIntent intent = new CustomTabsIntent.Builder()
                .setStartAnimations(this, pageTransition[2], pageTransition[3])
                .setExitAnimations(this, pageTransition[0], pageTransition[1])
                .setToolbarColor(ContextCompat.getColor(this, R.color.primary))
                .build();
        intent.launchUrl(this, Uri.parse(WebLink));
    }

    /**
     * Stops the spinner, loads the directory the event reports and posts a
     * PageDownloadCompleteEvent with the page title; a load failure is only logged.
     */
    public void onEventMainThread(DownloadCompleteEvent event) {
        if (!event.pageId.equals(mPageId)) {
            return;
        }

        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }

        try {
            loadContent(event.contentDirectory);

            if (mPage != null) {
                EventBus.getDefault().post(new PageDownloadCompleteEvent(mPageId, mPage.getTitle()));
            }
        } catch (IOException e) {
            Log.e(TAG, "Unable to load content", e);
        }
    }

    @Override
    public void onBlockSizeChange(final float newWidth, final float newHeight, final BlockView blockView, final Block block) {
        // newWidth and newHeight are not read; the whole page is laid out again on the UI thread,
        // whichever thread reported the change.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                layoutBlocks(mPage, mBlockViews, new Point(displayMetrics.widthPixels,
                        displayMetrics.heightPixels - getStatusBarHeight()));
            }
        });
    }

    /**
     * Adds one view per non-null block, in JSON order, to both mBlockViews and mContentView;
     * loadContent sorts the list afterwards.
     */
    public ArrayList<BlockView> createBlockViews(File contentDir) {
        final File assetsDir = new File(contentDir, "assets");
        // Sized for every block, including null entries that are skipped below.
        mBlockViews.ensureCapacity(mPage.getBlocks().size());

        for (Block block : mPage.getBlocks()) {
            // A block of a class the deserializer doesn't know is null, and is left out.
            if (block == null) continue;
            final BlockView blockView = block.getView(this, assetsDir);
            mBlockViews.add(blockView);
            mContentView.addView(blockView);
        }

        return mBlockViews;
    }

}
