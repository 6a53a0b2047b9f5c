/*
 * Tests PurchaseManager through a callback that appends each reported bought flag to a shared
 * list. The stub BillingClient's static answer sets how billing flows end, and the answer is reset
 * after each test. Direct onPurchasesUpdated calls check the response codes; then checkPurchased
 * is run against a MockWebServer.
 */
package bridelix.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseManagerTest {
    /**
     * A thread-safe list, since checkPurchased may report from another thread while awaitResult
     * polls it.
     */
    private final List<Boolean> results = new CopyOnWriteArrayList<>();

    private PurchaseManager manager() {
        PurchaseManager manager = new PurchaseManager();
        manager.configure("Captions", "add_image", bought -> {
            results.add(bought);
            return Unit.INSTANCE;
        });
        return manager;
    }

    private void awaitResult() throws InterruptedException {
        // Waits at most 250 × 20 ms = 5 s and stops as soon as a result arrives; a timeout is not
        // a failure here, the assertion that follows is.
        for (int i = 0; i < 250 && results.isEmpty(); i++) {
            Thread.sleep(20);
        }
    }

    @After
    public void sellNothing() {
        // The stub's answer is static, so it is set back to 1 (unpaid) to keep one test's answer
        // out of the next.
        BillingClient.answerForTest(1);
    }

    @Test
    public void boughtOnlyWhenOwnedPromotedOrPaidForTheProduct() throws Exception {
        // Response 0 for a different product reports nothing.
        manager().onPurchasesUpdated(0, List.of(new Purchase("another", "token")));
        assertEquals(List.of(), results);
        // Response 7 with a null list still counts as bought.
        manager().onPurchasesUpdated(7, null);
        assertEquals(List.of(true), results);

        MockWebServer server = new MockWebServer();
        // Both URL properties point at the mock server.
        System.setProperty("bridelix.promoUrl", server.url("/").toString());
        System.setProperty("bridelix.pushUrl", server.url("/").toString());
        WeakReference<Activity> activity = new WeakReference<>(Robolectric.buildActivity(Activity.class).setup().get());
        BillingClient.answerForTest(0);

        // a true flag for the app: bought, and no billing, so no push follows
        results.clear();
        server.enqueue(new MockResponse().setBody("{\"fields\": {\"Captions\": {\"booleanValue\": true}}}"));
        manager().checkPurchased(activity);
        awaitResult();
        assertEquals(List.of(true), results);
        // The first request taken is the promotion call; no second request within 300 ms means no
        // push was sent.
        server.takeRequest();
        assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS));

        // With the server down, the next promotion call fails.
        server.shutdown();

        // a failed promotion call (nothing listens any more): billing starts, and says already owned
        results.clear();
        BillingClient.answerForTest(7);
        manager().checkPurchased(activity);
        awaitResult();
        assertEquals(List.of(true), results);
    }
}
