package com.qualevik.daonlab.api.objects;

import com.google.gson.annotations.SerializedName;

/**
 * Parsed oauth/token reply of a supervisor login; expiresIn is the token's lifetime in seconds.
 */
public class SupervisorLoginObject {

    @SerializedName("access_token")
    private String accessToken;

    /**
     * Kept as the reply's string and not parsed; Gson leaves it null when the reply lacks the
     * field.
     */
    @SerializedName("expires_in")
    private String expiresIn;

    public String getAccessToken() {
        return accessToken;
    }

    public String getExpiresIn() {
        return expiresIn;
    }
}
