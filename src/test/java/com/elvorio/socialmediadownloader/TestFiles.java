package com.elvorio.socialmediadownloader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.os.Looper;

import com.elvorio.socialmediadownloader.download.DownloadHelper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.robolectric.RuntimeEnvironment;

/** Test files under Robolectric's external storage, and a wait for the app's background tasks. */
final class TestFiles {
    /**
     * Relative to the external storage root.
     */
    static final String SAVED = "Download/Social Media Downloader/";

    /** Grants storage and points the app's static folders at this test's external storage. */
    static File storage(boolean granted) throws Exception {
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File root = Environment.getExternalStorageDirectory();
        // DownloadHelper's folders were fixed when the class loaded, in an earlier test's sandbox
        // storage: Robolectric keeps loaded classes from one test class to the next.
        for (Field f : DownloadHelper.class.getFields())
            if (f.getType() == File.class) f.set(null, new File(root, SAVED + ((File) f.get(null)).getName()));
        return root;
    }

    /** Writes a small file into dir, last modified minutesAgo minutes back. */
    static File write(File dir, String name, int minutesAgo) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(name.getBytes());
        }
        // 30 minutes sets it 1,800,000 ms back; the long constant keeps the product from
        // overflowing int.
        f.setLastModified(System.currentTimeMillis() - minutesAgo * 60_000L);
        return f;
    }

    /** Writes a real 7 x 5 PNG, so that an image loader can decode it. */
    static File png(File dir, String name) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        // A new TYPE_INT_RGB image is all black.
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    /**
     * Polls up to 500 times, 10 ms apart, running main-looper work between tries; a last idle and
     * the assert make a timeout fail the test.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }
}
