// Stand-in for the Facebook Audience Network InterstitialAd: nothing is fetched or shown, only the listener is told.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

    private final String placementId;
    private InterstitialAdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void loadAd() {
        loaded = true;
        if (adListener != null) {
            adListener.onAdLoaded(this);
        }
    }

    /** Returns false when nothing was loaded, as the real one does. */
    public boolean show() {
        if (!loaded) {
            return false;
        }
        // Dismissal is never reported, unlike the real ad, which reports it on close.
        if (adListener != null) {
            adListener.onInterstitialDisplayed(this);
        }
        return true;
    }
}
