/* Stand-in for the scanning SDK's EUDLRecognizerSettings (the SDK is not served); added for the document scanning module. */
package com.microblink.recognizers.blinkid.eudl;

import com.microblink.recognizers.settings.RecognizerSettings;

/**
 * Settings of the European driving licence recognizer.
 */
public class EUDLRecognizerSettings extends RecognizerSettings {

    /**
     * @param showFullDocument true to hand over the dewarped image of the whole licence (the
     *                         stand-in engine reads no licence, so it hands over nothing)
     */
    public void setShowFullDocument(boolean showFullDocument) {
    }
}
