// Stand-in for the Play billing library: see BillingClient.
package com.android.billingclient.api;

public final class BillingFlowParams {
    private final String sku;

    private BillingFlowParams(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String sku;

        public Builder setSku(String sku) {
            this.sku = sku;
            return this;
        }

        /** Only in-app products are sold here. */
        public Builder setType(String type) {
            // Ignores the type, which the library's builder keeps for the flow.
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(sku);
        }
    }
}
