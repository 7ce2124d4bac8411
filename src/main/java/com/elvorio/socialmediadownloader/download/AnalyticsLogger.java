/*
 * Sends one Firebase Analytics event per download, named "Instagram" or "Whatsapp" after the
 * source, with a "type" parameter of "Video" or "Image" and a "udid" parameter holding the
 * device's ANDROID_ID from AppUtils.getAndroidId. Both methods build the same bundle and differ
 * only in the event name. Any exception from getting the instance or logging the event is printed
 * and swallowed, so it does not reach the caller.
 */
package com.elvorio.socialmediadownloader.download;

import android.content.Context;
import android.os.Bundle;

import com.elvorio.socialmediadownloader.util.AppUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsLogger {

    public static void logInstagramDownload(Context context, boolean isVideo) {
        try {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            Bundle bundle = new Bundle();
            bundle.putString("type", isVideo ? "Video" : "Image");
            bundle.putString("udid", AppUtils.getAndroidId(context));
            firebaseAnalytics.logEvent("Instagram", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logWhatsappDownload(Context context, boolean isVideo) {
        try {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            Bundle bundle = new Bundle();
            bundle.putString("type", isVideo ? "Video" : "Image");
            bundle.putString("udid", AppUtils.getAndroidId(context));
            firebaseAnalytics.logEvent("Whatsapp", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
