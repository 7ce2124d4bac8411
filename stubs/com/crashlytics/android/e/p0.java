// Stand-in for the Crashlytics report uploader (obfuscated name kept): only its shared map of report headers.
package com.crashlytics.android.e;

import java.util.HashMap;
import java.util.Map;

class p0 {

    static final Map<String, String> g = new HashMap<>();
}
