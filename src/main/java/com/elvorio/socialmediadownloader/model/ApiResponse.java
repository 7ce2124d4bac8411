/*
 * Gson model of the API reply: the "responsecode" string and a "data" object mapped to
 * ResponseData; either is null when absent.
 */
package com.elvorio.socialmediadownloader.model;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class ApiResponse implements Serializable {

    @SerializedName("responsecode")
    String responseCode;
    @SerializedName("data")
    ResponseData data;

    public ResponseData getData() {
        return data;
    }

    public String getResponseCode() {
        return responseCode;
    }
}
