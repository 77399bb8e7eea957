/*
 * Drives WhiteLabelActivity, launched through AppHost against a local BackendServer, and checks
 * the library's forms. These are the folder list, the new UI's category rows and stories tab, the
 * issue preview, the banner and featured header, removal of deleted issues on refresh, and the
 * restore dialog. Some tests serve a copied data folder whose config or issue list they edit. Each
 * test launches the app and polls with AppHost.await until the views or IssueManager's product
 * list reach the expected state. Helpers read what is shown back as lists of strings, so a whole
 * layout compares with one equals. tearDown needs both fields set, and every test here sets both.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.alvavex.svenbenny.whitelabelapplication.adapters.IssuePreviewAdapter;
import com.alvavex.svenbenny.whitelabelapplication.fragments.IssuePreviewFragment;
import com.alvavex.svenbenny.whitelabelapplication.libraryfolders.LibraryFolderSectionFragment;
import com.alvavex.svenbenny.whitelabelapplication.libraryfolders.LibraryViewFragment;
import com.alvavex.svenbenny.whitelabelapplication.tabLayouts.CategoriesManager;
import com.alvavex.svenbenny.whitelabelapplication.tabLayouts.LatestStoriesTabLayout;
import com.alvavex.svenbenny.whitelabelapplication.tabLayouts.LibraryTabSectionFragment;
import com.alvavex.svenbenny.whitelabelapplication.views.FeaturedProductImageView;
import com.google.android.material.tabs.TabLayout;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LibraryFormsTest {
    /**
     * All tests use the fixed DEFAULT_PORT, and the feed test builds its feed URL from the same
     * constant.
     */
    private BackendServer backend;
    /**
     * The controller is kept so that tearDown can take the activity through pause, stop and
     * destroy.
     */
    private ActivityController<WhiteLabelActivity> app;

    @After
    public void tearDown() {
        backend.stop();
        app.pause().stop().destroy();
    }

    /** The stand-in's data folder, copied, with the app config's folder section enabled. */
    private static Path folderSectionData() throws Exception {
        // This is a plain text replacement. It takes effect only if the config contains exactly
        // this spelling and spacing; otherwise the copy is unchanged and the folder tests' waits
        // run out.
        return AppHost.backendData(config -> config.replace("\"folder_section\": {\"enabled\": false}",
                "\"folder_section\": {\"enabled\": true}"));
    }

    /** The folder library's rows: folder names and issue titles, in order. */
    private static List<String> folderRows(WhiteLabelActivity activity) {
        List<String> rows = new ArrayList<>();
        // An empty list is returned while the library is in some other form, so await keeps
        // polling instead of failing on a cast.
        if (!(activity.getStoreLibraryFragment() instanceof LibraryFolderSectionFragment)) {
            return rows;
        }
        // fragAdapter may be null before the list is built, and the loop's null check then yields
        // no rows.
        LibraryViewFragment.FolderAdapter adapter = ((LibraryFolderSectionFragment) activity.getStoreLibraryFragment())
                .getLibraryFragment().fragAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object row = adapter.getItem(i);
            // A row is either an issue, shown by its title, or a FolderRow, shown by its name; any
            // other row type would fail the cast.
            rows.add(row instanceof ProductInfo ? ((ProductInfo) row).getTitle() : ((LibraryViewFragment.FolderRow) row).getName());
        }
        return rows;
    }

    @Test
    public void theFolderLibraryShowsTheFoldersWithTheirIssuesThenTheIssuesOfNoFolder() throws Exception {
        backend = new BackendServer(BackendServer.DEFAULT_PORT, folderSectionData()).start();
        app = AppHost.launch();
        WhiteLabelActivity activity = app.get();
        // Autumn Special is in a sub-folder, so not among the issues of no folder.
        List<String> expected = List.of("2024", "Spring Edition", "Summer Edition", "Specials", "Autumn Special", "Grid Edition");
        // The result of await is ignored, so if the rows never match in time, the next
        // assertEquals reports the difference.
        AppHost.await(() -> folderRows(activity).equals(expected));
        assertEquals(expected, folderRows(activity));
    }

    /** The new UI's category rows as shown: each row's title, then the titles of its issues. */
    private static List<String> categoryRows(WhiteLabelActivity activity) {
        List<String> shown = new ArrayList<>();
        // This is null until the new UI's list is inflated, in which case the helper returns
        // nothing.
        RecyclerView rows = activity.findViewById(R.id.library_recycler_view);
        // Only the children currently attached to the RecyclerView are read, so rows scrolled out
        // of view would be missing. The test's h1000dp qualifier gives a tall screen.
        for (int i = 0; rows != null && i < rows.getChildCount(); i++) {
            TextView title = rows.getChildAt(i).findViewById(R.id.parent_item_title);
            // Rows without a visible title are skipped, so they add no entries.
            if (title == null || title.getVisibility() != View.VISIBLE) {
                continue;
            }
            shown.add(title.getText().toString());
            RecyclerView issues = rows.getChildAt(i).findViewById(R.id.child_recyclerview);
            for (int j = 0; j < issues.getChildCount(); j++) {
                // Two leading spaces mark issue titles apart from row titles in the flat list.
                shown.add("  " + ((TextView) issues.getChildAt(j).findViewById(R.id.child_item_title)).getText());
            }
        }
        return shown;
    }

    @Test
    @Config(qualifiers = "mcc003-w400dp-h1000dp")
    public void theNewUiShowsACategoryRowWithItsIssuesForEachCategory() throws Exception {
        backend = new BackendServer(BackendServer.DEFAULT_PORT).start();
        app = AppHost.launch();
        WhiteLabelActivity activity = app.get();
        // Without this wait, categoryRows would simply return an empty list while another form is
        // shown.
        assertTrue(AppHost.await(() -> activity.getStoreLibraryFragment() instanceof LibraryTabSectionFragment));
        // Without the store's billing there are no subscriptions, and every issue has its category.
        List<String> expected = List.of("Seasons", "  Spring Edition", "  Summer Edition", "Specials", "  Autumn Special",
                "  Grid Edition");
        AppHost.await(() -> categoryRows(activity).equals(expected));
        assertEquals(expected, categoryRows(activity));
    }

    @Test
    public void anIssueTheUserDoesNotHaveOpensItsPreview() throws Exception {
        backend = new BackendServer(BackendServer.DEFAULT_PORT).start();
        app = AppHost.launch();
        WhiteLabelActivity activity = app.get();
        // Four issues in the filtered list means the library has loaded.
        assertTrue(AppHost.await(() -> IssueManager.getInstance().getProductList().getFilteredData().size() == 4));
        // The first argument is matched against the issue id. In the deletion test, flagging the
        // entry with id 1 makes getProductItem(1, 0) return null.
        ProductInfo summer = IssueManager.getInstance().getProductList().getProductItem(2, 0);
        // The listener is called directly rather than through a grid cell, with content_frame as
        // the clicked view.
        new ItemViewHelper.ThumbNailClickListener(summer, null, null).onClick(activity.findViewById(R.id.content_frame));
        assertTrue(AppHost.await(() -> activity.getSupportFragmentManager()
                .findFragmentByTag(activity.getString(R.string.issue_preview_title)) instanceof IssuePreviewFragment));
        ViewPager pager = activity.findViewById(R.id.issue_preview_item_pager);
        IssuePreviewAdapter previews = (IssuePreviewAdapter) pager.getAdapter();
        // More than one preview means the pager holds neighbouring issues too, and the current
        // item must still be the tapped issue.
        assertTrue(AppHost.await(() -> previews.getCount() > 1));
        assertEquals("Summer Edition", previews.getProductInfo(pager.getCurrentItem()).getTitle());
        View page = pager.getChildAt(0);
        // ViewPager children are not kept in page order. The page taken is the child whose preview
        // frame's left edge equals the pager's scrollX, and child 0 is the fallback.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(R.id.issue_preview_item_frame).getLeft() == pager.getScrollX()) {
                page = pager.getChildAt(i);
            }
        }
        assertEquals("Summer Edition", ((TextView) page.findViewById(R.id.product_title)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.purchase_button).getVisibility());
    }

    @Test
    public void anIssueDeletedInTheBackendLeavesTheLibraryAndTheDeviceAtTheNextRefresh() throws Exception {
        // The identity edit only makes a writable copy, which the test needs because it rewrites
        // issues.json later.
        Path data = AppHost.backendData(config -> config);
        backend = new BackendServer(BackendServer.DEFAULT_PORT, data).start();
        app = AppHost.launch();
        ProductList products = IssueManager.getInstance().getProductList();
        assertTrue(AppHost.await(() -> products.getFilteredData().size() == 4));
        ProductInfo spring = products.getProductItem(1, 0);
        // Spring Edition is downloaded first, so that there is an issue folder on the device whose
        // removal can be checked.
        IssueManager.getInstance().startDownload(spring);
        assertTrue(AppHost.await(() -> spring.getState() == ProductInfo.STATE_READY));
        File onDevice = new File(spring.getIssueDirectory());
        Path issues = data.resolve("issues.json");
        // The match includes the comma, so "id": 10, is not hit, since 0 follows the 1 there.
        Files.writeString(issues, Files.readString(issues).replace("\"id\": 1,", "\"id\": 1, \"deleted\": true,"));
        // The refresh fetches the library again from the server, which serves the edited copy.
        app.get().onPullToRefresh();
        // Both must hold: the list drops to 3 issues and the issue's folder is gone from disk.
        assertTrue(AppHost.await(() -> products.getFilteredData().size() == 3 && !onDevice.exists()));
        assertEquals(null, products.getProductItem(1, 0));
    }

    @Test
    public void theHeaderShowsTheBannerAndTheFeaturedIssueAndATapOnTheBannerOpensItsIssue() throws Exception {
        backend = new BackendServer(BackendServer.DEFAULT_PORT).start();
        app = AppHost.launch();
        WhiteLabelActivity activity = app.get();
        // The views are looked up inside the lambda each time, because they may not exist yet on
        // early polls.
        assertTrue(AppHost.await(() -> activity.findViewById(R.id.banner_view_pager) != null
                && activity.findViewById(R.id.banner_view_pager).isShown()
                && ((ViewGroup) activity.findViewById(R.id.featured_content_pager)).getChildCount() > 0));
        ViewPager banners = activity.findViewById(R.id.banner_view_pager);
        assertEquals(1, banners.getAdapter().getCount());
        ViewGroup featured = activity.findViewById(R.id.featured_content_pager);
        assertEquals("Spring Edition", ((FeaturedProductImageView) featured.getChildAt(0)).getProductInfo().getTitle());

        // Tapping the only banner opens a preview, whose current issue the test expects to be
        // Summer Edition.
        banners.getChildAt(0).performClick();
        assertTrue(AppHost.await(() -> activity.getSupportFragmentManager()
                .findFragmentByTag(activity.getString(R.string.issue_preview_title)) instanceof IssuePreviewFragment));
        ViewPager previews = activity.findViewById(R.id.issue_preview_item_pager);
        assertTrue(AppHost.await(() -> previews.getAdapter() != null && previews.getAdapter().getCount() > 1));
        assertEquals("Summer Edition", ((IssuePreviewAdapter) previews.getAdapter()).getProductInfo(previews.getCurrentItem()).getTitle());
    }

    /** The titles of the stories that the latest stories' tab shows. */
    private static List<String> stories(Activity activity) {
        List<String> titles = new ArrayList<>();
        // An empty list is returned until the feed list exists, so await can poll before the tab
        // is built.
        RecyclerView list = activity.findViewById(R.id.rss_feed_recycler_view);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.feed_title)).getText().toString());
        }
        return titles;
    }

    /**
     * Restore in the library's menu (the reader's items hidden there), once the library is there:
     * the restore dialog shows until the active subscriptions are checked.
     */
    private void restoreFromTheMenu() throws Exception {
        WhiteLabelActivity activity = app.get();
        // The menu is read only once both the library and the restore item are in place.
        assertTrue(AppHost.await(() -> IssueManager.getInstance().getProductList().getFilteredData().size() == 4
                && activity.mToolbar.getMenu().findItem(R.id.restore).isVisible()));
        Menu menu = activity.mToolbar.getMenu();
        assertFalse(menu.findItem(R.id.bookmarksActionItem).isVisible());
        assertFalse(menu.findItem(R.id.playlistActionItem).isVisible());

        // The restore item is triggered as a tap would trigger it. The dialog fragment is added by
        // a transaction, which is run at once so it can be found by its tag.
        menu.performIdentifierAction(R.id.restore, 0);
        FragmentManager fragments = activity.getSupportFragmentManager();
        fragments.executePendingTransactions();

        ProgressDialog dialog = (ProgressDialog) ((DialogFragment) fragments
                .findFragmentByTag(RestoreSubscriptionDialog.DIALOG_FRAGMENT_TAG)).getDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.restore_purchases_message), shadowOf(dialog).getMessage());
        // The fragment must leave the manager, and after that its dialog must no longer be
        // showing.
        assertTrue(AppHost.await(() -> !RestoreSubscriptionDialog.Companion.checkDialogExists(fragments)));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void restoreInTheGridLibraryShowsTheRestoreDialogUntilTheSubscriptionsAreChecked() throws Exception {
        backend = new BackendServer(BackendServer.DEFAULT_PORT).start();
        app = AppHost.launch();
        restoreFromTheMenu();
    }

    @Test
    public void restoreInTheFolderLibraryShowsTheRestoreDialogUntilTheSubscriptionsAreChecked() throws Exception {
        backend = new BackendServer(BackendServer.DEFAULT_PORT, folderSectionData()).start();
        app = AppHost.launch();
        // The folder form must be in place first, because restoreFromTheMenu waits only for the
        // product list and the menu item.
        assertTrue(AppHost.await(() -> app.get().getStoreLibraryFragment() instanceof LibraryFolderSectionFragment));
        restoreFromTheMenu();
    }

    @Test
    @Config(qualifiers = "mcc003-w400dp-h1000dp")
    public void theNewUiShowsTheLatestStoriesOfTheAppConfigsFeedInATab() throws Exception {
        // The feed is enabled in the copied config and pointed at the local server's files path,
        // where the next statement writes an RSS document with two items.
        Path data = AppHost.backendData(config -> config.replace("\"rss_feed\": {\"enabled\": false}",
                "\"rss_feed\": {\"enabled\": true, \"feed_url\": \"http://localhost:" + BackendServer.DEFAULT_PORT + "/files/feed.xml\"}"));
        // The file is written to the copy before a server is started on that folder.
        Files.writeString(data.resolve("files/feed.xml"), "<rss version=\"2.0\"><channel><title>News</title>"
                + "<item><title>First story</title><link>https://example.com/1</link><description>One</description></item>"
                + "<item><title>Second story</title><link>https://example.com/2</link><description>Two</description></item>"
                + "</channel></rss>");
        backend = new BackendServer(BackendServer.DEFAULT_PORT, data).start();
        app = AppHost.launch();
        WhiteLabelActivity activity = app.get();
        // The feed adds a second tab; index 1 must carry the latest_stories_title text.
        assertTrue(AppHost.await(() -> activity.findViewById(R.id.sliding_tabs) != null
                && ((TabLayout) activity.findViewById(R.id.sliding_tabs)).getTabCount() == 2));
        TabLayout tabs = activity.findViewById(R.id.sliding_tabs);
        assertEquals(activity.getString(R.string.latest_stories_title), tabs.getTabAt(1).getText().toString());
        tabs.getTabAt(1).select();
        assertTrue(AppHost.await(() -> stories(activity).equals(List.of("First story", "Second story"))));

        // The tab's view made anew, as when its screen comes back, shows the stories that its kept
        // model holds, and no progress.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LatestStoriesTabLayout tab = LatestStoriesTabLayout.Companion.newInstance(
                "http://localhost:" + BackendServer.DEFAULT_PORT + "/files/feed.xml");
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        assertTrue(AppHost.await(() -> stories(host).size() == 2));
        // detach destroys only the fragment's view, and attach builds it again on the same
        // instance, so whatever the fragment keeps outlives the view.
        host.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        assertTrue(AppHost.await(() -> stories(host).size() == 2));
        assertEquals(View.GONE, host.findViewById(R.id.feed_progress_bar).getVisibility());
    }

    @Test
    @Config(qualifiers = "mcc003-w400dp-h1000dp")
    public void theNewUisCategoriesReadOnceClearedHaveNoList() throws Exception {
        backend = new BackendServer(BackendServer.DEFAULT_PORT).start();
        app = AppHost.launch();
        // As the library's rows do before they read the categories.
        CategoriesManager.INSTANCE.init(app.get().getApplicationContext());
        CategoriesManager.INSTANCE.clearCategories();
        // The categories object exists after clearing, but its list is null rather than empty.
        assertNull(CategoriesManager.INSTANCE.getCategories().getCategories());
    }

    @Test
    @Config(qualifiers = "mcc003-w400dp-h1000dp")
    public void restoreInTheNewUiShowsTheRestoreDialogUntilTheSubscriptionsAreChecked() throws Exception {
        backend = new BackendServer(BackendServer.DEFAULT_PORT).start();
        app = AppHost.launch();
        // The helper does not wait for the form itself, so the wait is done here first.
        assertTrue(AppHost.await(() -> app.get().getStoreLibraryFragment() instanceof LibraryTabSectionFragment));
        restoreFromTheMenu();
    }
}
