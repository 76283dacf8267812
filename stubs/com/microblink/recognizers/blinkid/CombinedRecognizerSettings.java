/* Stand-in for the scanning SDK's combined (two-sided) recognizer settings base class (the SDK is not served). */
package com.microblink.recognizers.blinkid;

import com.microblink.recognizers.settings.RecognizerSettings;

/**
 * Settings of a recognizer that reads both sides of a document and checks they match.
 */
public abstract class CombinedRecognizerSettings extends RecognizerSettings {
}
