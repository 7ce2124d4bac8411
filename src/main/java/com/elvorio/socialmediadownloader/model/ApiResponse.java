package com.elvorio.socialmediadownloader.model;

import java.io.Serializable;

import f.c.e.v.c;

/**
 * Field names map to the JSON keys "responsecode" and "data".
 */
public class ApiResponse implements Serializable {

    @c("responsecode")
    String responseCode;
    @c("data")
    ResponseData data;

    public ResponseData getData() {
        return data;
    }

    public String getResponseCode() {
        return responseCode;
    }
}
