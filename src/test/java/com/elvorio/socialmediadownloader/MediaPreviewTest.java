/*
 * Tests MediaPreviewActivity, a vertical pager of files backed by a toro Container. open builds
 * the screen from a path list, a start index and the fromWAStatus flag. page idles the main looper
 * so the list is laid out, then returns the item view at a position. The statuses run covers
 * autoplay, share, save to the WhatsApp saved folder and a drag to the next page that stops the
 * video. It also covers closing from the toolbar. The gallery run covers confirmed deletes until
 * the list is empty.
 */
package com.elvorio.socialmediadownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvorio.socialmediadownloader.activity.MediaPreviewActivity;

import im.ene.toro.ToroPlayer;
import im.ene.toro.widget.Container;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MediaPreviewTest {

    /**
     * The extras are filePathList, initPos and fromWAStatus, the names the activity reads.
     */
    static MediaPreviewActivity open(boolean fromStatuses, int at, File... files) {
        ArrayList<String> paths = new ArrayList<>();
        for (File f : files) paths.add(f.getPath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaPreviewActivity.class)
                .putExtra("filePathList", paths).putExtra("initPos", at)
                .putExtra("fromWAStatus", fromStatuses);
        return Robolectric.buildActivity(MediaPreviewActivity.class, intent).setup().get();
    }

    static View page(MediaPreviewActivity preview, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // findViewHolderForAdapterPosition returns null for a position not laid out, so page is
        // only called for pages near the one shown.
        return ((Container) preview.findViewById(R.id.rvMedia)).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void pagesPlayShareSaveDeleteAndClose() throws Exception {
        File root = TestFiles.storage(true);
        File dir = new File(root, "WhatsApp/Media/.Statuses");
        File clip = TestFiles.write(dir, "clip.mp4", 5);
        // The clip is at index 1 and the screen opens there, so the video is the first page fully
        // visible.
        MediaPreviewActivity statuses = open(true, 1, TestFiles.png(dir, "a.png"), clip, TestFiles.png(dir, "b.png"), TestFiles.png(dir, "c.png"));
        Container pages = statuses.findViewById(R.id.rvMedia);
        LinearLayoutManager layout = (LinearLayoutManager) pages.getLayoutManager();
        assertEquals(LinearLayoutManager.VERTICAL, layout.getOrientation());
        // The holder at the clip's position is a ToroPlayer, and the test waits until it plays
        // without any tap.
        ToroPlayer video = (ToroPlayer) pages.findViewHolderForAdapterPosition(1);
        TestFiles.waitFor(video::isPlaying);
        assertEquals(1, layout.findFirstCompletelyVisibleItemPosition());
        assertEquals(1, ((ViewGroup) statuses.findViewById(R.id.banner_container)).getChildCount());

        page(statuses, 1).findViewById(R.id.llShare).performClick();
        Intent share = shadowOf(statuses).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(clip), share.getParcelableExtra(Intent.EXTRA_STREAM));
        // Opened from statuses, the page hides delete and offers download instead.
        assertEquals(View.GONE, page(statuses, 1).findViewById(R.id.llDelete).getVisibility());
        page(statuses, 1).findViewById(R.id.llDownload).performClick();
        // Download copies the clip into the saved WhatsApp folder under the same name and confirms
        // with a dialog.
        assertTrue(new File(root, TestFiles.SAVED + "WhatsApp/clip.mp4").exists());
        AlertDialog said = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("File downloaded successfully!", ((TextView) said.findViewById(android.R.id.message)).getText().toString());
        said.dismiss();

        // A slow drag over half a page settles on the next page, the video stops there.
        long t = SystemClock.uptimeMillis();
        // Each row is an action, a time offset in ms from the down event and a y position, with x
        // fixed at 160. The finger moves 200 px up over 200 ms, then rests until 2000 ms before
        // lifting, so the release speed is near zero.
        int[][] drag = {{MotionEvent.ACTION_DOWN, 0, 300}, {MotionEvent.ACTION_MOVE, 100, 200},
                {MotionEvent.ACTION_MOVE, 200, 100}, {MotionEvent.ACTION_MOVE, 2000, 100}, {MotionEvent.ACTION_UP, 2000, 100}};
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state.
        for (int[] e : drag) pages.onTouchEvent(MotionEvent.obtain(t, t + e[1], e[0], 160, e[2], 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, layout.findFirstCompletelyVisibleItemPosition());
        assertFalse(video.isPlaying());
        ImageView image = page(statuses, 2).findViewById(R.id.imgPreviewImage);
        // The image is decoded off the main thread, so the test waits until the ImageView holds a
        // bitmap 7 pixels wide.
        TestFiles.waitFor(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 7);

        Toolbar toolbar = statuses.findViewById(R.id.toolbar);
        // The toolbar's navigation button is its ImageButton child; tapping it closes the screen
        // with RESULT_CANCELED.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        assertTrue(statuses.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(statuses).getResultCode());

        // From the gallery: delete asks first; the last file gone closes the screen with RESULT_OK.
        File one = TestFiles.png(root, "one.png"), two = TestFiles.write(root, "two.mp4", 1);
        MediaPreviewActivity gallery = open(false, 0, one, two);
        // Each delete asks first, and the file stays until the positive button is pressed. Once
        // one is gone the other moves to position 0, so the same page is tapped both times.
        for (File gone : Arrays.asList(one, two)) {
            page(gallery, 0).findViewById(R.id.llDelete).performClick();
            assertTrue(gone.exists());
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(gone.exists());
        }
        // When the last file is removed, the adapter is empty and the screen finishes with
        // RESULT_OK so the gallery reloads.
        assertEquals(0, ((Container) gallery.findViewById(R.id.rvMedia)).getAdapter().getItemCount());
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
    }
}

