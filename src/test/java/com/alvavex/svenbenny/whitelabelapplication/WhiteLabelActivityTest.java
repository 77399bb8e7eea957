/*
 * Runs WhiteLabelActivity end to end against a local BackendServer, which setUp starts on
 * DEFAULT_PORT and tearDown stops. The tests cover the tabbed library and search, free downloads
 * through the confirmation screen, opening grid and other readers, grid page links and back, an
 * unknown block class, a failed download and a cancelled one. shownGrid and shownTitles read a
 * library tab's grid back as titles and give an empty result until it exists, so AppHost.await can
 * poll them. openGridIssue downloads issue 4 and waits until its first page shows, and
 * shownGridPage reports that page as its id and child count.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.alvavex.svenbenny.whitelabelapplication.alert.CancelAlertActivity;
import com.alvavex.svenbenny.whitelabelapplication.alert.DownloadAlertActivity;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.alvavex.svenbenny.applib.fragments.ContentFragment;
import com.alvavex.semblekit.model.blocks.ShapeBlock;
import com.alvavex.svenbenny.applib.gridfragments.GridPageFragment;
import com.alvavex.svenbenny.whitelabelapplication.adapters.BaseIssueGridViewAdapter;
import com.alvavex.svenbenny.whitelabelapplication.fragments.IssuesFragment;
import com.alvavex.svenbenny.whitelabelapplication.fragments.issues.BaseIssueGridViewFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class WhiteLabelActivityTest {
    /**
     * Some tests stop this server and replace it with one serving an edited copy, so tearDown
     * stops whichever one is current.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = new BackendServer(BackendServer.DEFAULT_PORT).start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The grid of a tab of the library, or null before it is shown. */
    private static RecyclerView shownGrid(WhiteLabelActivity activity, int tab) {
        // The cast assumes the tabbed IssuesFragment form. The library is null, or has no pager,
        // until it is built.
        IssuesFragment library = (IssuesFragment) activity.getStoreLibraryFragment();
        if (library == null || library.getMPager() == null) {
            return null;
        }
        ViewPager pager = library.getMPager();
        // The page fragment for the tab index is obtained through the pager adapter's
        // instantiateItem, and its view is null until it is created.
        BaseIssueGridViewFragment<?> page = (BaseIssueGridViewFragment<?>) pager.getAdapter().instantiateItem(pager, tab);
        return page.getView() == null ? null : page.getView().findViewById(R.id.issues_grid);
    }

    private static List<String> shownTitles(WhiteLabelActivity activity, int tab) {
        List<String> titles = new ArrayList<>();
        RecyclerView grid = shownGrid(activity, tab);
        if (grid == null) {
            return titles;
        }
        // Titles come from the adapter's data, not from bound views, so items off screen count
        // too.
        for (ProductInfo product : ((BaseIssueGridViewAdapter<?>) grid.getAdapter()).getData()) {
            titles.add(product.getTitle());
        }
        return titles;
    }

    @Test
    public void showsTheLibraryOfTheBackendInTabsAndSearchNarrowsIt() throws Exception {
        WhiteLabelActivity activity = AppHost.launch().get();

        assertTrue(AppHost.await(() -> shownTitles(activity, 0).size() == 4));
        assertEquals(List.of("Grid Edition", "Autumn Special", "Summer Edition", "Spring Edition"), shownTitles(activity, 0));
        RecyclerView grid = shownGrid(activity, 0);
        // Child index 1 holds Grid Edition, and the download and cancel tests use that same child
        // for its buttons.
        assertEquals("Grid Edition", ((TextView) grid.getChildAt(1).findViewById(R.id.product_title)).getText().toString());

        TabLayout tabs = activity.findViewById(R.id.sliding_tabs);
        // The five tabs are three fixed ones plus one per category.
        assertTrue(AppHost.await(() -> tabs.getTabCount() == 5));
        List<String> tabTitles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabTitles.add(tabs.getTabAt(i).getText().toString());
        }
        assertEquals(List.of("All issues", "My issues", "Downloaded", "Seasons", "Specials"), tabTitles);
        // The free issues are the only ones the user owns.
        assertTrue(AppHost.await(() -> shownTitles(activity, 1).equals(List.of("Grid Edition", "Spring Edition"))));

        // The lowercase query "summer" leaves only Summer Edition, whose title is capitalized.
        IssueManager.getInstance().filterProducts("summer");
        assertTrue(AppHost.await(() -> shownTitles(activity, 0).equals(List.of("Summer Edition"))));
    }

    @Test
    public void downloadsFreeIssuesFromTheLibraryAndOpensThemInTheirReaders() throws Exception {
        WhiteLabelActivity activity = AppHost.launch().get();
        assertTrue(AppHost.await(() -> shownTitles(activity, 0).size() == 4));
        // Issue id 4 is Grid Edition, the issue shown in child 1.
        ProductInfo grid = IssueManager.getInstance().getProductList().getProductItem(4, 0);
        RecyclerView list = shownGrid(activity, 0);
        // The download button first starts DownloadAlertActivity. The test builds that activity
        // from the recorded intent and presses the dialog's positive button.
        list.getChildAt(1).findViewById(R.id.download_button).performClick();
        // On a metered connection the user confirms the download first.
        assertTrue(AppHost.await(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Robolectric.buildActivity(DownloadAlertActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.await(() -> grid.getState() == ProductInfo.STATE_READY));
        // Once the issue is ready, the same cell's read button opens the grid reader under the
        // grid_content tag.
        list.getChildAt(1).findViewById(R.id.read_button).performClick();
        assertTrue(AppHost.await(() -> activity.getSupportFragmentManager()
                .findFragmentByTag(activity.getString(R.string.grid_content)) instanceof GridPageFragment));

        // Issue 1 is downloaded through IssueManager directly and opened with ReadClickListener,
        // which shows a ContentFragment rather than a grid page.
        ProductInfo mib = IssueManager.getInstance().getProductList().getProductItem(1, 0);
        IssueManager.getInstance().startDownload(mib);
        assertTrue(AppHost.await(() -> mib.getState() == ProductInfo.STATE_READY));
        new ItemViewHelper.ReadClickListener(mib, null, null).onClick(activity.findViewById(R.id.content_frame));
        assertTrue(AppHost.await(() -> activity.getSupportFragmentManager()
                .findFragmentByTag(activity.getString(R.string.nowreading_title)) instanceof ContentFragment));
    }

    private static String shownGridPage(WhiteLabelActivity activity) {
        GridPageFragment page = (GridPageFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(activity.getString(R.string.grid_content));
        // The result is, for example, "welcome 7" for the first page with its seven views, or null
        // while no grid page is shown.
        return page == null || page.mPage == null ? null : page.mPage.getPageId() + " " + page.mContentView.getChildCount();
    }

    /** Launches the app, downloads the sample grid issue and opens it on its first page. */
    private static ActivityController<WhiteLabelActivity> openGridIssue() throws Exception {
        ActivityController<WhiteLabelActivity> app = AppHost.launch();
        WhiteLabelActivity activity = app.get();
        assertTrue(AppHost.await(() -> shownTitles(activity, 0).size() == 4));
        ProductInfo grid = IssueManager.getInstance().getProductList().getProductItem(4, 0);
        IssueManager.getInstance().startDownload(grid);
        assertTrue(AppHost.await(() -> grid.getState() == ProductInfo.STATE_READY));
        new ItemViewHelper.ReadGridClickListener(grid, null, null).onClick(activity.findViewById(R.id.content_frame));
        // Waiting for "welcome 7" ensures that the first page is shown with all seven of its
        // views.
        assertTrue(AppHost.await(() -> "welcome 7".equals(shownGridPage(activity))));
        return app;
    }

    @Test
    public void aGridPagesLinksOpenTheirPagesOnTopAndBackReturnsToThePage() throws Exception {
        ActivityController<WhiteLabelActivity> app = openGridIssue();
        WhiteLabelActivity activity = app.get();

        GridPageFragment welcome = (GridPageFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(activity.getString(R.string.grid_content));
        // A share block without a share link hands on a screenshot of the page through the app's FileProvider.
        welcome.onLinkActivated(new Gson().fromJson("{\"linkType\": 4}", ShapeBlock.class), null);
        Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content", ((Uri) shared.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        // A block's page link, then a semble:// link of a web view block.
        welcome.mContentView.getChildAt(5).performClick();
        assertTrue(AppHost.await(() -> "inside 2".equals(shownGridPage(activity))));
        // Back pops the inside page, and welcome is still the same fragment instance found
        // earlier.
        activity.onBackPressed();
        assertTrue(AppHost.await(() -> "welcome 7".equals(shownGridPage(activity))));
        // The page's views were made again, and only the new ones are laid out.
        assertEquals(7, welcome.mBlockViews.size());
        // Child 6 is the web view block, and its WebView is the block's first child.
        WebView web = (WebView) ((ViewGroup) welcome.mContentView.getChildAt(6)).getChildAt(0);
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, "semble://inside?transition=TransitionPushLeft"));
        assertTrue(AppHost.await(() -> "inside 2".equals(shownGridPage(activity))));
        app.pause().stop().destroy();
    }

    @Test
    public void aGridPageLeavesOutABlockOfAClassItDoesNotKnow() throws Exception {
        Path data = AppHost.backendData(config -> config);
        Path page = data.resolve("files/issues/4/welcome/page.json");
        // A block of an unknown class is put first in the welcome page's content array of the
        // copied data.
        Files.writeString(page, Files.readString(page).replace("\"content\": [",
                "\"content\": [{\"class\": \"NewerBlock\", \"rect\": \"{{0, 0}, {1, 0.1}}\"},"));
        // The first server is stopped before the new one starts, since both use DEFAULT_PORT.
        backend.stop();
        backend = new BackendServer(BackendServer.DEFAULT_PORT, data).start();
        // The first page shows its 7 known blocks.
        openGridIssue().pause().stop().destroy();
    }

    @Test
    public void aDownloadThatFailsIsToldAndTheIssueCanBeDownloadedAgain() throws Exception {
        WhiteLabelActivity activity = AppHost.launch().get();
        assertTrue(AppHost.await(() -> shownTitles(activity, 0).size() == 4));
        ProductInfo mib = IssueManager.getInstance().getProductList().getProductItem(1, 0);
        // With the server stopped, the download request cannot succeed.
        backend.stop();
        IssueManager.getInstance().startDownload(mib);
        // The issue returns to ready-to-download, so it can be started again, and a toast reports
        // the failure.
        assertTrue(AppHost.await(() -> mib.getState() == ProductInfo.STATE_READY_TO_DOWNLOAD));
        assertEquals(activity.getString(R.string.store_download_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRunningDownloadCancelledWithYesStopsAndIsNotToldAsFailed() throws Exception {
        ActivityController<WhiteLabelActivity> screen = AppHost.launch();
        WhiteLabelActivity activity = screen.get();
        assertTrue(AppHost.await(() -> shownTitles(activity, 0).size() == 4));
        ProductInfo grid = IssueManager.getInstance().getProductList().getProductItem(4, 0);
        RecyclerView list = shownGrid(activity, 0);
        // The stand-in reads its data folder under its own lock: while the test holds it, the
        // issue's file is not served and its download runs on.
        synchronized (backend) {
            list.getChildAt(1).findViewById(R.id.download_button).performClick();
            assertTrue(AppHost.await(() -> shadowOf(activity).peekNextStartedActivity() != null));
            Robolectric.buildActivity(DownloadAlertActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The cancel button is checked while the held lock keeps the download running.
            assertTrue(AppHost.await(() -> grid.getState() == ProductInfo.STATE_DOWNLOADING
                    && list.getChildAt(1).findViewById(R.id.download_cancel_button).isShown()));
            list.getChildAt(1).findViewById(R.id.download_cancel_button).performClick();
            assertTrue(AppHost.await(() -> shadowOf(activity).peekNextStartedActivity() != null));
            Robolectric.buildActivity(CancelAlertActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The state is reached while the lock is still held, so the cancel, not an answer from
            // the server, ended the download.
            assertTrue(AppHost.await(() -> grid.getState() == ProductInfo.STATE_READY_TO_DOWNLOAD));
        }
        // No failure toast may appear, because a cancelled download is not reported as failed.
        assertFalse(ShadowToast.showedToast(activity.getString(R.string.store_download_failed)));
        screen.pause().stop().destroy();
    }
}
