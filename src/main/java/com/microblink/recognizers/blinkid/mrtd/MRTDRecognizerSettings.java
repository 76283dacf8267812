/*
 * Keeps MRTD recognizer options in a native object referenced by nativeHandle: each getter and
 * setter forwards to a static native function with that handle, so the Java object holds almost no
 * state of its own. Only the document classifier is also kept in a Java field, so that it can be
 * written to a parcel and its native copy released in finalize. Parcelling reads the current flags
 * back from the native object, and the parcel constructor creates a new native object and replays
 * the values in the same order. Parser decoding infos are stored in named sets, with
 * kDefaultDecodingInfoSet used by the one-argument setter.
 */
package com.microblink.recognizers.blinkid.mrtd;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.detectors.DecodingInfo;
import com.microblink.recognizers.templating.TemplatingRecognizerSettings;

/**
 * Settings for MRTD recognizer.
 */
public class MRTDRecognizerSettings extends TemplatingRecognizerSettings {

    /**
     * Used by Android to rebuild settings from a Parcel; it delegates to the private constructor,
     * which allocates a new native object instead of reusing a handle.
     */
    public static final Parcelable.Creator<MRTDRecognizerSettings> CREATOR = new Parcelable.Creator<MRTDRecognizerSettings>() {
        @Override
        public MRTDRecognizerSettings createFromParcel(Parcel parcel) {
            return new MRTDRecognizerSettings(parcel);
        }

        @Override
        public MRTDRecognizerSettings[] newArray(int size) {
            return new MRTDRecognizerSettings[size];
        }
    };

    /**
     * Slot that setParserDecodingInfos(DecodingInfo[]) writes to and removes, so the one-argument
     * form only ever touches this single set.
     */
    public static final String kDefaultDecodingInfoSet = "defaultDecodingInfoSet";

    /**
     * Java reference to the classifier handed to native code; writeToParcel serialises it, and
     * finalize checks it before releasing the native classifier.
     */
    private MRTDDocumentClassifier documentClassifier;

    /**
     * Every accessor below passes nativeHandle, so the native object must exist before any of them
     * runs; it is created here.
     */
    public MRTDRecognizerSettings() {
        nativeHandle = nativeConstruct();
    }

    public void setAllowUnparsedResults(boolean allowUnparsed) {
        nativeSetAllowUnparsedResults(nativeHandle, allowUnparsed);
    }

    public boolean getAllowUnparsedResults() {
        return nativeGetAllowUnparsedResults(nativeHandle);
    }

    public void setAllowUnverifiedResults(boolean allowUnverified) {
        nativeSetAllowUnverifiedResults(nativeHandle, allowUnverified);
    }

    public boolean getAllowUnverifiedResults() {
        return nativeGetAllowUnverifiedResults(nativeHandle);
    }

    public void setShowMRZ(boolean showImage){
        nativeSetShowMRZ(nativeHandle, showImage);
    }

    public boolean isShowingMRZ() {
        return nativeIsShowingMRZ(nativeHandle);
    }

    public void setShowFullDocument(boolean showImage){
        nativeSetShowFullDocument(nativeHandle, showImage);
    }

    public boolean isShowingFullDocument(){
        return nativeIsShowingFullDocument(nativeHandle);
    }

    public void setParserDecodingInfos(DecodingInfo[] decodingInfos) {
        // Null removes the default set rather than storing an empty one; a non-null array replaces
        // whatever is stored under kDefaultDecodingInfoSet.
        if (decodingInfos == null) {
            super.removeParserDecodingInfoSet(kDefaultDecodingInfoSet);
        } else {
            super.setParserDecodingInfos(decodingInfos, kDefaultDecodingInfoSet);
        }
    }

    @Override
    public void setParserDecodingInfos(DecodingInfo[] decodingInfos, String id) {
        super.setParserDecodingInfos(decodingInfos, id);
    }
    

    /**
     * Sets the document classifier used to classify the scanned MRTD document.
     * @param classifier
     *         document classifier instance. Set it to null to disable document
     *         classification
     */
    public void setDocumentClassifier(MRTDDocumentClassifier classifier) {
        // Keeps the Java field matched to the native side so parcelling and finalize see the same
        // classifier; passing null makes finalize skip disposal.
        this.documentClassifier = classifier;
        nativeSetDocumentClassifier(nativeHandle, classifier);
    }

    @Override
    protected void finalize() throws Throwable {
        // The native classifier is released only when one was set through setDocumentClassifier or
        // read from a parcel.
        if(documentClassifier != null) {
            nativeDisposeDocumentClassifier(nativeHandle);
            documentClassifier = null;
        }
        super.finalize();
    }

    private MRTDRecognizerSettings(Parcel parcel) {
        // The handle must exist before initFromParcel and the setters below use it. The read order
        // must mirror writeToParcel: superclass fields, full-document flag, MRZ flag, classifier,
        // unverified flag, unparsed flag; swapping any two shifts every later value.
        nativeHandle = nativeConstruct();
        super.initFromParcel(parcel);
        // A byte of 1 reads as true, and any other value reads as false.
        nativeSetShowFullDocument(nativeHandle, parcel.readByte() == 1);
        nativeSetShowMRZ(nativeHandle, parcel.readByte() == 1);
        documentClassifier = (MRTDDocumentClassifier) parcel.readParcelable(this.getClass().getClassLoader());
        nativeSetDocumentClassifier(nativeHandle, documentClassifier);
        nativeSetAllowUnverifiedResults(nativeHandle, parcel.readByte() == 1);
        nativeSetAllowUnparsedResults(nativeHandle, parcel.readByte() == 1);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Superclass fields go first because the parcel constructor hands the parcel to
        // initFromParcel before it reads these bytes.
        super.writeToParcel(parcel, flags);
        parcel.writeByte((byte) (nativeIsShowingFullDocument(nativeHandle) ? 1 : 0));
        parcel.writeByte((byte) (nativeIsShowingMRZ(nativeHandle) ? 1 : 0));
        parcel.writeParcelable(documentClassifier, 0);
        parcel.writeByte((byte) (nativeGetAllowUnverifiedResults(nativeHandle) ? 1 : 0));
        parcel.writeByte((byte) (nativeGetAllowUnparsedResults(nativeHandle) ? 1 : 0));
    }

    ///////////////////////////////////////
    ////// NATIVE METHOD DEFINITIONS //////
    ///////////////////////////////////////
    private static native long nativeConstruct();
    private static native void nativeSetAllowUnparsedResults(long nativeContext, boolean allowUnparsed);
    private static native boolean nativeGetAllowUnparsedResults(long nativeContext);
    private static native void nativeSetAllowUnverifiedResults(long nativeContext, boolean allowUnverified);
    private static native boolean nativeGetAllowUnverifiedResults(long nativeContext);
    private static native void nativeSetShowMRZ(long nativeContext, boolean showImage);
    private static native boolean nativeIsShowingMRZ(long nativeContext);
    private static native void nativeSetShowFullDocument(long nativeContext, boolean showImage);
    private static native boolean nativeIsShowingFullDocument(long nativeContext);
    private static native void nativeSetDocumentClassifier(long nativeContext, MRTDDocumentClassifier classifier);
    private static native void nativeDisposeDocumentClassifier(long nativeContext);
}
