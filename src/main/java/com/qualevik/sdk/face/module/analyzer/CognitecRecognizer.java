package com.qualevik.sdk.face.module.analyzer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.cognitec.jfrsdk.EnrollmentProcessor;
import com.qualevik.sdk.crypto.SecureStorage;
import com.qualevik.sdk.crypto.SecureStorageFactory;
import com.qualevik.sdk.face.BitmapTools;
import com.qualevik.sdk.face.R;
import com.qualevik.sdk.face.YUV;
import com.qualevik.sdk.face.module.BaseFrameModule;
import com.qualevik.sdk.face.rec.Cognitec;

/**
 * A face recognizer module backed by the Cognitec engine.
 */
public class CognitecRecognizer extends BaseFrameModule implements com.qualevik.sdk.face.module.FaceRecognizer {
    private Cognitec recognizer;

    private Context context;

    private SecureStorage storage;

    /**
     * Degrees passed to BitmapTools.rotate for frames and to the matcher for every image.
     */
    private int rotation = 0;

    private Object resultLock = new Object();

    /**
     * Written by the worker thread in shouldDeliver and reset by recognizeFrame on the caller's
     * thread.
     */
    private float lastScore = 0;

    private boolean ready = false;

    private final Object enrollLock = new Object();

    public CognitecRecognizer(Context context, SecureStorage storage, int rotation) {
        this.context = context;
        this.rotation = rotation;
        this.storage = storage;
        if (storage == null) {
            this.storage = SecureStorageFactory.getStorageInstance(context);
        }
        if (isLibraryAvailable()) {
            recognizer = new Cognitec();
            // The stored template is loaded before initialization starts, so isEnrolled can be
            // true while ready is still false.
            loadTemplate();
            initializeAsync();
        } else {
            showModuleNotFound(context);
        }
    }

    /**
     * Public method for submitting frames to this module. At most two frames are queued and
     * only every tenth frame is analyzed.
     * @param frame YUV frame of data.
     */
    @Override
    public void submitFrame(YUV frame, AnalysisCallback callback) {
        // Frames are dropped rather than queued until the engine is ready and a face is enrolled.
        if (!ready) {
            return;
        }
        if (!isEnrolled()) {
            return;
        }
        // Queue capacity 2 and skip 10: only every tenth frame is offered, and it is dropped if
        // two frames are already waiting.
        enqueueFrame(frame, 2, 10, callback);
    }

