/*
 * Lays out status files in Robolectric's external storage with set ages and checks
 * WhatsAppActivity's grid: newest first, video cells showing a duration from
 * MediaMetadataRetriever, taps opening a preview, and a long press starting a selection that
 * drives share and save. Further tests hold back FileGridAdapter's async tasks to check that a
 * rebound cell keeps its new item, call formatDuration directly, and check the Android/media
 * folder, the empty state and which files are listed. Each test calls TestFiles.storage first,
 * because it repoints DownloadHelper's static folders at the current sandbox.
 */
package com.elvorio.socialmediadownloader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elvorio.socialmediadownloader.activity.MediaPreviewActivity;
import com.elvorio.socialmediadownloader.activity.WhatsAppActivity;
import com.elvorio.socialmediadownloader.adapter.FileGridAdapter;
import com.elvorio.socialmediadownloader.model.SelectableItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class WhatsAppStatusTest {

    @Test
    public void statusesAreListedSelectedSharedSavedAndPreviewed() throws Exception {
        File root = TestFiles.storage(true), statuses = new File(root, "WhatsApp/Media/.Statuses");
        // Ages of 30, 20 and 10 minutes give the order fresh, clip, old when sorted newest first,
        // which puts them in grid cells 0, 1 and 2.
        File old = TestFiles.write(statuses, "old.jpg", 30);
        File clip = TestFiles.write(statuses, "clip.mp4", 20);
        File fresh = TestFiles.write(statuses, "fresh.png", 10);
        // 65000 ms is 65 s, which the cell shows as "01:05".
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.fromFile(clip)), MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");

        WhatsAppActivity wa = Robolectric.buildActivity(WhatsAppActivity.class).setup().get();
        RecyclerView grid = wa.findViewById(R.id.rvStatus);
        // Cells appear only after the folder has been read, so their count is polled.
        TestFiles.waitFor(() -> grid.getChildCount() == 3);
        View video = grid.getChildAt(1).findViewById(R.id.llVideoInfo);
        TestFiles.waitFor(() -> video.getVisibility() == View.VISIBLE);
        assertEquals("01:05", ((TextView) video.findViewById(R.id.txtDuration)).getText().toString());
        // Cell 0 holds fresh.png, an image, so its video info stays hidden.
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.llVideoInfo).getVisibility());

        // A tap outside selection previews the whole list, newest first, at the tapped place.
        grid.getChildAt(1).performClick();
        Intent preview = shadowOf(wa).getNextStartedActivity();
        assertEquals(MediaPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(Arrays.asList(fresh.getPath(), clip.getPath(), old.getPath()),
                preview.getStringArrayListExtra("filePathList"));
        // initPos is 1 because clip.mp4 sits in cell 1.
        assertEquals(1, preview.getIntExtra("initPos", -1));
        assertEquals(true, preview.getBooleanExtra("fromWAStatus", false));

        // A long press on cell 0 selects fresh.png, a tap on cell 2 adds old.jpg, and two taps on
        // cell 1 select and then drop clip.mp4, which leaves two files selected.
        View bar = wa.findViewById(R.id.llBottomOption);
        grid.getChildAt(0).performLongClick();
        grid.getChildAt(2).performClick();
        grid.getChildAt(1).performClick();
        grid.getChildAt(1).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Pending main-looper work runs before the cells' selection marks are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, grid.getChildAt(2).findViewById(R.id.llSelected).getVisibility());
        assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.llSelected).getVisibility());

        wa.findViewById(R.id.llShare).performClick();
        Intent share = shadowOf(wa).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        // Only the two selected statuses are shared, as file URIs in list order.
        assertEquals(Arrays.asList(Uri.fromFile(fresh), Uri.fromFile(old)),
                share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

        wa.findViewById(R.id.llDownload).performClick();
        TestFiles.waitFor(() -> "Status Saved Successfully!".equals(ShadowToast.getTextOfLatestToast()));
        File saved = new File(root, TestFiles.SAVED + "WhatsApp");
        // File.list has no set order, so the names are sorted before the comparison. Only the two
        // selected files may be copied.
        assertEquals(Arrays.asList("fresh.png", "old.jpg"), Arrays.asList(saved.list()).stream().sorted().toList());
        // The bottom bar hides once saving ends, which may come after the toast.
        TestFiles.waitFor(() -> bar.getVisibility() == View.GONE);
    }

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void aCellReboundBeforeItsVideoDurationArrivesKeepsItsNewItem() throws Exception {
        File dir = new File(TestFiles.storage(true), "cells");
        File clip = TestFiles.write(dir, "clip.mp4", 2), pic = TestFiles.write(dir, "pic.jpg", 1);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.fromFile(clip)), MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        List<Runnable> pending = new ArrayList<>();
        // Tasks handed to AsyncTask are only collected here, so the duration lookup started for
        // clip.mp4 cannot finish before the cell is rebound.
        ShadowPausedAsyncTask.overrideExecutor(pending::add);
        ArrayList<SelectableItem> items = new ArrayList<>(List.of(new SelectableItem(clip.getPath())));
        RecyclerView.Adapter adapter = new FileGridAdapter(RuntimeEnvironment.getApplication(), items);
        RecyclerView grid = new RecyclerView(RuntimeEnvironment.getApplication());
        grid.setLayoutManager(new GridLayoutManager(RuntimeEnvironment.getApplication(), 3));
        RecyclerView.ViewHolder cell = adapter.createViewHolder(grid, 0);
        adapter.bindViewHolder(cell, 0);
        // The same cell is then rebound at position 0 to pic.jpg.
        items.set(0, new SelectableItem(pic.getPath()));
        adapter.bindViewHolder(cell, 0);
        // The held tasks run only now, after the rebind, including the lookup for clip.mp4.
        pending.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        // GONE shows that the late duration did not mark the image cell as a video.
        assertEquals(View.GONE, cell.itemView.findViewById(R.id.llVideoInfo).getVisibility());
    }

    @Test
    public void durationShowsHoursOnlyWhenThereAreSome() {
        // formatDuration takes seconds. 3599 is 59 min 59 s, with no hour part. 3725 is 1 h 2 min
        // 5 s: the hour is unpadded, while minutes and seconds take two digits each.
        assertEquals("59:59", FileGridAdapter.formatDuration(3599));
        assertEquals("1:02:05", FileGridAdapter.formatDuration(3725));
    }

    @Test
    public void anEmptyFolderShowsNoDataAndOnlyMediaIsListed() throws Exception {
        // Without WhatsApp/Media/.Statuses, the statuses are read under Android/media.
        File statuses = new File(TestFiles.storage(true), "Android/media/com.whatsapp/WhatsApp/Media/.Statuses");
        // Only the Android/media path exists here. While it is empty, the screen must show
        // llNoData.
        statuses.mkdirs();
        WhatsAppActivity empty = Robolectric.buildActivity(WhatsAppActivity.class).setup().get();
        TestFiles.waitFor(() -> empty.findViewById(R.id.llNoData).getVisibility() == View.VISIBLE);

        // A .nomedia file and an .mp3 sit beside the image and must be left out, so the adapter
        // counts exactly 1 item.
        TestFiles.write(statuses, ".nomedia", 3);
        TestFiles.write(statuses, "song.mp3", 2);
        File pic = TestFiles.write(statuses, "pic.jpg", 1);
        // A new activity is built because the first one has already read the empty folder.
        WhatsAppActivity wa = Robolectric.buildActivity(WhatsAppActivity.class).setup().get();
        RecyclerView grid = wa.findViewById(R.id.rvStatus);
        TestFiles.waitFor(() -> grid.getChildCount() > 0);
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, wa.findViewById(R.id.llNoData).getVisibility());
        grid.getChildAt(0).performClick();
        // The preview list holds only pic.jpg, so the skipped files are absent from it too.
        assertEquals(Arrays.asList(pic.getPath()), shadowOf(wa).getNextStartedActivity().getStringArrayListExtra("filePathList"));
    }
}
