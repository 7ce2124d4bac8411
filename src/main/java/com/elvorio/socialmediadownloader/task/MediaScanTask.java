/*
 * Lists the image and video files directly inside a folder on external storage, newest first, and
 * hands them to the ScanListener on the UI thread while a LoadingDialog is shown. Each entry is a
 * SelectableItem built from the file's absolute path.
 */
package com.elvorio.socialmediadownloader.task;

import android.Manifest;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.elvorio.socialmediadownloader.ui.LoadingDialog;
import com.elvorio.socialmediadownloader.model.SelectableItem;
import com.elvorio.socialmediadownloader.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

public class MediaScanTask extends AsyncTask<Void, Void, ArrayList<SelectableItem>> {
    Context context;
    String directoryName;
    LoadingDialog progress;

    ScanListener listener;

    public MediaScanTask(Context context, String directoryName, ScanListener listener) {
        this.context = context;
        this.directoryName = directoryName;
        this.listener = listener;
    }

    @Override
    protected ArrayList<SelectableItem> doInBackground(Void... voids) {
        // The returned list is never null. It stays empty without permission or folder, and holds
        // what was collected so far if an exception interrupts the scan.
        ArrayList<SelectableItem> files = new ArrayList<>();
        try {
            String[] perms = {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            if (AppUtils.hasPermissions(context, perms)) {
                // directoryName is resolved against the external storage root, e.g. "Pictures"
                // gives <root>/Pictures.
                File directory = new File(Environment.getExternalStorageDirectory(), directoryName);
                if (directory.exists() && directory.isDirectory()) {
                    // listFiles returns null when the folder cannot be read, and the next check
                    // treats that like an empty folder.
                    File[] fileArr = directory.listFiles();
                    if (fileArr != null && fileArr.length > 0) {
                        // Newest first: files modified at times 100, 300 and 200 come out as 300,
                        // 200, 100.
                        Arrays.sort(fileArr, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
                        for (int i = 0; i < fileArr.length; i++) {
                            // Subfolders are skipped and not descended into.
                            if (fileArr[i] != null
                                    && fileArr[i].exists()
                                    && fileArr[i].isFile()) {
                                // The type is judged from the path by the AppUtils helpers, not
                                // from file contents.
                                if (AppUtils.isImageUrl(fileArr[i].getPath())
                                        || AppUtils.isVideoUrl(fileArr[i].getPath())
                                ) {
                                    files.add(new SelectableItem(fileArr[i].getAbsolutePath()));
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return files;
    }

    @Override
    protected void onPostExecute(ArrayList<SelectableItem> resultArr) {
        super.onPostExecute(resultArr);
        if (progress != null) {
            progress.dismiss();
        }
        if (listener != null) {
            listener.onResult(resultArr);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (progress == null) {
            progress = new LoadingDialog(context);
        }
        if (progress != null) {
            progress.show();
        }
    }

    public interface ScanListener {
        void onResult(ArrayList<SelectableItem> files);
    }
}
