/*
 * Carries a failure as a code plus a human readable description, and builds the standard
 * description for a code. errorForCode picks the text by switch. The first three codes read
 * localised strings from the app's resources through the given context, and the rest use fixed
 * English sentences. Being Serializable, an error can travel in an Intent extra or a Bundle.
 */
package com.qualevik.dmds.utils;

import android.content.Context;

import com.qualevik.dmds.R;

import java.io.Serializable;

/**
 * Why a scan failed: a code to act on and a description to show.
 */
public class DMDSError implements Serializable {

    public enum DMDSErrorCode {
        DMDSErrorCodeEmptyOptions,
        DMDSErrorCodeMissingDocumentType,
        DMDSErrorCodeEdgeDetectionWithDocumentRecognition,
        DMDSErrorCodeLicenseNotValid,
        DMDSErrorCodeDocumentNotFound,
        DMDSErrorCodeFaceNotFound,
        DMDSErrorCodeDocumentNotRecognized,
        DMDSErrorCodeCameraAccessUnauthorized,
        DMDSErrorCodeScanningLibraryError
    }

    /**
     * Both fields are public and mutable, and the constructor does not check them, so either may
     * be null.
     */
    public String description;
    public DMDSErrorCode code;

    public DMDSError(String description, DMDSErrorCode code) {
        this.description = description;
        this.code = code;
    }

    /**
     * @param context context for the localised descriptions
     * @param code what went wrong
     * @return the error with the standard description of its code
     */
    public static DMDSError errorForCode(Context context, DMDSErrorCode code) {
        String description;
        // A null code throws NullPointerException from the switch. The context is used only for
        // the first three codes.
        switch (code) {
            case DMDSErrorCodeEmptyOptions:
                description = context.getString(R.string.dmds_error_option_not_set);
                break;
            case DMDSErrorCodeMissingDocumentType:
                description = context.getString(R.string.dmds_error_not_valid_prop_doc_type);
                break;
            case DMDSErrorCodeEdgeDetectionWithDocumentRecognition:
                description = context.getString(R.string.dmds_error_not_valid_prop_edge);
                break;
            case DMDSErrorCodeLicenseNotValid:
                description = "The licence key of the scanning library is not valid.";
                break;
            case DMDSErrorCodeDocumentNotFound:
                description = "No document was found.";
                break;
            case DMDSErrorCodeFaceNotFound:
                description = "No face was found on the document.";
                break;
            case DMDSErrorCodeDocumentNotRecognized:
                description = "The document was not recognised.";
                break;
            case DMDSErrorCodeCameraAccessUnauthorized:
                description = "Camera access is not allowed.";
                break;
            // Covers DMDSErrorCodeScanningLibraryError and any code added to the enum without its
            // own case.
            default:
                description = "The scanning library failed.";
                break;
        }
        return new DMDSError(description, code);
    }

    @Override
    public String toString() {
        // Example: DMDSErrorCodeFaceNotFound gives "DMDSErrorCodeFaceNotFound: No face was found
        // on the document."
        return code + ": " + description;
    }
}
