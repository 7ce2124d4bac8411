/*
 * Reads a video's duration in milliseconds with MediaMetadataRetriever off the UI thread and
 * reports it to a DurationListener. The mode field picks the source: 1 reads the file field and 2
 * reads the url field; the shown constructor sets mode 1. Any failure or non-video input becomes a
 * null result, which onPostExecute turns into onResult(false, 0).
 */
package com.elvorio.socialmediadownloader.task;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.elvorio.socialmediadownloader.ui.LoadingDialog;
import com.elvorio.socialmediadownloader.util.AppUtils;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.HashMap;

public class VideoDurationTask extends AsyncTask<Void, Void, Long> {
    Context context;
    File file;
    String url;
    LoadingDialog progress;

    boolean useProgress = false;
    /**
     * A value of -1 matches neither switch case, so doInBackground would return null.
     */
    int mode = -1;

    DurationListener listener;

    public VideoDurationTask(Context context, File file, DurationListener listener) {
        this.context = context;
        this.file = file;
        this.listener = listener;
        mode = 1;
    }

    public long getDurationFromFile(File src) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // Long.parseLong throws if the duration key is missing and time is null. The exception
        // propagates to doInBackground, which turns it into a null result; the retriever is
        // released either way.
        try {
            retriever.setDataSource(context, Uri.fromFile(src));
            String time = retriever.
                    extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return Long.parseLong( time );
        } finally {
            retriever.release();
        }
    }

    public long getDurationFromUrl(String url) throws IOException {
        // Same steps as the file variant, but setDataSource reads the remote URL with an empty
        // header map, so it needs network access.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(url, new HashMap<>());
            String time = retriever.
                    extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return Long.parseLong( time );
        } finally {
            retriever.release();
        }
    }

    @Override
    protected Long doInBackground(Void... voids) {
        try {
            switch (mode) {
                case 1:
                    if (file != null
                            && file.exists()
                            && file.isFile()) {
                        // The MIME type comes from the absolute path and is lowercased, so
                        // "video/mp4" and "Video/MP4" both pass the check below.
                        String mimeType = AppUtils.getMimeType(file.getAbsolutePath()).toLowerCase();
                        if (mimeType.contains("video")) {
                            return getDurationFromFile(file);
                        }
                    }
                    break;
                case 2:
                    // The URL must be non-empty and well formed before its name is tested for a
                    // video type.
                    if (!TextUtils.isEmpty(url)
                            && URLUtil.isValidUrl(url)) {
                        if (isVideoUrl(url)) {
                            return getDurationFromUrl(url);
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached alike for non-video input, an unknown mode or a caught exception.
        return null;
    }

    @Override
    protected void onPostExecute(Long duration) {
        super.onPostExecute(duration);
        if (progress != null) {
            progress.dismiss();
        }
        if (duration != null) {
            listener.onResult(true, duration);
        } else {
            // A zero duration here only signals failure and is not a measured length.
            listener.onResult(false, 0);
        }
    }

    public boolean isVideoUrl(String url) {
        // The guess uses only the name's extension. A name ending in .mp4 mapped to "video/mp4"
        // yields true, while an unmapped extension gives null and false.
        String mimeType = URLConnection.guessContentTypeFromName(url);
        if (mimeType != null &&
                mimeType.toLowerCase().contains("video")) {
            return true;
        }
        return false;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog shows only when useProgress is set, and its default is false.
        if (useProgress) {
            if (progress == null) {
                progress = new LoadingDialog(context);
            }
            if (progress != null) {
                progress.show();
            }
        }
    }

    public interface DurationListener {
        void onResult(boolean status, long duration);
    }
}
