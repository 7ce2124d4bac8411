// Stand-in for the Facebook Audience Network Ad interface: what every ad (banner, interstitial) is.
package com.facebook.ads;

public interface Ad {

    /**
     * Only loadAd here; the library's Ad also declares destroy.
     */
    void loadAd();
}
