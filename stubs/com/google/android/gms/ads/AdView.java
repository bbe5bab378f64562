/*
 * Stand-in for Google Mobile Ads (not the real SDK, which is not served here): no ad is ever
 * served, so every load ends in "no fill" and nothing is shown.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** An empty banner area: a request gets no ad, so the view stays blank. */
public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
