/*
 * Retrofit interface with two POST calls whose full target is passed on each call through @Url.
 * postLink sends its map as the request body, and fetchMedia sends a form-encoded id field. Both
 * return RxJava Observables.
 */
package com.elvorio.socialmediadownloader.api;

import com.elvorio.socialmediadownloader.model.ApiResponse;
import com.elvorio.socialmediadownloader.model.VideoListResponse;

import java.util.HashMap;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface ApiService {
    @POST
    Observable<ApiResponse> postLink(@Url String url, @Body HashMap<String, String> body);

    @FormUrlEncoded
    @POST
    Observable<VideoListResponse> fetchMedia(@Url String url, @Field("id") String id);
}
