package com.elvorio.socialmediadownloader.api;

import android.app.Activity;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Shared singleton that hands out ApiService proxies. getService builds a new Retrofit with Gson
 * conversion and RxJava2 call adaptation on every call and stores it in the static field. The
 * activity argument of getInstance is not used.
 */
public class RetrofitClient {

    private static Retrofit retrofit;
    private static final RetrofitClient instance = new RetrofitClient();

    public static RetrofitClient getInstance(Activity activity) {
        return instance;
    }

    public ApiService getService() throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
        Retrofit.Builder builder = new Retrofit.Builder();
        // Each ApiService method supplies its URL through @Url, which Retrofit resolves against
        // this base, so an absolute URL replaces it entirely.
        builder.baseUrl("https://www.instagram.com/");
        builder.addConverterFactory(GsonConverterFactory.create());
        builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        retrofit = builder.build();
        return retrofit.create(ApiService.class);
    }
}
