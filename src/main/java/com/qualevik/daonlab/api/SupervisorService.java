/*
 * Gets and revokes supervisor OAuth tokens through SupervisorResources. getSupervisorToken sends
 * the Base64-encoded client credentials as a Basic header along with a password-grant form, and
 * revokeSupervisorToken sends the stored session token as Bearer. Both enqueue asynchronously and
 * pass results unchanged to the caller's callback; neither writes a token to SessionPreferences.
 */
package com.qualevik.daonlab.api;

import android.util.Base64;

import com.qualevik.daonlab.SessionPreferences;
import com.qualevik.daonlab.api.objects.RetrofitBuilder;
import com.qualevik.daonlab.api.objects.SupervisorLoginObject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SupervisorService {

    /**
     * Get supervisor login token as auth header
     * @param username
     * @param password
     * @param callback
     */
    public static void getSupervisorToken(String username, String password, final Callback<SupervisorLoginObject> callback) {
        SupervisorResources service = RetrofitBuilder.buildDefaultRetrofitWithLog().create(SupervisorResources.class);

        String authHeader = null;
        try {
            String client = "CLIENT_ID:CLIENT_SECRET";
            // The "id:secret" pair is Base64-encoded as UTF-8 to form the value of the Basic
            // scheme.
            authHeader = new String(Base64.encode(client.getBytes("UTF-8"), Base64.DEFAULT), "UTF-8");
            // Base64.DEFAULT ends its output with a newline, which would corrupt the header value,
            // so one trailing newline is removed.
            if (authHeader.endsWith ("\n")) {
                authHeader = authHeader.substring (0, authHeader.length () - 1);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // These fields form an OAuth password grant: the supervisor's credentials, grant_type
        // "password" and the scope "read write"; map order does not matter for the form body.
        HashMap<String, String> params = new HashMap<>();
        params.put("password",  password);
        params.put("username",  username);
        params.put("grant_type",  "password");
        params.put("scope", "read write");

        Call<SupervisorLoginObject> call = service.getSupervisorToken("Basic " + authHeader, params);
        call.enqueue(new Callback<SupervisorLoginObject>() {
            @Override
            public void onResponse(Call<SupervisorLoginObject> call, Response<SupervisorLoginObject> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<SupervisorLoginObject> call, Throwable t) {
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Revoke client token
     * @param callback
     */
    public static void revokeSupervisorToken(final Callback<Void> callback) {
        SupervisorResources service = RetrofitBuilder.buildDefaultRetrofit().create(SupervisorResources.class);

        // Revokes whatever token is in the session right now; this method leaves the stored copy
        // untouched.
        Call<Void> call = service.revokeSupervisorToken("Bearer " + SessionPreferences.getOauthToken());
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                callback.onFailure(call, t);
            }
        });
    }



}
