package com.elvorio.socialmediadownloader.ui;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The progress dialog shown while a page, an API answer or a file is being fetched.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
        setMessage("Please wait...");
        // Back and outside taps don't close it; only dismissLoading does.
        setCancelable(false);
    }

    public void showLoading() {
        show();
    }

    public void dismissLoading() {
        dismiss();
    }
}
