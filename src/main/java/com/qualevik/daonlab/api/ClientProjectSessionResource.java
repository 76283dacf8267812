/*
 * Retrofit interface for looking up project sessions. Each lookup returns a list of
 * UploadRequestObject.ProjectSessionUp, the same type the upload service serialises, and fills
 * {api} from the argument that ProjectSessionService takes from APIUtils.getServerApi().
 */
package com.qualevik.daonlab.api;

import com.qualevik.daonlab.api.objects.UploadRequestObject;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;

public interface ClientProjectSessionResource {
    /**
     * The subject id and the project task id are inserted as path segments in that order.
     * ProjectSessionService calls this both through enqueue and through a blocking execute.
     */
    @GET("{api}/projectSession/findBySubjectAndProjectTask/{subjectId}/{projectTaskId}")
    Call<List<UploadRequestObject.ProjectSessionUp>> findBySubjectAndProjectTask(@Header("Authorization") String token,
                                                                                 @Path(APIUtils.DOMAIN_PART_API) String domainPathPart,
                                                                                 @Path("subjectId") String subjectId,
                                                                                 @Path("projectTaskId") String projectTaskId);

    /**
     * Same as the lookup above, but it narrows by project instead of by project task.
     */
    @GET("{api}/projectSession/findBySubjectAndProject/{subjectId}/{projectId}")
    Call<List<UploadRequestObject.ProjectSessionUp>> findBySubjectAndProject(@Header("Authorization") String token,
                                                                             @Path(APIUtils.DOMAIN_PART_API) String domainPathPart,
                                                                             @Path("subjectId") String subjectId,
                                                                             @Path("projectId") String projectId);

}
