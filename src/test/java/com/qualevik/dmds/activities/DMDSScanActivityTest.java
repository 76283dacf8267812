/*
 * Robolectric tests of DMDSScanActivity. launch() starts the activity with options under
 * "DMDS_OPTIONS", and back() presses back, checks the result code and returns the result intent.
 * Because the licence is refused, behindLicence() sets the scan view's overlay and result parser
 * by reflection. scan() then feeds the view's recognizer callbacks with two images and a result
 * that was rebuilt from a Bundle through a Parcel, and waits for the view's resultReceived flag.
 * The tests cover the error codes for bad options, the passport result with its stored images, the
 * German ID face handling and the timeout fallback to edge detection.
 */
package com.qualevik.dmds.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.image.Image;
import com.microblink.image.ImageType;
import com.microblink.metadata.ImageMetadata;
import com.microblink.recognizers.BaseRecognitionResult;
import com.microblink.recognizers.RecognitionResults;
import com.microblink.recognizers.blinkid.germany.back.GermanIDBackSideRecognitionResult;
import com.microblink.recognizers.blinkid.germany.front.GermanIDFrontSideRecognitionResult;
import com.microblink.recognizers.blinkid.mrtd.MRTDRecognitionResult;
import com.microblink.results.date.DateResult;
import com.microblink.view.recognition.RecognitionType;
import com.microblink.view.recognition.RecognizerView;
import com.qualevik.dmds.managers.BaseViewManager;
import com.qualevik.dmds.managers.ViewManagerFactory;
import com.qualevik.dmds.models.DMDSOptions;
import com.qualevik.dmds.models.DMDSOverlayType;
import com.qualevik.dmds.models.DMDSResult;
import com.qualevik.dmds.models.DocTypeEnum;
import com.qualevik.dmds.utils.DMDSError;
import com.qualevik.dmds.utils.DMDSResultParser;
import com.qualevik.dmds.views.DaonDocumentScanView;
import com.qualevik.sdk.face.FaceImages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * The scanning SDK stand-in refuses every licence key, so a scan ends in the licence error; the
 * other tests go on behind the licence: they set up what the scan view builds once the licence is
 * accepted and call its recognizer callbacks with results made here.
 */
@RunWith(RobolectricTestRunner.class)
public class DMDSScanActivityTest {

    /**
     * Used for both MRZ dates and for the ID birth date; the parsed result reports it as
     * "1980-03-04".
     */
    static final Date BIRTH = new GregorianCalendar(1980, Calendar.MARCH, 4).getTime();

    /**
     * With no types given, the list is empty, which the first test expects to end in the missing
     * document type error.
     */
    public static DMDSOptions options(boolean faceDetection, DocTypeEnum... types) {
        DMDSOptions options = new DMDSOptions();
        options.setLicenseKey("any key");
        options.setDocumentTypes(new ArrayList<>(Arrays.asList(types)));
        options.setFaceDetection(faceDetection);
        return options;
    }

    static ActivityController<DMDSScanActivity> launch(DMDSOptions options) {
        Intent intent = new Intent();
        // Null options leave the extra out, which gives the empty options error.
        if (options != null) intent.putExtra("DMDS_OPTIONS", options);
        return Robolectric.buildActivity(DMDSScanActivity.class, intent).setup();
    }

    /** What the scan view sets up after the licence is accepted: its overlay and result parser. */
    public static DaonDocumentScanView behindLicence(DaonDocumentScanView view) {
        // The reflection reads and writes fields by name, so renaming recognizerView, overlayView
        // or resultParser in the view breaks these tests.
        RecognizerView recognizerView = ReflectionHelpers.getField(view, "recognizerView");
        BaseViewManager overlay = ViewManagerFactory.create(DMDSOverlayType.DEFAULT, view, recognizerView);
        // The overlay is initialised before it is set into the view, as the view would have it
        // after the licence is accepted.
        overlay.initialize();
        ReflectionHelpers.setField(view, "overlayView", overlay);
        ReflectionHelpers.setField(view, "resultParser", new DMDSResultParser(view));
        return view;
    }

    /**
     * Writes the Bundle into a Parcel and rewinds to position 0 so the creator reads from the
     * start; the Bundle keys are the fields the result type reads back.
     */
    public static <T> T result(Parcelable.Creator<T> creator, Bundle holder) {
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(holder);
        parcel.setDataPosition(0);
        T result = creator.createFromParcel(parcel);
        parcel.recycle();
        return result;
    }

    /**
     * Both MRZ dates get the same date and raw text; only the birth date is checked.
     */
    static Bundle mrz(String primaryId, String documentNumber) {
        Bundle holder = new Bundle();
        holder.putString("PrimaryId", primaryId);
        holder.putString("DocumentNumber", documentNumber);
        holder.putParcelable("DateOfBirth", new DateResult(BIRTH, "800304"));
        holder.putParcelable("DateOfExpiry", new DateResult(BIRTH, "800304"));
        return holder;
    }

