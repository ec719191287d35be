/*
 * Stand-in for Google Mobile Ads (not served by any registry here): only the members the app calls.
 * No ad network is reached: an ad never loads, and each request ends in onAdFailedToLoad.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
