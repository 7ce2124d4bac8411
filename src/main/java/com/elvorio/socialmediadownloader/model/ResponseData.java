/*
 * Gson model for the "data" object of ApiResponse, holding a single "url" string.
 */
package com.elvorio.socialmediadownloader.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ResponseData implements Serializable {

    @SerializedName("url")
    String url;

    public String getUrl() {
        return url;
    }
}
