/*
 * Wraps the ClientSubjectResource Retrofit interface for subject data: each public method builds a
 * fresh service from RetrofitBuilder, usually prefixes the SessionPreferences OAuth token with
 * "Bearer " and passes APIUtils.getServerApi(), then enqueues the call and hands onResponse and
 * onFailure unchanged to the caller's callback. updateDeviceToken is the one synchronous method;
 * it also records in SessionPreferences whether the server confirmed the token. createSubject,
 * createMTurkSubject and createSubjectAuditEntry replace the default Gson converter with one built
 * by a private helper that registers a custom serializer, and take their base URL from a domain
 * rather than the builder default.
 */
package com.qualevik.daonlab.api;

import android.util.Log;

import com.qualevik.daonlab.SessionPreferences;
import com.qualevik.daonlab.api.objects.RetrofitBuilder;
import com.qualevik.daonlab.model.subject.Accent;
import com.qualevik.daonlab.model.subject.Audit;
import com.qualevik.daonlab.model.subject.AuditCustomSerializer;
import com.qualevik.daonlab.model.subject.EnrollObj;
import com.qualevik.daonlab.model.subject.GeneralResponse;
import com.qualevik.daonlab.model.subject.MTurkCustomSerializer;
import com.qualevik.daonlab.model.subject.Subject;
import com.qualevik.daonlab.model.subject.SubjectCustomSerializer;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.converter.gson.GsonConverterFactory;

public class SubjectService {

    public final static String TAG = "SubjectService";

    // Get the subject info
    public static void getSubjectResource (String projectId, String subjectId, final Callback<EnrollObj> callback){
        // A new service is built on every call and nothing is cached between requests, so each
        // request reads the current token and server settings.
        ClientSubjectResource service = RetrofitBuilder.buildDefaultRetrofitWithLog().create (ClientSubjectResource.class);

        // The token is read at call time, so a token refreshed in SessionPreferences applies to
        // the next request without rebuilding anything here.
        Call<EnrollObj> call = service.getSubjectResource("Bearer " + SessionPreferences.getOauthToken(), APIUtils.getServerApi(), projectId, subjectId);
        // With Retrofit, HTTP error statuses arrive in onResponse and only transport or conversion
        // errors reach onFailure, so the caller's callback must check response.isSuccessful()
        // itself.
        call.enqueue(new Callback<EnrollObj>() {
            @Override
            public void onResponse(Call<EnrollObj> enrollObjCall, Response<EnrollObj> enrollObjResponse) {
                callback.onResponse(enrollObjCall, enrollObjResponse);
            }

            @Override
            public void onFailure(Call<EnrollObj> enrollObjCall, Throwable throwable) {
                callback.onFailure(enrollObjCall, throwable);
            }
        });
    }

    // put the subject info to the server
    public static void putSubject(Subject subject, String domain, final Callback<Subject> callback){
        ClientSubjectResource service = RetrofitBuilder.buildDefaultRetrofit ().create (ClientSubjectResource.class);

        Call<Subject> call = service.putSubject("Bearer " + SessionPreferences.getOauthToken(), APIUtils.getServerApi(), domain, subject);
        call.enqueue(new Callback<Subject>() {
            @Override
            public void onResponse(Call<Subject> enrollObjCall, Response<Subject> enrollObjResponse) {
                callback.onResponse(enrollObjCall, enrollObjResponse);
            }

            @Override
            public void onFailure(Call<Subject> enrollObjCall, Throwable throwable) {
                callback.onFailure(enrollObjCall, throwable);
            }
        });
    }

