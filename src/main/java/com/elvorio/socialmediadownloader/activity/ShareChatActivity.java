/*
 * Downloads a ShareChat video from a pasted post URL. The screen inflates the activity_twitter
 * layout and sets its titles, icon and tutorial images for ShareChat in setupListeners. On
 * Download, the text must be non-empty and then parse as a URL whose host contains "sharechat". A
 * URL that passes shows the loader and starts ShareChatTask, which fetches the page with Jsoup off
 * the main thread. onPostExecute hides the loader, reads the og:video:secure_url meta tag and
 * hands that link to DownloadHelper.downloadFile for the ShareChat folder, clearing the field
 * afterwards. Parsing and download failures are caught and shown in an error dialog.
 */
package com.elvorio.socialmediadownloader.activity;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvorio.socialmediadownloader.R;
import com.elvorio.socialmediadownloader.api.LinkFetcher;
import com.elvorio.socialmediadownloader.download.DownloadHelper;
import com.elvorio.socialmediadownloader.ui.LoadingDialog;
import com.elvorio.socialmediadownloader.ui.SafeClickListener;
import com.elvorio.socialmediadownloader.util.AppUtils;

import java.io.IOException;
import java.net.URL;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class ShareChatActivity extends AppCompatActivity {

    private TextView titleText;
    private ImageView backIcon, appIcon, helpIcon, tutorialImage1, tutorialImage2;
    private TextView appTitle;
    private EditText urlInput;
    private Button pasteButton, downloadButton;
    private CardView tutorialCard;
    /**
     * Shown before the task starts and hidden as the first step of onPostExecute.
     */
    LoadingDialog loader;

    /**
     * Holds the extracted link between the parse step and the download step; it is reset to empty
     * once downloadFile returns.
     */
    public String videoUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_twitter);
        bindViews();
        setupListeners();
    }

    /**
     * The host only has to contain "sharechat". A malformed URL throws, and is flagged on the
     * field, with the loader never shown.
     */
    private void downloadFromUrl(String url) {
        try {
            // The directories are created again on every attempt, not only in bindViews.
            DownloadHelper.createDownloadDirectories();
            // Only the host is tested, as a substring match: any host that contains sharechat
            // passes, while a URL with sharechat only in its path fails.
            if (new URL(url).getHost().contains("sharechat")) {
                loader.show();
                new ShareChatTask().execute(url);
            } else
                urlInput.setError("Invalid ShareChat URL");
        } catch (Exception e) {
            e.printStackTrace();
            urlInput.setError("Invalid ShareChat URL");
        }
    }

    /**
     * Starts true, so the first tap on help hides the tutorial card and the next tap shows it
     * again.
     */
    boolean tutorialVisible = true;

    private void bindViews() {
        urlInput = (EditText) findViewById(R.id.etUrl);
        pasteButton = (Button) findViewById(R.id.btnPaste);
        downloadButton = (Button) findViewById(R.id.btnDownload);
        backIcon = (ImageView) findViewById(R.id.iconBack);
        helpIcon = (ImageView) findViewById(R.id.iconHelp);
        titleText = (TextView) findViewById(R.id.txtTitle);
        appTitle = (TextView) findViewById(R.id.txtAppTitle);
        appIcon = (ImageView) findViewById(R.id.appIcon);
        tutorialImage1 = (ImageView) findViewById(R.id.imgTutorial1);
        tutorialImage2 = (ImageView) findViewById(R.id.imgTutorial2);
        tutorialCard = (CardView) findViewById(R.id.cardTutorial);

        loader = new LoadingDialog(this);

        LinkFetcher.getInstance(ShareChatActivity.this);
        DownloadHelper.createDownloadDirectories();
    }

    private void setupListeners() {
        titleText.setText("ShareChat");
        appTitle.setText("ShareChat");
        appIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_sharechat));
        tutorialImage1.setImageDrawable(getResources().getDrawable(R.drawable.img_sharechat_1));
        tutorialImage2.setImageDrawable(getResources().getDrawable(R.drawable.img_sharechat_2));
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tutorialVisible = !tutorialVisible;
                tutorialCard.setVisibility(tutorialVisible ? View.VISIBLE : View.GONE);
            }
        });
        urlInput.setHint("Enter or Paste ShareChat URL");
        urlInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit clears an error left by an earlier check.
                urlInput.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        pasteButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) ShareChatActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                // Only a plain-text clip is pasted. An empty clipboard or another clip type shows
                // a toast instead.
                if (clipboard.hasPrimaryClip() && clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                    ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
                    // Takes the first clip item only; its text replaces the whole field.
                    urlInput.setText(item.getText().toString());
                } else {
                    Toast.makeText(ShareChatActivity.this, "Copy text to paste!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        downloadButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                String url = urlInput.getText().toString();
                // Only empty text is rejected here; the host check is left to downloadFromUrl.
                if (TextUtils.isEmpty(url))
                    urlInput.setError("Enter ShareChat URL");
                else
                    downloadFromUrl(url);
            }
        });
    }

    /**
     * Fetches and parses the page given as its first argument. onPostExecute runs on the main
     * thread and may touch the views.
     */
    class ShareChatTask extends AsyncTask<String, Void, Document> {

        /**
         * Stays null when the fetch throws IOException, and that null is what onPostExecute
         * receives.
         */
        Document result;

        public ShareChatTask() {
            super();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Document doInBackground(String... strings) {
            try {
                // A blocking GET on the background thread, parsed into a Jsoup Document.
                result = Jsoup.connect(strings[0]).get();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void onPostExecute(Document doc) {
            // Hidden before any branch, so every outcome of the parse removes the loader.
            loader.dismiss();
            // A null page or a missing tag surfaces as a NullPointerException. The download is
            // then dropped with a message.
            try {
                // A tag that has no content attribute gives an empty string, which is reported
                // without an exception being thrown.
                videoUrl = doc.select("meta[property=\"og:video:secure_url\"]").first().attr("content");
                if (videoUrl.equals("")) {
                    AppUtils.showErrorDialog(ShareChatActivity.this, "Sorry! Unable to download media!");
                    return;
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                AppUtils.showErrorDialog(ShareChatActivity.this, "Sorry! Unable to download media!");
                return;
            }
            try {
                String downloadFolder = DownloadHelper.shareChatFolder;
                // The name is sharechat_ plus the current time in milliseconds, so downloads
                // started at different milliseconds get different names.
                DownloadHelper.downloadFile(videoUrl, downloadFolder, ShareChatActivity.this, "sharechat_" + System.currentTimeMillis() + ".mp4");
                // The field and videoUrl are cleared only after downloadFile returns, so a throw
                // leaves the URL in place for another try.
                videoUrl = "";
                urlInput.setText("");
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showErrorDialog(ShareChatActivity.this, "Sorry! Unable to download media!");
            }
        }
    }

}
