package com.qualevik.sdk.face.module;

import android.os.Bundle;

/**
 * Callback which can receive a bundle of data.
 */
public interface BundleCallback {
    /**
     * Called when the bundle is ready.
     * @param bundle Data to process.
     */
    void onBundle(Bundle bundle);
}
