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
import com.alvavex.svenbenny.applib.fragments.ContentFragment;
import com.alvavex.svenbenny.applib.fragments.PlaylistFragment;
import com.alvavex.svenbenny.applib.views.PlaylistView;
import com.alvavex.svenbenny.mibkit.activities.AlvaVexSharePreviewActivity;
import com.alvavex.svenbenny.serviceplus.FulfillmentService;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import stubs.backend.BackendServer;

/** The reader's menu actions and the unpacking of an issue file that is on the device. */
@RunWith(RobolectricTestRunner.class)
public class ReaderActionsTest {
    private BackendServer backend;
    private WhiteLabelActivity activity;

    @Before
    public void setUp() throws Exception {
        backend = new BackendServer(BackendServer.DEFAULT_PORT).start();
        activity = AppHost.launch().get();
        assertTrue(AppHost.await(() -> IssueManager.getInstance().getProductList().getProductItem(2, 0) != null));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private boolean shown(int tag, Class<?> fragment) {
        return fragment.isInstance(activity.getSupportFragmentManager().findFragmentByTag(activity.getString(tag)));
    }

    /** Picks a visible item of the reader's menu in the toolbar. */
    private void pick(int item) {
        Menu menu = activity.mToolbar.getMenu();
        assertTrue(menu.findItem(item).isVisible());
        menu.performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ProductInfo download(int id) throws InterruptedException {
        ProductInfo product = IssueManager.getInstance().getProductList().getProductItem(id, 0);
        IssueManager.getInstance().startDownload(product);
        assertTrue(AppHost.await(() -> product.getState() == ProductInfo.STATE_READY));
        return product;
    }

    @Test
    public void theReadersPlaylistListsTheIssuesAudio() throws Exception {
        new ItemViewHelper.ReadClickListener(download(1), null, null).onClick(activity.findViewById(R.id.content_frame));
        assertTrue(AppHost.await(() -> shown(R.string.nowreading_title, ContentFragment.class)));

        pick(R.id.playlistActionItem);

        assertTrue(shown(R.string.playlistActionBarTitle, PlaylistFragment.class));
        PlaylistView playlist = activity.findViewById(R.id.playlistView);
        assertEquals(1, playlist.getAdapter().getCount());
    }

    /** The share preview as the PDF reader's share starts it, with a screenshot of a page. */
    @Test
    public void theSharePreviewShowsAPageScreenshotAndSharesItThroughTheFileProvider() throws Exception {
        File screenshot = new File(FulfillmentService.Companion.getService().getStoragePath() + "2/screenshots/0.jpg");
        screenshot.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(screenshot)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 70, out);
        }
        Intent intent = new Intent(activity, AlvaVexSharePreviewActivity.class)
                .putExtras(AlvaVexSharePreviewActivity.createBundle(screenshot.getPath(), null));

        AlvaVexSharePreviewActivity preview = Robolectric.buildActivity(AlvaVexSharePreviewActivity.class, intent).setup().get();

        assertEquals(View.VISIBLE, preview.findViewById(R.id.image_viewer).getVisibility());
        shadowOf(preview).clickMenuItem(R.id.pdfShareActionItem);
        Intent send = shadowOf(preview).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    @Test
    public void anIssueFileOnTheDeviceIsUnpackedUnderAProgressDialogAndOpened() throws Exception {
        String mib = FulfillmentService.Companion.getService().getStoragePath() + "1.mib";
        try (InputStream in = new URL("http://localhost:8089/files/issues/1.mib").openStream()) {
            Files.copy(in, Paths.get(mib));
        }
        ProductInfo spring = IssueManager.getInstance().getProductList().getProductItem(1, 0);

        new ItemViewHelper.ReadClickListener(spring, null, null).onClick(activity.findViewById(R.id.content_frame));

        assertTrue(AppHost.await(() -> shown(R.string.nowreading_title, ContentFragment.class)));
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.decompressProgressBarTitle), shadowOf(progress).getTitle());
        assertTrue(progress.getMax() > 0);
        assertFalse(progress.isShowing());
    }
}