    // put device token to the server
    public static Subject updateDeviceToken (String deviceToken){
        ClientSubjectResource service = RetrofitBuilder.buildDefaultRetrofit ().create (ClientSubjectResource.class);
        Subject result = null;

        // The subject id comes from SessionPreferences, not from a parameter, so a subject must
        // already be stored in the session before this is called.
        Call<Subject> call = service.updateDeviceToken("Bearer " + SessionPreferences.getOauthToken(), APIUtils.getServerApi(), SessionPreferences.getSubjectId(), deviceToken);
        try {
            // execute() blocks until the server answers, so this method must not run on Android's
            // main thread; body() is null for non-2xx responses, which then takes the null branch
            // below.
            result = call.execute().body();
            if (result != null) {
                // Success means the server echoed the token back: sending "abc" and getting a
                // subject whose deviceToken is "abc" sets the sent flag to true and returns that
                // subject; any other value clears the flag.
                if (result.deviceToken.equals(deviceToken)) {
                    SessionPreferences.deviceTokenSend(true);
                    Log.d(TAG, "Success, GCM token saved on server");
                } else {
                    // Clearing the result makes a mismatched echo look the same to the caller as a
                    // failed request: a null return always means the token was not confirmed.
                    result = null;
                    SessionPreferences.deviceTokenSend(false);
                    Log.d(TAG, "Fail to send GCM device token to server");
                }
            } else {
                SessionPreferences.deviceTokenSend(false);
                Log.d(TAG, "Fail to send GCM device token to server");
            }
        }catch(IOException e){
            e.printStackTrace();
            SessionPreferences.deviceTokenSend(false);
            Log.d(TAG, "Fail to send GCM device token to server");
        }
        // Non-null only when the server answered with the same token; on every other path the sent
        // flag has been set to false before returning.
        return result;
    }

    // used to retrieve all accepted accents
    public static void getSubjectAccent (final Callback<List<Accent>> callback) {
        ClientSubjectResource service = RetrofitBuilder.buildDefaultRetrofit().create (ClientSubjectResource.class);

        Call<List<Accent>> request = service.getSubjectAccent("Bearer " + SessionPreferences.getOauthToken(), APIUtils.getServerApi());

        request.enqueue(new Callback<List<Accent>>() {
            @Override
            public void onResponse(Call<List<Accent>> call, Response<List<Accent>> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<List<Accent>> call, Throwable throwable) {
                callback.onFailure(call, throwable);
            }
        });
    }

    // get the subjects from server for the project
    public static void getSubjectByProjectId(String projectId, final Callback<List<Subject>> callback) {
        ClientSubjectResource service = RetrofitBuilder.buildDefaultRetrofit ().create (ClientSubjectResource.class);

        // This request passes no server API value, unlike most methods here, so the endpoint
        // relies only on the token and project id.
        Call<List<Subject>> call = service.getSubjectsByProjectId("Bearer " + SessionPreferences.getOauthToken(), projectId);
        call.enqueue(new Callback<List<Subject>>() {
            @Override
            public void onResponse(Call<List<Subject>> call, Response<List<Subject>> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<List<Subject>> call, Throwable t) {
                callback.onFailure(call, t);
            }
        });
    }

    // Create subject by normal workflow
    public static void createSubject(String domain, Subject subject, final Callback<Subject> callback) {
        // The base URL comes from the session domain, while the domain parameter is sent inside
        // the request, so the two can differ; the custom converter decides how the Subject body is
        // written.
        ClientSubjectResource service = RetrofitBuilder.buildDefaultRetrofit (SessionPreferences.getDomain (), buildGsonConverter()).create (ClientSubjectResource.class);
        Call<Subject> call = service.createSubjects("Bearer " + SessionPreferences.getOauthToken(), domain, subject);
        call.enqueue(new Callback<Subject>() {
            @Override
            public void onResponse(Call<Subject> call, Response<Subject> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<Subject> call, Throwable t) {
                callback.onFailure(call, t);
            }
        });
    }

    // Serializes subjects to json with the custom subject serializer
    private static GsonConverterFactory buildGsonConverter (){
        GsonBuilder builder = new GsonBuilder();
        // registerTypeAdapter binds the serializer to Subject exactly, so only Subject bodies use
        // SubjectCustomSerializer and other types keep Gson's default handling.
        builder.registerTypeAdapter (Subject.class, new SubjectCustomSerializer());
        return GsonConverterFactory.create(builder.create());
    }

