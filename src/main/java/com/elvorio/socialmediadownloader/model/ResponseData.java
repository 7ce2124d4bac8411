package com.elvorio.socialmediadownloader.model;

import java.io.Serializable;

public class ResponseData implements Serializable {

    public String getPayload() {
        // Always throws a NullPointerException; callers must not reach this.
        throw null;
    }
}
