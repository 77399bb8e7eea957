/*
 * Shows one page of an issue as a scrollable grid of block views read from the page directory's
 * page.json. newInstance packs the page id, content directory and transition into arguments that
 * onCreate reads. onCreateView then finds the layout's views and loads the page: it builds one
 * BlockView per block, sorts them, and lays them out against the screen width and the height below
 * the status bar. The same layout pass runs again on configuration changes and whenever a block
 * reports a new size. Block links are routed by link type to closing the grid, a custom tab, a
 * dial or mail intent, a share sheet, or an EventBus LinkEvent, and openLinkedPage stacks a
 * sibling page on top of the shown one. The issue directory, the parent of the page directory, is
 * written to shared preferences on resume and stop.
 */
package com.alvavex.svenbenny.applib.gridfragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alvavex.designd.reader.activity.ContentReaderActivity;
import com.alvavex.semblekit.BlockSizeChangeHandler;
import com.alvavex.semblekit.InternalLinkEvent;
import com.alvavex.semblekit.LinkHandler;
import com.alvavex.semblekit.LongPressEventHandler;
import com.alvavex.semblekit.SembleWebViewClient;
import com.alvavex.semblekit.activities.PageTransition;
import com.alvavex.semblekit.blockviews.BlockView;
import com.alvavex.semblekit.blockviews.FeedView;
import com.alvavex.semblekit.blockviews.SembleScrollView;
import com.alvavex.semblekit.blockviews.SembleTextView;
import com.alvavex.semblekit.blockviews.SembleWebView;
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
import com.alvavex.svenbenny.applib.AlvaVexActivity;
import com.alvavex.svenbenny.applib.R;
import com.alvavex.svenbenny.applib.fragments.BaseFragment;
import com.alvavex.svenbenny.applib.fragments.ContentFragment;
import com.alvavex.svenbenny.mibkit.utils.LogUtils;
import com.pkmmte.pkrss.Article;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * Acts as the link, block-size and long-press callback target for the block views it creates.
 */
public class GridPageFragment extends BaseFragment implements LinkHandler, BlockSizeChangeHandler, LongPressEventHandler {
    public static final String EXTRA_PAGE_ID_KEY = "page-id";
    public static final String EXTRA_PAGE_CONTENT_DIRECTORY_KEY = "content-dir";
    public static final String EXTRA_PAGE_TRANSITION_TYPE_KEY = "transition-type";
    private static final String TAG = GridPageFragment.class.getSimpleName();
    /**
     * Holds the page's views in sorted layout order, which can differ from their child order in
     * mContentView.
     */
    public final ArrayList<BlockView> mBlockViews = new ArrayList<>();
    public Page mPage;
    /**
     * Deserializes page.json in loadContent, with custom adapters for blocks, dates, rects and
     * tags.
     */
    private final Gson mGson =
            new GsonBuilder().registerTypeAdapter(Block.class, new BlockDeserializer())
                    .registerTypeAdapter(Date.class, new DateTypeAdapter())
                    .registerTypeAdapter(Rect.class, new RectDeserializer())
                    .registerTypeAdapter(Tags.class, new TagsDeserializer())
                    .create();
    /**
     * Must hold only BlockViews, because dispatchDisplayHint casts every child to BlockView.
     */
    public FrameLayout mContentView;
    private SembleScrollView mScrollView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private File contentDirectory;
    private String mPageId;
    /**
     * Path of the parent of the page directory; it locates sibling pages in openLinkedPage and is
     * what gets saved to preferences.
     */
    private String issueDirectoryPath;

    private int mTransitionType = 0;

    /**
     * A child gets VISIBLE when its actual rect reaches into the range 0 to the display height,
     * and GONE otherwise. With a display height of 1920, a rect spanning 1800 to 2500 counts as
     * shown, while one starting at 2000 does not.
     */
    private void dispatchDisplayHint() {
        int displayHeight = getResources().getDisplayMetrics().heightPixels;
        for (int index = 0; index < mContentView.getChildCount(); ++index) {
            BlockView child = (BlockView) mContentView.getChildAt(index);
            Rect actualRect = child.getActualRect();
            if (actualRect.top <= displayHeight && actualRect.bottom >= 0) {
                child.dispatchDisplayHint(View.VISIBLE);
            } else {
                child.dispatchDisplayHint(View.GONE);
            }
        }
    }

