package com.qualevik.sdk.face.module;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.qualevik.sdk.face.R;
import com.qualevik.sdk.face.YUV;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * A {@link FaceModule} which is fed frame by frame.
 */
public abstract class BaseFrameModule implements FaceModule {
    /**
     * Created lazily by the first enqueueFrame and cleared by releaseWorker, so a frame submitted
     * after stop starts a fresh worker and a fresh queue.
     */
    private AnalysisWorker worker = null;

    private Thread workerThread = null;

    /**
     * Counts every enqueued frame, including skipped ones, and is never reset, so the skip phase
     * carries over across workers.
     */
    private int frameCount = 0;

    protected Handler mainHandler = new Handler(Looper.getMainLooper());

    protected LinkedBlockingQueue<YUV> frameQueue;

    public BaseFrameModule() {
    }

    /**
     * Analyze a new image.
     * @param frame YUV frame of data.
     * @param callback Callback to receive results.
     */
    public abstract void submitFrame(YUV frame, AnalysisCallback callback);

    /**
     * Analyze a bitmap.
     * @param image The bitmap to process.
     * @param callback Callback to receive results.
     */
    public abstract void analyzeBitmap(final Bitmap image, final AnalysisCallback callback);

    /**
     * Stop analysis. Must be called when finished with the module.
     */
    public synchronized void stop() {
        releaseWorker();
    }

    /**
     * Callback to get analyzed frame.
     */
    public interface AnalysisCallback {
        /**
         * To be called when analysis is complete. Note that this callback will be made on the UI thread.
         * @param module Name of the {@link FaceModule} which is calling back. You can use this in
         *               a {@link BaseFrameModule} which calls back for multiple types of data.
         * @param bundle Data returned from callback.
         * @param infrared YUV frame data in which analysis was performed.
         */
        void onResult(String module, Bundle bundle, YUV infrared);
    }

    /**
     * @return The Bundle with analysis result, or null if no analysis was possible. This is
     * called on a background thread.
     */
    public Bundle analyze(YUV frame) {
        return null;
    }

    /**
     * Override to control which frames should be delivered to the client and which frames
     * should be discarded. A common use case is to only fire a change if the score changes,
     * or to drop frames if the score has not changed enough.
     */
    public boolean shouldDeliver(Bundle bundle) {
        return true;
    }

    /**
     * Common setup for submitting YUV frames to the module. The queue holds two frames, so frames
     * that come faster than they are analysed are dropped rather than kept.
     */
    protected void submit(YUV frame, AnalysisCallback callback) {
        enqueueFrame(frame, 2, 0, callback);
    }

    /**
     * Common setup for submitting YUV frames to this module.
     * @param size Size of queue. 0 = unlimited.
     * @param skip Only every skip-th frame is submitted. 0 = all frames.
     */
    protected void enqueueFrame(YUV frame, int size, int skip, AnalysisCallback callback) {
        // The queue and its capacity are fixed only when a worker is created; later calls with a
        // different size do not resize it.
        if (worker == null) {
            if (size > 0) {
                frameQueue = new LinkedBlockingQueue<>(size);
            } else {
                frameQueue = new LinkedBlockingQueue<>();
            }
            worker = new AnalysisWorker(callback);
            workerThread = new Thread(worker);
            workerThread.start();
        }
        // With skip 10, frames 0, 10, 20 and so on are offered and the nine in between are
        // dropped; skip 0 or below queues every frame.
        if (skip <= 0 || frameCount++ % skip == 0) {
            // offer does not block; when a bounded queue is full the frame is silently dropped
            // rather than waiting for the worker.
            frameQueue.offer(frame);
        }
    }

    /**
     * Stop the current analysis.
     */
    protected void releaseWorker() {
        if (worker != null) {
            // Cancel sets a flag and the thread is interrupted, so a worker blocked in take
            // exits without waiting for another frame.
            worker.cancel();
            worker = null;
            workerThread.interrupt();
            workerThread = null;
        }
        if (frameQueue != null) {
            // Drops frames still waiting so a new worker does not analyze stale frames.
            frameQueue.clear();
        }
    }

    /**
     * Tell the user that the module could not be found.
     */
    public void showModuleNotFound(Context context) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(context.getString(R.string.module_not_found, getModuleName()));
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                // Create the AlertDialog object and show it
                builder.create().show();
            }
        });
    }

    /**
     * Persistent worker thread which feeds images to the module.
     */
    private class AnalysisWorker implements Runnable {
        private volatile boolean cancelled = false;

        private final LinkedBlockingQueue<YUV> queue = frameQueue;

        private AnalysisCallback callback;

        public AnalysisWorker(AnalysisCallback callback) {
            this.callback = callback;
        }

        /**
         * Cancel thread processing.
         */
        public void cancel() {
            cancelled = true;
        }

        /**
         * Runs on its own thread: analyze and shouldDeliver are called here, and only onResult is
         * moved to the main thread.
         */
        public void run() {
            while (!cancelled) {
                try {
                    // take reads the queue captured when this worker was created, so after a
                    // restart an old worker never reads from the new queue.
                    final YUV frame = queue.take();
                    final Bundle bundle = analyze(frame);
                    // The bundle may be null when analyze cannot produce a result, so overrides of
                    // shouldDeliver must accept null.
                    if (shouldDeliver(bundle)) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(getModuleName(), bundle, frame);
                            }
                        });
                    }
                } catch (InterruptedException e) {
                    // Bail out
                    cancelled = true;
                }
            }
        }
    }
}