    /**
     * Frames as the recognizer hands them over, then its result; waits for the parsing and the
     * face analysis, which reports on the main thread.
     */
    public static void scan(DaonDocumentScanView view, Bitmap document, Bitmap frame, BaseRecognitionResult result) throws InterruptedException {
        // The dewarped image becomes the processed document image and the successful-scan frame
        // becomes the unprocessed one, as the passport test checks by width.
        view.onMetadataAvailable(new ImageMetadata(new Image(document, ImageType.DEWARPED, "FullDocument")));
        view.onMetadataAvailable(new ImageMetadata(new Image(frame, ImageType.SUCCESSFUL_SCAN, "Frame")));
        view.onScanningDone(new RecognitionResults(new BaseRecognitionResult[] { result }, RecognitionType.SUCCESSFUL));
        view.pause();
        // Polls up to 100 times 20 ms, idling the main looper, until the view reports a result; a
        // rejected face leaves the flag false, and the loop runs its full course.
        for (int i = 0; i < 100 && !(boolean) ReflectionHelpers.getField(view, "resultReceived"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A further second of looper time runs any delayed posts left by the parsing or the face
        // analysis.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    public static Bitmap bitmap(int width, int height) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    /** A card with a face on its left, as ID cards have it. */
    public static Bitmap idCard() {
        // The 120 by 150 face is placed at x 20 to 140 and y 50 to 200 on a 400 by 250 grey card,
        // on its left side.
        Bitmap card = bitmap(400, 250);
        card.eraseColor(0xff464646);
        int[] face = new int[120 * 150];
        FaceImages.face(120, 150, true, 0).getPixels(face, 0, 120, 0, 0, 120, 150);
        card.setPixels(face, 0, 120, 20, 50, 120, 150);
        return card;
    }

    static Intent back(ActivityController<DMDSScanActivity> controller, int resultCode) {
        // Back ends the activity with whatever result the scan set, or with the error result.
        controller.get().onBackPressed();
        assertEquals(resultCode, shadowOf(controller.get()).getResultCode());
        return shadowOf(controller.get()).getResultIntent();
    }

    static DMDSError.DMDSErrorCode errorCode(Intent result) {
        // Errors come back as a serialisable DMDSError under "DMDS_ERROR".
        return ((DMDSError) result.getSerializableExtra("DMDS_ERROR")).code;
    }

    @Test
    public void scanEndsWithLicenceErrorAndBadOptionsWithTheirErrors() {
        // Four launches cover a refused licence, null options, no document types, and
        // EdgeDetection mixed with a document type; each ends as cancelled.
        assertEquals(DMDSError.DMDSErrorCode.DMDSErrorCodeLicenseNotValid,
                errorCode(back(launch(options(false, DocTypeEnum.Passport)), Activity.RESULT_CANCELED)));
        assertEquals(DMDSError.DMDSErrorCode.DMDSErrorCodeEmptyOptions,
                errorCode(back(launch(null), Activity.RESULT_CANCELED)));
        assertEquals(DMDSError.DMDSErrorCode.DMDSErrorCodeMissingDocumentType,
                errorCode(back(launch(options(false)), Activity.RESULT_CANCELED)));
        assertEquals(DMDSError.DMDSErrorCode.DMDSErrorCodeEdgeDetectionWithDocumentRecognition,
                errorCode(back(launch(options(false, DocTypeEnum.EdgeDetection, DocTypeEnum.Passport)), Activity.RESULT_CANCELED)));
    }

    @Test
    public void passportScanReturnsResultWithStoredImages() throws Exception {
        ActivityController<DMDSScanActivity> controller = launch(options(false, DocTypeEnum.Passport));
        // Face detection is off here, so the face image extra comes back as an empty string.
        scan(behindLicence(controller.get().scanView), bitmap(300, 200), bitmap(640, 480),
                result(MRTDRecognitionResult.CREATOR, mrz("DOE", "L898902C3")));

        Intent data = back(controller, Activity.RESULT_OK);
        DMDSResult result = data.getParcelableExtra("DMDS_RESULTS");
        assertEquals("Passport", result.getDocument().getDocumentType());
        assertEquals("DOE", result.getDocument().getTextExtracted().get("PrimaryId"));
        assertEquals("L898902C3", result.getDocument().getTextExtracted().get("DocumentNumber"));
        assertEquals("1980-03-04", result.getDocument().getTextExtracted().get("DateOfBirth"));
        assertEquals("", data.getStringExtra("DMDS_FACE_IMAGE"));
        File files = controller.get().getFilesDir();
        // the document is padded for the server, the frame kept as captured
        Bitmap processed = BitmapFactory.decodeFile(new File(files, data.getStringExtra("DMDS_PROCESSED_IMAGE")).getPath());
        // A 300 px wide document is stored 330 px wide, with 15 px of padding on each side.
        assertEquals(300 + 2 * 15, processed.getWidth());
        Bitmap unprocessed = BitmapFactory.decodeFile(new File(files, data.getStringExtra("DMDS_UNPROCESSED_IMAGE")).getPath());
        assertEquals(640, unprocessed.getWidth());
    }

    @Test
    public void idFrontSideGivesTheFaceAndBackSideSkipsIt() throws Exception {
        ActivityController<DMDSScanActivity> controller = launch(options(true, DocTypeEnum.GermanFrontID));
        Bundle front = new Bundle();
        front.putString("DeIDFirstName.FirstName", "ERIKA");
        front.putSerializable("DeIDDateOfBirth.DateOfBirth", BIRTH);
        scan(behindLicence(controller.get().scanView), idCard(), bitmap(640, 480), result(GermanIDFrontSideRecognitionResult.CREATOR, front));

        Intent data = back(controller, Activity.RESULT_OK);
        DMDSResult result = data.getParcelableExtra("DMDS_RESULTS");
        assertEquals("GermanFrontID", result.getDocument().getDocumentType());
        assertEquals("ERIKA", result.getDocument().getTextExtracted().get("FirstName"));
        assertEquals("1980-03-04", result.getDocument().getTextExtracted().get("DateOfBirth"));
        // The face found on idCard() scores above 0, yet a threshold of 2 below withholds the
        // result.
        assertTrue(result.getFace().getQualityScore() > 0);
        Bitmap face = BitmapFactory.decodeFile(new File(controller.get().getFilesDir(), data.getStringExtra("DMDS_FACE_IMAGE")).getPath());
        // the face crop (taller than wide) comes turned a quarter
        assertTrue(face.getWidth() > face.getHeight());

        // a face under the options' quality threshold gives no result, and the scan goes on
        DMDSOptions strict = options(true, DocTypeEnum.GermanFrontID);
        strict.setFaceQualityScoreThreshold(2f);
        controller = launch(strict);
        scan(behindLicence(controller.get().scanView), idCard(), bitmap(640, 480), result(GermanIDFrontSideRecognitionResult.CREATOR, front));
        // No result was taken, so the scan is still running and would accept another one.
        assertFalse((boolean) ReflectionHelpers.getField(controller.get().scanView, "resultReceived"));

        // The back side gets the MRZ keys plus the authority and, although face detection is on,
        // it returns no face.
        controller = launch(options(true, DocTypeEnum.GermanBackID));
        Bundle backSide = mrz("MUSTERMANN", "T22000129");
        backSide.putString("DeIDAuthority.Authority", "STADT KOELN");
        scan(behindLicence(controller.get().scanView), bitmap(400, 250), bitmap(640, 480), result(GermanIDBackSideRecognitionResult.CREATOR, backSide));

        result = back(controller, Activity.RESULT_OK).getParcelableExtra("DMDS_RESULTS");
        assertEquals("GermanBackID", result.getDocument().getDocumentType());
        assertEquals("MUSTERMANN", result.getDocument().getTextExtracted().get("PrimaryId"));
        assertEquals("STADT KOELN", result.getDocument().getTextExtracted().get("Authority"));
        assertNull(result.getFace());
    }

    @Test
    public void timeoutFallsBackToEdgeDetectionThenFails() {
        DMDSOptions options = options(false, DocTypeEnum.Passport);
        options.setFallbackToEdgeDetection(true);
        ActivityController<DMDSScanActivity> controller = launch(options);
        DaonDocumentScanView view = behindLicence(controller.get().scanView);
        // a document was seen but never recognised
        view.onMetadataAvailable(new ImageMetadata(new Image(bitmap(300, 200), ImageType.DEWARPED, "FullDocument")));

        ((Runnable) ReflectionHelpers.getField(view, "scanTimeoutTask")).run();
        // Running the timeout task directly appends EdgeDetection to the view's document types
        // instead of failing at once.
        DMDSOptions scanOptions = ReflectionHelpers.getField(view, "options");
        assertEquals(Arrays.asList(DocTypeEnum.Passport, DocTypeEnum.EdgeDetection), scanOptions.getDocumentTypes());

        // Once the fallback duration, taken as seconds, passes without a recognition, back returns
        // the document-not-recognised error.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(options.getFallbackToEdgeDetectionDuration()));
        assertEquals(DMDSError.DMDSErrorCode.DMDSErrorCodeDocumentNotRecognized, errorCode(back(controller, Activity.RESULT_CANCELED)));
    }
}
