package com.qualevik.daonlab.api;

import com.qualevik.daonlab.SessionPreferences;
import com.qualevik.daonlab.api.enums.MultipartDataType;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Shared helpers for building Retrofit service calls: the first path segment to use and multipart
 * parts for uploads.
 */
public class APIUtils {

    public static final String DOMAIN_PART_API = "api";
    public static final String DOMAIN_PART_CLIENT = "client";

    public static String getServerApi() {
        // Only self-directed and MTurk users go through the "client" segment; every other mode,
        // including any unrecognised value, goes through "api". Throws if the stored user mode is
        // null.
        if (SessionPreferences.getUserMode().equals("com.qualevik.daonlab.SELF_DIRECTED_MODE")
                || SessionPreferences.getUserMode().equals("com.qualevik.daonlab.MTURK_MODE")) {
            return APIUtils.DOMAIN_PART_CLIENT;
        } else {
            return APIUtils.DOMAIN_PART_API;
        }
    }

    /*
     * Build a multipart body part for uploading a file to the server
     */
    public static MultipartBody.Part getMultipartBodyPartFromFile(File file, MultipartDataType multipartDataType) {
        // Set media type
        MediaType mediaType = MediaType.parse("video/mp4");

        // Set attached file type
        if (MultipartDataType.Audio == multipartDataType) {
            // Trying to upload audio
            mediaType = MediaType.parse("audio/3gp");
        } else if ( MultipartDataType.Video == multipartDataType ||
                MultipartDataType.FlashingVideo == multipartDataType ||
                MultipartDataType.VideoDocCapture == multipartDataType) {
            // Trying to upload video
            mediaType = MediaType.parse("video/mp4");
        } else if ( MultipartDataType.Picture == multipartDataType ||
                MultipartDataType.PictureDoc == multipartDataType ||
                MultipartDataType.PictureDocCapture == multipartDataType) {
            // Trying to upload image;
            mediaType = MediaType.parse("image/jpeg");
        } else if (MultipartDataType.ProjectSession == multipartDataType) {
            // Trying to upload project session JSON
            mediaType = MediaType.parse("application/json");
        } else {
            // Couldn't identify attached file type
            return null;
        }

        // Set part name; video doc captures are sent under the picture doc capture name
        String name = MultipartDataType.VideoDocCapture == multipartDataType
                ? MultipartDataType.PictureDocCapture.getName() : multipartDataType.getName();

        // creates RequestBody instance from file, value
        RequestBody requestFile = RequestBody.create(mediaType, file);

        // MultipartBody.Part is used to send also the actual file name
        return MultipartBody.Part.createFormData(name, file.getName(), requestFile);
    }

    /*
     * Build a multipart body part for uploading a byte array to the server
     */
    public static MultipartBody.Part getMultipartBodyPartFromByteArray(byte[] data, String fileName, MultipartDataType multipartDataType) {
        // Set media type
        MediaType mediaType = MediaType.parse("video/mp4");

        // Set attached file type
        if (MultipartDataType.Audio == multipartDataType) {
            // Trying to upload audio
            mediaType = MediaType.parse("audio/3gp");
        } else if ( MultipartDataType.Video == multipartDataType ||
                MultipartDataType.FlashingVideo == multipartDataType ||
                MultipartDataType.VideoDocCapture == multipartDataType) {
            // Trying to upload video
            mediaType = MediaType.parse("video/mp4");
        } else if ( MultipartDataType.Picture == multipartDataType ||
                MultipartDataType.PictureDoc == multipartDataType ||
                MultipartDataType.PictureDocCapture == multipartDataType) {
            // Trying to upload image;
            mediaType = MediaType.parse("image/jpeg");
        } else if (MultipartDataType.ProjectSession == multipartDataType) {
            // Trying to upload project session JSON
            mediaType = MediaType.parse("application/json");
        } else {
            // Couldn't identify attached file type
            return null;
        }

        // Set part name; video doc captures are sent under the picture doc capture name
        String name = MultipartDataType.VideoDocCapture == multipartDataType
                ? MultipartDataType.PictureDocCapture.getName() : multipartDataType.getName();

        // creates RequestBody instance from file, value
        RequestBody requestFile = RequestBody.create(mediaType, data);

        // MultipartBody.Part is used to send also the actual file name
        return MultipartBody.Part.createFormData(name, fileName, requestFile);
    }
}
