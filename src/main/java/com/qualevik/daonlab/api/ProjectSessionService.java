/*
 * Project session lookups by subject together with either a project task or a project. Each call
 * builds on ClientProjectSessionResource with a fresh Retrofit, the stored OAuth token and the
 * user-mode segment. One method enqueues and forwards to a callback, while the two Sync methods
 * block the calling thread and return the body or null.
 */
package com.qualevik.daonlab.api;

import com.qualevik.daonlab.SessionPreferences;
import com.qualevik.daonlab.api.objects.RetrofitBuilder;
import com.qualevik.daonlab.api.objects.UploadRequestObject;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ProjectSessionService {
    /**
     * Results, including non-2xx responses delivered through onResponse, reach the caller's
     * callback unchanged.
     */
    public static void findBySubjectAndProjectTask (String subjectId, String projectTaskId,
                                                    final Callback<List<UploadRequestObject.ProjectSessionUp>> callback) {
        Retrofit retrofit = RetrofitBuilder.buildDefaultRetrofit();

        ClientProjectSessionResource projectSessionResource = retrofit.create(ClientProjectSessionResource.class);

        Call<List<UploadRequestObject.ProjectSessionUp>> call = projectSessionResource.findBySubjectAndProjectTask(
                "Bearer " + SessionPreferences.getOauthToken(), APIUtils.getServerApi(), subjectId, projectTaskId);

        call.enqueue(new Callback<List<UploadRequestObject.ProjectSessionUp>>() {
            @Override
            public void onResponse(Call<List<UploadRequestObject.ProjectSessionUp>> call, Response<List<UploadRequestObject.ProjectSessionUp>> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<List<UploadRequestObject.ProjectSessionUp>> call, Throwable t) {
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Returns null on an IOException, on a RuntimeException thrown while building or running the
     * call, or when the response has no body, as on a non-2xx status; callers cannot tell these
     * cases apart. It must not run on Android's main thread.
     */
    public static List<UploadRequestObject.ProjectSessionUp> findBySubjectAndProjectTaskSync(String subjectId,
                                                                String projectTaskId) {
        Retrofit retrofit = RetrofitBuilder.buildDefaultRetrofit();

        ClientProjectSessionResource projectSessionResource = retrofit.create(ClientProjectSessionResource.class);

        Call<List<UploadRequestObject.ProjectSessionUp>> call = projectSessionResource.findBySubjectAndProjectTask(
                "Bearer " + SessionPreferences.getOauthToken(),
                APIUtils.getServerApi(),
                subjectId, projectTaskId);

        try {
            return call.execute().body();
        } catch(IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same contract as findBySubjectAndProjectTaskSync, but the second path segment is a project
     * id and the endpoint is findBySubjectAndProject.
     */
    public static List<UploadRequestObject.ProjectSessionUp> findBySubjectAndProjectSync(String subjectId,
                                                                                             String projectId) {
        Retrofit retrofit = RetrofitBuilder.buildDefaultRetrofit();

        ClientProjectSessionResource projectSessionResource = retrofit.create(ClientProjectSessionResource.class);

        Call<List<UploadRequestObject.ProjectSessionUp>> call = projectSessionResource.findBySubjectAndProject(
                "Bearer " + SessionPreferences.getOauthToken(),
                APIUtils.getServerApi(),
                subjectId, projectId);

        try {
            return call.execute().body();
        } catch(IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }
}
