// Stand-in for the Facebook Audience Network AdView: a plain view, no ads are fetched.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View implements Ad {

    private final String placementId;
    private AdListener adListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        float density = context.getResources().getDisplayMetrics().density;
        setMinimumHeight((int) (adSize.getHeight() * density));
    }

    /** As tall as the banner: a plain View would take all the height a wrap_content parent offers. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Nothing is fetched: the listener is told at once that the ad has loaded. */
    @Override
    public void loadAd() {
        if (adListener != null) {
            adListener.onAdLoaded(this);
        }
    }
}
