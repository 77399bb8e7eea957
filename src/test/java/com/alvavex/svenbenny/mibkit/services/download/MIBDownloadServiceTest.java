/*
 * Runs MIBDownloadService under Robolectric against a local BackendServer that serves a small
 * issue written into a temporary folder. The tests drive the service through its DownloadBinder
 * and record the listener callbacks. They cover a whole-package download, a progressive download
 * of issue.xml followed by each vertical, a missing package, a cancellation while offline, and a
 * queue that outlives its service. Callbacks arrive asynchronously, so await polls until the
 * expected event shows up.
 */
package com.alvavex.svenbenny.mibkit.services.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MIBDownloadServiceTest {
    @Rule public TemporaryFolder temp = new TemporaryFolder();

    private BackendServer backend;
    private ServiceController<MIBDownloadService> controller;
    private DownloadBinder binder;
    private String issueUrl;
    private String directory;

    /** Records the callbacks of one issue download in order. */
    static class Recorder implements MIBDownloadService.IssueDownloadListener {
        /**
         * Synchronized because the service adds events from its own threads while the test thread
         * polls and reads the list.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<>());

        @Override public void onComplete(String url) { events.add("complete"); }
        @Override public void onExtractionStarted(String url) { events.add("extraction"); }
        @Override public void onProgress(String url, long progress, long total) { events.add(progress + "/" + total); }
        @Override public void onMetadataDownloadComplete(String url) { events.add("metadata"); }
        @Override public void onFailed(String url, int reason) { events.add("failed " + reason); }

        boolean has(String event) {
            return events.contains(event);
        }
    }

    @Before
    public void setUp() throws Exception {
        Path issue = temp.newFolder("backend", "files", "issues", "7").toPath();
        // The issue lists two verticals, and its toc names only cover; each vertical folder gets a
        // minimal plist so it exists on the server.
        write(issue.resolve("issue.xml"), "<issue><verticals><vertical link=\"cover\"/><vertical link=\"extras\"/></verticals>"
                + "<toc><vertical link=\"cover\"/></toc></issue>");
        write(issue.resolve("verticals/cover/vertical.plist"), "<plist/>");
        write(issue.resolve("verticals/extras/vertical.plist"), "<plist/>");
        // Port 0 lets the server take any free port, which is then read back through port() to
        // build the url.
        backend = new BackendServer(0, temp.getRoot().toPath().resolve("backend")).start();
        issueUrl = "http://localhost:" + backend.port() + "/files/issues/7.mib";

        controller = Robolectric.buildService(MIBDownloadService.class).create();
        binder = (DownloadBinder) controller.get().onBind(new Intent());
        // Every test downloads into issues/7 under the service's files directory and checks what
        // was extracted there.
        directory = new File(controller.get().getFilesDir(), "issues/7").getPath();
    }

    @After
    public void tearDown() {
        controller.destroy();
        backend.stop();
    }

    private static void write(Path file, String text) throws Exception {
        Files.createDirectories(file.getParent());
        Files.write(file, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 500 times at 10 ms, about five seconds, and fails with "timed out" if the
        // condition is still false.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private void download(String url, Recorder listener) {
        // Only the url and the listener vary between tests; the user agent, target directory and
        // remaining arguments stay fixed.
        binder.downloadIssue(url, "MagazineTest/1.0", directory, listener, null, false, false, false, 0, false);
    }

    @Test
    public void downloadsTheIssuePackageAndExtractsItIntoTheDirectory() throws Exception {
        Recorder listener = new Recorder();
        download(issueUrl, listener);
        await(() -> listener.has("complete"));

        List<String> events = listener.events;
        int extraction = events.indexOf("extraction");
        // Once extraction has started, only "complete" may follow, so extraction is the last step
        // before success.
        assertEquals(List.of("extraction", "complete"), events.subList(extraction, events.size()));
        // The progress event just before extraction reads "progress/total"; equal halves mean the
        // whole package arrived and its total was known.
        String[] last = events.get(extraction - 1).split("/");
        assertEquals("all bytes of a known total", last[1], last[0]);
        assertTrue(new File(directory, "issue.xml").isFile());
        assertTrue(MIBDownloadService.isVerticalDownloaded(directory, "extras"));
        // After extraction, the downloaded package file must not remain in the issue directory.
        assertFalse(new File(directory, "7.mib").exists());
        assertFalse(binder.isDownloadingIssue(issueUrl));
    }

    @Test
    public void progressiveDownloadFetchesIssueXmlFirstThenEachVertical() throws Exception {
        binder.allowProgressiveDownload(true);
        Recorder listener = new Recorder();
        download(issueUrl, listener);
        await(() -> listener.has("complete"));

        // The exact order is metadata once issue.xml is in, then one progress event per vertical
        // counting from 0 of 2, then complete, with no extraction event in this mode.
        assertEquals(List.of("metadata", "0/2", "1/2", "2/2", "complete"), listener.events);
        assertTrue(new File(directory, "verticals/extras/vertical.plist").isFile());
        assertTrue(MIBDownloadService.isVerticalDownloaded(directory, "cover"));
    }

    @Test
    public void aMissingPackageFailsAsADownloadError() throws Exception {
        Recorder listener = new Recorder();
        download(issueUrl.replace("7.mib", "99.mib"), listener);
        await(() -> !listener.events.isEmpty());
        // A package the server lacks must end with reason 2 alone, with no progress reported
        // before it.
        assertEquals(List.of("failed 2"), listener.events);
    }

    @Test
    public void aCancelledDownloadFailsWithReasonFourAndNeverRuns() throws Exception {
        // While the service is disconnected the download only waits in the queue, and cancelling
        // it reports reason 4 at once, with no await needed.
        controller.get().onDisconnected();
        Recorder listener = new Recorder();
        download(issueUrl, listener);
        binder.cancelIssueDownload(issueUrl);
        assertEquals(List.of("failed 4"), listener.events);
        assertFalse(binder.isDownloadingIssue(issueUrl));

        // The queue runs in order, so once a later download has ended the cancelled one is past.
        Recorder later = new Recorder();
        // With the connection back, the queue runs; the later download fails quickly on a missing
        // package, which gives a point in time to check the cancelled one.
        controller.get().setConnectionAvailable(true);
        download(issueUrl.replace("7.mib", "99.mib"), later);
        await(() -> later.has("failed 2"));
        assertEquals(List.of("failed 4"), listener.events);
        // The cancelled listener still holds only its failure, and nothing was extracted, so the
        // cancelled entry never ran.
        assertFalse(new File(directory, "issue.xml").exists());
    }

    @Test
    public void theQueueIsSavedAndTakenUpByTheNextService() throws Exception {
        // Offline, the download is only queued; destroying the service must then save that queue,
        // and the listener is null because no one observes it.
        controller.get().onDisconnected();
        download(issueUrl, null);
        controller.destroy();

        // The new service is never asked to download; the await passes only if it takes up the
        // saved entry and extracts issue.xml.
        controller = Robolectric.buildService(MIBDownloadService.class).create();
        MIBDownloadService next = controller.get();
        await(() -> new File(directory, "issue.xml").isFile() && !next.isDownloadingIssue(issueUrl));
    }
}
