/*
 * Retrofit interface for task frequency lookups, returning either the full list or one
 * TaskFrequency by id. The {api} segment is supplied by the caller, which in ClientTypesService is
 * APIUtils.getServerApi().
 */
package com.qualevik.daonlab.api;

import com.qualevik.daonlab.model.project_task.TaskFrequency;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;

public interface ClientTypes {
    /*
     * Get Frequency All
     */
    @GET("{api}/frequency/")
    Call<List<TaskFrequency>> getFrequencyAll(@Header("Authorization") String token,
                                              @Path(APIUtils.DOMAIN_PART_API) String domainPathPart);

    /*
     * Get Frequency By ID
     */
    @GET("{api}/frequency/{id}")
    Call<TaskFrequency> getFrequencyByID(@Header("Authorization") String token,
                                         @Path(APIUtils.DOMAIN_PART_API) String domainPathPart,
                                         @Path("id") String typesFreqId);

}
