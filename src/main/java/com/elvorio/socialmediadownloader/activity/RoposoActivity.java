/*
 * Downloads a Roposo video from a pasted page link. The download button rejects an empty field.
 * fetchRoposoPage then requires a URL that parses and whose host contains "roposo" before it shows
 * the loader and starts FetchPageTask. That task loads the page with Jsoup in the background. Back
 * on the main thread, it takes the content of the first og:video:url meta tag and passes it to
 * DownloadHelper.downloadFile under a timestamped name in DownloadHelper.roposoFolder. Failures
 * end in an error on the input field or an error dialog.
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
import com.elvorio.socialmediadownloader.download.DownloadHelper;
import com.elvorio.socialmediadownloader.api.LinkFetcher;
import com.elvorio.socialmediadownloader.ui.LoadingDialog;
import com.elvorio.socialmediadownloader.ui.SafeClickListener;
import com.elvorio.socialmediadownloader.util.AppUtils;

import java.io.IOException;
import java.net.URL;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class RoposoActivity extends AppCompatActivity {

    /**
     * Holds the meta tag's link between parsing and the download call, and is reset to "" once
     * downloadFile returns.
     */
    public String videoUrl;
    LoadingDialog loader;

    private EditText urlInput;
    private ImageView backIcon;
    private ImageView helpIcon;
    private Button pasteButton;
    private Button downloadButton;

    private ImageView appIcon;
    private TextView titleView;
    private TextView appTitleView;

    private ImageView tutorialImage1;
    private ImageView tutorialImage2;

    private CardView tutorialCard;

    /**
     * Mirrors the tutorial card's visibility, starting shown; the help icon flips it and applies
     * the new state.
     */
    boolean tutorialVisible = true;

    /**
     * Creates the download directories first so roposoFolder exists when the download later runs;
     * the loader shown here is dismissed at the top of FetchPageTask.onPostExecute.
     */
    private void fetchRoposoPage(String url) {
        try {
            DownloadHelper.createDownloadDirectories();
            URL myUrl = new URL(url);
            String host = myUrl.getHost();
            // Substring host test; an unparsable link throws and is flagged on the field.
            if (host.contains("roposo")) {
                loader.showLoading();
                new FetchPageTask().execute(url);
            } else {
                urlInput.setError("Invalid Roposo URL");
            }
        } catch (Exception e) {
            e.printStackTrace();
            urlInput.setError("Invalid Roposo URL");
        }
    }

    private void initViews() {
        urlInput = findViewById(R.id.etUrl);
        pasteButton = findViewById(R.id.btnPaste);
        downloadButton = findViewById(R.id.btnDownload);

        backIcon = findViewById(R.id.iconBack);
        helpIcon = findViewById(R.id.iconHelp);

        titleView = findViewById(R.id.txtTitle);
        appTitleView = findViewById(R.id.txtAppTitle);
        appIcon = findViewById(R.id.appIcon);

        tutorialImage1 = findViewById(R.id.imgTutorial1);
        tutorialImage2 = findViewById(R.id.imgTutorial2);
        tutorialCard = findViewById(R.id.cardTutorial);

        loader = new LoadingDialog(this);
        LinkFetcher.getInstance(this);
        DownloadHelper.createDownloadDirectories();
    }

    private void setupListeners() {
        titleView.setText("Roposo");
        appTitleView.setText("Roposo");
        appIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_roposo));
        tutorialImage1.setImageDrawable(getResources().getDrawable(R.drawable.img_roposo_1));
        tutorialImage2.setImageDrawable(getResources().getDrawable(R.drawable.img_roposo_2));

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

        urlInput.setHint("Enter or Paste Roposo URL");
        urlInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Clearing the error on each keystroke removes the field's error mark as soon as
                // the link is edited.
                urlInput.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        pasteButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Pastes only a primary clip declared as plain text, using its first item;
                // otherwise the toast asks the user to copy text.
                if (clipboard.hasPrimaryClip() && clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                    ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
                    urlInput.setText(item.getText().toString());
                } else {
                    Toast.makeText(RoposoActivity.this, "Copy text to paste!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        downloadButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                String link = urlInput.getText().toString();
                // An empty field gets its own message before URL parsing would fail with "Invalid
                // Roposo URL".
                if (TextUtils.isEmpty(link)) {
                    urlInput.setError("Enter Roposo URL");
                    return;
                }
                fetchRoposoPage(link);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the layout shared with LikeeActivity; setupListeners swaps in the Roposo branding.
        setContentView(R.layout.activity_twitter);
        initViews();
        setupListeners();
    }

    /**
     * Loads the page in the background and reads the video link on the main thread; as an inner
     * class it reaches loader, urlInput and videoUrl.
     */
    class FetchPageTask extends AsyncTask<String, Void, Document> {

        /**
         * Stays null when the fetch fails; doc.select then throws a NullPointerException, which
         * the outer catch in onPostExecute reports.
         */
        Document document;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Document doInBackground(String... params) {
            try {
                // Connect to the web site
                document = Jsoup.connect(params[0]).get();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return document;
        }

        @Override
        public void onPostExecute(Document doc) {
            loader.dismissLoading();
            try {

                // Takes the first og:video:url meta tag; when none exists, the selection's first
                // element is null and the NPE branch ends the task with a message.
                videoUrl = doc.select("meta[property=\"og:video:url\"]").first().attr("content");
                // A tag whose content attribute is empty or absent yields "", which is reported
                // instead of attempting a download.
                if(videoUrl.equals("")) {
                    AppUtils.showErrorDialog(RoposoActivity.this, "Sorry! Unable to download media!");
                    return;
                }

                String subFolder = DownloadHelper.roposoFolder;

                // The name does not depend on the link: if currentTimeMillis returns 12345, the
                // file is roposo_12345.mp4, always with an .mp4 extension.
                String fileName = "roposo_" + System.currentTimeMillis() + ".mp4";

                try {
                    // Any exception from downloadFile is reported by the inner catch, and the
                    // input keeps its text so the user can try again.
                    DownloadHelper.downloadFile(videoUrl, subFolder, RoposoActivity.this, fileName);
                    videoUrl = "";
                    urlInput.setText("");
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showErrorDialog(RoposoActivity.this, "Sorry! Unable to download media!");
                }

            } catch (NullPointerException e) {
                // Only NullPointerException is caught here, which covers both a failed fetch and a
                // page without the meta tag.
                e.printStackTrace();
                AppUtils.showErrorDialog(RoposoActivity.this, "Sorry! Unable to download media!");
                return;
            }
        }

    }
}
