/*
 * Runs the MIB reader under Robolectric against a local stub backend. Before each test, an issue
 * file is downloaded from the backend, extracted into a temporary folder, and MibReaderActivity is
 * opened on that folder. The test checks that the issue has three pages and starts on the first.
 * It then moves to the third page, destroys the activity, and checks that a new activity on the
 * same issue starts on that third page.
 */
package com.alvavex.designd.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import com.alvavex.designd.util.MibUtilKt;
import com.alvavex.svenbenny.mibkit.R;
import com.alvavex.svenbenny.mibkit.views.IssueViewPager;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import stubs.backend.BackendServer;

/**
 * The designd reader: the backend's MIB issue, unpacked by MibUtil.extractMib and opened on its own
 * screen through createOpenIssueIntent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w384dp-h640dp-port-mdpi")
public class MibReaderActivityTest {
    @Rule public TemporaryFolder temp = new TemporaryFolder();

    private BackendServer backend;
    private String issuePath;

    @Before
    public void unpackTheIssue() throws Exception {
        // The download URL below is built from backend.port(), not from the 0 given here.
        backend = new BackendServer(0).start();
        File mib = temp.newFile("1.mib");
        try (InputStream in = new URL("http://localhost:" + backend.port() + "/files/issues/1.mib").openStream()) {
            Files.copy(in, mib.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        File destination = temp.newFolder("1");
        // Calling last() on the blocking observable waits until extraction ends, so the folder is
        // complete before any test opens it.
        MibUtilKt.extractMib(RuntimeEnvironment.getApplication(), mib, destination).toBlocking().last();
        issuePath = destination.getPath();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private ActivityController<MibReaderActivity> open() {
        Context context = RuntimeEnvironment.getApplication();
        ActivityController<MibReaderActivity> controller =
                Robolectric.buildActivity(MibReaderActivity.class, MibUtilKt.createOpenIssueIntent(context, issuePath)).setup();
        // Half a second of main-looper time lets work posted during setup run before the pager is
        // inspected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return controller;
    }

    @Test
    public void opensTheIssueAndReopensItOnTheLastPageRead() {
        ActivityController<MibReaderActivity> first = open();
        IssueViewPager pager = first.get().findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        pager.setCurrentItem(2);
        // The first activity goes through pause, stop and destroy, so everything it does on
        // leaving has happened before the issue is opened again.
        first.pause().stop().destroy();

        IssueViewPager again = open().get().findViewById(R.id.pager);
        assertEquals(2, again.getCurrentItem());
    }
}
