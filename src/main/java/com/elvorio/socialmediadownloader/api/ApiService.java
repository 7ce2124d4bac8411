package com.elvorio.socialmediadownloader.api;

import com.elvorio.socialmediadownloader.model.ApiResponse;
import com.elvorio.socialmediadownloader.model.VideoListResponse;

import java.util.HashMap;

import q.b0.m_2;
import q.b0.v;

public interface ApiService {
    /**
     * The full request URL comes from the url argument and replaces the base URL.
     */
    @m_2
    j.e.m_2<ApiResponse> postLink(@v String url, @q.b0.a HashMap<String, String> body);

    /**
     * Sends id as a form field in the POST body.
     */
    @q.b0.e_2
    @m_2
    j.e.m_2<VideoListResponse> fetchMedia(@v String url, @q.b0.c("id") String id);
}
