/*
 * Downloads a Likee video from a pasted page link in two background steps. The download button
 * accepts a link that parses as a URL with "likee" in its host, shows the loader and starts
 * ExtractVideoUrlTask. That task fetches the page with Jsoup and reads "video_url" from the JSON
 * assigned to window.data in it. The link then goes to DownloadVideoTask, which streams the file
 * into DownloadHelper.likeeDir and has the media scanner index it. Both tasks share the activity's
 * loader, dismiss it when they finish, and report failures through an error dialog.
 */
package com.elvorio.socialmediadownloader.activity;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.Editable;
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
import com.elvorio.socialmediadownloader.api.LinkFetcher;
import com.elvorio.socialmediadownloader.ui.LoadingDialog;
import com.elvorio.socialmediadownloader.ui.SafeClickListener;
import com.elvorio.socialmediadownloader.util.AppUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import org.apache.commons.io.IOUtils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class LikeeActivity extends AppCompatActivity {

    /**
     * Holds the extracted link only between parsing and launching the download; it is reset to ""
     * right after DownloadVideoTask starts.
     */
    public String videoUrl;
    /**
     * One dialog shared by the download button and both tasks; it is created in initViews, which
     * must run before any click can start a task.
     */
    LoadingDialog loader;

    /**
     * Captures the object literal of an assignment such as window.data = {...}; into group 1. A
     * literal space must follow "data", so "window.data = {" matches but "window.data={" does not.
     * The reluctant .+? stops at the first "};", and because . skips line breaks the object must
     * lie on one line.
     */
    Pattern windowDataPattern = Pattern.compile("window\\.data \\s*=\\s*(\\{.+?\\});");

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

    boolean tutorialVisible = true;

    /**
     * Looks up the views of the layout set in onCreate and creates the loader; setupListeners
     * relies on every field assigned here. The LinkFetcher.getInstance result is not kept.
     */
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

    /**
     * Puts the Likee title, icon and tutorial images onto the shared layout and wires the back,
     * help, paste and download actions.
     */
    private void setupListeners() {
        titleView.setText("Likee");
        appTitleView.setText("Likee");
        appIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_likee));
        tutorialImage1.setImageDrawable(getResources().getDrawable(R.drawable.img_likee_1));
        tutorialImage2.setImageDrawable(getResources().getDrawable(R.drawable.img_likee_2));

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

        urlInput.setHint("Enter or Paste Likee URL");
        urlInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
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
                // Pastes only when the primary clip is declared as plain text, taking its first
                // item; any other clip, or an empty clipboard, gets the toast.
                if (clipboard.hasPrimaryClip() && clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                    ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
                    urlInput.setText(item.getText().toString());
                } else {
                    Toast.makeText(LikeeActivity.this, "Copy text to paste!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        downloadButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                try {
                    DownloadHelper.createDownloadDirectories();
                    String link = urlInput.getText().toString();
                    URL myUrl = new URL(link);
                    String host = myUrl.getHost();
                    // The host check is a substring test, so any host containing "likee" passes; a
                    // link without a protocol throws MalformedURLException and is flagged on the
                    // field.
                    if (host.contains("likee")) {
                        Toast.makeText(LikeeActivity.this, "Downloading Started...", Toast.LENGTH_SHORT).show();
                        loader.showLoading();
                        new ExtractVideoUrlTask().execute(link);
                    } else {
                        urlInput.setError("Invalid Likee URL");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    urlInput.setError("Invalid Likee URL");
                }
            }
        });
    }

    /**
     * Returns the last segment of the URL path without the query, so a path /a/clip.mp4 with query
     * x=1 gives "clip.mp4". An unparsable link falls back to the current time in milliseconds plus
     * ".mp4".
     */
    public String getFileName(String url) {
        try {
            return new File(new URL(url).getPath()).getName();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return System.currentTimeMillis() + ".mp4";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the layout shared with RoposoActivity; setupListeners swaps in the Likee branding.
        setContentView(R.layout.activity_twitter);
        initViews();
        setupListeners();
    }

    /**
     * Fetches the page off the main thread, then extracts the video link on the main thread and
     * chains DownloadVideoTask. As an inner class it reaches loader, urlInput and
     * windowDataPattern.
     */
    class ExtractVideoUrlTask extends AsyncTask<String, Void, Document> {

        Document document;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Document doInBackground(String... params) {
            try {
                // On IOException the field stays null and null is returned, which makes
                // onPostExecute throw inside its catch block and report the failure.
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
                Matcher m = windowDataPattern.matcher(doc.toString());
                JSONObject jsonObject;
                String json = "";
                // Each find overwrites json, so when the page holds several window.data
                // assignments the last one wins.
                while (m.find()) {
                    // The group holds the JSON object alone, without the assignment and its ";".
                    json = m.group(1);
                }
                // If nothing matched, json is still "" and the constructor throws, which the outer
                // catch reports after the loader is already gone.
                jsonObject = new JSONObject(json);
                // getString throws when "video_url" is missing, which ends in the error dialog.
                // Every "_4" substring is then removed, so "a_4b_4.mp4" becomes "ab.mp4".
                videoUrl = jsonObject.getString("video_url").replace("_4", "");
                // An empty link starts nothing and shows no message; the loader was already
                // dismissed above.
                if (!videoUrl.equals("")) {
                    try {
                        // The loader is shown again for the download phase; DownloadVideoTask
                        // dismisses it whether the download ends, fails or is cancelled.
                        loader.showLoading();
                        new DownloadVideoTask().execute(videoUrl);
                        videoUrl = "";
                        urlInput.setText("");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showErrorDialog(LikeeActivity.this, "Sorry! Unable to download media!");
            }

        }
    }

    /**
     * Streams the file at the given link into likeeDir, publishing percentage strings as it goes,
     * and returns the saved path, or null on any exception.
     */
    class DownloadVideoTask extends AsyncTask<String, String, String> {

        // path of the saved file, shared with onPostExecute
        String filePath;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String doInBackground(String... vurl) {
            InputStream input = null;
            OutputStream output = null;
            try {
                filePath = DownloadHelper.likeeDir + "/" + getFileName(vurl[0]);

                // set the download URL, a url that points to a file on the internet
                // this is the file to be downloaded
                URL url = new URL(vurl[0]);

                // create the new connection
                URLConnection urlConnection = url.openConnection();
                // This connection is used only to read the content length; the data itself is read
                // through a second connection from url.openStream().
                urlConnection.connect();

                // this will be useful so that you can show a typical 0-100% progress bar
                int fileLength = urlConnection.getContentLength();

                // download the file
                input = new BufferedInputStream(url.openStream(), 8192);

                // Output stream
                output = new FileOutputStream(filePath);

                byte data[] = new byte[1024];
                long total = 0;
                int count;
                // read returns up to 1024 bytes per call and -1 at end of stream; writing only
                // count bytes keeps a short last read from copying stale buffer contents.
                while ((count = input.read(data)) != -1) {
                    // total is a long, so total * 100 stays exact for large files. With fileLength
                    // 2,000,000 and total 500,000, (500,000 * 100) / 2,000,000 = 25, and "25" is
                    // published.
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress("" + (int) ((total * 100) / fileLength));

                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();
                return filePath;

            } catch (Exception e) {
                // A null result tells onPostExecute that nothing was saved.
                Log.e("Error: ", "" + e.getMessage());
            } finally {
                // Runs after success and failure alike, closing whichever streams were opened and
                // ignoring close errors.
                IOUtils.closeQuietly(output, input);
            }

            return null;
        }

        @Override
        public void onPostExecute(String savedPath) {
            loader.dismissLoading();
            if (savedPath == null) {
                AppUtils.showErrorDialog(LikeeActivity.this, "Sorry! Unable to download media!");
                return;
            }
            Toast.makeText(LikeeActivity.this, "Downloaded Successfully", Toast.LENGTH_SHORT).show();
            try {
                // savedPath and filePath hold the same value here. On KitKat and later the file is
                // passed to the media scanner directly; older versions get an ACTION_MEDIA_MOUNTED
                // broadcast with the file's URI instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    MediaScannerConnection.scanFile(LikeeActivity.this, new String[]{new File(filePath).getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
                } else {
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(new File(filePath))));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * AsyncTask calls this instead of onPostExecute after cancellation, so the loader is
         * dismissed here too.
         */
        @Override
        public void onCancelled() {
            super.onCancelled();
            loader.dismissLoading();
        }
    }
}
