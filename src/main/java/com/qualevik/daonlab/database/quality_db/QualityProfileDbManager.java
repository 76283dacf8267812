/*
 * Picks a database implementation from a provider string. Each factory builds a new IdentityX
 * implementation only when the string equals the app's daon_face_quality_profile string resource.
 * It returns null for any other string and for null.
 */
package com.qualevik.daonlab.database.quality_db;

import com.qualevik.daonlab.DaonLabApplication;
import com.qualevik.daonlab.R;

public class QualityProfileDbManager {

    public static QualityThresholdProfileDbInterface getQualityThresholdProfileDb(String jsonString){
        // The resource is read through the application's base context on every call.
        if (jsonString!=null && jsonString
                .contentEquals(DaonLabApplication.getApplication().getBaseContext().getString(R.string.daon_face_quality_profile))){
            return new QualityThresholdProfileDbIdentityX();
        }
        // Callers get null for unknown providers and must check for it.
        return null;
    }

    public static ProfileValueDbInterface getQualityProfileValueDb(String jsonString){
        if (jsonString!=null && jsonString
                .contentEquals(DaonLabApplication.getApplication().getBaseContext().getString(R.string.daon_face_quality_profile))){
            return new ProfileValueDbIdentityX();
        }
        return null;
    }
}
