package com.elvorio.socialmediadownloader.model;

import java.io.Serializable;
import java.util.ArrayList;

import f.c.e.v.c;

public class VideoListResponse implements Serializable {

    @c("videos")
    private ArrayList<MediaItem> videos;

    /**
     * Null when the response has no "videos" key.
     */
    public ArrayList<MediaItem> getVideos() {
        return videos;
    }
}
