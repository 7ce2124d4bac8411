package com.elvorio.socialmediadownloader.api;

import android.app.Activity;

import com.elvorio.socialmediadownloader.util.ApiConfig;
import com.elvorio.socialmediadownloader.model.ApiResponse;
import com.elvorio.socialmediadownloader.model.VideoListResponse;

import j.e.o_2;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.HashMap;

public class LinkFetcher {

    /**
     * A single shared instance; the stored activity is overwritten by every getInstance call.
     */
    private static LinkFetcher instance;
    private static Activity activity;

    public static LinkFetcher getInstance(Activity activity) {
        // Not synchronized, so concurrent first calls can create more than one instance.
        if (instance == null)
            instance = new LinkFetcher();
        LinkFetcher.activity = activity;
        return instance;
    }

    /**
     * Posts the link as the JSON-style body {"link": link} to ApiConfig.apiUrl, runs the request
     * on a background scheduler and delivers results on the Android main thread.
     */
    public void fetchLink(final j.e.z.a callback, String link) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
        HashMap<String, String> params = new HashMap<>();
        params.put("link", link);

        RetrofitClient.getInstance(activity).getService().postLink(ApiConfig.apiUrl, params)
                .b(j.e.b0.b.b())
                .a(j.e.t.b.a.a())
                .a(new o_2<ApiResponse>() {
                    // The subscription handle is dropped, so the request cannot be cancelled from
                    // here.
                    @Override
                    public void a(j.e.u.b d) {

                    }

                    @Override
                    public void a(ApiResponse apiResponse) {
                        callback.a(apiResponse);
                    }

                    @Override
                    public void a(Throwable e) {
                        callback.a(e);
                    }

                    // The completion callback is forwarded after the success callback.
                    @Override
                    public void a() {
                        callback.a();
                    }
                });
    }

    /**
     * Like fetchLink, but bundles is sent as the form field id to the given endpoint.
     */
    public void fetchPage(final j.e.z.a callback, String endpoint, String bundles) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {

        RetrofitClient.getInstance(activity).getService().fetchMedia(endpoint, bundles)
                .b(j.e.b0.b.b())
                .a(j.e.t.b.a.a())
                .a(new o_2<VideoListResponse>() {
                    @Override
                    public void a(j.e.u.b d) {

                    }

                    @Override
                    public void a(VideoListResponse response) {
                        callback.a(response);
                    }

                    @Override
                    public void a(Throwable e) {
                        callback.a(e);
                    }

                    @Override
                    public void a() {
                        callback.a();
                    }
                });
    }
}
