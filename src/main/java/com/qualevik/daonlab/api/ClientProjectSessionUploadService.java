/*
 * Builds and sends one multipart upload of a project session together with its media. Each
 * supplied file or byte array becomes a form part through APIUtils, typed and named by its
 * MultipartDataType, and the session object is turned into JSON bytes sent as projectSession.json.
 * The request carries the stored OAuth token and the user-mode path segment, runs asynchronously,
 * and forwards its outcome to the caller's callback.
 */
package com.qualevik.daonlab.api;

import android.util.Log;
import android.util.Pair;

import com.qualevik.daonlab.SessionPreferences;
import com.qualevik.daonlab.api.enums.MultipartDataType;
import com.qualevik.daonlab.api.objects.RetrofitBuilder;
import com.qualevik.daonlab.api.objects.UploadRequestObject;
import com.qualevik.daonlab.api.objects.UploadResponseObject;
import com.google.gson.Gson;
import com.google.gson.stream.JsonWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ClientProjectSessionUploadService {
    /**
     * Any list may be null or empty, and such a category contributes no parts. A null uploadObject
     * leaves the session part null.
     */
    public Call<UploadResponseObject> uploadSession (final Callback<UploadResponseObject> callback,
                                     UploadRequestObject.ProjectSessionUp uploadObject,
                                     List<File> audioFiles,
                                     List<File> videoFiles,
                                     List<File> pictures,
                                     List<File> flashingVideoFiles,
                                     List<Pair<String, byte[]>> pictureDocs,
                                     List<File> docCaptureFiles) {

        // A new Retrofit instance and service proxy are built on every upload; nothing is cached
        // between calls.
        Retrofit retrofit = RetrofitBuilder.buildUploadDataRetrofit();

        ClientProjectSessionUpload projectSessionService = retrofit.create(ClientProjectSessionUpload.class);

        //Generate parts
        List<MultipartBody.Part> audios = new ArrayList<>();
        List<MultipartBody.Part> pics = new ArrayList<>();
        List<MultipartBody.Part> vids = new ArrayList<>();
        List<MultipartBody.Part> flashingVids = new ArrayList<>();
        List<MultipartBody.Part> picDocs = new ArrayList<>();
        List<MultipartBody.Part> docCaptures = new ArrayList<>();

        // The null check guards the loop. Every type used in these loops is recognised by
        // APIUtils, so the helper returns a part rather than null.
        if (audioFiles != null && !audioFiles.isEmpty())
            for (File file : audioFiles)
                audios.add(APIUtils.getMultipartBodyPartFromFile(file, MultipartDataType.Audio));

        if (pictures != null && !pictures.isEmpty())
            for (File file : pictures)
                pics.add(APIUtils.getMultipartBodyPartFromFile(file, MultipartDataType.Picture));

        if (videoFiles != null && !videoFiles.isEmpty())
            for (File file : videoFiles)
                vids.add(APIUtils.getMultipartBodyPartFromFile(file, MultipartDataType.Video));

        if (flashingVideoFiles != null && !flashingVideoFiles.isEmpty())
            for (File file : flashingVideoFiles)
                flashingVids.add(APIUtils.getMultipartBodyPartFromFile(file, MultipartDataType.FlashingVideo));

        // Picture docs arrive in memory: the pair's first value becomes the part's file name and
        // its second value the JPEG bytes.
        if (pictureDocs != null && !pictureDocs.isEmpty())
            for (Pair<String, byte[]> pathData : pictureDocs)
                picDocs.add(APIUtils.getMultipartBodyPartFromByteArray(pathData.second, pathData.first, MultipartDataType.PictureDoc));

        if (docCaptureFiles != null && !docCaptureFiles.isEmpty())
            for (File file : docCaptureFiles) {
                MultipartDataType type = MultipartDataType.PictureDocCapture;
                // Any name containing "mp4" anywhere, such as clip_mp4_01.jpg as well as scan.mp4,
                // is sent as video/mp4, and all others as image/jpeg. Both kinds go out under the
                // PictureDocCapture part name.
                if (file.getName().contains("mp4"))
                    type = MultipartDataType.VideoDocCapture;

                docCaptures.add(APIUtils.getMultipartBodyPartFromFile(file, type));
            }

        MultipartBody.Part projectSessionPart = null;
        if (uploadObject != null) {

            //Create the JSON byte array
            byte[] entityBytes = new byte[0];
            // The object is wrapped in a JSON array and the brackets are cut off afterwards, so
            // the bytes hold just the object. If writing fails, entityBytes stays a zero-length
            // array and an empty part is still sent.
            try {

                // Set up writer to write to byte array
                ByteArrayOutputStream out = new ByteArrayOutputStream();

                JsonWriter writer = new JsonWriter(new OutputStreamWriter(out, "UTF-8"));
                writer.beginArray();

                new Gson().toJson(uploadObject, UploadRequestObject.ProjectSessionUp.class, writer);

                writer.endArray();
                // Closing flushes the writer into out. For output [{"id":"7"}] of length 12,
                // substring(1, 11) keeps {"id":"7"}.
                writer.close();

                // Get the byte array without the array brackets
                entityBytes = out.toString().substring(1, out.toString().length() - 1).getBytes("UTF-8");

                Log.e("Project Session", String.format("Project Session file size: %d", entityBytes.length));

            } catch (IOException e) {
                e.printStackTrace();
            }

            projectSessionPart = APIUtils.getMultipartBodyPartFromByteArray(entityBytes, "projectSession.json", MultipartDataType.ProjectSession);
        }

        // Enqueue the API service with a callback handler
        Call<UploadResponseObject> call = projectSessionService.uploadSession(
                "Bearer " + SessionPreferences.getOauthToken(), APIUtils.getServerApi(), projectSessionPart, vids, audios, pics,
                flashingVids, picDocs, docCaptures);

        // Both outcomes are passed unchanged to the caller's callback, including non-2xx
        // responses, which arrive through onResponse.
        call.enqueue(new Callback<UploadResponseObject>() {
            @Override
            public void onResponse(Call<UploadResponseObject> call, Response<UploadResponseObject> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<UploadResponseObject> call, Throwable t) {
                callback.onFailure(call, t);
            }
        });

        // The returned Call is already enqueued, so the caller may cancel it but cannot execute or
        // enqueue it again.
        return call;
    }
}
