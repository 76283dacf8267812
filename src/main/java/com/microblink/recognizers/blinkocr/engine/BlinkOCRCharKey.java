/*
 * Value key that pairs an int with an OcrFont and can be used in hash collections, since equals
 * and hashCode both use both fields. It is parcelled as two ints, with the font written as its
 * enum ordinal.
 */
package com.microblink.recognizers.blinkocr.engine;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.results.ocr.OcrFont;

import java.util.Arrays;

public class BlinkOCRCharKey implements Parcelable {

    public static final Creator<BlinkOCRCharKey> CREATOR = new Creator<BlinkOCRCharKey>() {
        @Override
        public BlinkOCRCharKey createFromParcel(Parcel in) {
            return new BlinkOCRCharKey(in);
        }

        @Override
        public BlinkOCRCharKey[] newArray(int size) {
            return new BlinkOCRCharKey[size];
        }
    };

    private int key;
    private OcrFont font;

    public BlinkOCRCharKey(int key, OcrFont font) {
        this.key = key;
        this.font = font;
    }

    public int getKey() {
        return key;
    }

    public OcrFont getFont() {
        return font;
    }

    @Override
    public int hashCode() {
        // Boxes the key and combines it with the font; a null font still hashes without error.
        return Arrays.hashCode(new Object[]{key, font});
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        // Requires the exact same class, so an instance of a subclass is never equal to one of
        // this class.
        if (getClass() != obj.getClass()) return false;

        BlinkOCRCharKey otherKey = (BlinkOCRCharKey) obj;

        // Comparing fonts by reference is enough for enum constants, and two null fonts count as
        // equal.
        return key == otherKey.key && font == otherKey.font;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(key);
        // Ordinals start at 0, so -1 marks a null font; the third OcrFont constant is written as
        // 2.
        dest.writeInt(font == null ? -1 : font.ordinal());
    }

    private BlinkOCRCharKey(Parcel in) {
        key = in.readInt();
        int fontOrdinal = in.readInt();
        // Depends on OcrFont declaring its constants in the same order when reading as when
        // writing.
        font = fontOrdinal == -1 ? null : OcrFont.values()[fontOrdinal];
    }
}
