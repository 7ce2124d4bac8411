/*
 * Lets the user enter or paste a tweet link, checks that its host mentions twitter and pulls the
 * numeric tweet id out of its path. The id goes to LinkFetcher with ApiConfig.twitterApiUrl. The
 * results arrive in downloadCallback, which picks one media link and hands it to DownloadHelper
 * for saving into its twitter folder. onCreate must run initViews before setupListeners, because
 * the listeners, the callback and requestDownload all use the views, loading dialog and fetcher
 * that initViews sets up.
 */
package com.elvorio.socialmediadownloader.activity;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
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
import com.elvorio.socialmediadownloader.api.LinkFetcher;
import com.elvorio.socialmediadownloader.download.DownloadHelper;
import com.elvorio.socialmediadownloader.ui.LoadingDialog;
import com.elvorio.socialmediadownloader.ui.SafeClickListener;
import com.elvorio.socialmediadownloader.model.VideoListResponse;
import com.elvorio.socialmediadownloader.util.ApiConfig;

import io.reactivex.observers.DisposableObserver;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

public class TwitterActivity extends AppCompatActivity {
    private EditText urlInput;
    private Button pasteButton, downloadButton;
    private TextView titleText;
    private ImageView backIcon, helpIcon;
    private TextView txtAppTitle;
    private ImageView appIcon, tutorialImage1, tutorialImage2;
    private CardView tutorialCard;
    /**
     * Both are created in initViews; requestDownload does nothing while mediaFetcher is null.
     */
    LoadingDialog loadingDialog;
    LinkFetcher mediaFetcher;

    /**
     * Overwritten by each result in onNext, so it holds only the most recently chosen media link.
     */
    public String mediaUrl;

    /**
     * Starts true, so the first tap on the help icon hides the tutorial card.
     */
    boolean tutorialVisible = true;

    /**
     * The same observer instance is passed to fetchPage for every download request. onComplete and
     * onError both hide the loading dialog that requestDownload showed.
     */
    private DisposableObserver<VideoListResponse> downloadCallback = new DisposableObserver<VideoListResponse>() {
        @Override
        public void onComplete() {
            loadingDialog.hide();
        }

        @Override
        public void onNext(VideoListResponse res) {
            loadingDialog.show();
            try {
                // The first entry decides the media type. An empty list or a missing field throws
                // here, and the catch below turns that into the "No Media" toast.
                mediaUrl = res.getVideos().get(0).getUrl();
                if(res.getVideos().get(0).getType().equals("image")) {
                    DownloadHelper.downloadFile(mediaUrl, DownloadHelper.twitterFolder, TwitterActivity.this, buildFileName(mediaUrl, "image"));
                    urlInput.setText("");
                }else{
                    // Non-image results use the last entry instead of the first; with three
                    // entries this reads index 2.
                    mediaUrl = res.getVideos().get(res.getVideos().size() - 1).getUrl();
                    DownloadHelper.downloadFile(mediaUrl, DownloadHelper.twitterFolder, TwitterActivity.this, buildFileName(mediaUrl, "mp4"));
                    urlInput.setText("");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(TwitterActivity.this, "No Media on Tweet or Invalid Link", Toast.LENGTH_SHORT).show();
            }
        }
        @Override
        public void onError(Throwable th) {
            // Errors hide the dialog and tell the user.
            loadingDialog.hide();
            th.printStackTrace();
            Toast.makeText(TwitterActivity.this, "No Media on Tweet or Invalid Link", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * The checked exceptions are not handled here; they reach the catch in the download button's
     * handler, which marks the field as invalid.
     */
    private void requestDownload(String tweetId) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
        if (mediaFetcher != null) {
            loadingDialog.show();
            mediaFetcher.fetchPage(downloadCallback, ApiConfig.twitterApiUrl, tweetId);
        }
    }

    /**
     * Returns null on any failure, and the caller then does nothing and shows no error.
     */
    private Long parseTweetId(String url) {
        try {
            // The tweet id is the sixth "/"-separated part of a status URL, without any query
            String tId = url.split("\\/")[5].split("\\?")[0];
            return Long.parseLong(tId);
        } catch (Exception e) {
            Log.d("TAG", "getTweetId: " + e.getLocalizedMessage());
            return null;
        }
    }

    private void initViews() {
        urlInput = findViewById(R.id.etUrl);
        pasteButton = findViewById(R.id.btnPaste);
        downloadButton = findViewById(R.id.btnDownload);
        titleText = findViewById(R.id.txtTitle);
        txtAppTitle = findViewById(R.id.txtAppTitle);
        appIcon = findViewById(R.id.appIcon);
        backIcon = findViewById(R.id.iconBack);
        helpIcon = findViewById(R.id.iconHelp);
        tutorialImage1 = findViewById(R.id.imgTutorial1);
        tutorialImage2 = findViewById(R.id.imgTutorial2);
        tutorialCard = findViewById(R.id.cardTutorial);
        loadingDialog = new LoadingDialog(this);
        // The fetcher comes from a getInstance factory rather than a constructor.
        mediaFetcher = LinkFetcher.getInstance(this);
        // Makes sure the target folders exist before the first download; the download button
        // repeats this on every click.
        DownloadHelper.createDownloadDirectories();
    }

    private void setupListeners() {
        titleText.setText("Twitter");
        txtAppTitle.setText("Twitter");
        appIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_twitter));

        tutorialImage1.setImageDrawable(getResources().getDrawable(R.drawable.img_twitter_1));
        tutorialImage2.setImageDrawable(getResources().getDrawable(R.drawable.img_twitter_2));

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

        urlInput.setHint("Enter or Paste Twitter URL");
        urlInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any edit clears an error left by an earlier failed attempt.
                urlInput.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        pasteButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                ClipboardManager clipboard = (ClipboardManager)
                        getSystemService(Context.CLIPBOARD_SERVICE);
                // Only a plain-text clip is pasted, and only its first item is used; anything else
                // shows a hint instead.
                if (clipboard.hasPrimaryClip() && clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                    ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
                    String pastedData = item.getText().toString();
                    urlInput.setText(pastedData);
                }else{
                    Toast.makeText(TwitterActivity.this, "Copy text to paste!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        downloadButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                try {
                    DownloadHelper.createDownloadDirectories();
                    String url = urlInput.getText().toString();
                    if (TextUtils.isEmpty(url)) {
                        urlInput.setError("Enter Twitter URL");
                    } else {
                        URL realUrl = new URL(url);
                        // Any host containing "twitter" passes, such as a subdomain of
                        // twitter.com. A string that is not a URL throws MalformedURLException,
                        // which is flagged on the field.
                        if (realUrl.getHost().contains("twitter")) {
                            // A null id, meaning no parsable status id, falls through silently
                            // with no field error.
                            Long tweetId = parseTweetId(url);
                            if (tweetId != null) {
                                requestDownload(String.valueOf(tweetId));
                            }
                        } else {
                            urlInput.setError("Invalid Twitter URL");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    urlInput.setError("Invalid Twitter URL");
                }
            }
        });

    }

    public String buildFileName(String url, String type) {
        if(type.equals("image")) {
            try {
                return new File(new URL(url).getPath()).getName();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            return System.currentTimeMillis() + ".jpg";
        }else{
            try {
                return new File(new URL(url).getPath()).getName();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            return System.currentTimeMillis() + ".mp4";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_twitter);

        // Views must be bound before setupListeners dereferences them.
        initViews();
        setupListeners();
    }
}
