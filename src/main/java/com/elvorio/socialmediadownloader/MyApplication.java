/*
 * Application subclass that prepares process-wide services in a fixed order. attachBaseContext
 * installs MultiDex first. onCreate then configures the shared image loader, installs a VM policy,
 * registers an ad test device and logs the hashes of the app's signing certificates.
 * initImageLoader is static, so it can also be called with any Context.
 */
package com.elvorio.socialmediadownloader;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.StrictMode;
import android.support.multidex.MultiDex;
import android.util.Base64;
import android.util.Log;

import com.facebook.ads.AdSettings;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MyApplication extends Application {
    /**
     * Sets up the global image loader once per process; it must run before any image request that
     * uses ImageLoader.getInstance().
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(3);
        // Keeps only one decoded size of each image in the memory cache.
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // 52428800 bytes is 50 × 1024 × 1024, which gives a 50 MB disk cache.
        config.diskCacheSize(52428800);
        // LIFO serves the most recently queued image request first.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();
        ImageLoader.getInstance().init(config.build());
    }

    public void printKeyHashes() {
        try {
            // GET_SIGNATURES fills info.signatures with the app's signing certificates, which the
            // loop below reads.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // Each signing certificate gets its own digest, logged as Base64 with the default flags.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.e("hash key", new String(Base64.encode(md.digest(), Base64.DEFAULT)));
            }
        } catch(PackageManager.NameNotFoundException e) {
            Log.e("name not found", e.toString());
        } catch(NoSuchAlgorithmException e) {
            Log.e("no such an algorithm", e.toString());
        } catch(Exception e) {
            Log.e("exception", e.toString());
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate so that MultiDex.install can use the fully attached base context.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity is created, so the loader is ready before
        // the first image request.
        initImageLoader(getApplicationContext());
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        // No detections are set on the builder, so the installed VM policy checks nothing.
        StrictMode.setVmPolicy(builder.build());

        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");
        printKeyHashes();
    }
}
