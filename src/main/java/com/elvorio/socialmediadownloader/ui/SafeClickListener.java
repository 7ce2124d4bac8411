package com.elvorio.socialmediadownloader.ui;

import android.os.SystemClock;
import android.view.View;

/**
 * Hands a click on to onSafeClick, unless it comes within a second of the one before, so a double
 * tap starts one request, not two.
 */
public abstract class SafeClickListener implements View.OnClickListener {
    private static final long INTERVAL = 1000;
    /**
     * Starts at -INTERVAL so the first click passes even just after boot: now 500 gives 500 + 1000
     * = 1500, not under 1000.
     */
    private long lastClick = -INTERVAL;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // A dropped click leaves lastClick alone, so the window counts from the last accepted
        // click.
        if (now - lastClick < INTERVAL) {
            return;
        }
        lastClick = now;
        onSafeClick(v);
    }

    public abstract void onSafeClick(View v);
}
