/*
 * Downloads a TikTok video from a pasted URL in two tiers. Once the field passes the empty check
 * and the host check for "tiktok", the URL goes to LinkFetcher.fetchLink with videoCallback as the
 * observer. A "200" response gives a link that DownloadHelper saves into the TikTok folder. If the
 * request errors, onError falls back to TikTokTask, which fetches the page with Jsoup and takes
 * the video link from the __NEXT_DATA__ JSON inside it. The loader shown in validateAndDownload is
 * hidden by onComplete or, on the fallback path, by the task's onPostExecute.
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
import com.elvorio.socialmediadownloader.model.ApiResponse;
import com.elvorio.socialmediadownloader.ui.LoadingDialog;
import com.elvorio.socialmediadownloader.ui.SafeClickListener;
import com.elvorio.socialmediadownloader.util.AppUtils;

import io.reactivex.observers.DisposableObserver;

import java.io.IOException;
import java.net.URL;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import org.json.JSONObject;

public class TikTokActivity extends AppCompatActivity {

    private TextView titleText;
    private ImageView backIcon, appIcon, helpIcon, tutorialImage1, tutorialImage2;
    private TextView appTitle;
    private EditText urlInput;
    private Button pasteButton, downloadButton;
    private CardView tutorialCard;
    LoadingDialog loader;

    /**
     * Holds the link from whichever tier succeeds. Unlike the ShareChat screen, it is not cleared
     * after a download.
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
     * Starts true, so the first tap on help hides the tutorial card.
     */
    boolean tutorialVisible = true;

    /**
     * Assigned only in bindViews; fetchVideo does nothing while it is null.
     */
    LinkFetcher apiClient;

    /**
     * Exceptions thrown by the fetchLink call itself are only logged here. Errors that the request
     * reports go to videoCallback.onError.
     */
    private void fetchVideo(String url){
        try {
            if (apiClient!=null){
                apiClient.fetchLink(videoCallback, url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The three callbacks (onComplete, onNext, onError) serve the fetchLink request made in
     * fetchVideo.
     */
    private DisposableObserver<ApiResponse> videoCallback = new DisposableObserver<ApiResponse>() {
        // Closes the API path by hiding the loader, whatever onNext decided.
        @Override
        public void onComplete() {
            loader.dismiss();
        }

        @Override
        public void onNext(ApiResponse apiResponse) {
            // Keeps the loader up while the response is read; validateAndDownload has already
            // shown it.
            loader.show();
            try {
                // Only a "200" response code goes further. Any other code is reported, and
                // onComplete hides the loader.
                if (!apiResponse.getResponseCode().equals("200")){
                    AppUtils.showErrorDialog(TikTokActivity.this, "Sorry! Unable to download media!");
                    return;
                }
                // A missing data object throws here, and the catch below reports it.
                videoUrl = apiResponse.getData().getUrl();
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showErrorDialog(TikTokActivity.this, "Sorry! Unable to download media!");
                return;
            }
            // Reached only with a "200" code and a link that could be read. The name is tiktok_
            // plus the current time in milliseconds.
            DownloadHelper.downloadFile(videoUrl, DownloadHelper.tikTokFolder, TikTokActivity.this, "tiktok_" + System.currentTimeMillis() + ".mp4");
        }

        @Override
        public void onError(Throwable th) {
            // The API path failed, so the page itself is scraped instead. The dismiss and show
            // pair leaves the loader visible for TikTokTask, whose onPostExecute hides it. The URL
            // is read again from the field, so any edit made in the meantime is what gets fetched.
            loader.dismiss();
            loader.show();
            new TikTokTask().execute(urlInput.getText().toString());
        }
    };

    private void validateAndDownload() {
        String urlString = urlInput.getText().toString();
        try {
            DownloadHelper.createDownloadDirectories();
            URL url = new URL(urlString);
            // The host only has to contain "tiktok". A malformed URL throws and is flagged on the
            // field.
            if (url.getHost().contains("tiktok")){
                // The loader goes up before the request, so both the API path and the fallback
                // path have a loader to hide.
                loader.show();
                fetchVideo(urlString);
            }
            else {
                urlInput.setError("Invalid Tiktok URL");
            }
        } catch (Exception e) {
            e.printStackTrace();
            urlInput.setError("Invalid Tiktok URL");
        }
    }

    private void bindViews(){
        urlInput = (EditText) findViewById(R.id.etUrl);
        pasteButton = (Button)findViewById(R.id.btnPaste);
        downloadButton = (Button)findViewById(R.id.btnDownload);
        backIcon = (ImageView)findViewById(R.id.iconBack);
        helpIcon = (ImageView)findViewById(R.id.iconHelp);
        titleText = (TextView)findViewById(R.id.txtTitle);
        appTitle = (TextView)findViewById(R.id.txtAppTitle);
        appIcon = (ImageView) findViewById(R.id.appIcon);
        tutorialImage1 = (ImageView)findViewById(R.id.imgTutorial1);
        tutorialImage2 = (ImageView)findViewById(R.id.imgTutorial2);
        tutorialCard = (CardView)findViewById(R.id.cardTutorial);

        loader = new LoadingDialog(this);

        apiClient = LinkFetcher.getInstance(TikTokActivity.this);
        // Creates the download directories once on setup; validateAndDownload creates them again
        // before each attempt.
        DownloadHelper.createDownloadDirectories();
    }
    private void setupListeners(){
        titleText.setText("TikTok");
        appTitle.setText("TikTok");
        appIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_tiktok));
        tutorialImage1.setImageDrawable(getResources().getDrawable(R.drawable.img_tiktok_1));
        tutorialImage2.setImageDrawable(getResources().getDrawable(R.drawable.img_tiktok_2));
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
                tutorialCard.setVisibility(tutorialVisible?View.VISIBLE:View.GONE);
            }
        });
        urlInput.setHint("Enter or Paste TikTok URL");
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
                ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                // Only a plain-text clip is pasted; anything else shows a toast instead.
                if (clipboard.hasPrimaryClip() && clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)){
                    ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
                    urlInput.setText(item.getText().toString());
                }
                else {
                    Toast.makeText(TikTokActivity.this,"Copy text to paste!",Toast.LENGTH_SHORT).show();
                }
            }
        });
        downloadButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                String url = urlInput.getText().toString();
                // Only empty text is rejected here; validateAndDownload reads the field again and
                // checks the host.
                if (TextUtils.isEmpty(url))
                    urlInput.setError("Enter TikTok URL");
                else
                    validateAndDownload();
            }
        });

    }

    /**
     * Fallback used only from videoCallback.onError: it fetches the page and pulls the link out of
     * its embedded JSON.
     */
    class TikTokTask extends AsyncTask<String,Void,Document>{

        /**
         * Stays null when the fetch throws IOException, and onPostExecute receives that null.
         */
        Document result;

        public TikTokTask(){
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
            // Hidden first, so every outcome of the fallback removes the loader.
            loader.dismiss();
            String json;
            try {
                // The text of the __NEXT_DATA__ script tag holds the page data as JSON. A missing
                // tag or a null page is reported and ends the method here.
                json =  doc.select("script[id=\"__NEXT_DATA__\"]").first().data();
                // A script tag with no body gives an empty string, which is reported without an
                // exception being thrown.
                if (json.equals("")){
                    AppUtils.showErrorDialog(TikTokActivity.this, "Sorry! Unable to download media!");
                    return;
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                AppUtils.showErrorDialog(TikTokActivity.this, "Sorry! Unable to download media!");
                return;
            }
            try {
                // The path is props.pageProps.videoData.itemInfos.video.urls[0]. Any missing key
                // or an empty array throws, and the catch below reports it.
                videoUrl = new JSONObject(json)
                        .getJSONObject("props")
                        .getJSONObject("pageProps")
                        .getJSONObject("videoData")
                        .getJSONObject("itemInfos")
                        .getJSONObject("video")
                        .getJSONArray("urls")
                        .get(0)
                        .toString();

                // The download starts only when the whole JSON path resolved. The first urls entry
                // is taken as a string, and the file name uses the same tiktok_ plus milliseconds
                // pattern as the API path.
                DownloadHelper.downloadFile(videoUrl, DownloadHelper.tikTokFolder,TikTokActivity.this, "tiktok_"+System.currentTimeMillis()+".mp4");

            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showErrorDialog(TikTokActivity.this, "Sorry! Unable to download media!");
            }
        }
    }
}
