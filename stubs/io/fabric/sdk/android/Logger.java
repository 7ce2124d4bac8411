// Stand-in for the Fabric SDK Logger: only the debug call the app's crash reporter code makes.
package io.fabric.sdk.android;

public interface Logger {

    void d(String tag, String text);
}
