/*
 * Copies the files whose paths are the labels of the given SelectableItems into a target directory
 * off the UI thread. A LoadingDialog built in the constructor is shown meanwhile, and the Boolean
 * result goes to the CopyListener on the UI thread.
 */
package com.elvorio.socialmediadownloader.task;

import android.Manifest;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.elvorio.socialmediadownloader.ui.LoadingDialog;
import com.elvorio.socialmediadownloader.download.DownloadHelper;
import com.elvorio.socialmediadownloader.model.SelectableItem;
import com.elvorio.socialmediadownloader.util.AppUtils;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;

public class FileCopyTask extends AsyncTask<Void, Void, Boolean> {
    Context context;

    ArrayList<SelectableItem> files;
    LoadingDialog progress;
    CopyListener listener;

    File targetDir;

    public FileCopyTask(
            Context context,
            ArrayList<SelectableItem> files,
            File targetDir,
            CopyListener listener) {
        this.context = context;
        this.files = files;
        this.targetDir = targetDir;
        this.listener = listener;
        this.progress = new LoadingDialog(context);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        String[] perms = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        if (AppUtils.hasPermissions(context, perms)) {
            try {
                Log.e("TAG", "doInBackground: " + targetDir.getPath());
                // The target must already exist as a directory; otherwise the result is false.
                if (targetDir != null && targetDir.exists() && targetDir.isDirectory()) {
                    // A null or empty list copies nothing but still returns true.
                    if (files != null && files.size() > 0) {
                        for (int i = 0; i < files.size(); i++) {
                            File src = new File(files.get(i).getLabel());
                            // Sources that no longer exist are skipped without affecting the
                            // result.
                            if (src.exists()) {
                                // The copy keeps the source file name. An I/O failure throws,
                                // stops the remaining copies and turns the result into false.
                                FileUtils.copyFileToDirectory(src, targetDir);
                            }
                        }
                    }
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean status) {
        super.onPostExecute(status);
        if (progress != null) {
            progress.dismiss();
        }
        // There is no null check here, so the listener passed to the constructor must not be null.
        listener.onResult(status);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (progress != null) {
            progress.show();
        }
        if (!targetDir.exists()) {
            DownloadHelper.whatsappDir.mkdir();
        }
    }

    public interface CopyListener {
        void onResult(boolean status);
    }
}
