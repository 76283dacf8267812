/* Stand-in for the scanning SDK's USDLRecognizerSettings (the SDK is not served); added for the document scanning module. */
package com.microblink.recognizers.blinkbarcode.usdl;

import com.microblink.recognizers.settings.RecognizerSettings;

/**
 * Settings of the recognizer of the barcode on US driving licences.
 */
public class USDLRecognizerSettings extends RecognizerSettings {
}
