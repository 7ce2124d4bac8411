package com.elvorio.socialmediadownloader.api;

public interface ResultCallback {
    /**
     * Called with the request's tag and the response text.
     */
    void onResult(String tag, String response);
}
