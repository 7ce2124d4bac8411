// Stand-in for the Crashlytics crash report interface (obfuscated name kept): what z implements.
package com.crashlytics.android.e;

import java.io.File;
import java.util.Map;

interface o0 {

    /** The kind of crash a report holds. */
    enum a {
        JAVA
    }

    /** Extra headers sent with the report. */
    Map<String, String> a();

    /** The report's name. */
    String b();

    /** The primary file. */
    File c();

    /** All the report's files. */
    File[] d();

    /** The primary file's name. */
    String e();

    a getType();

    void remove();
}
