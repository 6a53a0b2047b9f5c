/*
 * Decides whether a single in-app product is unlocked and reports through a listener that is only
 * ever called with true. configure must run first. checkPurchased then fetches a remote promotion
 * document and, unless that document unlocks this app, connects to billing and launches the
 * purchase flow. Billing results arrive in onPurchasesUpdated, which consumes the matching
 * purchase, posts the app name to a push endpoint and calls the listener.
 */
package bridelix.permission;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import bridelix.network.ApiClient;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

public final class PurchaseManager implements PurchasesUpdatedListener {
    private String productId;
    private String appName;
    private BillingClient billingClient;
    private Function1<? super Boolean, Unit> listener;
    /**
     * A reconnect budget shared by every connection this object starts and never reset. Three
     * disconnects in total give two reconnects: 3→2 retries, 2→1 retries, 1→0 stops.
     */
    private int retryCount = 3;

    public PurchaseManager() {
    }

    /**
     * Builds a new billing client bound to the activity, with this object as its purchase
     * listener, and launches the purchase flow once setup succeeds. The weak reference lets the
     * activity be collected while setup is pending; if it is gone by then, no flow starts.
     */
    private final void startConnection(final WeakReference<Activity> activity) {
        if (activity == null || activity.get() == null) {
            return;
        } else {
            this.billingClient = BillingClient.newBuilder(activity.get()).setListener(this).build();
            if (this.billingClient == null) {
                Intrinsics.throwNpe();
            }

            BillingClient client = this.billingClient;
            client.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(int responseCode) {
                    // Any code other than 0 (OK) ends the attempt silently; only disconnects are
                    // retried.
                    if (responseCode != 0) {
                        return;
                    }
                    if (activity.get() == null) {
                        return;
                    }
                    BillingFlowParams params = BillingFlowParams.newBuilder().setSku(productId).setType("inapp").build();
                    if (billingClient == null) {
                        Intrinsics.throwNpe();
                    }

                    billingClient.launchBillingFlow(activity.get(), params);
                }

                // Retries the connection while attempts remain
                @Override
                public void onBillingServiceDisconnected() {
                    retryCount = retryCount - 1;
                    if (retryCount > 0) {
                        if (billingClient == null) {
                            Intrinsics.throwNpe();
                        }

                        billingClient.startConnection(this);
                    }

                }
            });
        }
    }

    /**
     * Must be called before checkPurchased. appName selects the promotion entry and is sent after
     * a purchase, and productId chooses the SKU to buy and to match in results.
     */
    public final void configure(String appName, String productString, Function1<? super Boolean, Unit> listener) {
        this.productId = productString;
        this.listener = listener;
        this.appName = appName;
    }

    /**
     * Reads the base URL from the bridelix.promoUrl system property, which has a built-in default.
     * It falls back to the billing flow when the request fails, returns an error status, or the
     * app's flag is false.
     */
    public final void checkPurchased(final WeakReference<Activity> activity) {
        Retrofit retrofit = ApiClient.getRetrofit(System.getProperty("bridelix.promoUrl", "https://firestore.googleapis.com/v1beta1/projects/your-project-id/databases/(default)/documents/"));
        ApiClient.PromoApi promoApi;
        if (retrofit != null) {
            promoApi = retrofit.create(ApiClient.PromoApi.class);
        } else {
            promoApi = null;
        }

        if (promoApi != null) {
            Call<JsonElement> promotionCall = promoApi.getPromotion();
            if (promotionCall != null) {
                promotionCall.enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                        // A non-2xx status is treated like a network failure and goes straight to
                        // the purchase flow.
                        if (!response.isSuccessful()) {
                            startConnection(activity);
                        } else {
                            JsonElement body = response.body();
                            JsonObject promotion = body != null ? body.getAsJsonObject() : null;
                            // Expects a body shaped like {"fields": {appName: {"booleanValue":
                            // ...}}}. The outer levels are null-checked; the app entry is expected
                            // to be an object that holds booleanValue.
                            JsonElement fields = promotion != null ? promotion.get("fields") : null;
                            JsonObject promotionInfo = fields != null ? fields.getAsJsonObject() : null;

                            // A true flag for this app unlocks the product without starting a purchase
                            if (promotionInfo != null && promotionInfo.has(appName)) {
                                JsonElement appEntry = promotionInfo.get(appName);
                                JsonElement booleanValue = appEntry.getAsJsonObject().get("booleanValue");
                                if (booleanValue.getAsBoolean()) {
                                    Function1<? super Boolean, Unit> callback = listener;
                                    if (callback != null) {
                                        callback.invoke(true);
                                    }

                                } else {
                                    startConnection(activity);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonElement> call, Throwable t) {
                        startConnection(activity);
                    }
                });
            }
        }

    }

    /**
     * Receives results from the billing client built in startConnection. Any other code, or code 0
     * with a null list, leaves the listener uncalled.
     */
    @Override
    public void onPurchasesUpdated(int billingResponse, List<Purchase> purchases) {
        // 7: item already owned, 0: purchase completed
        if (billingResponse == 7) {
            Function1<? super Boolean, Unit> callback = this.listener;
            if (callback != null) {
                callback.invoke(true);
            }

        } else if (billingResponse == 0 && purchases != null) {
            Iterator<Purchase> iterator = purchases.iterator();

            while (iterator.hasNext()) {
                Purchase purchase = iterator.next();
                // Only the first purchase whose SKU equals productId is handled. If none match,
                // nothing happens.
                if (Intrinsics.areEqual(purchase.getSku(), this.productId)) {
                    String purchaseToken = purchase.getPurchaseToken();
                    // Consuming lets the same product be bought again later. The server notice and
                    // the listener call do not wait for the consume result, which goes only to
                    // ConsumeListener's log.
                    this.consumePurchase(purchaseToken);
                    this.notifyServer();
                    Function1<? super Boolean, Unit> callback = this.listener;
                    if (callback != null) {
                        callback.invoke(true);
                    }
                    break;
                }
            }
        }

    }

    private final void consumePurchase(String purchaseToken) {
        BillingClient client = this.billingClient;
        if (client != null) {
            client.consumeAsync(purchaseToken, ConsumeListener.INSTANCE);
        }
    }

    /**
     * Posts the app name to the sendPush endpoint at the bridelix.pushUrl system property, which
     * has a built-in default. appName must have been set by configure, or this throws before
     * anything is sent.
     */
    private final void notifyServer() {
        Retrofit retrofit = ApiClient.getRetrofit(System.getProperty("bridelix.pushUrl", "https://us-central1-your-project-id.cloudfunctions.net/"));
        ApiClient.PushApi pushApi;
        if (retrofit != null) {
            pushApi = retrofit.create(ApiClient.PushApi.class);
        } else {
            pushApi = null;
        }

        if (pushApi != null) {
            String name = this.appName;
            if (name == null) {
                Intrinsics.throwNpe();
            }
            Call<Void> pushCall = pushApi.sendPushNotification(new PushBody(name));
            if (pushCall != null) {
                // Fire and forget: the outcome is only logged and does not affect the listener
                // call that follows in onPurchasesUpdated.
                NotifyCallback callback = new NotifyCallback();
                pushCall.enqueue(callback);
            }

        }

    }

}
