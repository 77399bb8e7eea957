/*
 * Exercises FulfillmentService against a local BackendServer on its default port: app config,
 * library and issue list requests, and purchase verification. Request results come back
 * asynchronously, possibly posted to the main looper, so await idles that looper between sleeps
 * until the result appears.
 */
package com.alvavex.svenbenny.serviceplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import com.alvavex.svenbenny.serviceplus.pojos.AppConfig;
import com.alvavex.svenbenny.serviceplus.pojos.Library;
import com.alvavex.svenbenny.serviceplus.pojos.ServicePlusIssue;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class FulfillmentServiceTest {
    private BackendServer backend;
    private FulfillmentService service;

    @Before
    public void setUp() throws Exception {
        backend = new BackendServer(BackendServer.DEFAULT_PORT).start();
        FulfillmentService created = Robolectric.buildService(FulfillmentService.class).create().get();
        // Tests call the service instance handed out by its binder, as a bound client would.
        service = ((FulfillmentService.FulfillmentBinder) created.onBind(new Intent())).getService();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            // Idling runs whatever has been posted to the main looper; without it, a result
            // delivered on the main thread would never arrive under Robolectric.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void deliversTheAppConfigAndTheLibraryWithItsIssues() throws Exception {
        AtomicReference<AppConfig> config = new AtomicReference<>();
        service.requestAppConfig(config::set);
        await(() -> config.get() != null);
        assertTrue(service.isAppConfigReceived());
        // The config served by the backend has the folder section switched off.
        assertFalse(config.get().isFolderSectionEnabled());

        AtomicReference<Library> library = new AtomicReference<>();
        // The listener ignores the dialog and progress arguments and keeps only the library.
        service.requestLibrary((lib, dialog, progress) -> library.set(lib), false);
        await(() -> library.get() != null);
        // The backend's library is expected to list four available issues.
        assertEquals(4, library.get().getAvailable_issues().size());

        List<ServicePlusIssue> issues = new ArrayList<>();
        service.requestAvailableIssues(new Listeners.IssueRequestListener() {
            // A failure is not recorded, so a failed request surfaces as the await timing out.
            @Override public void onRequestFail(android.app.Dialog d, androidx.fragment.app.DialogFragment p) { }
            @Override public void onRequestSuccess(List<ServicePlusIssue> result, android.app.Dialog d,
                    androidx.fragment.app.DialogFragment p) { issues.addAll(result); }
        }, null, null);
        await(() -> !issues.isEmpty());
        assertEquals("Spring Edition", issues.get(0).getTitle());
        // getProductIdentifier takes a store key; the second issue maps "google" to this product
        // id.
        assertEquals("com.alvavex.svenbenny.issue2", issues.get(1).getProductIdentifier("google"));
    }

    @Test
    public void aPurchaseIsVerifiedOnlyOnceTheBackendAcceptsIt() {
        // Verification is synchronous and returns false until the backend has approved the
        // product; approve then makes the same call return true.
        assertFalse(service.verifyGooglePurchase("inapp", "{\"productId\":\"com.alvavex.svenbenny.issue2\"}", "sig"));
        backend.approve("com.alvavex.svenbenny.issue2");
        assertTrue(service.verifyGooglePurchase("inapp", "{\"productId\":\"com.alvavex.svenbenny.issue2\"}", "sig"));
    }
}
