/*
 * Retrofit interface for the multipart upload of a project session. The session JSON travels as
 * one part and each media category as a list of parts. Every MultipartBody.Part already carries
 * its own form name and file name, so the @Part annotations give none.
 */
package com.qualevik.daonlab.api;

import com.qualevik.daonlab.api.objects.UploadResponseObject;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

public interface ClientProjectSessionUpload {
    /**
     * Argument order is video, audio, picture, flashing video, picture doc, doc capture.
     * ClientProjectSessionUploadService passes its lists in that order, and an empty list adds no
     * parts.
     */
    @Multipart
    @POST("{api}/projectSession/upload")
    Call<UploadResponseObject> uploadSession(@Header("Authorization") String token,
                                             @Path(APIUtils.DOMAIN_PART_API) String domainPathPart,
                                             @Part MultipartBody.Part projectSessionPart,
                                             @Part List<MultipartBody.Part> projectTaskDataVideoList,
                                             @Part List<MultipartBody.Part> projectTaskDataAudioList,
                                             @Part List<MultipartBody.Part> projectTaskDataPictureList,
                                             @Part List<MultipartBody.Part> projectTaskDataFlashingVideoList,
                                             @Part List<MultipartBody.Part> projectTaskDataPictureDocList,
                                             @Part List<MultipartBody.Part> projectTaskDataDocCaptureList);

}
