package com.elvorio.socialmediadownloader.api;

public interface ResultCallback {
    /**
     * Called with a media id and its URL.
     */
    void onResult(String id, String url);
}
