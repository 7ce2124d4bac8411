/*
 * Holds one group of report files and serves them through the o0 methods, always reporting the
 * JAVA type. The first file stands for the whole group, and remove deletes every file in it,
 * logging each path.
 */
package com.crashlytics.android.e;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import io.fabric.sdk.android.Fabric;

class z implements o0 {

    private final File[] files;
    private final Map<String, String> headers;
    private final String identifier;

    public z(String identifier, File[] files) {
        this.files = files;
        // Copied from p0.g when the object is built, so later changes to p0.g are not seen here.
        this.headers = new HashMap<>(p0.g);
        this.identifier = identifier;
    }

    @Override
    public Map<String, String> a() {
        return Collections.unmodifiableMap(headers);
    }

    @Override
    public String b() {
        return identifier;
    }

    @Override
    public File c() {
        // The array must not be empty, or this and e() throw ArrayIndexOutOfBoundsException.
        return files[0];
    }

    @Override
    public File[] d() {
        return files;
    }

    @Override
    public String e() {
        return files[0].getName();
    }

    @Override
    public o0.a getType() {
        return o0.a.JAVA;
    }

    @Override
    public void remove() {
        for (File file : files) {
            Fabric.getLogger().d("CrashlyticsCore", "Removing invalid report file at " + file.getPath());
            // The boolean result of delete is ignored, so a file that cannot be deleted is still
            // logged as removed.
            file.delete();
        }
    }
}
