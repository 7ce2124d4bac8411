// Stand-in for the Fabric SDK entry point: only its logger, which writes to android.util.Log.
package io.fabric.sdk.android;

import android.util.Log;

public class Fabric {

    private static final Logger logger = new Logger() {
        @Override
        public void d(String tag, String text) {
            Log.d(tag, text);
        }
    };

    public static Logger getLogger() {
        return logger;
    }
}
