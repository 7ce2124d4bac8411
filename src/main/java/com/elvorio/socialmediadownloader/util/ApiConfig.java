package com.elvorio.socialmediadownloader.util;

public class ApiConfig {

    /**
     * Base endpoint for content requests; callers append to it, so the trailing slash matters.
     */
    public static String apiUrl = "http://downloader-api.example/ccprojects/tiktok/api/getContent/";
}
