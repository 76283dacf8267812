/*
 * Both handlers have empty bodies, so any Retrofit call enqueued with this callback ignores its
 * response and any failure.
 */
package com.qualevik.daonlab.api;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ClientProjectCallback<T> implements Callback {
    @Override
    public void onResponse(Call call, Response response) {

    }

    @Override
    public void onFailure(Call call, Throwable t) {

    }
}