    // MTurk specific create subject
    public static void createMTurkSubject (String domain, String mTurkWorkerId, String mTurkAssignmentId, final Callback<Subject> callback){
        // The same Subject class is serialized here by MTurkCustomSerializer instead of
        // SubjectCustomSerializer, so which fields reach the server depends on which converter
        // built the service.
        GsonConverterFactory converterFactory = buildGsonMTurkConverter ();

        // This request carries no Authorization header, so the MTurk create path does not depend
        // on a stored OAuth token.
        ClientSubjectResource service = RetrofitBuilder.buildDefaultRetrofit (SessionPreferences.getDomain (), converterFactory).create (ClientSubjectResource.class);

        // Only the two MTurk ids are set; every other field keeps its default value when the
        // subject is serialized.
        Subject subject = new Subject ();
        subject.mTurkWorkerId = mTurkWorkerId;
        subject.mTurkAssignmentId = mTurkAssignmentId;

        // Make call for MTurk creating subject flow
        Call<Subject> call = service.createMTurkSubject(domain, subject);
        call.enqueue(new Callback<Subject>() {
            @Override
            public void onResponse (Call<Subject> call, Response<Subject> response) {

                callback.onResponse(call, response);
            }
            @Override
            public void onFailure(Call<Subject> call, Throwable t) {
                callback.onFailure(call, t);
            }
        });
    }

    // Post audit empty response
    public static void createSubjectAuditEntry(Audit audit, String domain, final Callback<Void> callback){
        // An empty domain falls back to the session domain: "" uses SessionPreferences.getDomain()
        // as the base URL, while "x" uses "x".
        String temp = domain.isEmpty() ? SessionPreferences.getDomain() : domain;
        ClientSubjectResource service = RetrofitBuilder.buildDefaultRetrofit (temp, buildGsonAuditConverter()).create (ClientSubjectResource.class);
        // The response type is Void, so the server's body is discarded and the caller can judge
        // success only by the status code.
        Call<Void> call = service.createSubjectAuditEntry("Bearer " + SessionPreferences.getOauthToken(), APIUtils.getServerApi(), audit);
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

    private static GsonConverterFactory buildGsonMTurkConverter (){
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter (Subject.class, new MTurkCustomSerializer());
        return GsonConverterFactory.create(builder.create());
    }

    private static GsonConverterFactory buildGsonAuditConverter (){
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter (Audit.class, new AuditCustomSerializer());
        return GsonConverterFactory.create(builder.create());
    }

    // send withdraw email at subject withdraw
    public static void sendWithdrawEmail (String subjectId, String domain, final Callback<GeneralResponse> callback){
        ClientSubjectResource service = RetrofitBuilder.buildDefaultRetrofitWithLog().create (ClientSubjectResource.class);

        // The subject id and domain go to the request exactly as given; no value is read from or
        // written to the session apart from the token.
        Call<GeneralResponse> call = service.sendWithdrawEmail("Bearer " + SessionPreferences.getOauthToken(), APIUtils.getServerApi(), subjectId, domain);
        call.enqueue(new Callback<GeneralResponse>() {
            @Override
            public void onResponse(Call<GeneralResponse> call, Response<GeneralResponse> response) {

                callback.onResponse(call, response);
            }
            @Override
            public void onFailure(Call<GeneralResponse> call, Throwable t) {
                callback.onFailure(call, t);
            }
        });
    }

    // send out the tech support request mail
    public static void sendTechSupportEmail (String message, String domain, final Callback<GeneralResponse> callback){
        ClientSubjectResource service = RetrofitBuilder.buildDefaultRetrofitWithLog().create (ClientSubjectResource.class);

        // The message text is passed through unchanged, so any length or format limits are left to
        // the endpoint.
        Call<GeneralResponse> call = service.sendTechSupportEmail("Bearer " + SessionPreferences.getOauthToken(), APIUtils.getServerApi(), message, domain);
        call.enqueue(new Callback<GeneralResponse>() {
            @Override
            public void onResponse(Call<GeneralResponse> call, Response<GeneralResponse> response) {

                callback.onResponse(call, response);
            }
            @Override
            public void onFailure(Call<GeneralResponse> call, Throwable t) {
                callback.onFailure(call, t);
            }
        });
    }

}
