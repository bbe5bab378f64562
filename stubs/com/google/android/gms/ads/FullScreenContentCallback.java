/*
 * Stand-in for Google Mobile Ads (not the real SDK, which is not served here): no ad is ever
 * served, so every load ends in "no fill" and nothing is shown.
 */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
