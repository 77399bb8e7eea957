/*
 * Tests the reader on issue 1, its toolbar actions, the share preview and the unpacking of an
 * issue file already on the device. Each test launches the app against a fresh backend, and setUp
 * waits for issue 2 in the product list so the catalogue has loaded. The helpers chain: download
 * waits for STATE_READY, read opens the issue through its Read listener and returns the pager, and
 * shownVertical moves the pager and waits for that vertical's view. find searches a view tree
 * depth first, and pick runs a visible toolbar item and idles the looper. tearDown destroys the
 * activity before stopping the server.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import com.alvavex.svenbenny.applib.fragments.ContentFragment;
import com.alvavex.svenbenny.applib.fragments.PlaylistFragment;
import com.alvavex.svenbenny.applib.views.PlaylistView;
import com.alvavex.svenbenny.mibkit.activities.AlvaVexSharePreviewActivity;
import com.alvavex.svenbenny.mibkit.activities.WebViewActivity;
import com.alvavex.svenbenny.mibkit.adapters.IssueViewerAdapter;
import com.alvavex.svenbenny.mibkit.views.IssueViewPager;
import com.alvavex.svenbenny.mibkit.views.ScrubberDrawer;
import com.alvavex.svenbenny.whitelabelapplication.fragments.FavoritesFragment;
import com.alvavex.svenbenny.serviceplus.FulfillmentService;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import stubs.backend.BackendServer;

/**
 * The reader (the sample MIB issue 1: cover, gallery, extras) and its menu actions, and the
 * unpacking of an issue file that is on the device.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderActionsTest {
    private BackendServer backend;
    private ActivityController<WhiteLabelActivity> app;
    private WhiteLabelActivity activity;

    @Before
    public void setUp() throws Exception {
        backend = new BackendServer(BackendServer.DEFAULT_PORT).start();
        app = AppHost.launch();
        activity = app.get();
        // Item 2 serves only as proof that the catalogue has loaded; most tests then use item 1.
        assertTrue(AppHost.await(() -> IssueManager.getInstance().getProductList().getProductItem(2, 0) != null));
    }

    @After
    public void tearDown() {
        app.pause().stop().destroy();
        backend.stop();
    }

    private boolean shown(int tag, Class<?> fragment) {
        // True only when the fragment under the tag has the given class; a missing fragment gives
        // false.
        return fragment.isInstance(activity.getSupportFragmentManager().findFragmentByTag(activity.getString(tag)));
    }

    /** Picks a visible item of the reader's menu in the toolbar. */
    private void pick(int item) {
        Menu menu = activity.mToolbar.getMenu();
        // Asserting visibility first makes a hidden action fail the test instead of running
        // anyway.
        assertTrue(menu.findItem(item).isVisible());
        menu.performIdentifierAction(item, 0);
        // Idling runs the fragment transaction the action posted, so callers can check the result
        // at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ProductInfo download(int id) throws InterruptedException {
        ProductInfo product = IssueManager.getInstance().getProductList().getProductItem(id, 0);
        IssueManager.getInstance().startDownload(product);
        assertTrue(AppHost.await(() -> product.getState() == ProductInfo.STATE_READY));
        return product;
    }

    /** Opens the issue as its Read button does, once it is on the device; its pager. */
    private IssueViewPager read(ProductInfo product) throws InterruptedException {
        // content_frame stands as the clicked view, since the listener is driven directly.
        new ItemViewHelper.ReadClickListener(product, null, null).onClick(activity.findViewById(R.id.content_frame));
        // The reader counts as open only when its fragment is under the now-reading tag and its
        // pager exists.
        assertTrue(AppHost.await(() -> shown(R.string.nowreading_title, ContentFragment.class)
                && activity.findViewById(R.id.pager) != null));
        return activity.findViewById(R.id.pager);
    }

    /** The view of the vertical the pager shows, once it is settled there. */
    private static View shownVertical(IssueViewPager pager, int position) throws InterruptedException {
        // Jumping without a smooth scroll puts the pager on the vertical at once; the adapter
        // still creates its fragment lazily, hence the wait.
        pager.setCurrentItem(position, false);
        assertTrue(AppHost.await(() -> ((IssueViewerAdapter) pager.getAdapter()).getFragment(position) != null
                && ((IssueViewerAdapter) pager.getAdapter()).getFragment(position).getView() != null));
        return ((IssueViewerAdapter) pager.getAdapter()).getFragment(position).requireView();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Pre-order and depth first: the view itself is checked before its children, the first
        // match wins, and a leaf that is not a ViewGroup ends the loop at once.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void theReadersMenuShowsBookmarksAndPlaylistAndEachOpensItsList() throws Exception {
        read(download(1));
        List<CharSequence> shown = new ArrayList<>();
        Menu menu = activity.mToolbar.getMenu();
        // Collects only visible items, in menu order, so the assertion also pins that order:
        // bookmarks, then playlist.
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                shown.add(menu.getItem(i).getTitle());
            }
        }
        assertEquals(List.of(activity.getString(R.string.bookmarks), activity.getString(R.string.playlist)), shown);

        pick(R.id.playlistActionItem);
        assertTrue(shown(R.string.playlistActionBarTitle, PlaylistFragment.class));
        PlaylistView playlist = activity.findViewById(R.id.playlistView);
        // The playlist of issue 1 holds one entry.
        assertEquals(1, playlist.getAdapter().getCount());

        activity.onBackPressed();
        // The back press pops the playlist; idling completes that before the bookmarks action
        // runs.
        shadowOf(Looper.getMainLooper()).idle();
        pick(R.id.bookmarksActionItem);
        assertTrue(shown(R.string.favorites_title, FavoritesFragment.class));
    }

    @Test
    public void aTapOnAPageOpensTheScrubberAndASecondTapClosesIt() throws Exception {
        View cover = shownVertical(read(download(1)), 0).findViewById(R.id.towerFrame);
        ScrubberDrawer scrubber = activity.findViewById(R.id.scrubber_drawer);

        cover.performClick();
        // Idling after each click lets the scrubber finish changing state before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scrubber.isOpened());
        cover.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(scrubber.isOpened());
    }

    @Test
    public void anIssueLeftOnItsThirdVerticalReopensOnIt() throws Exception {
        ProductInfo spring = download(1);
        // Leaves the reader on vertical 2, the third vertical.
        shownVertical(read(spring), 2);
        activity.onBackPressed();
        // Waits until the reader's pager is gone before reopening, so the second read starts from
        // a closed reader.
        assertTrue(AppHost.await(() -> activity.findViewById(R.id.pager) == null));

        assertEquals(2, read(spring).getCurrentItem());
    }

    @Test
    public void theDotsOfADeckLieWithinTheSeenPartOfTheSquareVertical() throws Exception {
        View gallery = shownVertical(read(download(1)), 1);
        View dots = gallery.findViewById(R.id.deckViewSlideIndicator);
        View frame = activity.findViewById(R.id.issueViewFrame);
        // Window coordinates for both views, so the dots' horizontal extent can be compared with
        // the frame's.
        int[] at = new int[2];
        int[] seen = new int[2];
        dots.getLocationInWindow(at);
        frame.getLocationInWindow(seen);

        assertEquals(View.VISIBLE, dots.getVisibility());
        assertTrue(dots.getWidth() > 0);
        // Checks only the horizontal bounds: the left edge is not left of the frame and the right
        // edge is not past it.
        assertTrue(at[0] >= seen[0]);
        assertTrue(at[0] + dots.getWidth() <= seen[0] + frame.getWidth());
    }

    @Test
    public void aLinkOfAnHtmlItemThatOpensANewWindowOpensTheWebViewActivityAtItsAddress() throws Exception {
        WebView page = find(shownVertical(read(download(1)), 2), WebView.class);
        String link = "https://www.example.com/spring/behind-the-scenes";
        // the link under the tap, as the page reports it
        shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, link));

        // The link is not passed in this call (the result message is null); the URL asserted below
        // comes from the hit-test result set above.
        page.getWebChromeClient().onCreateWindow(page, false, true, null);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(link, started.getStringExtra(WebViewActivity.URL));
    }

    /** The share preview as the PDF reader's share starts it, with a screenshot of a page. */
    @Test
    public void theSharePreviewShowsAPageScreenshotAndSharesItThroughTheFileProvider() throws Exception {
        // A small JPEG is written under the storage path before the preview opens, so the preview
        // has an image to show.
        File screenshot = new File(FulfillmentService.Companion.getService().getStoragePath() + "2/screenshots/0.jpg");
        screenshot.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(screenshot)) {
            // An 8 by 8 bitmap compressed at quality 70, just enough to be a valid JPEG.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 70, out);
        }
        Intent intent = new Intent(activity, AlvaVexSharePreviewActivity.class)
                .putExtras(AlvaVexSharePreviewActivity.createBundle(screenshot.getPath(), null));

        AlvaVexSharePreviewActivity preview = Robolectric.buildActivity(AlvaVexSharePreviewActivity.class, intent).setup().get();

        assertEquals(View.VISIBLE, preview.findViewById(R.id.image_viewer).getVisibility());
        // Sharing starts a chooser; EXTRA_INTENT holds the inner send intent whose type and stream
        // are checked.
        shadowOf(preview).clickMenuItem(R.id.pdfShareActionItem);
        Intent send = shadowOf(preview).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        // The stream is a content URI, not a file path.
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    @Test
    public void anIssueFileOnTheDeviceIsUnpackedUnderAProgressDialogAndOpened() throws Exception {
        // Puts the packed issue 1 file where the app keeps issues, copied from the backend, so
        // Read finds it on the device.
        String mib = FulfillmentService.Companion.getService().getStoragePath() + "1.mib";
        try (InputStream in = new URL("http://localhost:8089/files/issues/1.mib").openStream()) {
            Files.copy(in, Paths.get(mib));
        }
        ProductInfo spring = IssueManager.getInstance().getProductList().getProductItem(1, 0);

        // Reading an issue whose packed file is present starts the unpacking.
        new ItemViewHelper.ReadClickListener(spring, null, null).onClick(activity.findViewById(R.id.content_frame));

        assertTrue(AppHost.await(() -> shown(R.string.nowreading_title, ContentFragment.class)));
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.decompressProgressBarTitle), shadowOf(progress).getTitle());
        // A positive maximum means the dialog measured progress; by the time the reader is shown
        // it has been dismissed.
        assertTrue(progress.getMax() > 0);
        assertFalse(progress.isShowing());
    }
}
