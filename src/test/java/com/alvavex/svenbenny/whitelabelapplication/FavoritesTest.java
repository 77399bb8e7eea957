/*
 * Covers favourites from start to finish against a local backend that runs for each test: starring
 * an issue in the library, adding a reader bookmark through the activity, reading all bookmark
 * names through the service's loader, and removing one through the service's message interface.
 * starredCell and bookmarks are the two probes the tests poll and assert on. The app loads its
 * data asynchronously, so each step waits with AppHost.await before acting. The tests that keep an
 * ActivityController destroy the activity themselves before tearDown stops the server.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.alvavex.svenbenny.applib.favorites.FavoritesDatabaseHelper;
import com.alvavex.svenbenny.applib.fragments.ContentFragment;
import com.alvavex.svenbenny.applib.services.FavoritesService;
import com.alvavex.svenbenny.mibkit.adapters.IssueViewerAdapter;
import com.alvavex.svenbenny.mibkit.views.IssueViewPager;
import com.alvavex.svenbenny.whitelabelapplication.fragments.IssuesFragment;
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
public class FavoritesTest {
    /**
     * Shared by setUp and tearDown only; the tests use the server just by launching the app while
     * it runs.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        // A new server on the same default port for each test, so tearDown must stop it or the
        // next start would find the port taken.
        backend = new BackendServer(BackendServer.DEFAULT_PORT).start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The first cell of the library's first tab with a star, or null. */
    private static View starredCell(WhiteLabelActivity activity) {
        // While the activity is still starting, the library fragment or its pager can be missing;
        // returning null lets AppHost.await simply poll again.
        IssuesFragment library = (IssuesFragment) activity.getStoreLibraryFragment();
        if (library == null || library.getMPager() == null) {
            return null;
        }
        ViewPager pager = library.getMPager();
        // Asks the tab adapter for the fragment at position 0; its view is null until that
        // fragment has been created, hence the guarded grid lookup below.
        View page = ((Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView();
        RecyclerView grid = page == null ? null : page.findViewById(R.id.issues_grid);
        // Only the grid's bound children are searched, so a starred issue scrolled out of view is
        // not found; a missing grid ends the loop at once and yields null.
        for (int i = 0; grid != null && i < grid.getChildCount(); i++) {
            View star = grid.getChildAt(i).findViewById(R.id.favorite_button);
            // A cell whose star button exists but is not visible is skipped; the whole cell is
            // returned so callers can read its title and click its star.
            if (star != null && star.getVisibility() == View.VISIBLE) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }

    /** The names of the bookmarks, as the Favourites screen's loader reads them. */
    private static List<String> bookmarks() {
        List<String> names = new ArrayList<>();
        // loadInBackground is called directly, so the query runs synchronously on the test thread;
        // try-with-resources closes the cursor even when an assertion later fails.
        try (Cursor c = FavoritesService.Companion.getService().createAllSQLiteCursorLoader().loadInBackground()) {
            while (c.moveToNext()) {
                // getColumnIndexOrThrow fails the test loudly if the bookmark-name column is
                // missing, rather than reading column -1.
                names.add(c.getString(c.getColumnIndexOrThrow(FavoritesDatabaseHelper.COLUMN_BOOKMARK_NAME)));
            }
        }
        return names;
    }

    @Test
    public void aStarInTheLibraryBookmarksTheIssueAndTheServiceRemovesOnlyThatBookmark() throws Exception {
        WhiteLabelActivity activity = AppHost.launch().get();
        assertTrue(AppHost.await(() -> starredCell(activity) != null));
        View cell = starredCell(activity);
        // The cell's shown title is the only link back to its ProductInfo, so it is matched
        // against the filtered list.
        String title = ((TextView) cell.findViewById(R.id.product_title)).getText().toString();
        ProductInfo product = null;
        // Every item is checked, so if two products share the title the last one wins; if none
        // matches, product stays null and the call two steps on throws.
        for (ProductInfo p : IssueManager.getInstance().getProductList().getFilteredData()) {
            product = title.equals(p.getTitle()) ? p : product;
        }
        // Starring creates the first bookmark, named after the issue title.
        cell.findViewById(R.id.favorite_button).performClick();
        // A vertical of the same issue, bookmarked in the reader.
        activity.onFavoriteAdded(product.getIssueDirectory(), "cover", "Cover", 0, 0, "mib", false, false, null);
        // The list holds the star's bookmark first and then the reader's "Cover", in the order the
        // loader's cursor returns them.
        assertEquals(List.of(title, "Cover"), bookmarks());

        // The Favourites screen's Delete: a client of the service asks it to remove the issue's bookmark.
        List<Integer> told = new ArrayList<>();
        // Replies from the service arrive on the main looper and only their what codes are
        // recorded, so the final wait can look for the removal's acknowledgement.
        Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                told.add(msg.what);
            }
        });
        // Wraps the binder of the running service instance directly, with no bindService round
        // trip.
        Messenger service = new Messenger(FavoritesService.Companion.getService().onBind(new Intent()));
        Message add = Message.obtain(null, FavoritesService.MSG_ADD_CLIENT);
        add.replyTo = client;
        // The client is registered before the removal is sent; without a registered replyTo the
        // acknowledgement awaited below would never reach this test.
        service.send(add);
        Message remove = Message.obtain(null, FavoritesService.MSG_REMOVE_FAVORITE);
        Bundle keys = new Bundle();
        // The removal is keyed by the issue directory plus the product id as text; the reader
        // bookmark carries "cover" as its vertical, so it does not match and survives.
        keys.putString(FavoritesService.ISSUE_ID_KEY, product.getIssueDirectory());
        keys.putString(FavoritesService.VERTICAL_ID_KEY, String.valueOf(product.getId()));
        remove.setData(keys);
        service.send(remove);

        // The database is checked only after the acknowledgement, so the removal has finished
        // before bookmarks() reads it.
        assertTrue(AppHost.await(() -> told.contains(FavoritesService.MSG_REMOVE_FAVORITE)));
        assertEquals(List.of("Cover"), bookmarks());
    }

    @Test
    public void theFavouritesOfTheDrawerListAStarredIssue() throws Exception {
        ActivityController<WhiteLabelActivity> app = AppHost.launch();
        WhiteLabelActivity activity = app.get();
        assertTrue(AppHost.await(() -> starredCell(activity) != null));
        View cell = starredCell(activity);
        String title = ((TextView) cell.findViewById(R.id.product_title)).getText().toString();
        cell.findViewById(R.id.favorite_button).performClick();

        // Drawer entries are found by their tag, which is their title string.
        activity.findViewById(R.id.left_drawer).findViewWithTag(activity.getString(R.string.favorites_title)).performClick();
        // Passes only when the favourites list shows exactly one row and that row's vertical name
        // is the starred issue's title.
        assertTrue(AppHost.await(() -> {
            AbsListView list = activity.findViewById(R.id.favoritesGridView);
            return list != null && list.getChildCount() == 1
                    && title.equals(((TextView) list.getChildAt(0).findViewById(R.id.vertical_name)).getText().toString());
        }));
        // Closed here: the screen unbinds from the service while this test still provides it.
        app.pause().stop().destroy();
    }

    @Test
    public void aBookmarkOpenedFromTheFavouritesWhileTheIssueIsOpenBehindThemShowsItsVertical() throws Exception {
        ActivityController<WhiteLabelActivity> app = AppHost.launch();
        WhiteLabelActivity activity = app.get();
        // Waits for the product list to hold item (1, 0) before using it, since the catalogue
        // loads asynchronously.
        assertTrue(AppHost.await(() -> IssueManager.getInstance().getProductList().getProductItem(1, 0) != null));
        ProductInfo spring = IssueManager.getInstance().getProductList().getProductItem(1, 0);
        IssueManager.getInstance().startDownload(spring);
        // Reading needs the issue on the device, so the test waits for STATE_READY after starting
        // the download.
        assertTrue(AppHost.await(() -> spring.getState() == ProductInfo.STATE_READY));
        // The Read button's listener is driven directly, with content_frame passed as the clicked
        // view.
        new ItemViewHelper.ReadClickListener(spring, null, null).onClick(activity.findViewById(R.id.content_frame));
        assertTrue(AppHost.await(() -> activity.findViewById(R.id.pager) != null));
        IssueViewPager pager = activity.findViewById(R.id.pager);
        // the gallery bookmarked at its corner, then the reader left on the extras
        pager.setCurrentItem(1, false);
        IssueViewerAdapter verticals = (IssueViewerAdapter) pager.getAdapter();
        // The adapter creates vertical fragments lazily, so the test waits for fragment 1 and its
        // view before tapping that vertical's bookmark icon.
        assertTrue(AppHost.await(() -> verticals.getFragment(1) != null && verticals.getFragment(1).getView() != null));
        verticals.getFragment(1).requireView().findViewById(R.id.bookmarkIcon).performClick();
        // Leaving the reader on vertical 2 makes the final check meaningful: reopening at 1 can
        // only come from the bookmark, not from the last position read.
        pager.setCurrentItem(2, false);

        activity.findViewById(R.id.left_drawer).findViewWithTag(activity.getString(R.string.favorites_title)).performClick();
        assertTrue(AppHost.await(() -> {
            AbsListView list = activity.findViewById(R.id.favoritesGridView);
            return list != null && list.getChildCount() == 1;
        }));
        AbsListView list = activity.findViewById(R.id.favoritesGridView);
        // Clicks row 0 with its own adapter id, as a tap on the list would.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));

        // The reader must be back under the now-reading tag and its pager must exist before the
        // pager's position is read.
        assertTrue(AppHost.await(() -> activity.getSupportFragmentManager()
                .findFragmentByTag(activity.getString(R.string.nowreading_title)) instanceof ContentFragment
                && activity.findViewById(R.id.pager) != null));
        // 1 is the bookmarked gallery, not the 2 the reader was left on.
        assertEquals(1, ((IssueViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        app.pause().stop().destroy();
    }
}
