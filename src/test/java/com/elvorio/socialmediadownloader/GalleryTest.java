/*
 * Runs GalleryActivity over files in the saved folders made by TestFiles. show selects a tab and
 * waits until that tab's progress dialog closes, so each assertion sees a finished scan. The first
 * test covers per-tab listing, opening the preview for a result and reloading on RESULT_OK. It
 * then covers long-click selection, sharing and confirmed deletion. The second test passes false
 * to TestFiles.storage and checks that three screens ask for permission instead of reading files
 * or deleting them.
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
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elvorio.socialmediadownloader.activity.GalleryActivity;
import com.elvorio.socialmediadownloader.activity.MediaPreviewActivity;
import com.elvorio.socialmediadownloader.activity.WhatsAppActivity;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * The tests index tabs by position, so this order must match the tab order in the gallery.
     */
    static final String[] FOLDERS = {"WhatsApp", "Facebook", "Instagram", "Likee", "Twitter", "ShareChat", "TikTok", "Roposo"};

    /** Selects a tab and waits for its scan (the scan's progress dialog) to end. */
    static void show(TabLayout tabs, int i) throws InterruptedException {
        tabs.getTabAt(i).select();
        // The check reads the latest dialog, so it assumes the tab's scan dialog is the newest one
        // shown.
        TestFiles.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void tabsListTheirFoldersAndSelectionIsSharedAndDeleted() throws Exception {
        File saved = new File(TestFiles.storage(true), TestFiles.SAVED);
        // The four WhatsApp files differ in their last argument, and the tab lists them as w4, w3,
        // w2, w1, as the preview list below shows.
        File[] wa = {TestFiles.write(new File(saved, "WhatsApp"), "w1.jpg", 40), TestFiles.write(new File(saved, "WhatsApp"), "w2.mp4", 30),
                TestFiles.write(new File(saved, "WhatsApp"), "w3.png", 20), TestFiles.write(new File(saved, "WhatsApp"), "w4.jpg", 10)};
        // Tabs 1 to 6 get one file each, and Roposo at index 7 is left empty.
        for (int i = 1; i < 7; i++) TestFiles.write(new File(saved, FOLDERS[i]), FOLDERS[i] + ".jpg", 5);

        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.rvFiles);
        TabLayout tabs = gallery.findViewById(R.id.tabType);
        assertEquals(8, tabs.getTabCount());
        ShadowActivity shadow = shadowOf(gallery);
        // Tapping a tab's only tile must start the preview for a result with a list holding just
        // that file.
        for (int i = 1; i < 7; i++) {
            show(tabs, i);
            grid.getChildAt(0).performClick();
            assertEquals(Collections.singletonList(new File(saved, FOLDERS[i] + "/" + FOLDERS[i] + ".jpg").getPath()),
                    shadow.getNextStartedActivityForResult().intent.getStringArrayListExtra("filePathList"));
        }
        // An empty folder leaves none of the previous tab's files behind.
        show(tabs, 7);
        assertEquals(0, grid.getChildCount());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.llNoData).getVisibility());
        show(tabs, 0);
        assertEquals(4, grid.getChildCount());

        // The preview opens on the whole tab; when it comes back with RESULT_OK the tab reloads.
        grid.getChildAt(1).performClick();
        // The preview gets the whole tab's list in display order, and initPos is the index of the
        // tapped tile.
        ShadowActivity.IntentForResult preview = shadow.getNextStartedActivityForResult();
        assertEquals(MediaPreviewActivity.class.getName(), preview.intent.getComponent().getClassName());
        assertEquals(Arrays.asList(wa[3].getPath(), wa[2].getPath(), wa[1].getPath(), wa[0].getPath()),
                preview.intent.getStringArrayListExtra("filePathList"));
        assertEquals(1, preview.intent.getIntExtra("initPos", -1));
        // w3 is deleted behind the gallery's back, so the reload after RESULT_OK must drop it and
        // leave three tiles.
        wa[2].delete();
        shadow.receiveResult(preview.intent, Activity.RESULT_OK, new Intent());
        TestFiles.waitFor(() -> grid.getChildCount() == 3);

        View bar = gallery.findViewById(R.id.llBottomOption);
        // After the reload the tiles are w4, w2, w1. A long click on tile 0 starts selection, and
        // a click on tile 2 adds w1, so the share carries wa[3] and wa[0].
        grid.getChildAt(0).performLongClick();
        grid.getChildAt(2).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        gallery.findViewById(R.id.llShare).performClick();
        assertEquals(Arrays.asList(Uri.fromFile(wa[3]), Uri.fromFile(wa[0])),
                shadow.getNextStartedActivity().getParcelableArrayListExtra(Intent.EXTRA_STREAM));

        gallery.findViewById(R.id.llDelete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Nothing is removed while the confirmation is open.
        assertEquals(3, grid.getChildCount());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestFiles.waitFor(() -> "Media Deleted Successfully!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(wa[3].exists() || wa[0].exists());
        // After the delete only w2 is left, and the option bar hides because the selection is
        // gone.
        TestFiles.waitFor(() -> grid.getChildCount() == 1 && bar.getVisibility() == View.GONE);
        assertEquals(true, wa[1].exists());
    }

    @Test
    public void withoutStoragePermissionTheScreensAskInsteadOfReadingOrDeleting() throws Exception {
        File root = TestFiles.storage(false);
        // A WhatsApp status file and a saved file exist, so an empty screen can only come from the
        // missing permission.
        TestFiles.write(new File(root, "WhatsApp/Media/.Statuses"), "status.jpg", 1);
        File kept = TestFiles.write(new File(root, TestFiles.SAVED + "WhatsApp"), "saved.jpg", 1);

        WhatsAppActivity wa = Robolectric.buildActivity(WhatsAppActivity.class).setup().get();
        // Each screen uses its own request code: 4665 for WhatsApp, 7841 for the gallery and 1001
        // for the preview's delete.
        assertEquals(4665, shadowOf(wa).getLastRequestedPermission().requestCode);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(gallery).getLastRequestedPermission();
        assertEquals(7841, asked.requestCode);
        // When both permissions are denied, the gallery shows its no-data view rather than
        // scanning.
        gallery.onRequestPermissionsResult(7841, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.llNoData).getVisibility());

        MediaPreviewActivity preview = MediaPreviewTest.open(false, 0, kept);
        MediaPreviewTest.page(preview, 0).findViewById(R.id.llDelete).performClick();
        // Without the permission, delete asks for it first; no confirmation dialog appears, and
        // the file is kept.
        assertEquals(1001, shadowOf(preview).getLastRequestedPermission().requestCode);
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertTrue(kept.exists());
    }
}
