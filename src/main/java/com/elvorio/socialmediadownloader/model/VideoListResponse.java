/*
 * Gson model wrapping the "videos" JSON array as a list of MediaItem; getVideos returns null if
 * the key was absent.
 */
package com.elvorio.socialmediadownloader.model;

import java.io.Serializable;
import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class VideoListResponse implements Serializable {

    @SerializedName("videos")
    private ArrayList<MediaItem> videos;

    public ArrayList<MediaItem> getVideos() {
        return videos;
    }
}
