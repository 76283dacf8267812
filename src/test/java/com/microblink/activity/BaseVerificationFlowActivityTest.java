/*
 * Checks the verification-flow example's two-sided scanning through a subclass whose side-start
 * hooks only count their calls. Combined results are built from a holder bundle written to a
 * parcel, then fed to onScanningDone or wrapped in metadata. A successful result is expected to
 * finish with RESULT_OK, and a partial one to keep scanning. A mismatch between the two sides
 * should pause scanning, show a dialog, and restart at the first side once the dialog is
 * confirmed.
 */
package com.microblink.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.microblink.library.R;
import com.microblink.metadata.RecognitionResultMetadata;
import com.microblink.recognizers.BaseRecognitionResult;
import com.microblink.recognizers.RecognitionResults;
import com.microblink.recognizers.blinkid.mrtd.combined.MRTDCombinedRecognitionResult;
import com.microblink.recognizers.blinkid.mrtd.combined.MRTDCombinedRecognizerSettings;
import com.microblink.view.recognition.RecognitionType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BaseVerificationFlowActivityTest {

    /** The example, counting the side starts the flow dispatches. */
    public static class CountingFlowActivity extends ExampleVerificationFlowActivity {
        int firstSideStarts;
        int secondSideStarts;

        /**
         * Neither override calls super, so the example's own side starts do not run; only the
         * counts change.
         */
        @Override
        protected void onStartCombinedFirstSide(boolean showCameraOpenAnimation) {
            firstSideStarts++;
        }

        @Override
        protected void onStartCombinedSecondSide(boolean showCameraOpenAnimation, BaseRecognitionResult firstCombinedStepResult) {
            secondSideStarts++;
        }
    }

    /**
     * setup() takes the activity through resume, which the test at 554 expects to have started the
     * first side once.
     */
    private static CountingFlowActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CountingFlowActivity.class)
                .putExtra(BaseVerificationFlowActivity.EXTRAS_COMBINED_RECOGNIZER_SETTINGS, new MRTDCombinedRecognizerSettings())
                .putExtra(BaseVerificationFlowActivity.EXTRAS_LICENSE_KEY, "any-key");
        return Robolectric.buildActivity(CountingFlowActivity.class, intent).setup().get();
    }

    /**
     * Writes the holder as a Bundle, rewinds to position 0 so CREATOR reads from the start, and
     * recycles the parcel once the result is built; documentBothSidesMatch is the flag the
     * mismatch test flips.
     */
    private static MRTDCombinedRecognitionResult combinedResult(boolean sidesMatch) {
        Bundle holder = new Bundle();
        holder.putString("PrimaryId", "DOE");
        holder.putBoolean("documentBothSidesMatch", sidesMatch);
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(holder);
        parcel.setDataPosition(0);
        MRTDCombinedRecognitionResult result = MRTDCombinedRecognitionResult.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return result;
    }

    private static RecognitionResults results(BaseRecognitionResult result, RecognitionType type) {
        return new RecognitionResults(new BaseRecognitionResult[]{result}, type);
    }

    @Test
    public void combinedResultComesBackInTheResultIntent() {
        CountingFlowActivity activity = start();
        MRTDCombinedRecognitionResult result = combinedResult(true);

        activity.onScanningDone(results(result, RecognitionType.SUCCESSFUL));

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent data = shadowOf(activity).getResultIntent();
        // The same object must come back both under the combined key and as the only entry of the
        // RecognitionResults stored under "EXTRAS_RECOGNITION_RESULTS".
        assertSame(result, data.getParcelableExtra(BaseVerificationFlowActivity.EXTRAS_COMBINED_RECOGNITION_RESULT));
        RecognitionResults returned = data.getParcelableExtra("EXTRAS_RECOGNITION_RESULTS");
        assertSame(result, returned.getRecognitionResults()[0]);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void partialCombinedResultKeepsScanning() {
        CountingFlowActivity activity = start();

        // A PARTIAL result must neither finish the activity nor pause the recognizer view.
        activity.onScanningDone(results(combinedResult(true), RecognitionType.PARTIAL));

        assertFalse(activity.isFinishing());
        assertFalse(activity.mRecognizerView.isScanningPaused());
    }

    @Test
    public void mismatchedSidesRestartTheFlow() {
        CountingFlowActivity activity = start();
        assertEquals(1, activity.firstSideStarts);
        // Metadata carrying a combined result is what moves the flow on to the second side.
        activity.onMetadataAvailable(new RecognitionResultMetadata(combinedResult(true)));
        assertEquals(1, activity.secondSideStarts);

        // When the sides do not match, the activity stays open and pauses scanning behind the
        // dialog.
        activity.onScanningDone(results(combinedResult(false), RecognitionType.SUCCESSFUL));

        assertFalse(activity.isFinishing());
        assertTrue(activity.mRecognizerView.isScanningPaused());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message is read through android.R.id.message because the dialog is an androidx
        // AlertDialog.
        assertEquals(activity.getString(R.string.mbDataNotMatchMsg),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the button click posted; after that the first side has started a second
        // time and scanning has resumed.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, activity.firstSideStarts);
        assertFalse(activity.mRecognizerView.isScanningPaused());
        assertFalse(activity.isFinishing());
    }
}
