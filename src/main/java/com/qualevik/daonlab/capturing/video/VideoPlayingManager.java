/*
 * Plays a video file onto the surface of a CameraSourcePreview with a single MediaPlayer and
 * reports the end of playback or a failure through an OnPlayerStateChangedListener. startPlaying
 * builds the player, prepares it asynchronously and starts it once preparation completes. On
 * completion the player is stopped and released before the listener is told. The mPlayer field is
 * shared state: stopPlaying and releaseMediaPlayer both free it and set it to null, so later calls
 * to either do nothing.
 */
package com.qualevik.daonlab.capturing.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.qualevik.daonlab.DaonLabApplication;
import com.qualevik.daonlab.camera.CameraSourcePreview;

import java.io.File;
import java.io.IOException;

public class VideoPlayingManager
{
    /**
     * Callbacks from this manager: videoPlayingFinished after natural completion,
     * onVideoPlayingError when preparing or stopping fails.
     */
    public interface OnPlayerStateChangedListener
    {
        void videoPlayingFinished();
        void onVideoPlayingError();
    }

    private MediaPlayer mPlayer = null;
    private Context mContext;
    private DaonLabApplication mDaonLabApplication = DaonLabApplication.getApplication();
    private OnPlayerStateChangedListener mOnPlayerStateChangedListener;

    public VideoPlayingManager(Context context, OnPlayerStateChangedListener listener)
    {
        this.mContext = context;
        this.mOnPlayerStateChangedListener = listener;
    }

    /**
     * Frees the player without calling stop and without notifying the listener; calling it twice
     * is harmless because the field is nulled.
     */
    public void releaseMediaPlayer()
    {
        if (mPlayer != null)
        {
            mPlayer.release();
            mPlayer = null;
        }
    }

    public void startPlaying(String fileName, CameraSourcePreview preview)
    {
        // A null name or a missing file returns silently, with no error callback, and mPlayer
        // keeps whatever it held before.
        if (fileName == null)
        {
            return;
        }

        File file = new File(fileName);
        boolean exists = file.exists();

        if (!exists)
        {
            return;
        }

        mPlayer = new MediaPlayer();

        try
        {
            mPlayer.setDataSource(fileName);
            mPlayer.setDisplay(preview.getSurfaceHolder());
            // prepareAsync returns at once; playback actually begins in onPrepared below.
            mPlayer.prepareAsync();

            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer)
                {
                    mPlayer.start();
                }
            });

            mPlayer.setOnCompletionListener(mCompleteListener);
        }
        catch (IOException e)
        {
            // Reached when setDataSource fails; the error is reported only when a listener is set.
            Log.e("VideoPlayingManager", "Player prepare failed");

            if (mOnPlayerStateChangedListener != null)
            {
                mOnPlayerStateChangedListener.onVideoPlayingError();
            }
        }
    }

    /**
     * The player is released in finally, so it is freed even when stop throws
     * IllegalStateException, for example if it was never prepared.
     */
    public void stopPlaying()
    {
        if (mPlayer != null)
        {
            try
            {
                mPlayer.stop();
            }
            catch (IllegalStateException e)
            {
                if (mOnPlayerStateChangedListener != null)
                {
                    mOnPlayerStateChangedListener.onVideoPlayingError();
                }
            }
            finally
            {
                mPlayer.release();
                mPlayer = null;
            }
        }
    }

    /**
     * stopPlaying runs first, so the player is already released and mPlayer is null when
     * videoPlayingFinished is called.
     */
    private MediaPlayer.OnCompletionListener mCompleteListener = new MediaPlayer.OnCompletionListener()
    {
        @Override
        public void onCompletion(MediaPlayer mp)
        {
            stopPlaying();
            mOnPlayerStateChangedListener.videoPlayingFinished();
        }
    };

    /**
     * A null listener suppresses the error callbacks, which are null-checked.
     */
    public void setOnPlayerStateChangedListener(
            OnPlayerStateChangedListener onPlayerStateChangedListener)
    {
        this.mOnPlayerStateChangedListener = onPlayerStateChangedListener;
    }
}
