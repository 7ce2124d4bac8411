/*
 * Starts the splash screen with and without permissions and checks where it leads. With all three
 * permissions granted, it opens HomeActivity after four seconds of looper time, and each of Home's
 * eleven buttons starts the matching screen, which must then set up on its own. With none granted,
 * the splash requests them under code 1001 and finishes when one answer is a denial.
 */
package com.elvorio.socialmediadownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.elvorio.socialmediadownloader.activity.AboutUsActivity;
import com.elvorio.socialmediadownloader.activity.FacebookActivity;
import com.elvorio.socialmediadownloader.activity.GalleryActivity;
import com.elvorio.socialmediadownloader.activity.HomeActivity;
import com.elvorio.socialmediadownloader.activity.InstagramActivity;
import com.elvorio.socialmediadownloader.activity.LikeeActivity;
import com.elvorio.socialmediadownloader.activity.RoposoActivity;
import com.elvorio.socialmediadownloader.activity.ShareChatActivity;
import com.elvorio.socialmediadownloader.activity.SplashActivity;
import com.elvorio.socialmediadownloader.activity.TikTokActivity;
import com.elvorio.socialmediadownloader.activity.TwitterActivity;
import com.elvorio.socialmediadownloader.activity.WADirectActivity;
import com.elvorio.socialmediadownloader.activity.WhatsAppActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The order matters: deniedPermissionClosesSplash answers in this order with
     * WRITE_EXTERNAL_STORAGE denied. StartApp grants this same array.
     */
    static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE};

    @Test
    public void splashOpensHomeWhoseEntriesOpenEachScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // Confirms that Robolectric built the manifest's application class.
        assertTrue(app instanceof MyApplication);
        shadowOf(app).grantPermissions(PERMISSIONS);
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // Advances the main looper by four seconds, so work the splash posted within that time
        // runs without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        // ids and screens are paired by index, so a new button needs its screen at the same place
        // in the second array.
        int[] ids = {R.id.btnInstagram, R.id.btnFacebook, R.id.btnTwitter, R.id.btnTikTok, R.id.btnLikee,
                R.id.btnShareChat, R.id.btnRoposo, R.id.btnWhatsApp, R.id.btnWADirect, R.id.btnGallery, R.id.btnAbout};
        Class<? extends Activity>[] screens = new Class[]{InstagramActivity.class, FacebookActivity.class, TwitterActivity.class,
                TikTokActivity.class, LikeeActivity.class, ShareChatActivity.class, RoposoActivity.class,
                WhatsAppActivity.class, WADirectActivity.class, GalleryActivity.class, AboutUsActivity.class};
        for (int i = 0; i < ids.length; i++) {
            home.findViewById(ids[i]).performClick();
            // getNextStartedActivity consumes the intent, so each pass sees only the one that its
            // click started.
            Intent opened = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            // The screen itself must come up on the app's own layout.
            Robolectric.buildActivity(screens[i], opened).setup();
        }
    }

    @Test
    public void deniedPermissionClosesSplash() {
        // Nothing is granted here, unlike in the test above, so the splash asks for the
        // permissions.
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(1001, shadowOf(splash).getLastRequestedPermission().requestCode);
        // Only the second result is a denial, and that alone must finish the splash.
        splash.onRequestPermissionsResult(1001, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertTrue(splash.isFinishing());
    }
}
