/*
 * Lets the user paste or type a Facebook page address, fetches that page off the main thread,
 * reads the video address from its og:video meta tag and hands it to the system DownloadManager,
 * which saves it under the Downloads directory. The download button checks the address and starts
 * VideoFetchTask; the task shows a loading dialog, downloads the HTML with Jsoup, and in
 * onPostExecute either calls downloadVideo or shows an error dialog. downloadVideo needs both
 * storage permissions and otherwise asks for them under code 4665, after which the user must tap
 * download again.
 */
package com.elvorio.socialmediadownloader.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvorio.socialmediadownloader.R;
import com.elvorio.socialmediadownloader.download.DownloadHelper;
import com.elvorio.socialmediadownloader.ui.LoadingDialog;
import com.elvorio.socialmediadownloader.ui.SafeClickListener;
import com.elvorio.socialmediadownloader.util.AppUtils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class FacebookActivity extends AppCompatActivity {
    private EditText urlInput;
    private CardView tutorialCard;
    private Button pasteButton, downloadButton;
    private ImageView backIcon, helpIcon, appIcon, tutorialImage1, tutorialImage2;
    private TextView titleText, appTitleText;
    /**
     * Starts true, so the first help tap hides the tutorial card and the next tap shows it again.
     */
    boolean tutorialVisible = true;
    /**
     * Set by VideoFetchTask.onPostExecute to the og:video content just before downloadVideo runs.
     */
    public String videoUrl;
    @SuppressLint("NewApi")
    private void downloadVideo(String url) {
        String[] requiredPermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, };
        if (AppUtils.hasPermissions(this, requiredPermissions)) {
            Uri downloadUri = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(
                    downloadUri);
            request.setTitle(getString(R.string.app_name));
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(
                    DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(
                    Environment.DIRECTORY_DOWNLOADS,
                    DownloadHelper.facebookFolder + buildFileName(url));
            DownloadManager manager = (DownloadManager) getSystemService(
                    Context.DOWNLOAD_SERVICE);
            manager.enqueue(request);
            Toast.makeText(FacebookActivity.this, "Downloading Started...", Toast.LENGTH_SHORT)
                    .show();
            urlInput.setText("");
            DownloadHelper.countDownloadAndShowAd(FacebookActivity.this);
        } else {
            requestPermissions(requiredPermissions, 4665);
        }

    }

    private void initViews() {
        urlInput = findViewById(R.id.etUrl);
        pasteButton = findViewById(R.id.btnPaste);
        downloadButton = findViewById(R.id.btnDownload);
        backIcon = findViewById(R.id.iconBack);
        helpIcon = findViewById(R.id.iconHelp);
        titleText = findViewById(R.id.txtTitle);
        appTitleText = findViewById(R.id.txtAppTitle);
        appIcon = findViewById(R.id.appIcon);
        tutorialImage1 = findViewById(R.id.imgTutorial1);
        tutorialImage2 = findViewById(R.id.imgTutorial2);
        tutorialCard = findViewById(R.id.cardTutorial);
    }

    private void setListeners() {
        // Titles, icon, tutorial images and hint are filled in from code rather than taken from
        // the layout.
        titleText.setText("Facebook");
        appTitleText.setText("Facebook");

        appIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_fb));
        tutorialImage1.setImageDrawable(getResources().getDrawable(R.drawable.img_fb_1));
        tutorialImage2.setImageDrawable(getResources().getDrawable(R.drawable.img_fb_2));

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tutorialVisible = !tutorialVisible;
                tutorialCard.setVisibility(tutorialVisible ? View.VISIBLE : View.GONE);
            }
        });
        urlInput.setHint("Enter or Paste Facebook URL");
        urlInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any edit clears an error left by the download button.
                urlInput.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        pasteButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                ClipboardManager clipboardManager =
                        (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // Only plain-text clips are pasted; the first item's text replaces whatever is in
                // the field.
                if (clipboardManager.hasPrimaryClip() && clipboardManager.getPrimaryClipDescription()
                        .hasMimeType(
                                ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                    ClipData item = clipboardManager.getPrimaryClip();
                    urlInput.setText(item.getItemAt(0).getText().toString());
                } else {
                    Toast.makeText(FacebookActivity.this, "Copy text to paste!", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
        downloadButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                String url = urlInput.getText().toString();
                if (TextUtils.isEmpty(url)) {
                    urlInput.setError("Enter Facebook Video URL");
                } else {
                    try {
                        URL parsedUrl = new URL(url);
                        if (!(parsedUrl.getHost().contains("facebook") || parsedUrl.getHost()
                                .contains("fb"))) {
                            urlInput.setError("Invalid Facebook URL");
                        } else {
                            VideoFetchTask fetchTask = new VideoFetchTask();
                            // A new task is made per tap because an AsyncTask can execute only
                            // once.
                            fetchTask.execute(url);
                        }
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                        urlInput.setError("Invalid Facebook URL");
                    }
                }
            }
        });
    }

    public String buildFileName(String videoUrl) {
        try {
            File file = new File(new URL(videoUrl).getPath());
            return file.getName()+".mp4";
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return System.currentTimeMillis()+".mp4";
        }
    }

    /**
     * doInBackground runs the fetch off the main thread and onPostExecute handles the result on
     * the main thread; onPreExecute shows the loading dialog that every branch of onPostExecute
     * dismisses.
     */
    class VideoFetchTask extends AsyncTask< String, Void, Document > {
        Document document;
        LoadingDialog loadingDialog;

        @Override
        public Document doInBackground(String... strings) {
            try {
                // Jsoup fetches and parses the page; on IOException document stays null.
                document = Jsoup.connect(strings[0]).get();
            } catch (IOException e) {
                e.printStackTrace();
                Log.d("ContentValues", "doInBackground: Error");
            }
            // A null result reaches onPostExecute, where doc.select throws NullPointerException
            // and the catch there shows the error dialog.
            return document;
        }

        @Override
        public void onPostExecute(Document doc) {
            try {
                // The video address is published in the page's og:video meta tag
                videoUrl = doc.select("meta[property=\"og:video\"]").first().attr("content");
                Log.e("onPostExecute: ", videoUrl);
                // An empty content attribute is reported like a missing tag.
                if (videoUrl.equals("")) {
                    if (loadingDialog != null)
                        loadingDialog.dismissLoading();
                    AppUtils.showErrorDialog(FacebookActivity.this, "Sorry! Unable to download media!");
                } else {
                    if (loadingDialog != null)
                        loadingDialog.dismissLoading();
                    // Any exception from downloadVideo, such as DownloadManager.Request rejecting
                    // a non-http address, shows the same error dialog.
                    try {
                        downloadVideo(videoUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppUtils.showErrorDialog(FacebookActivity.this, "Sorry! Unable to download media!");
                    }
                }
            } catch (NullPointerException e) {
                if (loadingDialog != null)
                    loadingDialog.dismissLoading();
                e.printStackTrace();
                AppUtils.showErrorDialog(FacebookActivity.this, "Sorry! Unable to download media!");
            }

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // A new dialog is made per task and kept in the field so that onPostExecute can close
            // it.
            loadingDialog = new LoadingDialog(FacebookActivity.this);
            loadingDialog.showLoading();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_twitter);
        initViews();
        setListeners();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 4665 is handled, and only when every result is granted; nothing is downloaded
        // here, and the toast prompts the user to tap download again.
        if (requestCode == 4665 && AppUtils.allGranted(grantResults)) {
            Toast.makeText(this,
                    "Try now to view/download media!",
                    Toast.LENGTH_SHORT).show();
        }
    }
}
