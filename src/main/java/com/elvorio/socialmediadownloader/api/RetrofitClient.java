package com.elvorio.socialmediadownloader.api;

import android.app.Activity;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import q.u;
import q.z.a.h_2;

public class RetrofitClient {

    private static u retrofit;
    private static final RetrofitClient instance = new RetrofitClient();

    /**
     * The activity argument is ignored; every caller gets the same instance.
     */
    public static RetrofitClient getInstance(Activity activity) {
        return instance;
    }

    /**
     * Builds a new Retrofit instance on each call and overwrites the static field; the base URL
     * only matters for relative paths, since callers always pass a full URL.
     */
    public ApiService getService() throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
        u.b b = new u.b();
        b.a("https://www.instagram.com/");
        b.a(q.a0.a.a.a());
        b.a(h_2.a());
        retrofit = b.a();
        return retrofit.a(ApiService.class);
    }
}
