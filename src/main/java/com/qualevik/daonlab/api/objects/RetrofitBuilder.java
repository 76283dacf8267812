/*
 * Creates Retrofit instances that all share the singleton OkHttpClient from HTTPBuilder and
 * convert bodies with Gson. The first overload takes its base URL and converter from the caller.
 * The other three read the base URL from SessionPreferences.getDomain() and each builds the same
 * setup with a fresh default Gson, so they differ only in name.
 */
package com.qualevik.daonlab.api.objects;

import com.qualevik.daonlab.SessionPreferences;
import com.google.gson.Gson;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitBuilder {

    /**
     * Retrofit rejects a base URL whose path does not end in a slash, so domain must end with one.
     */
    public static Retrofit buildDefaultRetrofit(String domain, Converter.Factory gsonFactory) {
        return new Retrofit.Builder()
                .baseUrl(domain)
                .client(HTTPBuilder.getInstance().getOkHttpClient())
                .addConverterFactory(gsonFactory)
                .build();
    }

    public static Retrofit buildDefaultRetrofit() {

        // A new Gson with default settings is made on every call and wrapped in a
        // GsonConverterFactory.
        Gson gson = new Gson();
        return new Retrofit.Builder()
                .baseUrl(SessionPreferences.getDomain())
                .client(HTTPBuilder.getInstance().getOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
    }

    public static Retrofit buildDefaultRetrofitWithLog() {
        Gson gson = new Gson();
        return new Retrofit.Builder()
                .baseUrl(SessionPreferences.getDomain())
                .client(HTTPBuilder.getInstance().getOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
    }

    public static Retrofit buildUploadDataRetrofit() {
        Gson gson = new Gson();
        return new Retrofit.Builder()
                .baseUrl(SessionPreferences.getDomain())
                .client(HTTPBuilder.getInstance().getOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
    }
}
