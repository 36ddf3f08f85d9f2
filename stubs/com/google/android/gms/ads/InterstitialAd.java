package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.function.Supplier;

/**
 * Stand-in for Google Mobile Ads' full-screen ad (no ad service is rebuilt here). Nothing is ever
 * served: a load reports "no fill" to the listener after the call has returned, and isLoaded()
 * stays false, so show() has nothing to show.
 */
public class InterstitialAd {
    /** The error code that an ad server gives when it has no ad for the request. */
    static final int ERROR_CODE_NO_FILL = 3;

    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    /**
     * Ignored here, as no load reaches a server.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        reportNoFill(() -> adListener);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }

    /** Tells the listener set by the time the main thread runs it that no ad came. */
    static void reportNoFill(Supplier<AdListener> listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AdListener current = listener.get();
            if (current != null) {
                current.onAdFailedToLoad(ERROR_CODE_NO_FILL);
            }
        });
    }
}
