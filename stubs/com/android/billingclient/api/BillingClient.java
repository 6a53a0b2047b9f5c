// Stand-in for the Play billing library (a billing service, not rebuilt here). It connects at
// once and answers every purchase as unpaid (1, cancelled); only a test's own call to
// answerForTest makes it sell (0) or say already owned (7).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.Collections;

public final class BillingClient {
    private static int answer = 1;

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: the response code that the next billing flows give. */
    public static void answerForTest(int responseCode) {
        answer = responseCode;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(0);
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (answer == 0) {
            Purchase purchase = new Purchase(params.getSku(), "token-" + System.nanoTime());
            listener.onPurchasesUpdated(0, Collections.singletonList(purchase));
        } else {
            listener.onPurchasesUpdated(answer, null);
        }
        return 0;
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener consumeListener) {
        consumeListener.onConsumeResponse(0, purchaseToken);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
