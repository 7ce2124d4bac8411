/*
 * Queues Instagram media downloads off the UI thread. onPreExecute shows a LoadingDialog.
 * doInBackground checks storage permissions, parses the post JSON into URLs and enqueues one
 * DownloadManager request per URL. onPostExecute then dismisses the dialog and hands the Boolean
 * to the listener.
 */
package com.elvorio.socialmediadownloader.task;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.elvorio.socialmediadownloader.R;
import com.elvorio.socialmediadownloader.ui.LoadingDialog;
import com.elvorio.socialmediadownloader.download.AnalyticsLogger;
import com.elvorio.socialmediadownloader.download.DownloadHelper;
import com.elvorio.socialmediadownloader.util.AppUtils;

import java.util.ArrayList;

/**
 * Reads the media URLs out of the given post JSON and queues each one with the system DownloadManager.
 * True means the requests were enqueued, not that any download finished.
 */
public class DownloadTask extends AsyncTask<Void, Void, Boolean> {
    Context context;

    String json;
    LoadingDialog progress;

    DownloadListener listener;

    DownloadManager downloadManager;

    public DownloadTask(Context context, String json, DownloadListener listener) {
        this.context = context;
        this.json = json;
        this.listener = listener;
        // Fetched once here, so every request in the loop goes to the same system service.
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            String[] perms = {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            // Without both storage permissions nothing is queued and the result is false.
            if (AppUtils.hasPermissions(context, perms)) {

                ArrayList<String> mediaUrls = DownloadHelper.parseInstagramMediaUrls(json);
                // A null or empty URL list also ends in false, so the listener cannot tell it
                // apart from a missing permission or an exception.
                if (mediaUrls != null && mediaUrls.size() > 0) {
                    for (int i = 0; i < mediaUrls.size(); i++) {
                        String name;
                        String mediaUrl = mediaUrls.get(i);
                        // This is a plain substring match anywhere in the URL, query string
                        // included. Every URL without ".mp4" is logged and saved as a .jpg image.
                        if (mediaUrl.contains(".mp4")) {
                            AnalyticsLogger.logInstagramDownload(context, true);
                            // The name has second resolution on the 24-hour clock plus the item's
                            // index, e.g. 20240102150405_1.mp4, so the items of one post differ.
                            name = String.format("%s_%d.mp4", AppUtils.getFormattedDate("yyyyMMddHHmmss"), i);
                        } else {
                            AnalyticsLogger.logInstagramDownload(context, false);
                            name = String.format("%s_%d.jpg", AppUtils.getFormattedDate("yyyyMMddHHmmss"), i);
                        }
                        Uri downloadUri = Uri.parse(mediaUrl);
                        DownloadManager.Request request = new DownloadManager.Request(downloadUri);
                        request.setTitle(context.getString(R.string.app_name));
                        request.allowScanningByMediaScanner();
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        // The file lands under the public Downloads directory. The folder value
                        // and the name are joined as they are, with no separator added here.
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                                DownloadHelper.instagramFolder + name);
                        downloadManager.enqueue(request);
                    }
                    // If an exception stops the loop partway, the requests already enqueued stay
                    // queued while the result becomes false.
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean status) {
        super.onPostExecute(status);
        if (progress != null) {
            progress.dismiss();
        }
        if (listener != null) {
            listener.onResult(status);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is created lazily on the UI thread, where onPreExecute runs.
        if (progress == null) {
            progress = new LoadingDialog(context);
        }
        if (progress != null) {
            progress.show();
        }
    }

    public interface DownloadListener {
        void onResult(boolean status);
    }
}
