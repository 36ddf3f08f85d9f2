package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for Google Mobile Ads' banner (no ad service is rebuilt here). It answers like an ad
 * server with nothing to serve: each load reports "no fill" to the listener after the call has
 * returned.
 */
public class AdView extends View {
    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        InterstitialAd.reportNoFill(() -> adListener);
    }

    /**
     * Empty here; the real banner pauses its refreshing.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
