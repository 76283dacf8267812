/*
 * Callback receiving each liveness update as a Bundle of named values.
 */
package com.qualevik.sdk.face.hmd;

import android.os.Bundle;

public interface HmdLivenessListener {

    void onLivenessUpdate(Bundle bundle);

}
