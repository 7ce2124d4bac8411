/*
 * Deletes the files or folders whose paths are the labels of the given SelectableItems off the UI
 * thread, with a LoadingDialog shown meanwhile, and reports a Boolean to the DeleteListener.
 */
package com.elvorio.socialmediadownloader.task;

import android.Manifest;
import android.content.Context;
import android.os.AsyncTask;

import com.elvorio.socialmediadownloader.ui.LoadingDialog;
import com.elvorio.socialmediadownloader.model.SelectableItem;
import com.elvorio.socialmediadownloader.util.AppUtils;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;

public class FileDeleteTask extends AsyncTask<Void, Void, Boolean> {
    Context context;

    ArrayList<SelectableItem> files;
    LoadingDialog progress;
    DeleteListener listener;

    public FileDeleteTask(Context context, ArrayList<SelectableItem> files, DeleteListener listener) {
        this.context = context;
        this.files = files;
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
                if (files != null && files.size() > 0) {
                    for (int i = 0; i < files.size(); i++) {
                        File f = new File(files.get(i).getLabel());
                        if (f.exists()) {
                            // forceDelete removes a directory together with its contents and
                            // throws if deletion fails. The throw skips the remaining items,
                            // leaves earlier ones deleted and yields false.
                            FileUtils.forceDelete(f);
                        }
                    }
                }
                // Also reached for a null or empty list, and when every listed path was already
                // missing.
                return true;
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
        // The listener is called without a null check, so it must be non-null.
        listener.onResult(status);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (progress != null) {
            progress.show();
        }
    }

    public interface DeleteListener {
        void onResult(boolean status);
    }
}
