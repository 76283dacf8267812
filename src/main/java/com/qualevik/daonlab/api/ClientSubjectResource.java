/*
 * Retrofit interface for subject endpoints and related subject data such as audits, enrolment and
 * accents. Paths are built in three ways: with this interface's fixed "client" segment, with
 * APIUtils' fixed "api" segment, or with an {api} placeholder that the caller fills. Some paths
 * fix query values, such as sendQrCode=false on creation and size=500 on accents. Every method
 * except createMTurkSubject sends an Authorization header.
 */
package com.qualevik.daonlab.api;

import com.qualevik.daonlab.model.subject.Accent;
import com.qualevik.daonlab.model.subject.Audit;
import com.qualevik.daonlab.model.subject.EnrollObj;
import com.qualevik.daonlab.model.subject.GeneralResponse;
import com.qualevik.daonlab.model.subject.Subject;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The two getSubject overloads differ only by the id path segment, and both use the client segment
 * whatever the user mode. createMTurkSubject posts to "mturk/" under the base URL with no domain
 * segment, sending only a projectId query and the subject body.
 */
public interface ClientSubjectResource {

    /**
     * Holds the same value as APIUtils.DOMAIN_PART_CLIENT, but the two are separate constants.
     * Changing one does not change the other, and the getSubject paths follow this copy.
     */
    String DOMAIN_PART_CLIENT = "client";

    /*
     * Get all subjects
     */
    @GET(ClientSubjectResource.DOMAIN_PART_CLIENT + "/subject/")
    Call<List<Subject>> getSubject(@Header("Authorization") String token);

    /*
     * Get one subject
     */
    @GET(ClientSubjectResource.DOMAIN_PART_CLIENT + "/subject/{id}")
    Call<Subject> getSubject(@Header("Authorization") String token,
                             @Path("id") String subjectId);

    /*
     * Create one subject
     */
    @POST("mturk/")
    Call<Subject> createMTurkSubject(@Query("projectId") String projectId,
                                                @Body Subject subject);

    /*
     * Create one subject
     */
    @POST(APIUtils.DOMAIN_PART_API + "/subject/?sendQrCode=false")
    Call<Subject> createSubjects(@Header("Authorization") String token,
                                 @Query("projectId") String projectId,
                                 @Body Subject subject);

    /*
     * Updates a subjects information
     */
    @PUT("{api}/subject/")
    Call<Subject> putSubject(@Header("Authorization") String token,
                              @Path(APIUtils.DOMAIN_PART_API) String domainPathPart,
                              @Query("tcAcceptedProjectId") String acceptedProjectId,
                              @Body Subject subject);

    /*
     * Send withdraw email to the supervisors
     */
    @GET("{api}/subject/emailToSupervisors/{subjectId}/{projectId}")
    Call<GeneralResponse> sendWithdrawEmail(@Header("Authorization") String token,
                                                       @Path(APIUtils.DOMAIN_PART_API) String domainPartPath,
                                                       @Path("subjectId") String subjectId,
                                                       @Path("projectId") String projectId);

    /*
     * Send tech support email to the supervisors
     */
    @GET("{api}/subject/emailToSupervisors/{subjectId}/{projectId}/?type=support")
    Call<GeneralResponse> sendTechSupportEmail(@Header("Authorization") String token,
                                                          @Path(APIUtils.DOMAIN_PART_API) String domainPartPath,
                                                          @Path("subjectId") String subjectId,
                                                          @Path("projectId") String projectId);

    /*
     * update device token of subject
     */
    @GET("{api}/subject/updateDeviceToken/{subjectId}/{deviceToken}")
    Call<Subject> updateDeviceToken(@Header("Authorization") String token,
                                    @Path(APIUtils.DOMAIN_PART_API) String domainPartPath,
                                    @Path("subjectId") String subjectId,
                                    @Path("deviceToken") String deviceToken);

    /*
    Creates a new subject audit entry
     */
    @POST("{api}/audit/")
    Call<Void> createSubjectAuditEntry(@Header("Authorization") String token,
                                                  @Path(APIUtils.DOMAIN_PART_API) String domainPartPath,
                                                  @Body Audit body);

    /**
     * Requests the enroll resource with the subject and project ids as path segments and parses it
     * into an EnrollObj. sendTechSupportEmail above differs from sendWithdrawEmail only by the
     * type=support query fixed in its path. getSubjectsByProjectId below always uses the api
     * segment.
     */
    @GET("{api}/subject/enroll/{subjectId}/{projectId}")
    Call<EnrollObj> getSubjectResource(@Header("Authorization") String token,
                                                  @Path(APIUtils.DOMAIN_PART_API) String domainPathPart,
                                                  @Path("subjectId") String subjectId,
                                                  @Path("projectId") String projectId);

    /*
     * Get Accent list
     */
    @GET("{api}/accent/?size=500")
    Call<List<Accent>> getSubjectAccent(@Header("Authorization") String token,
                                        @Path(APIUtils.DOMAIN_PART_API) String domainPartPath);

    /*
     * Get all subjects in a project
     */
    @GET(APIUtils.DOMAIN_PART_API + "/subject/findByProject/{projectId}")
    Call<List<Subject>> getSubjectsByProjectId(@Header("Authorization") String token,
                                               @Path("projectId") String projectId);

}
