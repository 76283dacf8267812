package com.qualevik.sdk.face.module;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.qualevik.sdk.face.EnrollResult;
import com.qualevik.sdk.face.YUV;
import com.qualevik.sdk.face.module.analyzer.CognitecRecognizer;

/**
 * Example of the recognizer module's use: enroll the face of one picture (its template is kept
 * in secure storage), then match another picture against it. Results arrive on the main thread.
 */
public class EnrollAndMatchExample {

    public interface Listener {
        /**
         * @param enrollError one of the EnrollResult error codes when enrollment failed, else 0.
         * @param score match score of the second picture, 0 when it was not enrolled or matched.
         */
        void onFinished(int enrollError, float score);
    }

    private CognitecRecognizer recognizer;

    public EnrollAndMatchExample(Context context) {
        recognizer = new CognitecRecognizer(context, null, 0);
    }

    public void enrollThenMatch(Bitmap enrollImage, final Bitmap matchImage, final Listener listener) {
        recognizer.enrollBitmap(enrollImage, new FaceRecognizer.EnrollCallback() {
            @Override
            public void onEnrolled(Bundle bundle, YUV image) {
                // Matching runs only after a successful enrollment. Otherwise the enrollment error
                // is passed on with score 0.
                if (!bundle.getBoolean(EnrollResult.RESULT_ENROLLED)) {
                    listener.onFinished(bundle.getInt(EnrollResult.RESULT_ERROR), 0);
                    return;
                }
                // This starts from the enrollment callback, so the second picture is scored
                // against the template just enrolled from the first.
                recognizer.recognizeBitmap(matchImage, new FaceRecognizer.RecognizeCallback() {
                    @Override
                    public void onRecognized(Bundle result, YUV image) {
                        // Error 0 marks the enrollment as successful, whatever score the match
                        // gives.
                        listener.onFinished(0, result.getFloat("result.face.recognition.score"));
                    }
                });
            }
        });
    }

    public void stop() {
        recognizer.stop();
    }
}
