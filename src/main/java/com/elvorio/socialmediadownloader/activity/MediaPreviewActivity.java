/*
 * Pages through local media files passed in the intent, one snapping item at a time with video
 * playback, and lets the user delete, save or share the item shown. readIntentExtras has to run
 * before initRecyclerView, which gives filePaths to MediaAdapter and scrolls to initialPosition.
 * The adapter reports actions with a position into filePaths. Delete and save first check both
 * storage permissions and otherwise request them under code 1001. A successful delete sets the
 * deleted flag, and back navigation then returns RESULT_OK to the caller.
 */
package com.elvorio.socialmediadownloader.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.SnapHelper;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.elvorio.socialmediadownloader.R;
import com.elvorio.socialmediadownloader.adapter.MediaAdapter;
import com.elvorio.socialmediadownloader.download.AnalyticsLogger;
import com.elvorio.socialmediadownloader.download.DownloadHelper;
import com.elvorio.socialmediadownloader.util.AppUtils;

import im.ene.toro.widget.Container;
import im.ene.toro.widget.PressablePlayerSelector;

import java.io.File;
import java.util.ArrayList;

public class MediaPreviewActivity extends AppCompatActivity {

    MediaAdapter mediaAdapter;
    LinearLayoutManager layoutManager;
    PressablePlayerSelector playerSelector;
    SnapHelper previewHelper;
    Toolbar toolbar;

    private AdView adView;

    Container mediaContainer;

    /**
     * Read from the "fromWAStatus" extra, false by default, and passed to the adapter's
     * setSelectionMode.
     */
    boolean fromWAStatus;
    /**
     * Paths from the "filePathList" extra; every action indexes it by adapter position, and delete
     * removes entries from it.
     */
    ArrayList<String> filePaths;
    /**
     * From the "initPos" extra, 0 by default; the list scrolls to it once the adapter has items.
     */
    int initialPosition;
    /**
     * Set after any successful delete and never cleared; onBackPressed uses it to report
     * RESULT_OK.
     */
    boolean deleted = false;

