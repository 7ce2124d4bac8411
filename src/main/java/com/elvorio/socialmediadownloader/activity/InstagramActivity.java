package com.elvorio.socialmediadownloader.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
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
import com.elvorio.socialmediadownloader.api.ApiRequest;
import com.elvorio.socialmediadownloader.api.ResultCallback;
import com.elvorio.socialmediadownloader.download.DownloadHelper;
import com.elvorio.socialmediadownloader.ui.SafeClickListener;
import com.elvorio.socialmediadownloader.task.DownloadTask;
import com.elvorio.socialmediadownloader.util.AppUtils;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

public class InstagramActivity extends AppCompatActivity {
    private EditText urlInput;
    private Button pasteButton, downloadButton;
    private ImageView backIcon, helpIcon, appIcon, tutorialImage1, tutorialImage2;
    private TextView titleText, appTitle;
    private CardView tutorialCard;
    boolean tutorialVisible = true;

    private void downloadMedia(String url){
        // cleanUrl returns an empty string when parsing fails, and has told the user why; no
        // request goes out then.
        String tempUrl = cleanUrl(url);
        if (tempUrl.isEmpty()) return;
        // The query string and fragment are removed in cleanUrl before this is appended, so
        // "?__a=1" is always the only query parameter.
        tempUrl += "?__a=1";
        new ApiRequest(InstagramActivity.this, 1, tempUrl, "INSTAGRAM_URL",
                new ResultCallback() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onResult(String tag, String json) {
                        // Permissions are checked only after the API response arrives, so a
                        // missing grant discards this response and the user has to tap download
                        // again.
                        final String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        if (AppUtils.hasPermissions(InstagramActivity.this, permissions)) {
                            new DownloadTask(InstagramActivity.this, json, new DownloadTask.DownloadListener() {
                                @Override
                                public void onResult(boolean success) {
                                    if (success){
                                        Toast.makeText(InstagramActivity.this, "Downloading Started...", Toast.LENGTH_SHORT).show();
                                        // Clearing the input on success stops the same URL from
                                        // being sent again by a second tap.
                                        urlInput.setText("");
                                        DownloadHelper.countDownloadAndShowAd(InstagramActivity.this);
                                    } else {
                                        AppUtils.showMessageDialog(InstagramActivity.this, getString(R.string.app_name), "Sorry! Unable to dowmload media!");
                                    }
                                }
                            }).execute();
                        }else requestPermissions(permissions, 1642);
                    }
                }).start(tempUrl);
    }

    private String cleanUrl(String url) {
        String cleanURL = "";
        try {
            URI uri = new URI(url);
            uri = new URI(uri.getScheme(), uri.getAuthority(), uri.getPath(), null, null);
            cleanURL = uri.toString();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(InstagramActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return cleanURL;
    }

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
    }

    private void setupListeners() {
        titleText.setText("Instagram");
        appTitle.setText("Instagram");
        appIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_insta));
        tutorialImage1.setImageDrawable(getResources().getDrawable(R.drawable.img_insta_1));
        tutorialImage2.setImageDrawable(getResources().getDrawable(R.drawable.img_insta_2));

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field starts true, so the first tap on the help icon hides the card and the
                // next one shows it again.
                tutorialVisible = !tutorialVisible;
                tutorialCard.setVisibility(tutorialVisible ? View.VISIBLE : View.GONE);
            }
        });

        urlInput.setHint("Enter or Paste Instagram URL");
        urlInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit clears the error set by the download button, so a stale "Invalid"
                // marker never stays on corrected text.
                urlInput.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        /**
         * paste button listener
         */
        pasteButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {

                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // Only a plain-text clip is accepted, and only the text of its first item replaces
                // the input.
                if (clipboard.hasPrimaryClip()
                        && clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                    ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
                    // Gets the clipboard as text.
                    urlInput.setText(item.getText().toString());
                } else {
                    Toast.makeText(InstagramActivity.this, "Copy text to paste!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        downloadButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                String url = urlInput.getText().toString();
                if(TextUtils.isEmpty(url)) urlInput.setError("Enter Instagram URL");
                else {
                    try {
                        // new URL rejects text with no recognised protocol, so input with words
                        // before the link fails here and gets the "Invalid" error.
                        URL parsedUrl = new URL(url);
                        String host = parsedUrl.getHost();
                        // The host check is a substring match, so any host containing "instagram"
                        // passes, not only the www host.
                        if(host.contains("instagram")) {
                            if (!url.startsWith("https://www.instagram.com/")) {
                                int index = url.indexOf("https://www.instagram.com/");
                                if (index >= 0) url = url.substring(index);
                            }
                            downloadMedia(url);
                        } else urlInput.setError("Invalid Instagram URL");
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                        urlInput.setError("Invalid Instagram URL");
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_twitter);
        bindViews();
        setupListeners();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant only shows a hint, and the user has to press download again.
        if (requestCode == 1642) {
            if (AppUtils.allGranted(grantResults)) {
                Toast.makeText(this, "Try now to view/download media!", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
