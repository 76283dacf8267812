/*
 * Factory that chooses a face quality implementation by provider name. Only a name equal to the
 * face quality profile string resource yields a FaceQuality built from the given flags, view and
 * profile. A null or any other name returns null, so callers must check the result before using
 * it.
 */
package com.qualevik.daonlab.capturing.quality;

import android.content.Context;
import android.view.View;

import com.qualevik.daonlab.R;
import com.qualevik.daonlab.model.quality_threshold_profile.QualityThresholdProfile;

public class FaceQualityProvider {
    public static FaceQualityInterface getFaceQuality(Context context,
                                                      View parentView,
                                                      boolean bUseQuality,
                                                      boolean liveQuality,
                                                      boolean bQualityUi,
                                                      String qualityProvider,
                                                      QualityThresholdProfile profile) {
        FaceQualityInterface faceQualityInterface = null;
        if (qualityProvider != null) {
            if (qualityProvider.contentEquals(context.getString(R.string.daon_face_quality_profile))) {
                faceQualityInterface = new FaceQuality(context, parentView, bUseQuality, liveQuality, bQualityUi, profile);
            }
        }
        return faceQualityInterface;
    }
}
