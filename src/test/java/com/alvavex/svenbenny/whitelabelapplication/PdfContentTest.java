/*
 * Tests the two PDF paths against a backend built from edited data: setUp adds a drawer live
 * window named Programme whose address is a copy of issue 2's data file, and makes issue 2 free by
 * removing its store entry from issues.json, before starting the server and the activity.
 * libraryItem finds an issue's cell in the library grid, scrolling to it when it is not bound yet,
 * and size reads image dimensions without decoding pixels. One test downloads issue 2 through the
 * metered-connection prompt, checks the rendered files, opens the PDF reader and shares a page;
 * the other opens the live window. Native graphics mode gives bitmaps real dimensions.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.alvavex.svenbenny.applib.fragments.ShowPdfContentFragment;
import com.alvavex.svenbenny.mibkit.activities.AlvaVexSharePreviewActivity;
import com.alvavex.svenbenny.whitelabelapplication.adapters.BaseIssueGridViewAdapter;
import com.alvavex.svenbenny.whitelabelapplication.alert.DownloadAlertActivity;
import com.alvavex.svenbenny.whitelabelapplication.fragments.IssuesFragment;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import stubs.backend.BackendServer;

/**
 * PDF content: the stand-in's PDF issue (a document of two pages, a portrait and a landscape one),
 * here free, and a live window of the app config whose address is that document.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfContentTest {
    private BackendServer backend;
    private ActivityController<WhiteLabelActivity> app;
    private WhiteLabelActivity activity;

    @Before
    public void setUp() throws Exception {
        // The config edit is a plain text replace of the exact empty list; if the config's text
        // differs, nothing changes and the Programme drawer entry never appears.
        Path data = AppHost.backendData(config -> config.replace("\"live_windows\": []",
                "\"live_windows\": [{\"name\": \"Programme\", \"live_url\": \"http://localhost:8089/files/programme.pdf\"}]"));
        // The live window's address names files/programme.pdf, so issue 2's data file is copied to
        // that name in the served data.
        Files.copy(data.resolve("files/issues/2/data"), data.resolve("files/programme.pdf"));
        // Here the PDF issue, Summer Edition, is free.
        Path issues = data.resolve("issues.json");
        // Replaces the first object that starts with issue 2's google key, up to its first closing
        // brace, with an empty object; this works only while that object has no nested braces.
        Files.writeString(issues, Files.readString(issues)
                .replaceFirst("\\{\"google\": \"com.alvavex.svenbenny.issue2\"[^}]*}", "{}"));
        // This server serves the edited data directory rather than the default data.
        backend = new BackendServer(BackendServer.DEFAULT_PORT, data).start();
        app = AppHost.launch();
        activity = app.get();
    }

    @After
    public void tearDown() {
        app.pause().stop().destroy();
        backend.stop();
    }

    /** The library's item of an issue, as the grid of all issues shows it, scrolled to. */
    private View libraryItem(String title) {
        // Unlike the check in FavoritesTest, there is no null guard for the library fragment or
        // its pager here.
        ViewPager tabs = ((IssuesFragment) activity.getStoreLibraryFragment()).getMPager();
        View page = ((Fragment) tabs.getAdapter().instantiateItem(tabs, 0)).getView();
        RecyclerView grid = page == null ? null : page.findViewById(R.id.issues_grid);
        // Reads the adapter's data; a grid not created yet gives an empty list, so the method
        // returns null and the caller's await polls again.
        List<ProductInfo> issues = grid == null ? List.of()
                : List.copyOf(((BaseIssueGridViewAdapter<?>) grid.getAdapter()).getData());
        for (int i = 0; i < issues.size(); i++) {
            if (title.equals(issues.get(i).getTitle())) {
                // The grid's first row is its header.
                RecyclerView.ViewHolder item = grid.findViewHolderForAdapterPosition(i + 1);
                if (item == null) {
                    // When the cell is not bound, the grid is scrolled so a later poll finds it;
                    // this call still returns null.
                    grid.scrollToPosition(i + 1);
                }
                return item == null ? null : item.itemView;
            }
        }
        return null;
    }

    private static int[] size(String file) {
        // With inJustDecodeBounds, only the bounds are read into outWidth and outHeight and no
        // pixels are allocated; the result is {width, height}.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, options);
        return new int[] {options.outWidth, options.outHeight};
    }

    @Test
    public void aPdfIssueDownloadsFromTheLibraryOpensInThePdfReaderAndSharesAPage() throws Exception {
        assertTrue(AppHost.await(() -> libraryItem("Summer Edition") != null));
        // Fetched by id, so the product object itself can be watched for STATE_READY after the
        // click.
        ProductInfo summer = IssueManager.getInstance().getProductList().getProductItem(2, 0);
        libraryItem("Summer Edition").findViewById(R.id.download_button).performClick();
        // On a metered connection the user confirms the download first.
        assertTrue(AppHost.await(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Robolectric.buildActivity(DownloadAlertActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.await(() -> summer.getState() == ProductInfo.STATE_READY));
        // The first pages are drawn at the display's density, the thumbnails at the page size less 100.
        String folder = summer.getIssueDirectory() + File.separator;
        int dpi = activity.getResources().getDisplayMetrics().densityDpi;
        // File 0 is checked by width and file 1 by height, each 298 scaled by dpi / 72 with
        // integer division; for example, at 160 dpi, 298 * 160 / 72 = 662.
        assertEquals(298 * dpi / 72, size(folder + "0")[0]);
        assertEquals(298 * dpi / 72, size(folder + "1")[1]);
        // A thumbnail 420 - 100 = 320 pixels wide.
        assertEquals(420 - 100, size(folder + "thumbnails/1")[0]);

        libraryItem("Summer Edition").findViewById(R.id.read_button).performClick();
        assertTrue(AppHost.await(() -> activity.getSupportFragmentManager()
                .findFragmentByTag(activity.getString(R.string.pdf_content)) instanceof ShowPdfContentFragment));
        ShowPdfContentFragment reader = (ShowPdfContentFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(activity.getString(R.string.pdf_content));
        // The reader is found under its pdf_content tag, and its pager must report both pages.
        ViewPager pages = reader.getView().findViewById(R.id.pdfViewPager);
        assertEquals(2, pages.getAdapter().getCount());
        // Page views are tagged with their index, so tag 0 is the first page.
        ImageView page = pages.findViewWithTag(0);
        assertTrue(AppHost.await(() -> page.getDrawable() instanceof BitmapDrawable));
        Bitmap shown = ((BitmapDrawable) page.getDrawable()).getBitmap();
        // The shown bitmap scales both sides by dpi / 72, unlike the thumbnail.
        assertEquals(298 * dpi / 72, shown.getWidth());
        assertEquals(420 * dpi / 72, shown.getHeight());

        // Calls the fragment's menu handler directly with the toolbar's share item and expects the
        // share preview activity to start.
        reader.onOptionsItemSelected(activity.mToolbar.getMenu().findItem(R.id.shareActionItem));
        assertEquals(AlvaVexSharePreviewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLiveWindowWhoseAddressIsAPdfShowsItsPages() throws Exception {
        // The drawer entry is tagged with the live window's name from the edited config.
        assertTrue(AppHost.await(() -> activity.findViewById(R.id.left_drawer).findViewWithTag("Programme") != null));
        activity.findViewById(R.id.left_drawer).findViewWithTag("Programme").performClick();
        // Waits until the pager exists and has page views, so child 0 holds a drawn page.
        assertTrue(AppHost.await(() -> activity.findViewById(R.id.pdfViewPager) != null
                && ((ViewPager) activity.findViewById(R.id.pdfViewPager)).getChildCount() > 0));
        ViewPager pages = activity.findViewById(R.id.pdfViewPager);
        assertEquals(2, pages.getAdapter().getCount());
        Bitmap first = ((BitmapDrawable) ((ImageView) pages.getChildAt(0)).getDrawable()).getBitmap();
        // Only the ratio is checked, with integer division; for example, a width of 596 gives 420
        // * 596 / 298 = 840.
        assertEquals(420 * first.getWidth() / 298, first.getHeight());
    }
}
