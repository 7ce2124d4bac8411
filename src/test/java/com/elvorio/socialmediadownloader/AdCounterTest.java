/*
 * Checks the counter kept in the pref_media_count preference. A splash launch must reset it to 0,
 * whatever it held. Each video play in SavedPreviewActivity must raise it by one. An interstitial
 * is counted from the FacebookAd log each time it reaches a multiple of five.
 */
package com.elvorio.socialmediadownloader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.elvorio.socialmediadownloader.activity.SavedPreviewActivity;
import com.elvorio.socialmediadownloader.activity.SplashActivity;
import com.elvorio.socialmediadownloader.util.AppUtils;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdCounterTest {

    /**
     * Counts only log lines with exactly this message, so other FacebookAd logs do not affect the
     * count.
     */
    private static long interstitialsShown() {
        return ShadowLog.getLogsForTag("FacebookAd").stream()
                .filter(log -> log.msg.equals("Interstitial ad displayed.")).count();
    }

    @Test
    public void splashResetsCounterAndEveryFifthPlayShowsInterstitial() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A nonzero start value shows that the splash resets the counter rather than leaving it at
        // 0 by chance.
        AppUtils.putIntPreference(app, "pref_media_count", 3);
        shadowOf(app).grantPermissions(StartTest.PERMISSIONS);
        Robolectric.setupActivity(SplashActivity.class);
        // Four seconds of main looper time lets the splash's delayed work run before the counter
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(0, AppUtils.getIntPreference(app, "pref_media_count"));

        File video = File.createTempFile("clip", ".mp4");
        Intent open = new Intent(app, SavedPreviewActivity.class)
                .putExtra("savedFileList", new ArrayList<>(Collections.singletonList(video)));
        SavedPreviewActivity preview = Robolectric.buildActivity(SavedPreviewActivity.class, open).setup().get();
        // Integer division gives the expected ad count: plays 1 to 4 give 0, 5 to 9 give 1, and
        // play 10 gives 2.
        for (int play = 1; play <= 10; play++) {
            preview.findViewById(R.id.llPlayVideo).performClick();
            // Each click is followed by a second of looper time, so posted work runs before the
            // counter and the log are read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(play, AppUtils.getIntPreference(app, "pref_media_count"));
            assertEquals(play / 5, interstitialsShown());
        }
    }
}
