/*
 * Drives the scan activity example through the Robolectric lifecycle with one MRTD recognizer and
 * the license key "any-key", then checks how each outcome ends the activity. A refused license
 * ends canceled after its dialog, results passed to onScanningDone come back with RESULT_OK, and
 * an empty outcome cancels. The torch button tracks the torch while the camera runs.
 */
package com.microblink.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;


import com.microblink.library.R;
import com.microblink.recognizers.BaseRecognitionResult;
import com.microblink.recognizers.RecognitionResults;
import com.microblink.recognizers.blinkid.mrtd.MRTDRecognitionResult;
import com.microblink.recognizers.blinkid.mrtd.MRTDRecognizerSettings;
import com.microblink.recognizers.settings.RecognitionSettings;
import com.microblink.recognizers.settings.RecognizerSettings;
import com.microblink.view.recognition.RecognitionType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BaseScanActivityTest {

    /**
     * setup() runs create, start and resume, so any startup dialog is already shown when a test
     * looks for it.
     */
    private static ExampleScanActivity start() {
        RecognitionSettings settings = new RecognitionSettings();
        settings.setRecognizerSettingsArray(new RecognizerSettings[]{new MRTDRecognizerSettings()});
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleScanActivity.class)
                .putExtra(BaseScanActivity.EXTRAS_RECOGNITION_SETTINGS, settings)
                .putExtra(BaseScanActivity.EXTRAS_LICENSE_KEY, "any-key");
        return Robolectric.buildActivity(ExampleScanActivity.class, intent).setup().get();
    }

    @Test
    public void licenceRefusalEndsCanceled() {
        ExampleScanActivity activity = start();

        // The key given in start is refused, and the test expects this dialog to say so.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.InvalidLicense), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the click before the result is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void scanningDoneReturnsTheResults() {
        ExampleScanActivity activity = start();
        RecognitionResults results = new RecognitionResults(
                new BaseRecognitionResult[]{new MRTDRecognitionResult(0, false, false)}, RecognitionType.SUCCESSFUL);

        activity.onScanningDone(results);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // assertSame requires the intent to carry the very object that was passed to
        // onScanningDone.
        assertSame(results, shadowOf(activity).getResultIntent().getParcelableExtra(BaseScanActivity.EXTRAS_RECOGNITION_RESULTS));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void scanningDoneWithoutResultsCancels() {
        ExampleScanActivity activity = start();

        // An empty result array marked UNSUCCESSFUL must cancel rather than return RESULT_OK with
        // nothing.
        activity.onScanningDone(new RecognitionResults(new BaseRecognitionResult[0], RecognitionType.UNSUCCESSFUL));

        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void torchButtonFollowsTheTorch() {
        ExampleScanActivity activity = start();
        // The button is expected to be visible only once the preview has started, so this call
        // comes first.
        activity.onCameraPreviewStarted();
        Button torch = activity.torchButton;
        assertEquals(View.VISIBLE, torch.getVisibility());

        // Each click flips torchOn and the label: first on, then off again.
        torch.performClick();
        assertTrue(activity.torchOn);
        assertEquals(activity.getString(R.string.mbLightOn), torch.getText().toString());

        torch.performClick();
        assertEquals(activity.getString(R.string.mbLightOff), torch.getText().toString());

        // with the camera closed the torch cannot be switched: label and state stay
        activity.mRecognizerView.stop();
        torch.performClick();
        assertFalse(activity.torchOn);
        assertEquals(activity.getString(R.string.mbLightOff), torch.getText().toString());
    }
}
