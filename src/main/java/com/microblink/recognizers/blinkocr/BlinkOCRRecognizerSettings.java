/*
 * Recognizer settings backed by a native object that every constructor creates through
 * nativeConstruct before any other native call. Setters push each value straight into that native
 * object. The Java fields keep only the detector settings and document classifier so they can be
 * parcelled. The allow-flipped flag lives only on the native side and is read back when
 * parcelling. The Parcel constructor must read in exactly the order writeToParcel writes:
 * superclass state, detector settings, classifier, then one byte for the flipped flag.
 */
package com.microblink.recognizers.blinkocr;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.detectors.DecodingInfo;
import com.microblink.detectors.DetectorSettings;
import com.microblink.recognizers.templating.TemplatingRecognizerSettings;

public class BlinkOCRRecognizerSettings extends TemplatingRecognizerSettings {

    public static final Parcelable.Creator<BlinkOCRRecognizerSettings> CREATOR = new Parcelable.Creator<BlinkOCRRecognizerSettings>() {
        @Override
        public BlinkOCRRecognizerSettings createFromParcel(Parcel source) {
            return new BlinkOCRRecognizerSettings(source);
        }

        @Override
        public BlinkOCRRecognizerSettings[] newArray(int size) {
            return new BlinkOCRRecognizerSettings[size];
        }
    };

    /**
     * Null here means detection is disabled, which the native side sees as a 0L pointer.
     */
    private DetectorSettings detectorSettings = null;
    /**
     * Held on the Java side for parcelling, and because finalize disposes the native classifier
     * only when this is non-null.
     */
    private DocumentClassifier documentClassifier;

    public BlinkOCRRecognizerSettings() {
        // nativeContext is inherited and must be set before any native setter uses it.
        nativeContext = nativeConstruct();
    }

    private BlinkOCRRecognizerSettings(Parcel parcel) {
        nativeContext = nativeConstruct();
        // Superclass state comes first, mirroring the first step of writeToParcel.
        super.initFromParcel(parcel);

        detectorSettings = parcel.readParcelable(DetectorSettings.class.getClassLoader());
        // A null detector is skipped here rather than sent as 0L the way the setter does.
        if (detectorSettings != null) {
            nativeSetDetectorSettings(nativeContext, detectorSettings.getNativeContext());
        }

        // Passed to the native side even when it is null.
        documentClassifier = parcel.readParcelable(getClass().getClassLoader());
        nativeSetDocumentClassifier(nativeContext, documentClassifier);

        // Only a byte value of 1 turns the flag on; any other value turns it off.
        nativeSetAllowFlipped(nativeContext, parcel.readByte() == 1);
    }

    /**
     * Sets the detector settings used by this recognizer.
     *
     * @param detectorSettings detector settings to use. To disable
     *                         detection, pass <code>null</code> as parameter.
     */
    public void setDetectorSettings(DetectorSettings detectorSettings) {
        this.detectorSettings = detectorSettings;
        if (detectorSettings == null) {
            nativeSetDetectorSettings(nativeContext, 0L);
        } else {
            nativeSetDetectorSettings(nativeContext, detectorSettings.getNativeContext());
        }
    }

    /**
     * Allow recognition mechanism to try to scan upside-down.
     *
     * @param allowFlippedRecognition <code>true</code> if to allow recognition to scan
     *                                upside-down.
     */
    public void setAllowFlippedRecognition(boolean allowFlippedRecognition) {
        nativeSetAllowFlipped(nativeContext, allowFlippedRecognition);
    }

    /**
     * @return <code>true</code> if recognition is allowed to scan upside-down.
     */
    public boolean isAllowFlippedRecognition() {
        return nativeGetAllowFlipped(nativeContext);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setParserDecodingInfos(DecodingInfo[] decodingInfos, String parserName) {
        super.setParserDecodingInfos(decodingInfos, parserName);
    }

    public void setDocumentClassifier(DocumentClassifier documentClassifier) {
        this.documentClassifier = documentClassifier;
        // The Java object itself goes to native code, not a native pointer, and it may be null.
        nativeSetDocumentClassifier(nativeContext, documentClassifier);
    }

    @Override
    protected void finalize() throws Throwable {
        // Clearing the field after disposing stops a repeated finalize call from disposing a
        // second time.
        if (documentClassifier != null) {
            nativeDisposeDocumentClassifier(nativeContext);
            documentClassifier = null;
        }

        super.finalize();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Flags of 0 are used for both nested writes, and their order must match the Parcel
        // constructor.
        dest.writeParcelable(detectorSettings, 0);
        dest.writeParcelable(documentClassifier, 0);
        // There is no Java field for the flag, so it is fetched from native code and written as 1
        // or 0.
        dest.writeByte((byte) (nativeGetAllowFlipped(nativeContext) ? 1 : 0));

    }

    private static native long nativeConstruct();

    private static native void nativeSetDetectorSettings(long nativeContext, long detectorSettingsNativeContext);

    private static native void nativeSetDocumentClassifier(long nativeContext, DocumentClassifier documentClassifier);

    private static native void nativeDisposeDocumentClassifier(long nativeContext);

    private static native boolean nativeGetAllowFlipped(long recognizerSettingsNativeContext);

    private static native void nativeSetAllowFlipped(long recognizerSettingsNativeContext, boolean allowFlipped);

}
