/*
 * Stand-in for Google Mobile Ads (not the real SDK, which is not served here): no ad is ever
 * served, so every load ends in "no fill" and nothing is shown.
 */
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
