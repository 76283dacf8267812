/*
 * Blocking wrappers around ClientTypes. Each one builds a fresh Retrofit, attaches the stored
 * OAuth token and the user-mode segment, executes the request on the calling thread, and returns
 * the parsed body.
 */
package com.qualevik.daonlab.api;

import android.util.Log;

import com.qualevik.daonlab.SessionPreferences;
import com.qualevik.daonlab.api.objects.RetrofitBuilder;
import com.qualevik.daonlab.model.project_task.TaskFrequency;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ClientTypesService {

    private static String TAG = "ClientTypesService";

    /**
     * Returns null when execute throws an IOException or when Retrofit yields no body, as on a
     * non-2xx status. Because it is synchronous, it must not run on Android's main thread.
     */
    public static List<TaskFrequency> getTaskFreqAllSync() {
        Retrofit retrofit = RetrofitBuilder.buildDefaultRetrofit();

        ClientTypes clientTypes = retrofit.create(ClientTypes.class);

        Call<List<TaskFrequency>> call = clientTypes.getFrequencyAll(
                "Bearer " + SessionPreferences.getOauthToken(), APIUtils.getServerApi());

        List<TaskFrequency> taskFrequency = null;

        try {
            Response<List<TaskFrequency>> response = call.execute();
            taskFrequency = response.body();
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }

        return taskFrequency;
    }

    public static TaskFrequency getTaskFreqByIdSync(String taskFreqId) {
        Retrofit retrofit = RetrofitBuilder.buildDefaultRetrofit();

        ClientTypes clientTypes = retrofit.create(ClientTypes.class);

        Call<TaskFrequency> call = clientTypes.getFrequencyByID(
                "Bearer " + SessionPreferences.getOauthToken(), APIUtils.getServerApi(), taskFreqId);

        TaskFrequency taskFrequency = null;

        try {
            Response<TaskFrequency> response = call.execute();
            taskFrequency = response.body();
        } catch (IOException e) {
            // Unlike the list lookup, a failure here goes to the stack trace rather than the TAG
            // log; the result is still null.
            e.printStackTrace();
        }

        return taskFrequency;
    }
}
