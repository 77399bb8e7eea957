/*
 * Tests GoogleBillingHandler where no Play Store exists. setUp starts a BackendServer, creates a
 * FulfillmentService and binds GoogleBillingService, so the handler's bind reaches a real service.
 * The listener records callbacks as strings in answers, which the tests compare in order.
 * reconcile feeds a chosen list of subscription purchases straight into a PurchaseQueryTask, so
 * each test controls what the store reports. Ownership is checked both in memory through
 * getOwnedItems and in the "owned_items" shared preferences.
 */
package com.alvavex.svenbenny.googlebilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import com.alvavex.svenbenny.billingmanager.BillingProduct;
import com.alvavex.svenbenny.billingmanager.IBillingHandlerListener;
import com.alvavex.svenbenny.serviceplus.FulfillmentService;
import com.android.billingclient.api.Purchase;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class GoogleBillingHandlerTest {
    private static final String ISSUE = "com.alvavex.svenbenny.issue2";
    private static final String SUBSCRIPTION = "com.alvavex.svenbenny.sub.monthly";

    private BackendServer backend;
    private Application app;
    /**
     * Filled in callback order; the tests assert whole lists or the last entry.
     */
    private final List<String> answers = new ArrayList<>();

    private final IBillingHandlerListener listener = new IBillingHandlerListener() {
        @Override
        public void onInitialized(int responseCode) {
            answers.add("initialized " + responseCode);
        }

        // Product details are ignored, so they never show up in answers.
        @Override
        public void onProductDetailsResponse(int responseCode, Collection<BillingProduct> products) {
        }

        @Override
        public void onPurchaseComplete(int responseCode, BillingProduct product) {
            answers.add("purchase " + responseCode);
        }

        @Override
        public void onUpdatePurchaseResponse(int responseCode, boolean hasChanges) {
            answers.add("update " + responseCode + " " + hasChanges);
        }
    };

    @Before
    public void setUp() throws Exception {
        backend = new BackendServer(BackendServer.DEFAULT_PORT).start();
        app = RuntimeEnvironment.getApplication();
        // Only created, not bound; the billing flow reaches it without a binding set up here.
        Robolectric.buildService(FulfillmentService.class).create();
        GoogleBillingService billing = Robolectric.buildService(GoogleBillingService.class).create().get();
        Intent intent = new Intent(app, GoogleBillingService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, GoogleBillingService.class), billing.onBind(intent));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private GoogleBillingHandler startHandler() {
        GoogleBillingHandler handler = new GoogleBillingHandler();
        // The second argument is null here. Idling the main looper afterwards lets the posted
        // initialization callback land in answers before the test reads it.
        handler.init(app, null, listener);
        shadowOf(Looper.getMainLooper()).idle();
        return handler;
    }

    /**
     * Runs the query task synchronously on the calling thread, so ownership has changed by the
     * time this returns.
     */
    private static void reconcile(GoogleBillingHandler handler, List<Purchase> subscriptionPurchases) {
        new PurchaseQueryTask(new PurchaseLiveDataObserver(new GoogleBillingHandler.PurchaseQuery(handler)), subscriptionPurchases).run();
    }

    private Set<String> savedSubscriptions() {
        // Falls back to an empty set when the key has never been written.
        return app.getSharedPreferences("owned_items", 0).getStringSet("owned_skus_subs", Set.of());
    }

    @Test
    public void withoutAPlayStoreBillingFailsToStartAndNothingIsBought() {
        GoogleBillingHandler handler = startHandler();
        handler.purchaseItem(Robolectric.buildActivity(android.app.Activity.class).get(),
                new BillingProduct(ISSUE, BillingProduct.BILLING_TYPE_ENTITLEMENT), null);

        // Initialization and the purchase attempt both report response code 1, and the issue is
        // never marked as owned.
        assertEquals(List.of("initialized 1", "purchase 1"), answers);
        assertFalse(handler.isProductOwned(new BillingProduct(ISSUE)));
    }

    @Test
    public void aSubscriptionIsOwnedOnlyOnceTheBackendVerifiedIt() throws Exception {
        GoogleBillingHandler handler = startHandler();
        Purchase purchase = new Purchase("{\"productId\":\"" + SUBSCRIPTION + "\",\"purchaseToken\":\"token-1\"}", "signature");

        // The backend has not approved this product yet, so the purchase alone does not make it
        // owned.
        reconcile(handler, List.of(purchase));
        assertFalse(GoogleBillingHandler.getOwnedItems(handler).get("subs").contains(SUBSCRIPTION));

        // After approval the same purchase passes. It is owned in memory and in the preferences,
        // and the last callback reports code 0 with changes.
        backend.approve(SUBSCRIPTION);
        reconcile(handler, List.of(purchase));
        assertTrue(GoogleBillingHandler.getOwnedItems(handler).get("subs").contains(SUBSCRIPTION));
        assertEquals(Set.of(SUBSCRIPTION), savedSubscriptions());
        assertEquals("update 0 true", answers.get(answers.size() - 1));
    }

    @Test
    public void aLapsedSubscriptionAndAnIssueTheStoreNoLongerListsAreDropped() {
        // commit writes synchronously, so the handler sees both saved items when it starts.
        app.getSharedPreferences("owned_items", 0).edit()
                .putStringSet("owned_skus_subs", Set.of(SUBSCRIPTION)).putStringSet("owned_skus_inapp", Set.of(ISSUE)).commit();
        GoogleBillingHandler handler = startHandler();

        // An empty store list drops both items from memory and the preferences. It also posts
        // exactly one delete for the subscription to the backend, carrying its
        // google_subscription_id.
        reconcile(handler, List.of());

        assertEquals(Set.of(), GoogleBillingHandler.getOwnedItems(handler).get("subs"));
        assertEquals(Set.of(), GoogleBillingHandler.getOwnedItems(handler).get("inapp"));
        assertEquals(Set.of(), savedSubscriptions());
        assertEquals(List.of("{\"google_subscription_id\":\"" + SUBSCRIPTION + "\"}"), backend.posted("purchases/delete"));
    }
}
