/*
 * Runs one project-session upload in the background. onStartCommand starts a worker thread that
 * builds the request from the last project session id and passes it, with a callback, to
 * ClientProjectSessionUploadService. The callback reports the outcome as a local broadcast, clears
 * the static mbIsServiceRunning flag and stops the service; on a successful upload it also deletes
 * the session's local data through UploadManager.removeUploadedData. UploadManager sets the same
 * flag before starting the service and reads it to tell whether an upload is running.
 */
package com.qualevik.daonlab.api.upload;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qualevik.daonlab.R;
import com.qualevik.daonlab.SessionPreferences;
import com.qualevik.daonlab.api.ClientProjectSessionUploadService;
import com.qualevik.daonlab.api.objects.UploadRequestObject;
import com.qualevik.daonlab.api.objects.UploadResponseObject;

import java.io.IOException;
import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UploadService extends Service {
    public static String UPLOAD_MESSAGE = "UploadMessage";
    public static String UPLOAD_RESPONSE_CODE = "ResponseCode";
    public static String UPLOAD_RESPONSE_MSG = "ResponseMsg";
    /**
     * A local code for timeouts, not an HTTP status; only HTTP 201 counts as a successful upload.
     */
    public static int UPLOAD_RESPONSE_CODE_SOCKET_TIMEOUT = -100;
    public static int UPLOAD_RESPONSE_CODE_SUCCESS = 201;
    private Thread uploadThread;
    /**
     * Volatile because the worker thread, the upload callbacks and UploadManager all write or read
     * it.
     */
    public static volatile boolean mbIsServiceRunning = false;
    Call<UploadResponseObject> mUploadCall = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Building the request is moved off the thread that calls onStartCommand so that this call
        // returns at once.
        uploadThread = new Thread(new Runnable() {

            @Override
            public void run() {
                // False means the request could not be built or no call object came back; true
                // only means the call was handed off, and the real outcome arrives later through
                // the callback.
                if (!uploadData()) {
                    mbIsServiceRunning = false;
                    sendMessage(-1, "Error starting upload service");
                } else {
                    mbIsServiceRunning = true;
                }
            }
        });

        uploadThread.start();
        mbIsServiceRunning = true;
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopUpload();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public void stopUpload() {
        if (mUploadCall != null && !mUploadCall.isCanceled())
            mUploadCall.cancel();

        try {
            if (uploadThread != null && uploadThread.isAlive()) {
                // Blocks until the worker has finished building and submitting the request, so the
                // service is not torn down while uploadData is still running.
                uploadThread.join();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        stopUpload();
        // we are stopping the service if the user removes the task
        stopSelf();

    }

    /**
     * Uses the same action and extra keys as UploadManager's broadcasts, so a single receiver gets
     * both the pre-start errors and the upload results.
     */
    private void sendMessage(int code, String response) {
        Intent intent = new Intent(UPLOAD_MESSAGE);
        intent.putExtra(UPLOAD_RESPONSE_CODE, code);
        intent.putExtra(UPLOAD_RESPONSE_MSG, response);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private boolean uploadData() {
        UploadRequestObject uploadRequestObject = new UploadRequestObject();
        // Captured as final so that the callback deletes the data of exactly the session that was
        // sent.
        final String sessionId = SessionPreferences.getLastProjectSessionId();
        boolean buildSuccess = uploadRequestObject.buildProjectSession(getBaseContext(), sessionId);
        if (!buildSuccess) {
            Log.d("UploadService", "Fail to build upload request!");
            return false;
        }

        // The frequency is optional; when it is null, the last session frequency is left unchanged
        // after success.
        final String sessionFreq = uploadRequestObject.getProjectSession().frequency != null ? uploadRequestObject.getProjectSession().frequency.id : null;

        Callback<UploadResponseObject> callback = new Callback<UploadResponseObject>() {

            @Override
            public void onResponse(Call<UploadResponseObject> call, Response<UploadResponseObject> response) {
                // Only 201 counts as success. A 201 whose body status is not SUCCESS is reported
                // as a failure, and the service still stops.
                if (response.code() == UploadService.UPLOAD_RESPONSE_CODE_SUCCESS) {
                    if ((response.body()).status.equals("SUCCESS")) {
                        SessionPreferences.setCancelStartTime("-1");
                        UploadManager.removeUploadedData(sessionId);

                        // A negative temporary index means there is nothing to promote, so only an
                        // index of 0 or more is saved.
                        if (SessionPreferences.getTempPayRefIndex() >= 0) {
                            SessionPreferences.savePayRefIndex(SessionPreferences.getTempPayRefIndex());
                        }

                        if (sessionFreq != null)
                            SessionPreferences.saveLastSessionFreq(sessionFreq);

                        sendMessage(response.code(), response.message());
                    } else {
                        sendMessage(-1, getString(R.string.upload_fail_msg));
                    }
                } else {
                    sendMessage(response.code(), response.message());
                }

                mbIsServiceRunning = false;
                stopSelf();
            }

            @Override
            public void onFailure(Call<UploadResponseObject> mcall, Throwable t) {
                Log.e("DataUpload", "Fail to save data on server!", t);
                String msg = getString(R.string.upload_fail_msg);
                int status = -1;

                // SocketTimeoutException is a subclass of IOException, so it must be checked
                // first. A timeout gives -100 with a fixed text, another IOException gives -1 with
                // the network-error prefix, and any other error gives -1 with the generic failure
                // text.
                if (t instanceof SocketTimeoutException) {
                    status = UPLOAD_RESPONSE_CODE_SOCKET_TIMEOUT;
                    msg = "Socket Time out. Please try again.";
                } else if (t instanceof IOException) {
                    msg = getString(R.string.network_error_msg) +". "+msg;
                }

                sendMessage(status, msg);

                mbIsServiceRunning = false;
                stopSelf();
            }
        };

        ClientProjectSessionUploadService projectSessionUploadService = new ClientProjectSessionUploadService();
        mUploadCall = projectSessionUploadService.uploadSession(callback,
                uploadRequestObject.getProjectSession(),
                uploadRequestObject.getAudioDataList(),
                uploadRequestObject.getVideoData(),
                uploadRequestObject.getPictureDataList(),
                uploadRequestObject.getFlashingVideoDataList(),
                uploadRequestObject.getPicDocDataList(),
                uploadRequestObject.getPictureDocumentCaptureDataList());

        // A null call is treated like a failed build, so the worker reports an error and clears
        // the running flag.
        return mUploadCall != null;
    }
}
