/*
 * Gson model for one entry of a video list, holding its "type" and "url" strings as given in the
 * JSON.
 */
package com.elvorio.socialmediadownloader.model;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class MediaItem implements Serializable {

    @SerializedName("type")
    private String type;
    @SerializedName("url")
    private String url;

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
