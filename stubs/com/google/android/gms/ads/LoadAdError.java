/*
 * Stand-in for Google Mobile Ads (not the real SDK, which is not served here): no ad is ever
 * served, so every load ends in "no fill" and nothing is shown.
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public static final int ERROR_CODE_NO_FILL = 3;

    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
