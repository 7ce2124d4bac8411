package com.elvorio.socialmediadownloader.api;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

/**
 * Fetches a url off the main thread and hands the response text to the callback on the main
 * thread, with the request's tag. A failed request hands on an empty text.
 */
public class ApiRequest extends AsyncTask<String, Void, String> {
    private final String tag;
    private final ResultCallback callback;

    public ApiRequest(Activity activity, int requestId, String url, String tag, ResultCallback callback) {
        this.tag = tag;
        this.callback = callback;
    }

    /**
     * An AsyncTask runs only once, so calling start twice on one instance throws
     * IllegalStateException.
     */
    public void start(String url) {
        execute(url);
    }

    @Override
    protected String doInBackground(String... urls) {
        try (InputStream in = new URL(urls[0]).openStream()) {
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    protected void onPostExecute(String text) {
        // Runs on the main thread, so the callback may touch views.
        callback.onResult(tag, text);
    }
}
