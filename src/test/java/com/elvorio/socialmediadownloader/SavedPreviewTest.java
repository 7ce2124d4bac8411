/*
 * Tests SavedPreviewActivity, the ViewPager screen that HomeActivity opens on the saved WhatsApp
 * files. shown idles the main looper and returns the child whose left edge matches the pager's
 * scroll, which is the page on screen. The first test opens through HomeActivity, so the list
 * comes newest first. It covers share, video play and deleting every page until the screen closes
 * with RESULT_OK. The second test passes false to TestFiles.storage, and it checks that a delete
 * asked for before the permission is granted removes the page it was asked from.
 */
package com.elvorio.socialmediadownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.elvorio.socialmediadownloader.activity.HomeActivity;
import com.elvorio.socialmediadownloader.activity.SavedPreviewActivity;
import com.elvorio.socialmediadownloader.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SavedPreviewTest {

    /** The page the pager shows. */
    static View shown(ViewPager pager) {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        throw new AssertionError("no page shown");
    }

    @Test
    public void savedFilesArePagedSharedPlayedAndDeleted() throws Exception {
        File saved = new File(TestFiles.storage(true), TestFiles.SAVED + "WhatsApp");
        File image = TestFiles.png(saved, "image.png");
        // The image is set ten minutes back so the video is newer and HomeActivity sorts it first.
        image.setLastModified(System.currentTimeMillis() - 600_000);
        File video = TestFiles.write(saved, "video.mp4", 1);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btnSaved).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(Arrays.asList(video, image), opened.getSerializableExtra("savedFileList"));
        SavedPreviewActivity preview = Robolectric.buildActivity(SavedPreviewActivity.class, opened).setup().get();
        ViewPager pager = preview.findViewById(R.id.pagerSavedPreview);
        assertEquals(2, pager.getAdapter().getCount());

        // Share goes through a chooser, so the send intent is read from EXTRA_INTENT.
        shown(pager).findViewById(R.id.llShare).performClick();
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(video), share.getParcelableExtra(Intent.EXTRA_STREAM));
        shown(pager).findViewById(R.id.llPlayVideo).performClick();
        Intent play = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.fromFile(video), play.getData());
        assertEquals("video/*", play.getType());
        // The counter is read straight after the click, without idling the looper; AdCounterTest
        // idles a second before it expects a raise.
        assertEquals(0, AppUtils.getIntPreference(preview, "pref_media_count"));

        pager.setCurrentItem(1, false);
        // The image page hides the play button.
        assertEquals(View.GONE, shown(pager).findViewById(R.id.llPlayVideo).getVisibility());
        for (File gone : Arrays.asList(image, video)) {
            shown(pager).findViewById(R.id.llDelete).performClick();
            assertTrue(gone.exists());
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(gone.exists());
            // The image is deleted first, and the screen must stay open while the video page
            // remains.
            assertFalse(gone == image && preview.isFinishing());
        }
        assertEquals(0, pager.getAdapter().getCount());
        // The last delete empties the adapter and finishes the screen with RESULT_OK.
        assertTrue(preview.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
    }

    @Test
    public void aDeleteAskedBeforeTheGrantRemovesItsOwnPage() throws Exception {
        File saved = new File(TestFiles.storage(false), TestFiles.SAVED + "WhatsApp");
        File first = TestFiles.png(saved, "first.png"), second = TestFiles.png(saved, "second.png");
        // The intent has no component; buildActivity fills it in for the activity it builds.
        Intent open = new Intent().putExtra("savedFileList", new ArrayList<>(Arrays.asList(first, second)));
        SavedPreviewActivity preview = Robolectric.buildActivity(SavedPreviewActivity.class, open).setup().get();
        ViewPager pager = preview.findViewById(R.id.pagerSavedPreview);
        pager.setCurrentItem(1, false);
        shown(pager).findViewById(R.id.llDelete).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(preview).getLastRequestedPermission();
        assertEquals(1001, asked.requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // Robolectric does not deliver the result, so the grant is made and then passed in by
        // hand. The confirmation appears only after this.
        preview.onRequestPermissionsResult(1001, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The delete was asked from page 1, so only second.png is removed and first.png stays.
        assertTrue(first.exists());
        assertFalse(second.exists());
    }
}
