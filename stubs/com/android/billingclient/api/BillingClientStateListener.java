/*
 * Stand-in for Google Play Billing (not served by any registry here): only the members the app calls.
 * No store is reached: the product asked for is known but has no offer, no purchase is ever found,
 * and a purchase flow ends unpaid (BILLING_UNAVAILABLE).
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);
    void onBillingServiceDisconnected();
}