    @Override
    public void analyzeBitmap(final Bitmap image, final AnalysisCallback callback) {
        if (!ready) {
            return;
        }
        if (!isEnrolled()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bundle bundle = scoreBitmap(image);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(getModuleName(), bundle, new YUV(image));
                    }
                });
            }
        }).start();

    }

    @Override
    public void setFrameSize(int width, int height) {
        if (recognizer != null) {
            // Eye distance limits are relative to the shorter side; for 1280x720 the range is
            // 15/720 to 420/720, about 0.021 to 0.583.
            if (width > height) {
                recognizer.setMinRelativeEyeDistance(15f / height);
                recognizer.setMaxRelativeEyeDistance(420f / height);
            } else {
                recognizer.setMinRelativeEyeDistance(15f / width);
                recognizer.setMaxRelativeEyeDistance(420f / width);
            }
        }
    }

    @Override
    public String getModuleName() {
        return "Recognizer";
    }

    public boolean isLibraryAvailable() {
        try {
            // The engine class is checked by name so a build without the recognition library fails
            // gracefully instead of crashing.
            Class.forName("com.qualevik.sdk.face.rec.Cognitec");
            return true;
        } catch (ClassNotFoundException ignored) {
        }
        return false;
    }

    /**
     * Initialize the face recognizer in the background and wake any threads waiting for it.
     */
    private void initializeAsync() {
        if (ready) {
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                if (recognizer != null) {
                    // Written on a background thread and read elsewhere without synchronization.
                    ready = recognizer.initialize(context);
                }
                if (!ready) {
                    showInitFailed();
                }
                // Notified whether or not initialization succeeded, so waiters in awaitReady are
                // always released after the attempt.
                synchronized (enrollLock) {
                    enrollLock.notifyAll();
                }
            }
        }).start();
    }

    /**
     * Tells the user that the face engine could not be initialized.
     */
    private void showInitFailed() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(R.string.recognizer_initialize_failed_message)
                        .setTitle(R.string.recognizer_initialize_failed);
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
     * Load a face template from storage.
     */
    private void loadTemplate() {
        try {
            if (recognizer != null) {
                // Any read or enroll failure, including a missing template file, leaves the
                // recognizer unenrolled without reporting an error.
                recognizer.enroll(storage.read("face-template.enc"));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Check if the engine is initialized.
     */
    synchronized private boolean isInitialized() {
        return ready;
    }

    /**
     * Block until finished initializing, for at most 30 seconds.
     * @throws InterruptedException if interrupted while waiting.
     */
    public void awaitReady() throws InterruptedException {
        // If initialization finishes between this check and wait, the notify is missed and the
        // caller waits the full 30 seconds.
        if (ready) {
            return;
        }
        synchronized (enrollLock) {
            // Returns after the timeout without throwing, so callers must check ready again.
            enrollLock.wait(30000);
        }
    }

    /**
     * Check if there's an enrolled face.
     */
    public boolean isEnrolled() {
        if (recognizer != null) {
            return recognizer.isEnrolled();
        }
        return false;
    }

    public static boolean hasStoredTemplate(Context context) {
        return SecureStorageFactory.getStorageInstance(context).exists("face-template.enc");
    }

    /**
     * @return true if the recognizer has been initialized.
     */
    public boolean isReady() {
        return isInitialized();
    }

    /**
     * Enroll a YUV frame, rotated by the configured rotation.
     * @param frame Frame to enroll.
     */
    @Override
    public void enrollFrame(YUV frame, EnrollCallback callback) {
        Bitmap image = frame.toBitmap();
        image = BitmapTools.rotate(image, rotation);
        enrollBitmap(image, callback);
    }

    @Override
    public void enrollBitmap(final Bitmap image, final EnrollCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                enrollSample(image, callback);
            }
        }).start();
    }

    /**
     * Enroll a bitmap, storing the template in secure storage.
     */
    private void enrollSample(final Bitmap image, final EnrollCallback callback) {
        final Bundle bundle = new Bundle();
        try {
            // Blocks the enrollment thread for up to 30 seconds while the engine initializes.
            awaitReady();
            if (ready) {
                byte[] sample = recognizer.getEnrollTemplate(image);
                // The template is written to storage before being enrolled in memory, so a restart
                // reloads the same face.
                if (sample != null) {
                    storage.write("face-template.enc", sample);
                    recognizer.enroll(sample);
                    bundle.putBoolean("result.face.enroll.enrolled", true);
                }
            }
        } catch (EnrollmentProcessor.BothEyesNotFound e) {
            // Any missing eye maps to -3; -1 means no face, -2 multiple faces and -4 poor quality.
            bundle.putInt("result.face.enroll.error", -3);
        } catch (EnrollmentProcessor.RightEyeNotFound e) {
            bundle.putInt("result.face.enroll.error", -3);
        } catch (EnrollmentProcessor.LeftEyeNotFound e) {
            bundle.putInt("result.face.enroll.error", -3);
        } catch (EnrollmentProcessor.BadSampleQuality e) {
            bundle.putInt("result.face.enroll.error", -4);
        } catch (EnrollmentProcessor.MultipleFacesFound e) {
            bundle.putInt("result.face.enroll.error", -2);
        } catch (EnrollmentProcessor.NoFaceFound e) {
            bundle.putInt("result.face.enroll.error", -1);
        } catch (Exception e) {
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onEnrolled(bundle, new YUV(image));
            }
        });
    }

    /**
     * Test a frame against the enrolled face.
     * @param frame must be YUV.
     */
    @Override
    public void recognizeFrame(YUV frame, final RecognizeCallback callback) {
        try {
            // Resetting the last score makes the first nonzero result count as a change and be
            // delivered.
            lastScore = 0;
            submit(frame, new AnalysisCallback() {
                @Override
                public void onResult(String module, Bundle bundle, YUV frame) {
                    callback.onRecognized(bundle, frame);
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Recognize a face from a static bitmap.
     */
    @Override
    public void recognizeBitmap(final Bitmap image, final RecognizeCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bundle bundle = scoreBitmap(image);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onRecognized(bundle, new YUV(image));
                    }
                });
            }
        }).start();
    }

    private Bundle analyzeFrame(YUV frame) {
        Bitmap image = frame.toBitmap();
        image = BitmapTools.rotate(image, rotation);
        return scoreBitmap(image);
    }

    private Bundle scoreBitmap(Bitmap image) {
        Bundle bundle = new Bundle();
        if (isEnrolled()) {
            try {
                awaitReady();
                if (ready) {
                    float score;
                    score = recognizer.match(image, rotation).score;
                    bundle.putFloat("result.face.recognition.score", score);
                }
            } catch (Exception e) {
                // Any matcher failure is reported as score 0, which shouldDeliver always passes
                // through.
                bundle.putFloat("result.face.recognition.score", 0);
            }
        }
        return bundle;
    }

    @Override
    public void reset() {
        stop();
        // Deletes a file of the same name in the app's private files directory.
        context.deleteFile("face-template.enc");
        // Passing null is meant to clear the engine's template; skipped if the library was not
        // available and recognizer is null.
        if (recognizer != null) {
            recognizer.enroll(null);
        }
    }

    /**
     * Analyze image and generate score bundle.
     * @param frame Incoming frame.
     * @return The result bundle on a background thread.
     */
    @Override
    public Bundle analyze(YUV frame) {
        return analyzeFrame(frame);
    }

    @Override
    public void onBundle(Bundle bundle) {
    }

    /**
     * Deliver a result only if the score is zero or has changed by more than 0.01 from the last one.
     * @param bundle Result bundle.
     * @return true if change is different from last change.
     */
    @Override
    public boolean shouldDeliver(Bundle bundle) {
        // A missing score key reads as 0, so empty bundles from an unenrolled recognizer are
        // always delivered.
        float score = bundle.getFloat("result.face.recognition.score");
        // With last score 0.50, 0.505 is dropped and 0.52 is delivered; a score of exactly 0 is
        // always delivered.
        boolean deliver = score == 0 || Math.abs(score - lastScore) > 0.01f;
        synchronized (resultLock) {
            lastScore = score;
            return deliver;
        }
    }
}
