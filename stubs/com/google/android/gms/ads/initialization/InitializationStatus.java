/*
 * Stand-in for Google Mobile Ads (not served by any registry here): only the members the app calls.
 * No ad network is reached: an ad never loads, and each request ends in onAdFailedToLoad.
 */
package com.google.android.gms.ads.initialization;

public final class InitializationStatus {
}
