/*
 * Records camera video to an MPEG-4 file with a MediaRecorder that borrows the Camera owned by a
 * CameraSource. startRecording stores the camera source and preview surface, and initMediaRecorder
 * unlocks the camera and configures the recorder from the best available camcorder profile. The
 * recorder is then prepared and started. stopRecording stops the recorder, releases it and locks
 * the camera again, so the two calls must be paired. Failures are reported through
 * OnVideoRecorderStateChangedListener, and the failure path of startRecording also returns the
 * camera.
 */
package com.qualevik.daonlab.capturing.video;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.util.Log;
import android.view.SurfaceHolder;

import com.qualevik.daonlab.camera.CameraSource;

import java.io.IOException;

public class VideoRecordingManager
{
    public interface OnVideoRecorderStateChangedListener
    {
        void onVideoRecordingError();
    }

    /**
     * Only changes how a generic failure in stopRecording is reported and what it returns.
     */
    public enum StopMode
    {
        CancelRec, FinishRec
    }

    private MediaRecorder mRecorder = null;
    private CameraSource mCameraSource = null;
    /**
     * Kept after startRecording so stopRecording can lock the camera back once the recorder is
     * done with it.
     */
    private Camera mCamera = null;
    private SurfaceHolder mSurfaceHolder = null;

    private OnVideoRecorderStateChangedListener mOnVideoRecorderStateChangedListener;
    private static final int ENCODING_BIT_RATE = 5472000;

    public VideoRecordingManager(OnVideoRecorderStateChangedListener onVideoRecorderStateChangedListener)
    {
        this.mOnVideoRecorderStateChangedListener = onVideoRecorderStateChangedListener;
    }

    /**
     * Requires mCamera, mCameraSource and mSurfaceHolder to be set first. Unlocking hands the
     * camera to the recorder and must come before setCamera.
     */
    private void initMediaRecorder(String fileName)
    {
        mRecorder = new MediaRecorder();

        mCamera.unlock();
        mRecorder.setCamera(mCamera);

        // MediaRecorder needs the source set before the output format, and the format before size,
        // rate, bit rate and encoder, so this order must be kept.
        mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

        // Profile choice is 1080p if supported, else QUALITY_HIGH, else QUALITY_LOW; a camera
        // offering only QUALITY_HIGH and QUALITY_LOW records with QUALITY_HIGH.
        boolean has1080p = CamcorderProfile
                .hasProfile(mCameraSource.getOpenCameraId(), CamcorderProfile.QUALITY_1080P);
        boolean hasQHD = CamcorderProfile
                .hasProfile(mCameraSource.getOpenCameraId(), CamcorderProfile.QUALITY_HIGH);

        CamcorderProfile camcorderProfile;
        if (has1080p)
        {
            camcorderProfile = CamcorderProfile
                    .get(mCameraSource.getOpenCameraId(), CamcorderProfile.QUALITY_1080P);
        }
        else if (hasQHD)
        {
            camcorderProfile = CamcorderProfile
                    .get(mCameraSource.getOpenCameraId(), CamcorderProfile.QUALITY_HIGH);
        }
        else
        {
            camcorderProfile = CamcorderProfile
                    .get(mCameraSource.getOpenCameraId(), CamcorderProfile.QUALITY_LOW);
        }

        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        // All video settings come from the chosen profile. No audio source is set, so the file
        // carries video only.
        mRecorder.setVideoFrameRate(camcorderProfile.videoFrameRate);
        mRecorder.setVideoSize(camcorderProfile.videoFrameWidth, camcorderProfile.videoFrameHeight);
        mRecorder.setVideoEncodingBitRate(camcorderProfile.videoBitRate);
        mRecorder.setVideoEncoder(camcorderProfile.videoCodec);

        mRecorder.setOutputFile(fileName);
        mRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());

        // The rotation value is multiplied by 90, so a rotation of 1 gives a 90-degree orientation
        // hint.
        mRecorder.setOrientationHint(mCameraSource.getRotation() * 90);
    }

    /**
     * reset then release; the camera is not locked here, which stopRecording and the start failure
     * path do themselves.
     */
    public void releaseMediaRecorder()
    {
        if (mRecorder != null)
        {
            mRecorder.reset();
            mRecorder.release();
            mRecorder = null;
        }
    }

    public void startRecording(String fileName, CameraSource cameraSource,
            SurfaceHolder surfaceHolder)
    {
        // Missing inputs or a camera that is not open return silently, with no error callback.
        if (cameraSource == null || surfaceHolder == null)
        {
            return;
        }

        this.mCameraSource = cameraSource;
        mCamera = cameraSource.getCamera();

        if (mCamera == null)
        {
            return;
        }

        this.mSurfaceHolder = surfaceHolder;
        initMediaRecorder(fileName);

        try
        {
            if(mRecorder != null)
            {
                mRecorder.prepare();
                mRecorder.start();
            }
        }
        catch (IllegalStateException | IOException e)
        {
            Log.e("VideoRecordingManager", "Recorder prepare failed");

            e.printStackTrace();
            // Cleanup order: free the recorder, lock the camera so the app regains it, then notify
            // the listener.
            releaseMediaRecorder();
            mCamera.lock();
            if (mOnVideoRecorderStateChangedListener != null)
            {
                mOnVideoRecorderStateChangedListener.onVideoRecordingError();
            }
        }
    }

    /**
     * Returns true when there is no recorder or stop succeeds. IllegalStateException returns false
     * and always notifies. Any other exception, such as the RuntimeException MediaRecorder.stop
     * throws when no data was recorded, returns false and notifies only in FinishRec mode with a
     * listener set. Otherwise it returns true, so a CancelRec stop that throws still yields true.
     */
    public boolean stopRecording(StopMode mode)
    {
        boolean isOk = true;
        if (mRecorder != null)
        {
            try
            {
                mRecorder.stop();
                isOk = true;
            }
            catch (IllegalStateException e)
            {
                isOk = false;
                if (mOnVideoRecorderStateChangedListener != null)
                {
                    mOnVideoRecorderStateChangedListener.onVideoRecordingError();
                }
            }
            catch (Exception e)
            {
                Log.e("VideoRecordingManager", "Stopping video recording failed!");
                isOk = false;

                if (mOnVideoRecorderStateChangedListener != null && mode == StopMode.FinishRec)
                {
                    mOnVideoRecorderStateChangedListener.onVideoRecordingError();
                    isOk = false;
                }
                else
                {
                    isOk = true;
                }
            }
            finally
            {
                // Runs on every outcome, so the recorder is freed and the camera relocked even
                // after a failed stop.
                releaseMediaRecorder();

                if (mCamera != null)
                {
                    mCamera.lock();
                }
            }
        }
        return isOk;
    }

    public void setOnVideoRecorderStateChangedListener(
            OnVideoRecorderStateChangedListener onVideoRecorderStateChangedListener)
    {
        this.mOnVideoRecorderStateChangedListener = onVideoRecorderStateChangedListener;
    }
}
