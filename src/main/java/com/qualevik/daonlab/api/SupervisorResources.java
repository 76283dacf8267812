/*
 * Declares the Retrofit endpoints for supervisor OAuth: a form-encoded POST to oauth/token whose
 * fields come from a map, and a GET to oauth/revoke-token, each taking the complete Authorization
 * header value as a string.
 */
package com.qualevik.daonlab.api;

import com.qualevik.daonlab.api.objects.SupervisorLoginObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface SupervisorResources {

    //Get supervisor login token as auth header
    @FormUrlEncoded
    @POST("oauth/token")
    Call<SupervisorLoginObject> getSupervisorToken(@Header("Authorization") String authHeader, @FieldMap Map<String, String> params);

    //Revoke client token
    @GET("oauth/revoke-token")
    Call<Void> revokeSupervisorToken(@Header("Authorization") String auth);
}
