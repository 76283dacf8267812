/*
 * Wraps a MediaPlayer that exists from startPlaying until completion, an error, stopPlaying or
 * releaseAudioRecorder releases it. startPlaying first releases any earlier player, so at most one
 * exists at a time. A missing file, an IOException from setDataSource or prepareAsync, and the
 * player's error callback each release the player and call onAudioPlayingError. On natural
 * completion the player is stopped and released before onAudioPlayingFinished is called. With a
 * null listener, events are dropped.
 */
package com.qualevik.daonlab.capturing.audio;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Plays a recorded audio file. Callers hear about the end of playback and about errors through
 * OnPlayerStateChangedListener.
 */
public class AudioPlayingManager {
    public interface OnPlayerStateChangedListener {
        void onAudioPlayingFinished();

        void onAudioPlayingError();
    }

    /**
     * Null whenever no playback is active; every release path sets it back to null, so later calls
     * see no player.
     */
    private MediaPlayer mPlayer = null;
    private OnPlayerStateChangedListener mOnPlayerStateChangedListener;

    public AudioPlayingManager(OnPlayerStateChangedListener listener) {
        this.mOnPlayerStateChangedListener = listener;
    }

    public void releaseAudioRecorder() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * A missing file or one the player cannot open reports an error. Preparing is asynchronous,
     * so playback starts only after onPrepared runs.
     */
    public void startPlaying(String fileName) {
        // Drops a player that is still playing or preparing before a new one is made.
        releaseAudioRecorder();

        if (fileName == null || !new File(fileName).exists()) {
            notifyError();
            return;
        }

        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Runs once asynchronous preparation finishes; this is the only place playback
                // starts.
                mediaPlayer.start();
            }
        });
        mPlayer.setOnCompletionListener(mCompleteListener);
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                Log.e("AudioPlayingManager", "Player error " + what + "/" + extra);
                releaseAudioRecorder();
                notifyError();
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener and the caller hears of an error only.
                return true;
            }
        });

        try {
            mPlayer.setDataSource(fileName);
            mPlayer.prepareAsync();
        } catch (IOException e) {
            Log.e("AudioPlayingManager", "Player prepare failed");
            // The player is released here because playback never began and no other callback will
            // come for it.
            releaseAudioRecorder();
            notifyError();
        }
    }

    /**
     * The player is always released and cleared, even when stop() throws because the player is
     * still preparing.
     */
    public void stopPlaying() {
        if (mPlayer != null) {
            try {
                mPlayer.stop();
            } catch (IllegalStateException e) {
                // The error is reported, and the finally block still frees the player.
                notifyError();
            } finally {
                mPlayer.release();
                mPlayer = null;
            }
        }
    }

    private MediaPlayer.OnCompletionListener mCompleteListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Releases the finished player and clears the field before the callback, so the
            // callback can start a new playback at once.
            stopPlaying();
            if (mOnPlayerStateChangedListener != null) {
                mOnPlayerStateChangedListener.onAudioPlayingFinished();
            }
        }
    };

    private void notifyError() {
        if (mOnPlayerStateChangedListener != null) {
            mOnPlayerStateChangedListener.onAudioPlayingError();
        }
    }
}
