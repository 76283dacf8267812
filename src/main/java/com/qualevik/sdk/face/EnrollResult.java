/*
 * Wraps a Bundle of face-enrollment results and reads the enrolled flag and an error code from it
 * under fixed string keys.
 */
package com.qualevik.sdk.face;

import android.os.Bundle;

public class EnrollResult {

    /*
     * Specific keys exposed to the client app
     */
    final static public String RESULT_ENROLLED = "result.face.enroll.enrolled";
    final static public String RESULT_ERROR = "result.face.enroll.error";

    /*
     * Result codes
     */
    final static public int ERROR_FACE_NOT_FOUND = -1;
    final static public int ERROR_MULTIPE_FACES = -2;
    final static public int ERROR_EYES_NOT_FOUND = -3;
    final static public int ERROR_BAD_QUALITY = -4;

    Bundle resultBundle;

    /**
     * Keeps the bundle by reference, and each getter reads it on every call.
     */
    EnrollResult(Bundle resultBundle) {
        this.resultBundle = resultBundle;
    }

    public boolean isEnrolled() {
        // Gives false when the key is absent.
        return resultBundle.getBoolean(RESULT_ENROLLED, false);
    }

    public int getErrorCode() {
        // Gives 0 when no error entry exists, which differs from every negative error code above.
        return resultBundle.getInt(RESULT_ERROR, 0);
    }
}
