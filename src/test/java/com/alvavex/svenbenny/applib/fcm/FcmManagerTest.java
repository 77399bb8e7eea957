/*
 * Runs FcmManager against a local BackendServer. setUp initializes Firebase, starts the server,
 * binds a Robolectric-built FulfillmentService so bindService calls reach it, and waits until that
 * service reports its app config. Each test stores a token, asks for it to be sent and polls the
 * server's recorded "device" posts. tearDown stops the server, clears Firebase instances and nulls
 * the sFcmManager field by reflection, so the next test's getInstance builds a fresh manager.
 */
package com.alvavex.svenbenny.applib.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import com.alvavex.svenbenny.serviceplus.FulfillmentService;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.backend.BackendServer;

/**
 * A push token reaching the backend: the FcmManager stores it and sends it through the
 * FulfillmentService once that is bound and the app config is in.
 */
@RunWith(RobolectricTestRunner.class)
public class FcmManagerTest {
    /**
     * The JSON body the backend must record on its "device" endpoint for token-1.
     */
    private static final String DEVICE = "{\"registration_id\":\"token-1\"}";

    private Application app;
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // What a brand's Firebase values set up when the app starts.
        FirebaseApp.initializeApp(app, new FirebaseOptions.Builder()
                .setApplicationId("1:000000000000:android:0").setApiKey("key").setProjectId("magazine").build());
        backend = new BackendServer(BackendServer.DEFAULT_PORT).start();

        FulfillmentService service = Robolectric.buildService(FulfillmentService.class).create().get();
        Intent bind = new Intent(app, FulfillmentService.class);
        // Robolectric's shadow hands this service's binder to any bindService call with a matching
        // intent, so FcmManager talks to this very instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, FulfillmentService.class), service.onBind(bind));
        // The app config must be in before sending, so setUp blocks here until the service says it
        // has arrived.
        service.requestAppConfig(null);
        await(service::isAppConfigReceived);
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
        FirebaseApp.clearInstancesForTest();
        // Clearing the static singleton keeps one test's stored token and pending work from
        // carrying into the next.
        Field instance = FcmManager.class.getDeclaredField("sFcmManager");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Polls up to 500 times, idling the main looper and then sleeping 10 ms each round, so posted
     * work runs between checks. This gives roughly five seconds before it fails with "timed out".
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void aStoredTokenIsPutToTheBackend() throws Exception {
        FcmManager.getInstance().storeRegistrationId("token-1");
        FcmManager.getInstance().sendRegistrationIdToBackend();

        await(() -> !backend.posted("device").isEmpty());
        assertEquals(DEVICE, backend.posted("device").get(0));
    }

    @Test
    public void aRefusedTokenIsSentAgainTenSecondsLater() throws Exception {
        // With the server down, the first send attempt has nothing to connect to.
        backend.stop();
        FcmManager.getInstance().storeRegistrationId("token-1");
        FcmManager.getInstance().sendRegistrationIdToBackend();
        shadowOf(Looper.getMainLooper()).idle();
        // The pause gives the refused request time to fail off the main thread, and the second
        // idle then runs whatever that failure posted back to the main looper.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();

        backend = new BackendServer(BackendServer.DEFAULT_PORT).start();
        // Advancing the main looper's clock by ten seconds runs any resend scheduled for that
        // delay, now against the restarted server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        await(() -> !backend.posted("device").isEmpty());
        assertEquals(DEVICE, backend.posted("device").get(0));
    }
}
