/*
 * Covers three AppUtils rules. hasPermissions fails when one asked permission is missing, even
 * after a granted one. allGranted passes an array of grant results that are all
 * PERMISSION_GRANTED. getMimeType takes the type from the file extension and returns an empty
 * string, not null, for a name it cannot map.
 */
package com.elvorio.socialmediadownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;

import com.elvorio.socialmediadownloader.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsRulesTest {

    @Test
    public void oneMissingPermissionAfterGrantedOnesFailsAndAllGrantedResultsPass() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // READ_EXTERNAL_STORAGE is granted but CALL_PHONE is not, so the whole check must be
        // false.
        assertFalse(AppUtils.hasPermissions(app, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE));
        assertTrue(AppUtils.allGranted(new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED}));
    }

    @Test
    public void mimeTypeComesFromTheExtensionAndIsEmptyWhenUnknown() {
        // The path has spaces and folders, and only the mp4 extension must decide the type.
        assertEquals("video/mp4", AppUtils.getMimeType("/sdcard/Download/Social Media Downloader/WhatsApp/a1.mp4"));
        // A dot file such as .nomedia has no known extension and must give an empty string.
        assertEquals("", AppUtils.getMimeType("/sdcard/Download/.nomedia"));
    }
}
