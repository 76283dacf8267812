/*
 * Holds a scan's document and face parts and flattens them into a Parcel for passing between
 * Android components. writeToParcel and the Parcel constructor share one layout: a presence byte
 * for the document, then its type, quality score, outline and text map; then a presence byte for
 * the face, then its score and measure map. The two private map helpers turn each String map into
 * a bundle of parallel key and value arrays, and back again.
 */
package com.qualevik.dmds.models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Outcome of a scan: the document and the face found on it. Parcelling keeps everything but the
 * images, which are too large for an intent and travel as files instead.
 */
public class DMDSResult implements Parcelable {

    private DMDSDocument document;
    private DMDSFace face;

    public DMDSResult() {
    }

    protected DMDSResult(Parcel in) {
        // A zero byte means the part was null when written, so it stays null here. Any other value
        // means its fields follow in the written order.
        if (in.readByte() != 0) {
            document = new DMDSDocument();
            document.setDocumentType(in.readString());
            document.setQualityScore(in.readDouble());
            document.setProcessedDocumentCoordinates((DMDSQuadrangle) in.readParcelable(DMDSQuadrangle.class.getClassLoader()));
            document.setTextExtracted(readMap(in));
        }
        if (in.readByte() != 0) {
            face = new DMDSFace();
            face.setQualityScore(in.readDouble());
            face.setQualityMeasures(readMap(in));
        }
    }

    public static final Creator<DMDSResult> CREATOR = new Creator<DMDSResult>() {
        @Override
        public DMDSResult createFromParcel(Parcel in) {
            return new DMDSResult(in);
        }

        @Override
        public DMDSResult[] newArray(int size) {
            return new DMDSResult[size];
        }
    };

    public DMDSDocument getDocument() {
        return document;
    }

    public void setDocument(DMDSDocument document) {
        this.document = document;
    }

    /**
     * @return the face found on the document, or null
     */
    public DMDSFace getFace() {
        return face;
    }

    public void setFace(DMDSFace face) {
        this.face = face;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag goes first so the reader knows whether to read the document fields at all. A
        // null document writes only this byte.
        dest.writeByte((byte) (document != null ? 1 : 0));
        if (document != null) {
            dest.writeString(document.getDocumentType());
            dest.writeDouble(document.getQualityScore());
            dest.writeParcelable(document.getProcessedDocumentCoordinates(), flags);
            writeMap(dest, document.getTextExtracted());
        }
        dest.writeByte((byte) (face != null ? 1 : 0));
        if (face != null) {
            dest.writeDouble(face.getQualityScore());
            writeMap(dest, face.getQualityMeasures());
        }
    }

    /**
     * Writes the map in its own order, as a bundle of the keys followed by their values.
     */
    private static void writeMap(Parcel dest, Map<String, String> map) {
        Bundle bundle = null;
        if (map != null) {
            bundle = new Bundle();
            // Keys and values go in as two arrays that readMap pairs by index, which relies on the
            // map's keySet and values iterating in the same order. Example: {A=1, B=2} becomes
            // keys [A, B] and values [1, 2].
            bundle.putStringArray("keys", map.keySet().toArray(new String[0]));
            bundle.putStringArray("values", map.values().toArray(new String[0]));
        }
        // A null map writes a null bundle, which readMap returns as null. An empty map writes two
        // empty arrays and comes back as an empty map.
        dest.writeBundle(bundle);
    }

    private static Map<String, String> readMap(Parcel in) {
        Bundle bundle = in.readBundle(DMDSResult.class.getClassLoader());
        if (bundle == null) {
            return null;
        }
        // LinkedHashMap keeps the keys in the order they were written.
        Map<String, String> map = new LinkedHashMap<>();
        String[] keys = bundle.getStringArray("keys");
        String[] values = bundle.getStringArray("values");
        for (int i = 0; i < keys.length; i++) {
            map.put(keys[i], values[i]);
        }
        return map;
    }

    @Override
    public String toString() {
        return "DMDSResult{document=" + document + ", face=" + face + "}";
    }
}
