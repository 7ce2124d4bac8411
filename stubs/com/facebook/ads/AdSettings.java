// Stand-in for the Facebook Audience Network AdSettings: only keeps the test device hashes.
package com.facebook.ads;

import java.util.LinkedHashSet;
import java.util.Set;

public class AdSettings {

    /** The hashes given to addTestDevice, in the order they came. */
    public static final Set<String> testDevices = new LinkedHashSet<>();

    /**
     * Only records the hash; the library's call also marks that device for test ads.
     */
    public static void addTestDevice(String deviceIdHash) {
        testDevices.add(deviceIdHash);
    }
}
