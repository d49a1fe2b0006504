// Stand-in for Google Play billing 1.x's BillingFlowParams, which can't be had here.
package com.android.billingclient.api;

/**
 * Only sku and type are kept, unlike the library's fuller builder.
 */
public class BillingFlowParams {
    String sku;
    String type;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSku(String sku) {
            params.sku = sku;
            return this;
        }

        public Builder setType(String type) {
            params.type = type;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