    /**
     * Asks for confirmation and deletes the file only when the user taps Yes. Without both storage
     * permissions it only requests them, so the user has to try again after granting.
     */
    private void confirmDelete(final int position) {
        String permissions[] = {Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (AppUtils.hasPermissions(this, permissions)) {
            AppUtils.showConfirmDialog(this, getString(R.string.app_name), "Are you sure you want to delete this file?",
                    true, "Yes", "No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The position was captured when the dialog opened and is resolved to
                            // a file only now; a path whose file no longer exists is left in the
                            // list untouched.
                            File file = new File(filePaths.get(position));
                            if (file.exists()) {
                                // This local shadows the field, so the field is set through
                                // MediaPreviewActivity.this below.
                                boolean deleted = file.delete();
                                if (deleted) {
                                    MediaPreviewActivity.this.deleted = true;

                                    // With three paths, deleting position 1 leaves two, and the
                                    // item that was at 2 moves to 1 once the adapter is told which
                                    // position went away.
                                    filePaths.remove(position);

                                    mediaAdapter.notifyItemRemoved(position);

                                    // Deleting the last file leaves nothing to show, so the screen
                                    // closes at once with RESULT_OK.
                                    if (filePaths.size() == 0) {
                                        Intent intent = new Intent();
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    }

                                } else {
                                    AppUtils.showMessageDialog(MediaPreviewActivity.this, getString(R.string.app_name),
                                            "Error occured during delete this file!");
                                }
                            }
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
        } else {
            ActivityCompat
                    .requestPermissions(this, permissions,
                            1001);
        }
    }

    /**
     * Copies the file through DownloadHelper.copyToWhatsAppDir. On success it logs the save,
     * flagging whether the path is a video per DownloadHelper.isVideoUrl, confirms it and counts
     * it through countDownloadAndShowAd. A missing file gets an error dialog.
     */
    private void saveMedia(int position) {
        String permissions[] = {Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (AppUtils.hasPermissions(this, permissions)) {
            File file = new File(filePaths.get(position));
            if (file.exists()) {
                boolean copied = DownloadHelper.copyToWhatsAppDir(this, file);
                if(copied) {
                    AnalyticsLogger.logWhatsappDownload(this, DownloadHelper.isVideoUrl(file.getAbsolutePath()));
                    AppUtils.showMessageDialog(MediaPreviewActivity.this, getString(R.string.app_name),
                            "File downloaded successfully!");
                    DownloadHelper.countDownloadAndShowAd(MediaPreviewActivity.this);
                } else {
                    AppUtils.showMessageDialog(MediaPreviewActivity.this, getString(R.string.app_name),
                            "File download error!");
                }
            } else {
                AppUtils.showErrorDialog(MediaPreviewActivity.this, "File not exixts!");
            }
        } else {
            ActivityCompat
                    .requestPermissions(this, permissions,
                            1001);
        }
    }

    /**
     * Offers the file to any app through ACTION_SEND with a wildcard type; any exception from
     * startActivity, such as no app accepting it, is caught and printed.
     */
    private void shareMedia(int position) {
        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("*/*");
            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePaths.get(position))));
            startActivity(sendIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initRecyclerView() {
        mediaContainer = findViewById(R.id.rvMedia);
        // findTargetSnapPosition runs when a fling picks the next page, so each fling counts
        // toward countDownloadAndShowAd before the usual snap target is returned.
        previewHelper = new PagerSnapHelper() {
            @Override
            public int findTargetSnapPosition(RecyclerView.LayoutManager dragged, int x, int y) {
                DownloadHelper.countDownloadAndShowAd(MediaPreviewActivity.this);
                return super.findTargetSnapPosition(dragged, x, y);
            }
        };
        // A LinearLayoutManager built this way is vertical, so pages stack top to bottom and
        // PagerSnapHelper snaps one item into view.
        layoutManager = new LinearLayoutManager(this);
        mediaContainer.setLayoutManager(layoutManager);
        playerSelector = new PressablePlayerSelector(mediaContainer);
        mediaContainer.setPlayerSelector(playerSelector);
        previewHelper.attachToRecyclerView(mediaContainer);
        mediaContainer.setHasFixedSize(true);
        // Keeps up to three off-screen item views built, so nearby pages return without rebinding.
        mediaContainer.setItemViewCacheSize(3);
        mediaContainer.setDrawingCacheEnabled(true);
        mediaContainer.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        mediaAdapter = new MediaAdapter(MediaPreviewActivity.this, filePaths, playerSelector, new MediaAdapter.OnItemActionListener() {
            @Override
            public void onDelete(int position) {
                confirmDelete(position);
            }

            @Override
            public void onDownload(int position) {
                saveMedia(position);
            }

            @Override
            public void onShare(int position) {
                shareMedia(position);
            }
        });
        mediaAdapter.setSelectionMode(fromWAStatus);
        mediaContainer.setAdapter(mediaAdapter);
        // The scroll is requested only after setAdapter and only when there are items, so
        // initialPosition refers to loaded data.
        if (mediaContainer.getAdapter().getItemCount() > 0) {
            mediaContainer.getLayoutManager().scrollToPosition(initialPosition);
        }
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }


    /**
     * Builds a 50dp banner with the id from R.string.ad_banner_id, adds it to banner_container and
     * starts loading; the listener only logs each event.
     */
    private void loadBannerAd() {
        adView = new AdView(this, getString(R.string.ad_banner_id), AdSize.BANNER_HEIGHT_50);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                Log.e("FacebookAd", "Banner ad loaded");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("FacebookAd", "Banner ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.e("FacebookAd", "Banner ad clicked");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.e("FacebookAd", "Banner ad impression logged!");
            }
        });
        ((LinearLayout) findViewById(R.id.banner_container)).addView(adView);
        adView.loadAd();
    }

    /**
     * Reads the file list and options from the intent; a missing or empty "filePathList" finishes
     * the activity.
     */
    private void readIntentExtras() {
        if (getIntent().hasExtra("filePathList")) {
            filePaths = getIntent().getStringArrayListExtra("filePathList");
            if (filePaths == null || filePaths.size() <= 0) {
                finish();
                return;
            }
            initialPosition = getIntent().getIntExtra("initPos", 0);
            fromWAStatus = getIntent().getBooleanExtra("fromWAStatus", false);
        } else {
            finish();
        }
    }

    /**
     * After any delete the caller gets RESULT_OK with an empty intent; otherwise the default back
     * behaviour runs.
     */
    @Override
    public void onBackPressed() {
        if (deleted) {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_preview);
        readIntentExtras();
        initToolbar();
        initRecyclerView();
        loadBannerAd();
    }

    @Override
    protected void onDestroy() {
        layoutManager = null;
        mediaAdapter = null;
        playerSelector = null;
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the delete and save permission request uses code 1001. When all permissions are
        // granted, a toast asks the user to repeat the action, which is not retried automatically.
        if (requestCode == 1001) {
            if (AppUtils.allGranted(grantResults)) {
                Toast.makeText(this, "Enable Permissions! Try now!", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
