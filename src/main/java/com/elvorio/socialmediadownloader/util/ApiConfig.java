package com.elvorio.socialmediadownloader.util;

public class ApiConfig {

    /**
     * Base endpoint for content requests; callers append to it, so the trailing slash matters.
     */
    public static String apiUrl = "http://downloader-api.example/ccprojects/tiktok/api/getContent/";

    /**
     * Twitter's video API; the tweet id is posted to it as the form field id.
     */
    public static String twitterApiUrl = "https://twittervideodownloaderpro.com/twittervideodownloadv2/index.php";
}
