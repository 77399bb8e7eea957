/*
 * Renders the start page of a downloaded sample grid issue in PageActivity under Robolectric and
 * checks the views it builds. downloadSampleIssue starts a BackendServer given port 0, unzips the
 * issue archive it serves into a temporary folder, and stops the server. The test then parses
 * grid.json with Gson to find the start page, sets up Picasso's provider, and launches the
 * activity with that page's id and folder. It checks block kinds, positions, the image load, a tap
 * routed to a fragment tagged "Grid", and the page's own link handling. forgetFileProviderRoots
 * runs just before the share step.
 */
package com.alvavex.semblekit.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.widget.ImageView;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.alvavex.semblekit.LinkHandler;
import com.alvavex.semblekit.blockviews.BlockView;
import com.alvavex.semblekit.blockviews.LineView;
import com.alvavex.semblekit.blockviews.RectView;
import com.alvavex.semblekit.blockviews.SembleImageView;
import com.alvavex.semblekit.blockviews.SembleTextView;
import com.alvavex.semblekit.blockviews.SembleWebView;
import com.alvavex.semblekit.model.Tags;
import com.alvavex.semblekit.model.blocks.AppContent;
import com.alvavex.semblekit.model.blocks.Block;
import com.alvavex.semblekit.model.blocks.ShapeBlock;
import com.alvavex.semblekit.model.deserializer.DateTypeAdapter;
import com.alvavex.semblekit.model.deserializer.TagsDeserializer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pkmmte.pkrss.Article;
import com.squareup.picasso.PicassoProvider;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.Reader;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PageActivityTest {
    /**
     * JUnit creates this folder before each test and deletes it afterwards, so every run unpacks
     * the issue into a fresh tree.
     */
    @Rule public TemporaryFolder temp = new TemporaryFolder();

    /** The fragment tagged "Grid" that block views hand their taps to. */
    public static class GridFragment extends Fragment implements LinkHandler {
        /**
         * The block from the latest onLinkActivated call; it stays null if no tap reaches this
         * fragment.
         */
        Block block;
        /**
         * The tapped view, compared by identity with the block view the test clicks.
         */
        BlockView blockView;

        @Override public void onLinkActivated(Block block, BlockView blockView) {
            this.block = block;
            this.blockView = blockView;
        }
        /**
         * Only onLinkActivated records anything, because the only tap this test makes is on a
         * block link.
         */
        @Override public void onInternalLinkActivated(String href) { }
        @Override public void openWebLink(String url, int transition) { }
        @Override public void onRssLinkActivated(Block block, BlockView blockView, Article article) { }
    }

    /** The sample grid issue as the backend stand-in serves it, unzipped. */
    private File downloadSampleIssue() throws Exception {
        File issue = temp.newFolder("issues", "4");
        // Port 0 is passed, and the URL is built from the port the server reports through port().
        BackendServer backend = new BackendServer(0).start();
        try (InputStream in = new URL("http://localhost:" + backend.port() + "/files/issues/4.zip").openStream();
             ZipInputStream zip = new ZipInputStream(in)) {
            // The loop reads entries until getNextEntry returns null. Each Files.copy stops at the
            // end of the current entry, because ZipInputStream signals end of stream there.
            // Without REPLACE_EXISTING, a duplicate entry name would throw.
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File file = new File(issue, entry.getName());
                file.getParentFile().mkdirs();
                Files.copy(zip, file.toPath());
            }
        } finally {
            // The server is stopped in finally, so a failed download or unzip does not leave it
            // running.
            backend.stop();
        }
        return issue;
    }

    @Test
    public void rendersTheSampleGridsStartPageWithItsBlocksAtTheirRectsAndHandsALinkTapOn() throws Exception {
        File issue = downloadSampleIssue();
        AppContent grid;
        try (Reader reader = new FileReader(new File(issue, "grid.json"))) {
            // Date and Tags values go through the model's own adapters rather than Gson's
            // defaults.
            grid = new GsonBuilder()
                    .registerTypeAdapter(Date.class, new DateTypeAdapter())
                    .registerTypeAdapter(Tags.class, new TagsDeserializer())
                    .create().fromJson(reader, AppContent.class);
        }
        String start = grid.getAppInfo().getStartPage();
        // The block checks below assume that the start page is a GeckoPage.
        assertEquals("GeckoPage", grid.getGrid().get(start).getPageType());

        // The app's start creates the providers of its manifest; Picasso finds its context in its own.
        Robolectric.setupContentProvider(PicassoProvider.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PageActivity.class)
                .putExtra(PageActivity.EXTRA_PAGE_ID_KEY, start)
                .putExtra(PageActivity.EXTRA_PAGE_CONTENT_DIRECTORY_KEY, new File(issue, start).getPath());
        // setup() takes the activity through create, start, resume and visible, so the block views
        // exist when it returns.
        PageActivity page = Robolectric.buildActivity(PageActivity.class, intent).setup().get();

        assertEquals(Color.WHITE, ((ColorDrawable) page.mContentView.getBackground()).getColor());
        List<Class<?>> kinds = new ArrayList<>();
        for (BlockView view : page.mBlockViews) {
            kinds.add(view.getClass());
            assertSame(page.mContentView, view.getParent());
        }
        // Seven views are expected, in the order of the page's content list; the rect loop checks
        // only the first five.
        assertEquals(List.of(RectView.class, SembleImageView.class, SembleTextView.class, LineView.class, RectView.class,
                RectView.class, SembleWebView.class), kinds);

        // Rects are fractions of the page width {x, y, w, h}; the text's height is its measured one.
        float width = page.getResources().getDisplayMetrics().widthPixels;
        // For example, on a display 320 pixels wide, block 1 sits at x = y = 0.1 × 320 = 32 and is
        // 256 × 96 pixels. The -1 marks block 2, whose height only has to be positive.
        float[][] rects = {{0, 0, 1, 0.5f}, {0.1f, 0.1f, 0.8f, 0.3f}, {0.05f, 0.55f, 0.9f, -1},
                {0.05f, 0.7f, 0.9f, 0.02f}, {0.25f, 0.76f, 0.5f, 0.12f}};
        for (int i = 0; i < rects.length; i++) {
            BlockView view = page.mBlockViews.get(i);
            assertEquals("x of block " + i, rects[i][0] * width, view.getX(), 0.01);
            assertEquals("y of block " + i, rects[i][1] * width, view.getY(), 0.01);
            // Sizes are whole pixels, so the expected values are rounded; x and y are floats and
            // are compared within 0.01.
            assertEquals("width of block " + i, Math.round(rects[i][2] * width), view.getWidth());
            if (rects[i][3] >= 0) {
                assertEquals("height of block " + i, Math.round(rects[i][3] * width), view.getHeight());
            } else {
                assertTrue(view.getHeight() > 0);
            }
        }

        // Picasso loads the image from the page's assets folder off the main thread.
        ImageView image = (ImageView) page.mBlockViews.get(1).getChildAt(0);
        // The loop polls at most 100 times. Each pass advances the main looper by 50 ms and then
        // sleeps 20 ms so that the loader thread can finish, which adds up to about 2 seconds of
        // real sleep.
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertNotNull(image.getDrawable());

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GridFragment handler = new GridFragment();
        host.getSupportFragmentManager().beginTransaction().add(handler, "Grid").commitNow();
        // The host's manager is handed over before the tap, and the test then expects the tap to
        // arrive at handler, which was added there under "Grid".
        BlockView.getFragmentManager(host.getSupportFragmentManager());

        // Block 4 is the one at {0.25, 0.76, 0.5, 0.12}.
        BlockView link = page.mBlockViews.get(4);
        assertTrue(link.performClick());
        assertSame(link, handler.blockView);
        assertEquals(Block.WebView, handler.block.getLinkType());

        // The page itself opens such a link as a web page.
        page.onLinkActivated(handler.block, handler.blockView);
        assertEquals(Uri.parse("https://example.com/grid-edition"), shadowOf(page).getNextStartedActivity().getData());

        // A share block without a share link hands on a screenshot of the page through the app's FileProvider.
        forgetFileProviderRoots();
        // Only linkType is given, so Gson leaves every other field of the block at its default,
        // the share link included.
        page.onLinkActivated(new Gson().fromJson("{\"linkType\": 4}", ShapeBlock.class), link);
        // The started intent wraps the share intent in EXTRA_INTENT.
        Intent shared = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content", ((Uri) shared.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    /** FileProvider keeps, for the process, the folders of the first test that shared a file. */
    private static void forgetFileProviderRoots() throws Exception {
        // get(null) works because the field is static, and clearing it empties the cache for the
        // whole process.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }
}
