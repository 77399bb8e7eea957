/*
 * Checks how SingleIssueActivity gets and opens the one issue of a single-issue build, with each
 * build kind chosen by a resource qualifier, against a local BackendServer. Tests launch the
 * activity through AppHost, wait on AppHost.await, and read the outcome from fragments, the latest
 * alert dialog, preferences and files. mibIdFile records which version of the issue is on the
 * device. The backend starts before each test and stops after it, so the fixed port can be bound
 * again.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import com.alvavex.svenbenny.applib.fragments.ContentFragment;
import com.alvavex.svenbenny.whitelabelapplication.singleissue.SingleIssueDownloadService;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import stubs.backend.BackendServer;

/**
 * Single-issue builds: qualifier mcc001 picks the Config kind's R.bool values, mcc002 the Google
 * kind's, mcc005 the Amazon kind's (src/test/res).
 */
@RunWith(RobolectricTestRunner.class)
public class SingleIssueActivityTest {
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = new BackendServer(BackendServer.DEFAULT_PORT).start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The stored id of the app config's issue (1). */
    private static File mibIdFile() {
        Application app = RuntimeEnvironment.getApplication();
        return new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "my_issues/1/mib_id.txt");
    }

    private static String read(File file) {
        try {
            // Gives null for a missing file or a read error instead of throwing, so it can be
            // polled inside an await before the file exists.
            return file.exists() ? Files.readString(file.toPath()) : null;
        } catch (IOException e) {
            return null;
        }
    }

    private static AlertDialog dialogTitled(String title) {
        // Only the latest AlertDialog is looked at; String.valueOf turns a missing title into
        // "null" rather than throwing.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && title.equals(String.valueOf(shadowOf(dialog).getTitle())) ? dialog : null;
    }

    @Test
    @Config(qualifiers = "mcc001")
    public void downloadsTheIssueOfTheAppConfigAndOpensIt() throws Exception {
        SingleIssueActivity activity = AppHost.launch(SingleIssueActivity.class).get();

        // instanceof is also false for null, so this waits until the tagged fragment exists and is
        // a ContentFragment.
        assertTrue(AppHost.await(() -> activity.getSupportFragmentManager()
                .findFragmentByTag(activity.getString(R.string.nowreading_title)) instanceof ContentFragment));
        assertEquals("1001", read(mibIdFile()));
    }

    @Test
    @Config(qualifiers = "mcc001")
    public void offersTheIssueAgainWhenTheAppConfigNamesAnotherVersion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Marks the issue as downloaded before launch, in ContentFragment's preference file, under
        // the key as the app spells it.
        app.getSharedPreferences(ContentFragment.Companion.getPREFERENCE_FILE(), Context.MODE_PRIVATE).edit()
                .putBoolean("is_single_issue_dowloaded", true).commit();
        // Files.writeString does not create folders, so the folder is made first.
        mibIdFile().getParentFile().mkdirs();
        // This id is older than the "1001" that a fresh download stores, and that difference makes
        // the app offer the issue again.
        Files.writeString(mibIdFile().toPath(), "1000");
        SingleIssueActivity activity = AppHost.launch(SingleIssueActivity.class).get();

        String title = activity.getString(R.string.updated_issue_alert_title);
        assertTrue(AppHost.await(() -> dialogTitled(title) != null));
        AlertDialog dialog = dialogTitled(title);
        assertEquals(activity.getString(R.string.updated_issue_alert_button_read),
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The positive button downloads the new version, and the wait ends once the stored id is
        // "1001".
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.await(() -> "1001".equals(read(mibIdFile()))));
    }

    @Test
    @Config(qualifiers = "mcc002")
    public void theLicenceCheckRefusesSoTheExpansionDownloadFails() throws Exception {
        SingleIssueDownloadService downloader = AppHost.provideService(SingleIssueDownloadService.class);
        SingleIssueActivity activity = AppHost.launch(SingleIssueActivity.class).get();
        Application app = RuntimeEnvironment.getApplication();
        Intent started;
        // Robolectric only records started services as intents, so the queue is drained up to the
        // one for SingleIssueDownloadService, past any others started first.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (started != null && !started.getComponent().getClassName().equals(SingleIssueDownloadService.class.getName()));
        // The download is then run by hand, with flags 0 and start id 1.
        downloader.onStartCommand(started, 0, 1);

        String title = activity.getString(R.string.store_download_failed);
        assertTrue(AppHost.await(() -> dialogTitled(title) != null));
        assertEquals(activity.getString(R.string.state_failed_unlicensed), shadowOf(dialogTitled(title)).getMessage().toString());
    }

    @Test
    @Config(qualifiers = "mcc005")
    public void unpacksTheIssueFileThatTheAppCarriesAndOpensIt() throws Exception {
        SingleIssueActivity activity = AppHost.launch(SingleIssueActivity.class).get();
        assertTrue(AppHost.await(() -> activity.getSupportFragmentManager()
                .findFragmentByTag(activity.getString(R.string.nowreading_title)) instanceof ContentFragment));
        // The preference under ISSUE_KEY names the folder the issue was unpacked into.
        String issue = activity.getSharedPreferences(ContentFragment.Companion.getPREFERENCE_FILE(), Context.MODE_PRIVATE)
                .getString(ContentFragment.Companion.getISSUE_KEY(), null);
        assertTrue(new File(issue, "verticals/gallery/vertical.plist").exists());
        // The copy is gone once unpacked, and so is the progress view.
        assertFalse(new File(activity.getFilesDir(), "singleissue/default_1024_768_160.mib").exists());
        assertNull(activity.findViewById(R.id.singleissue_progress));
    }
}
