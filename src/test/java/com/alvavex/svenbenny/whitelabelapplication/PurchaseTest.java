/*
 * Checks that a purchase fails cleanly where the Play Store is absent. A Results subscriber on the
 * default EventBus collects ProductPurchasedEvents. The test launches the app, presses the Buy
 * listener of issue 2, waits for an event, and then asserts an error result, an unchanged
 * purchasable state, no entitlement and nothing posted to the backend. The subscriber is
 * unregistered in finally, so a failed assertion does not leave it on the shared bus for later
 * tests.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alvavex.svenbenny.whitelabelapplication.events.ProductPurchasedEvent;
import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    private BackendServer backend;

    /** Hears the app's purchase results. */
    public static class Results {
        /**
         * Appended by onEvent and read by the test's await and assertions.
         */
        final List<ProductPurchasedEvent> events = new ArrayList<>();

        /**
         * EventBus of this package finds subscriber methods by the name onEvent and their
         * parameter type, so both the name and public access matter.
         */
        public void onEvent(ProductPurchasedEvent event) {
            events.add(event);
        }
    }

    @Before
    public void setUp() throws Exception {
        backend = new BackendServer(BackendServer.DEFAULT_PORT).start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void buyingAPaidIssueWhereThePlayStoreIsMissingLeavesItToBuy() throws Exception {
        Results results = new Results();
        EventBus.getDefault().register(results);
        try {
            WhiteLabelActivity activity = AppHost.launch().get();
            // Waits until issue 2 is in the product list before taking it.
            assertTrue(AppHost.await(() -> IssueManager.getInstance().getProductList().getProductItem(2, 0) != null));
            ProductInfo summer = IssueManager.getInstance().getProductList().getProductItem(2, 0);
            // No Play Store here: billing did not start, the store gave no price.
            assertFalse(StoreManager.getInstance().isInitialized());
            assertNull(summer.getPrice());

            // The library cell's Buy button.
            new ItemViewHelper.PurchaseClickListener(summer, null, null).onClick(activity.findViewById(R.id.content_frame));

            assertTrue(AppHost.await(() -> !results.events.isEmpty()));
            // The first event received carries the error result.
            assertEquals(StoreManager.RESULT_ERROR, results.events.get(0).getMResult());
            // The issue must still be offered for purchase and not be entitled.
            assertEquals(ProductInfo.STATE_READY_TO_PURCHASE, summer.getState());
            assertFalse(summer.isEntitled());
            // No purchase was reported: the server recorded no posts to its purchases path.
            assertTrue(backend.posted("purchases").isEmpty());
        } finally {
            EventBus.getDefault().unregister(results);
        }
    }
}
