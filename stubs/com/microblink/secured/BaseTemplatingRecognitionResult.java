/* Stand-in for the scanning SDK's templating recognition result base class (the SDK is not served). */
package com.microblink.secured;

import android.os.Bundle;
import android.os.Parcel;

import com.microblink.recognizers.BaseRecognitionResult;

/**
 * Result of a recognizer whose parsers each fill in one value: the value of parser {@code name}
 * in group {@code group} is kept in the result holder under "group.name".
 */
public abstract class BaseTemplatingRecognitionResult extends BaseRecognitionResult {

    protected BaseTemplatingRecognitionResult(long nativeContext, boolean owner, boolean temporary) {
        super(nativeContext, owner, temporary);
    }

    protected BaseTemplatingRecognitionResult(Bundle data, boolean owner, boolean temporary) {
        super(data);
    }

    protected BaseTemplatingRecognitionResult(Parcel in) {
        super(in);
    }

    /**
     * @return the text parser {@code parserName} of group {@code parserGroup} read, or null
     */
    protected String getParsedResult(String parserGroup, String parserName) {
        return getResultHolder().getString(parserGroup + "." + parserName);
    }

    /**
     * @return the typed value (such as a Date) parser {@code parserName} of group
     *         {@code parserGroup} read, or null
     */
    protected Object getSpecificParsedResult(String parserGroup, String parserName) {
        return getResultHolder().getObject(parserGroup + "." + parserName);
    }

    /**
     * @return the kind of document the document classifier named, or null
     */
    protected String getDocumentClassificationResult() {
        return getResultHolder().getString("DocumentClassification");
    }
}
