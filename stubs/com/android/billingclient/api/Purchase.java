// Stand-in for the Play billing library: see BillingClient.
package com.android.billingclient.api;

public final class Purchase {
    private final String sku;
    private final String purchaseToken;

    /**
     * The library's constructor takes purchase JSON and a signature instead.
     */
    public Purchase(String sku, String purchaseToken) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
