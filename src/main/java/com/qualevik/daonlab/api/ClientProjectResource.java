/*
 * Retrofit interface for reading and updating projects. Paths containing {api} are filled by the
 * @Path(APIUtils.DOMAIN_PART_API) argument, which binds the placeholder named "api".
 * ProjectService passes APIUtils.getServerApi(), so that segment becomes "client" or "api"
 * depending on the user mode.
 */
package com.qualevik.daonlab.api;

import com.qualevik.daonlab.model.project.Project;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * updateProject has "api" fixed in its path, so it always goes to that segment whatever the user
 * mode.
 */
public interface ClientProjectResource {
    /*
     * Get all projects
     */
    @GET("{api}/project/?size=1000")
    Call<List<Project>> getProjects(@Header("Authorization") String token,
                                    @Path(APIUtils.DOMAIN_PART_API) String domainPathPart);

    /*
     * Get a specific project from project Id
     */
    @GET("{api}/project/{id}")
    Call<Project> getProjectResource(@Header("Authorization") String token,
                                     @Path(APIUtils.DOMAIN_PART_API) String domainPathPart,
                                     @Path("id") String projectId);

    /**
     * Updates a project
     */
    @PUT(APIUtils.DOMAIN_PART_API + "/project/")
    Call<Project> updateProject(@Header("Authorization") String token,
                                @Body Project project);
}
