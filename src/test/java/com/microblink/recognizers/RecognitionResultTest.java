/*
 * Checks that recognition results read their fields from the holder Bundle they are parcelled as,
 * and that they keep those fields across a writeToParcel and CREATOR round trip. Each test fills a
 * holder by key, builds a result from it, round-trips it and compares getters, including absent
 * keys and values converted on read.
 */
package com.microblink.recognizers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.recognizers.blinkid.austria.combined.AustrianIDCombinedRecognitionResult;
import com.microblink.recognizers.blinkid.mrtd.MRTDDocumentType;
import com.microblink.recognizers.blinkid.mrtd.MRTDRecognitionResult;
import com.microblink.results.date.DateResult;
import com.microblink.results.ocr.OcrResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class RecognitionResultTest {

    /** A result parcelled the way BaseRecognitionResult writes one: its holder. */
    static <T> T fromHolder(Parcelable.Creator<T> creator, Bundle holder) {
        // Written as a single Bundle; the position is reset to 0 so createFromParcel reads from
        // the start, and the parcel is recycled afterwards.
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(holder);
        parcel.setDataPosition(0);
        T result = creator.createFromParcel(parcel);
        parcel.recycle();
        return result;
    }

    /**
     * Sends the result through writeToParcel and back through CREATOR, so the getters checked
     * afterwards show what survives parcelling.
     */
    private static <T extends Parcelable> T roundTrip(T result, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        result.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T read = creator.createFromParcel(parcel);
        parcel.recycle();
        return read;
    }

    @Test
    public void mrtdResultReadsItsHolderAndSurvivesParcel() {
        Bundle holder = new Bundle();
        holder.putString("PrimaryId", "DOE");
        holder.putString("DocumentNumber", "L898902C3");
        // A DateResult supplies both the Date checked at 634 and the raw text checked at 635.
        holder.putParcelable("DateOfBirth", new DateResult(new Date(0), "700101"));
        // The document type is stored as the enum's ordinal and read back as the constant.
        holder.putInt("MrtdDocumentType", MRTDDocumentType.PASSPORT.ordinal());
        holder.putBoolean("MrtdVerified", true);
        holder.putParcelable("OCRResult", new OcrResult("P<UTODOE<<JOHN"));

        MRTDRecognitionResult result = roundTrip(fromHolder(MRTDRecognitionResult.CREATOR, holder), MRTDRecognitionResult.CREATOR);

        assertEquals("DOE", result.getPrimaryId());
        assertEquals("L898902C3", result.getDocumentNumber());
        assertEquals(new Date(0), result.getDateOfBirth());
        assertEquals("700101", result.getRawDateOfBirth());
        assertEquals(MRTDDocumentType.PASSPORT, result.getDocumentType());
        assertTrue(result.isMRZVerified());
        // The holder has no parsed flag, so isMRZParsed is expected to be false.
        assertFalse(result.isMRZParsed());
        assertEquals("P<UTODOE<<JOHN", result.getOcrResult().toString());

        // A result made by this constructor has no holder values, so its object getters return
        // null.
        MRTDRecognitionResult empty = new MRTDRecognitionResult(0, false, false);
        assertNull(empty.getDocumentType());
        assertNull(empty.getPrimaryId());
    }

    @Test
    public void combinedResultReadsItsHolderAndSurvivesParcel() {
        Bundle holder = new Bundle();
        holder.putString("AusIDCombinedFirstName", "ANNA");
        // The height is stored as text and expected back as the int 175.
        holder.putString("AusIDCombinedHeight", "175 cm");
        // 86400000 ms is one day after the epoch.
        holder.putParcelable("AusIDCombinedDateOfBirth", new DateResult(new Date(86400000L), "02.01.1970"));
        holder.putByteArray("Face.Image", new byte[]{1, 2, 3});
        holder.putBoolean("documentBothSidesMatch", true);

        AustrianIDCombinedRecognitionResult result = roundTrip(
                fromHolder(AustrianIDCombinedRecognitionResult.CREATOR, holder), AustrianIDCombinedRecognitionResult.CREATOR);

        assertEquals("ANNA", result.getFirstName());
        assertEquals(175, result.getHeight());
        assertEquals(new Date(86400000L), result.getDateOfBirth());
        // The holder has no issuance date, so the getter returns null.
        assertNull(result.getDateOfIssuance());
        assertArrayEquals(new byte[]{1, 2, 3}, result.getEncodedFaceImage());
        // isDocumentDataMatch reports the documentBothSidesMatch value.
        assertTrue(result.isDocumentDataMatch());
    }
}
