/*
 * Stand-in for Google Play Billing (not served by any registry here): only the members the app calls.
 * No store is reached: the product asked for is known but has no offer, no purchase is ever found,
 * and a purchase flow ends unpaid (BILLING_UNAVAILABLE).
 */
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder setPurchaseToken(String purchaseToken) {
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return new AcknowledgePurchaseParams();
        }
    }
}