    /**
     * Looks up the platform's status bar dimension by name; if the resource is not found, the
     * identifier is 0 and the height stays 0.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Blocks are placed in list order, each from the view returned for the one before, so the list
     * must already be sorted. viewportHeight ends as the largest bottom of any block.
     */
    private void layoutBlocks(Page mPage, List<BlockView> mBlockViews, Point point) {
        BlockView previousView = null;
        float viewportHeight = 0f;
        for (BlockView child : mBlockViews) {
            previousView = child.layoutView(previousView, point);
            float bottom = child.getActualRect().bottom;
            viewportHeight = (bottom > viewportHeight) ? bottom : viewportHeight;
        }

        // Subtracts the page's bottom margin, scaled by the width. For example, with a tallest
        // bottom of 2400, a width of 1080 and a margin of 0.1, the result is 2400 - 108 = 2292.
        final double bottomPadding = viewportHeight - (point.x * (double) mPage.getBottomMargin());

        // The content is never shorter than the viewport height: with a viewport of 1920, the 2292
        // above is kept, while a result of 1500 would become 1920.
        mContentView.setMinimumHeight(Math.max(Math.round((float) bottomPadding), point.y));
        dispatchDisplayHint();
    }

    /**
     * Relies on mContentView and mSwipeRefreshLayout having been found already, so it can only run
     * after onCreateView has inflated the layout.
     */
    private void loadContent(File directory) throws IOException {
        final File pageFile = new File(directory, "page.json");

        Reader reader = new FileReader(pageFile);
        mPage = mGson.fromJson(reader, Page.class);
        reader.close();

        mContentView.setBackgroundColor(mPage.getBackgroundColor());

        createBlockViews(directory);

        //We won't be using pull to refresh here
        mSwipeRefreshLayout.setEnabled(false);

        // Sorting must come before layoutBlocks, since each block is positioned from the previous
        // one in the list.
        Collections.sort(mBlockViews, new BlockViewComparator());
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        layoutBlocks(mPage, mBlockViews, new Point(metrics.widthPixels, metrics.heightPixels - getStatusBarHeight()));
    }

    /**
     * Parses the block's string as a URI as it stands; no scheme is added here.
     */
    private void makePhoneCall(String phoneNumber) {
        Intent callIntent = new Intent(Intent.ACTION_VIEW);
        callIntent.setData(Uri.parse(phoneNumber));
        startActivity(callIntent);
    }

