package com.elvorio.socialmediadownloader.model;

import java.io.Serializable;

import f.c.e.v.c;

/**
 * Type and url come straight from the JSON keys; either may be null.
 */
public class MediaItem implements Serializable {

    @c("type")
    private String type;
    @c("url")
    private String url;

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
