/*
 * Wraps ApiService calls so that callers only pass a DisposableObserver. Each request runs on the
 * io scheduler, and its events are delivered on the Android main thread to that observer.
 * getInstance keeps one shared instance, and each fetch uses the Activity stored by the most
 * recent getInstance call. fetchLink posts the link to ApiConfig.apiUrl, and fetchPage sends an id
 * to an endpoint chosen by the caller.
 */
package com.elvorio.socialmediadownloader.api;

import android.app.Activity;

import com.elvorio.socialmediadownloader.util.ApiConfig;
import com.elvorio.socialmediadownloader.model.ApiResponse;
import com.elvorio.socialmediadownloader.model.VideoListResponse;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.HashMap;

public class LinkFetcher {

    private static LinkFetcher instance;
    private static Activity activity;

    public static LinkFetcher getInstance(Activity activity) {
        if (instance == null)
            instance = new LinkFetcher();
        // This is overwritten on every call, even when the instance already exists.
        LinkFetcher.activity = activity;
        return instance;
    }

    /**
     * The checked security exceptions are declared by RetrofitClient.getService and are passed on
     * to the caller unchanged.
     */
    public void fetchLink(final DisposableObserver callback, String link) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
        HashMap<String, String> params = new HashMap<>();
        // With the Gson converter, this map is sent as the JSON object {"link": link}.
        params.put("link", link);

        // ApiConfig.apiUrl goes through @Url, so it sets the request target instead of the
        // client's base URL.
        RetrofitClient.getInstance(activity).getService().postLink(ApiConfig.apiUrl, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ApiResponse apiResponse) {
                        // observeOn above means this runs on the main thread.
                        callback.onNext(apiResponse);
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onError(e);
                    }

                    @Override
                    public void onComplete() {
                        callback.onComplete();
                    }
                });
    }

    /**
     * Like fetchLink, but id is sent as the form field id to the given endpoint.
     */
    public void fetchPage(final DisposableObserver callback, String endpoint, String id) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {

        // The endpoint is resolved through @Url, in the same way as apiUrl in fetchLink.
        RetrofitClient.getInstance(activity).getService().fetchMedia(endpoint, id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<VideoListResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(VideoListResponse response) {
                        callback.onNext(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onError(e);
                    }

                    @Override
                    public void onComplete() {
                        callback.onComplete();
                    }
                });
    }
}
