// Stand-in for the Crashlytics report uploader (obfuscated name kept): only the headers sent with an invalid report.
package com.crashlytics.android.e;

import java.util.HashMap;
import java.util.Map;

class p0 {

    static final Map<String, String> g = new HashMap<>();

    static {
        g.put("X-CRASHLYTICS-INVALID-SESSION", "1");
    }
}
