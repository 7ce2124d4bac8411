/*
 * Drives the About screen through Robolectric and checks the intent each card or icon starts. The
 * click helper taps a view and pops the next activity that the shadow recorded, so each assertion
 * sees only the intent from its own tap. The first test registers the WhatsApp and Skype apps and
 * grants the phone permission, so every action goes ahead. The second test registers neither app
 * and grants nothing. It checks that the call waits for a permission result and that each chat
 * icon shows a toast instead of starting anything.
 */
package com.elvorio.socialmediadownloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.webkit.WebView;

import com.elvorio.socialmediadownloader.activity.AboutUsActivity;
import com.elvorio.socialmediadownloader.activity.PrivacyPolicyAcitivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    /**
     * Returns null when the click started nothing, which the second test relies on.
     */
    private Intent click(AboutUsActivity about, int id) {
        about.findViewById(id).performClick();
        return shadowOf(about).getNextStartedActivity();
    }

    @Test
    public void cardsAndIconsOpenMailSiteCallChatsAndPrivacyPage() {
        AboutUsActivity about = Robolectric.setupActivity(AboutUsActivity.class);
        ShadowPackageManager pm = shadowOf(about.getPackageManager());
        // The fake WhatsApp activity gets a filter for VIEW on https links to api.whatsapp.com, so
        // the screen can resolve its chat link. Installing com.skype.raider makes the Skype icon
        // find its app too.
        ComponentName wa = new ComponentName("com.whatsapp", "com.whatsapp.Conversation");
        pm.addActivityIfNotPresent(wa);
        IntentFilter waLinks = new IntentFilter(Intent.ACTION_VIEW);
        waLinks.addCategory(Intent.CATEGORY_DEFAULT);
        waLinks.addDataScheme("https");
        waLinks.addDataAuthority("api.whatsapp.com", null);
        pm.addIntentFilterForActivity(wa, waLinks);
        PackageInfo skype = new PackageInfo();
        skype.packageName = "com.skype.raider";
        pm.installPackage(skype);

        // Email goes through a chooser, so the send intent is read from the chooser's
        // EXTRA_INTENT.
        Intent chooser = click(about, R.id.cardEmail);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"feedback@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Social Media Downloader", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body is built from Build.DEVICE, Build.MODEL and the Android version name of the SDK
        // the test runs on, joined with the exact spacing shown.
        assertEquals(" Device : " + Build.DEVICE + "  Model : " + Build.MODEL + "  Android Version : VANILLA_ICE_CREAM",
                mail.getStringExtra(Intent.EXTRA_TEXT));

        Intent site = click(about, R.id.cardWebSite);
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://www.example.com/", site.getDataString());

        // The permission is granted before the tap so the call is placed at once rather than
        // through a permission request.
        shadowOf(about.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        Intent call = click(about, R.id.imgCall);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:10000000000", call.getDataString());

        Intent chat = click(about, R.id.imgWhatsApp);
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("com.whatsapp", chat.getPackage());
        assertEquals("https://api.whatsapp.com/send?phone=10000000000", chat.getDataString());

        Intent skypeCall = click(about, R.id.imgSkype);
        assertEquals(Intent.ACTION_VIEW, skypeCall.getAction());
        assertEquals("skype:example.user?call&video=false", skypeCall.getDataString());
        // With both apps present, no tap above may have shown the not-found toast.
        assertNull(ShadowToast.getTextOfLatestToast());

        Intent privacy = click(about, R.id.cardPrivacy);
        assertEquals(PrivacyPolicyAcitivity.class.getName(), privacy.getComponent().getClassName());
        // The privacy page is built from the very intent the card started, then its WebView's last
        // loaded URL is checked.
        PrivacyPolicyAcitivity page = Robolectric.buildActivity(PrivacyPolicyAcitivity.class, privacy).setup().get();
        WebView web = page.findViewById(R.id.webView);
        assertEquals("https://www.example.com/privacy-policy", shadowOf(web).getLastLoadedUrl());
        page.findViewById(R.id.iconBack).performClick();
        assertTrue(page.isFinishing());

        // Both screens close through their own back icon.
        about.findViewById(R.id.iconBack).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void withoutTheAppsTheIconsSayAppNotFoundAndTheCallWaitsForItsPermission() {
        AboutUsActivity about = Robolectric.setupActivity(AboutUsActivity.class);
        // The call waits for the phone permission and is placed once it is granted.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", click(about, R.id.imgCall).getAction());
        assertEquals(1001, shadowOf(about).getLastRequestedPermission().requestCode);
        shadowOf(about.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Robolectric does not deliver a result by itself, so the test grants the permission and
        // then hands the result to the activity. The call is then expected as the next started
        // activity.
        about.onRequestPermissionsResult(1001, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_CALL, shadowOf(about).getNextStartedActivity().getAction());

        // The toast log is reset before each icon so the second check cannot pass on the first
        // icon's toast.
        for (int id : new int[]{R.id.imgWhatsApp, R.id.imgSkype}) {
            ShadowToast.reset();
            assertNull(click(about, id));
            assertEquals("App not found.", ShadowToast.getTextOfLatestToast());
        }
    }
}