    /**
     * The three keys set here are the ones onCreate reads back, so a fragment created without
     * these arguments cannot start.
     */
    public static GridPageFragment newInstance(String pageId, String directory, int transitionType) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_PAGE_ID_KEY, pageId);
        bundle.putString(EXTRA_PAGE_CONTENT_DIRECTORY_KEY, directory);
        bundle.putInt(EXTRA_PAGE_TRANSITION_TYPE_KEY, transitionType);

        GridPageFragment fragment = new GridPageFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Opens page targetId of the grid shown in the activity on top of the page shown, with the
     * link's transition, as a link of that page (its InternalLinkEvent or LinkEvent) asks; Back
     * returns to the page. Answers false, opening nothing, for a link of another screen's page.
     */
    public static boolean openLinkedPage(FragmentActivity activity, Activity source, String targetId, int transition) {
        final String tag = activity.getString(R.string.grid_content);
        final Fragment shown = activity.getSupportFragmentManager().findFragmentByTag(tag);
        // A link is only acted on when it comes from this same activity, names a target, and a
        // grid page is currently shown under the grid tag.
        if (source != activity || targetId == null || !(shown instanceof GridPageFragment)) {
            return false;
        }
        final int[] animations = PageTransition.getTransitionStyle(transition);
        // Treats the target id as a sibling directory of the shown page. For example, if the issue
        // path is /x/issue and the target is p7, the new page loads from /x/issue/p7.
        final File directory = new File(((GridPageFragment) shown).issueDirectoryPath, targetId);
        activity.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(animations[0], animations[1], animations[2], animations[3])
                .replace(shown.getId(), newInstance(targetId, directory.getPath(), transition), tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
        return true;
    }

    private void sendEmail(String email) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(email));
        // Passes the parsed string unchanged and shows a chooser with an empty title.
        startActivity(Intent.createChooser(intent, ""));
    }

    private void shareScreenShot() {
        // getUriForFile throws unless a FileProvider is declared under the authority package name
        // + ".provider" and covers the Pictures files path.
        Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", takeScreenShot());

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read the content URI without any storage permission of its own.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, null));
    }

    /**
     * Draws the content view into a bitmap the size of the view and writes it as a JPEG at quality
     * 90 to a fixed file in the app's external Pictures directory, replacing any earlier file. The
     * file is returned even when writing failed.
     */
    private File takeScreenShot() {
        FrameLayout root = mContentView;
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Lays the view out at its current size before drawing it into the bitmap.
        root.layout(0, 0, root.getWidth(), root.getHeight());
        root.draw(canvas);

        FileOutputStream bos = null;
        File dst = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "semble-share.jpg");
        try {
            bos = new FileOutputStream(dst);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
            bos.flush();
        } catch (IOException e) {
        } finally {
            IOUtils.closeQuietly(bos);
            // Frees the pixel memory once the JPEG has been written, because only the file is
            // returned.
            bitmap.recycle();
            bitmap = null;
        }
        return dst;
    }

    /**
     * Replaces the contents of mBlockViews with one view per block in page order, and adds each
     * view to the content view; calling it twice on the same content view would add every block
     * to it a second time.
     */
    public ArrayList<BlockView> createBlockViews(File directory) {
        File assetsDir = new File(directory, "assets");
        mBlockViews.clear();
        // Because of the earlier clear, this only presizes the list for the block count.
        mBlockViews.ensureCapacity(mPage.getBlocks().size());
        for (Block block : mPage.getBlocks()) {
            // A block of a class the deserializer doesn't know is null, and is left out.
            if (block == null) continue;
            // Each view gets the application context together with the page's assets directory.
            BlockView blockView = block.getView(getActivity().getApplicationContext(), assetsDir);
            mBlockViews.add(blockView);
            mContentView.addView(blockView);
        }
        return mBlockViews;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mContentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long click unconsumed.
                if(getActivity() instanceof  AlvaVexActivity) {
                    ((AlvaVexActivity) getActivity()).toggleScrubberActionBar();
                } else if(getActivity() instanceof  ContentReaderActivity) {
                    ((ContentReaderActivity) getActivity()).toggleActionBar();
                }
                return false;
            }
        });

        disableTitle();
        showPullToRefresh(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hands the activity's support fragment manager to the static getFragmentManager of each
        // of the five block and web view classes. It runs on attach, so getActivity is already
        // set.
        BlockView.getFragmentManager(getActivity().getSupportFragmentManager());
        FeedView.getFragmentManager(getActivity().getSupportFragmentManager());
        SembleWebViewClient.getFragmentManager(getActivity().getSupportFragmentManager());
        SembleTextView.getFragmentManager(getActivity().getSupportFragmentManager());
        SembleWebView.getFragmentManager(getActivity().getSupportFragmentManager());

        //Allow the fragment to receive calls to onCreateOptionsMenu
        setHasOptionsMenu(true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // mPage stays null when the content directory was missing or loading failed, and in that
        // case nothing is laid out.
        if (mPage != null) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            layoutBlocks(mPage, mBlockViews, new Point(metrics.widthPixels, metrics.heightPixels - getStatusBarHeight()));
            int scrollPos = mScrollView.getScrollY();
            // Rescales the scroll offset by the width-to-height ratio of the new metrics.
            mScrollView.scrollTo(0, scrollPos * metrics.widthPixels / metrics.heightPixels);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle arguments = getArguments();
        // getArguments must be non-null here, and the content-dir string must be present, or new
        // File fails.
        mPageId = arguments.getString(EXTRA_PAGE_ID_KEY);
        contentDirectory = new File(arguments.getString(EXTRA_PAGE_CONTENT_DIRECTORY_KEY));

        String issueDirectory = contentDirectory.getAbsolutePath();
        // Drops the last path segment. For example, /x/issue/p3 gives /x/issue.
        issueDirectoryPath = issueDirectory.substring(0, issueDirectory.lastIndexOf("/"));

        mTransitionType = arguments.getInt(EXTRA_PAGE_TRANSITION_TYPE_KEY, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.layout_page, container, false);
        mSwipeRefreshLayout = view.findViewById(com.alvavex.semblekit.R.id.swipe_container);
        mScrollView = view.findViewById(com.alvavex.semblekit.R.id.scrollView);
        mContentView = view.findViewById(com.alvavex.semblekit.R.id.content);
        try {
            // A missing directory leaves the page empty and mPage null, with no error.
            if (contentDirectory.exists()) {
                loadContent(contentDirectory);
            }
        } catch (IOException e) {
            LogUtils.d(TAG, "Unable to load content", e);
        } catch (NullPointerException exception) {
        }
        return view;
    }

    @Override
    public void onInternalLinkActivated(String href) {
        // The parser receives this page's id as context, and an event is posted only when it
        // recognises the href.
        final InternalLinkEvent internalLinkEvent = LinkParser.getInternalLinkEvent(href, mPageId, getActivity());
        if (internalLinkEvent != null) {
            EventBus.getDefault().post(internalLinkEvent);
        }
    }

    @Override
    public void onLinkActivated(Block block, BlockView blockView) {
        // Types 1, 3, 4, 5 and 6 are handled here, and every other type is posted as a LinkEvent
        // for someone else to handle.
        switch (block.getLinkType()) {
            case 1:
                if (getActivity() instanceof AlvaVexActivity) {
                    // Adds the activity's own grid count to the number of back stack entries named
                    // with the grid tag.
                    int count = AlvaVexActivity.Companion.getGridFragCount();
                    for (int i = getActivity().getSupportFragmentManager().getBackStackEntryCount(); i >= 1; --i) {
                        final String name = getActivity().getSupportFragmentManager().getBackStackEntryAt(i - 1).getName();
                        if (name.equals(getResources().getString(R.string.grid_content))) {
                            count++;
                        }
                    }

                    // The count decides between the two removeGridFragment modes and whether the
                    // issues list is shown afterwards.
                    if (count > 1) {
                        ((AlvaVexActivity) getActivity()).removeGridFragment(this, true);
                    } else if (count == 1) {
                        ((AlvaVexActivity) getActivity()).removeGridFragment(this, false);
                        ((AlvaVexActivity) getActivity()).switchVisibleFragment(getResources().getString(R.string.issues_title), 0);
                    } else {
                        ((AlvaVexActivity) getActivity()).switchVisibleFragment(getResources().getString(R.string.issues_title), 0);
                    }
                } else if (getActivity() instanceof ContentReaderActivity) {
                    int count = ContentReaderActivity.Companion.getGridFragCount();

                    for (int i = getActivity().getSupportFragmentManager().getBackStackEntryCount(); i >= 1; --i) {
                        final String name = getActivity().getSupportFragmentManager().getBackStackEntryAt(i - 1).getName();
                        if (name.equals(getResources().getString(R.string.grid_content))) {
                            count++;
                        }
                    }

                    if (count > 1) {
                        ((ContentReaderActivity) getActivity()).removeGridFragment(this, true);
                    } else if (count == 1) {
                        ((ContentReaderActivity) getActivity()).removeGridFragment(this, false);
                        // With one grid left, this reader activity pops the back stack instead of
                        // switching to an issues list.
                        getActivity().getSupportFragmentManager().popBackStackImmediate();
                    } else {
                        getActivity().getSupportFragmentManager().popBackStackImmediate();
                    }
                }


                break;
            case 3:
                if (!TextUtils.isEmpty(block.getWebLink())) {
                    openWebLink(block.getWebLink(), block.getTransition());
                }
                break;
            case 5:
                if (!TextUtils.isEmpty(block.getPhoneNumber())) {
                    makePhoneCall(block.getPhoneNumber());
                }
                break;
            case 4:
                // A share link is sent as plain text; without one, a screenshot of the page is
                // shared instead.
                if (!TextUtils.isEmpty(block.getShareLink())) {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(Intent.EXTRA_TEXT, block.getShareLink());
                    startActivity(Intent.createChooser(share, null));
                } else {
                    shareScreenShot();
                }
                break;
            case 6:
                if (!TextUtils.isEmpty(block.getEmailLink())) {
                    sendEmail(block.getEmailLink());
                }
                break;
            default:
                // Carries this page's id and the block's link id and transition for the event's
                // subscriber.
                EventBus.getDefault().post(new LinkEvent(block.getLinkType(),
                        block.getTransition(),
                        block.getLinkId(), mPageId, getActivity()));
                break;
        }
    }


    @Override
    public void onLongPressActivated() {
        if (getActivity() instanceof AlvaVexActivity) {
            ((AlvaVexActivity) getActivity()).toggleScrubberActionBar();
        } else if (getActivity() instanceof ContentReaderActivity) {
            ((ContentReaderActivity) getActivity()).toggleActionBar();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Hides the whole menu item group while a grid page is shown, which is why onAttach
        // enables options-menu callbacks.
        menu.setGroupVisible(R.id.menuItemGroup, false);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Stores the issue directory under the issue key, but only once this fragment has a view;
        // onStop repeats the same write.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(ContentFragment.Companion.getPREFERENCE_FILE(), Context.MODE_PRIVATE);
        if (null != sharedPreferences) {
            if (issueDirectoryPath != null && getView() != null) {
                sharedPreferences.edit().putString(ContentFragment.Companion.getISSUE_KEY(), issueDirectoryPath).apply();
            }
        }
        showPullToRefresh(false);
    }

    @Override
    public void onRssLinkActivated(Block block, BlockView blockView, Article article) {
        // Uses link type -1 and attaches the tapped article, so subscribers can tell RSS links
        // apart from block links.
        EventBus.getDefault().post(new LinkEvent(-1,
                block.getTransition(),
                block.getLinkId(), mPageId, getActivity(), article));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the issue path into the state bundle under the same key the preferences use.
        outState.putString(ContentFragment.Companion.getISSUE_KEY(), issueDirectoryPath);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(ContentFragment.Companion.getPREFERENCE_FILE(), Context.MODE_PRIVATE);
        if (null != sharedPreferences) {
            if (issueDirectoryPath != null && getView() != null) {
                sharedPreferences.edit().putString(ContentFragment.Companion.getISSUE_KEY(), issueDirectoryPath).apply();
            }
        }
    }

    @Override
    public void openWebLink(String href, int transitionStyle) {
        // Index 2 and 3 of the transition pair are used as the tab's start animations, and 0 and 1
        // as its exit animations, unlike the enter and exit order passed to setCustomAnimations in
        // openLinkedPage.
        int[] transitions = PageTransition.getTransitionStyle(transitionStyle);
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                .setStartAnimations(getActivity().getApplicationContext(), transitions[2], transitions[3])
                .setExitAnimations(getActivity().getApplicationContext(), transitions[0], transitions[1])
                .setToolbarColor(ContextCompat.getColor(getActivity().getApplicationContext(), com.alvavex.semblekit.R.color.primary))
                .build();
        // Needed because the tab is launched from the application context rather than from an
        // activity.
        customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        customTabsIntent.launchUrl(getActivity().getApplicationContext(), Uri.parse(href));
    }

    @Override
    public void showPullToRefresh(boolean show) {
        // Only AlvaVexActivity has pull-to-refresh to toggle; in any other host this does nothing.
        if (getActivity() instanceof AlvaVexActivity) {
            ((AlvaVexActivity) getActivity()).enablePullTORefresh(show);
        }
    }

    @Override
    public void onBlockSizeChange(float oldHeight, float newHeight, BlockView view, Block block) {
        // Posts to the UI thread because the callback may arrive from elsewhere. It re-lays out
        // every block, ignoring the old and new heights it is given.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final DisplayMetrics metrics = getResources().getDisplayMetrics();
                layoutBlocks(mPage, mBlockViews, new Point(metrics.widthPixels, metrics.heightPixels - getStatusBarHeight()));
            }
        });
    }
}
