/*
 * Contract for a face quality checker used during capture: it is started and stopped, fed raw
 * camera frames or face results, crops faces through a FaceImageListener callback, and reports its
 * scores as a QualityThresholdProfile.
 */
package com.qualevik.daonlab.capturing.quality;

import android.graphics.Bitmap;

import com.qualevik.daonlab.model.quality_threshold_profile.QualityThresholdProfile;
import com.qualevik.sdk.face.Result;

public interface FaceQualityInterface {
    enum RecordType {
        None,
        Image,
        Video
    };

    void startFaceQuality();
    void stopFaceQuality();
    void cropFaceImage(Bitmap image, FaceImageListener listener);

    /** Process quality result from video frame
     * */

    void processFrame(byte[] data);
    /** Process result is used with SDK facial quality
     */
    void processFaceResult(Result result);

    void startRecording(RecordType recordType);
    QualityThresholdProfile getQualityScores();
    void setImageSize(int width, int height);
    void setInfoVisibility(int state);
}
