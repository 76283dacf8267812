/*
 * Asynchronous project calls. Each builds a fresh Retrofit, creates the ClientProjectResource
 * proxy, attaches the stored OAuth token and enqueues the request. Results are handed unchanged to
 * the caller's callback, and no Call is returned, so callers cannot cancel these requests.
 */
package com.qualevik.daonlab.api;

import com.qualevik.daonlab.SessionPreferences;
import com.qualevik.daonlab.api.objects.RetrofitBuilder;
import com.qualevik.daonlab.model.project.Project;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ProjectService {

    /**
     * Lists projects using the size=1000 query fixed in the interface path and the user-mode
     * segment from APIUtils.getServerApi().
     */
    public static void getProjects(final Callback<List<Project>> callback) {
        Retrofit retrofit = RetrofitBuilder.buildDefaultRetrofit();

        ClientProjectResource projectResource = retrofit.create(ClientProjectResource.class);

        Call<List<Project>> call = projectResource.getProjects(
                "Bearer " + SessionPreferences.getOauthToken(), APIUtils.getServerApi());

        // Both outcomes, including non-2xx responses, which arrive through onResponse, go straight
        // to the caller.
        call.enqueue(new Callback<List<Project>>() {
            @Override
            public void onResponse(Call<List<Project>> call, Response<List<Project>> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<List<Project>> call, Throwable t) {
                callback.onFailure(call, t);
            }
        });
    }

    public static void getProject(String projectId, final Callback<Project> callback) {
        Retrofit retrofit = RetrofitBuilder.buildDefaultRetrofit();

        ClientProjectResource projectResource = retrofit.create(ClientProjectResource.class);

        Call<Project> call = projectResource.getProjectResource(
                "Bearer " + SessionPreferences.getOauthToken(), APIUtils.getServerApi(), projectId);

        call.enqueue(new Callback<Project>() {
            @Override
            public void onResponse(Call<Project> call, Response<Project> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<Project> call, Throwable t) {
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Unlike the reads, this uses RetrofitBuilder.buildDefaultRetrofitWithLog and the fixed "api"
     * segment, so the PUT ignores the user mode. The whole project is sent as the request body.
     */
    public static void updateProject(Project project, final Callback<Project> callback) {
        Retrofit retrofit = RetrofitBuilder.buildDefaultRetrofitWithLog();

        ClientProjectResource projectResource = retrofit.create(ClientProjectResource.class);

        Call<Project> call = projectResource.updateProject("Bearer " + SessionPreferences.getOauthToken(),
                project);

        call.enqueue(new Callback<Project>() {
            @Override
            public void onResponse(Call<Project> call, Response<Project> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<Project> call, Throwable t) {
                callback.onFailure(call, t);
            }
        });
    }
}
