package com.crashlytics.android.e;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Wraps one Java crash report made of several files; the first file in the array acts as the
 * primary file and supplies the report name.
 */
class z implements o0 {

    private final File[] a_4;
    private final Map<String, String> b;
    private final String c_3;

    public z(String c_3, File[] a_4) {
        this.a_4 = a_4;
        // Copies p0.g, so later changes to this map never reach the shared source.
        this.b = new HashMap<>(p0.g);
        this.c_3 = c_3;
    }

    @Override
    public Map<String, String> a() {
        return Collections.unmodifiableMap(b);
    }

    @Override
    public String b() {
        return c_3;
    }

    @Override
    public File c() {
        // Assumes a non-empty array; an empty one throws ArrayIndexOutOfBoundsException here and
        // in e().
        return a_4[0];
    }

    @Override
    public File[] d() {
        return a_4;
    }

    @Override
    public String e() {
        return a_4[0].getName();
    }

    @Override
    public o0.a getType() {
        return o0.a.JAVA;
    }

    @Override
    public void remove() {
        for (File file : a_4) {
            io.fabric.sdk.android.Fabric.getLogger().d("CrashlyticsCore", "Removing invalid report file at " + file.getPath());
            // The delete result is ignored, so a file that cannot be deleted stays on disk without
            // any error.
            file.delete();
        }
    }
}
