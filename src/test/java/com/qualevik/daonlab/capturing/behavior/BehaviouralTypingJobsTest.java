/*
 * Robolectric tests of the behavioural typing task for the LANDALIO and DAON_BEHAVIOURAL
 * providers, from entering the form to the landalio_data row. startSession seeds a session whose
 * only task is behavioural and keeps just one provider's tasks, then starts CapturingActivity. The
 * tests fill fields with virtual-keyboard key events (type, typeDaon) or with touches on the
 * on-screen pad (pad, press), then finish and read the stored rows with rows(). BehavioTimings is
 * cleared before and after each test so that timings recorded by one test never reach another. The
 * timeout paths advance the looper clock by minutes instead of waiting in real time.
 */
package com.qualevik.daonlab.capturing.behavior;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.landalio.mobilesdk.BehavioTimings;
import com.qualevik.daonlab.R;
import com.qualevik.daonlab.SessionPreferences;
import com.qualevik.daonlab.capturing.CapturingActivity;
import com.qualevik.daonlab.database.DBDriver;
import com.qualevik.daonlab.model.landalio_data.LandalioData;
import com.qualevik.daonlab.model.landalio_data.LandalioDataTableDefinition;
import com.qualevik.daonlab.model.project_session.ProjectSession;
import com.qualevik.daonlab.start_screen.CaptureSessionSeed;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import server.ApiServer;

/**
 * Behavioural typing in a capture session, for both providers, from the info screen to the
 * landalio_data row.
 */
@RunWith(RobolectricTestRunner.class)
public class BehaviouralTypingJobsTest {

    /**
     * Each test gets a fresh folder for the server's uploads, deleted after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // Clears saved session data so no value from an earlier test is read here.
        SessionPreferences.removeAllSessionData();
        // The database is emptied so the only landalio_data rows are those this test makes, which
        // the row counts below rely on.
        DBDriver dbDriver = new DBDriver(RuntimeEnvironment.getApplication());
        dbDriver.clearDB(true);
        dbDriver.releaseResources();
        // BehavioTimings is called statically, so its timings would outlive a test; clearing it
        // here and in tearDown keeps each sample count to this test's keys.
        BehavioTimings.clearAll();
        // The server serves the seed file, and its domain is saved so the app's requests go to it.
        server = new ApiServer(0, new File("stubs/server/seed.json"), tmp.newFolder("uploads"));
        server.start();
        SessionPreferences.saveDomain(server.getDomain());
    }

    @After
    public void tearDown() {
        BehavioTimings.clearAll();
        server.stop();
    }

    /** Starts a session of project-1 with only the behavioural task of the given provider. */
    private CapturingActivity startSession(String provider) throws Exception {
        // behavioralTasks keeps only tasks whose provider equals the given string, so that one
        // provider decides the form. For example, LANDALIO gives a row for behaviour-1 and
        // DAON_BEHAVIOURAL a row for behaviour-2.
        ProjectSession session = CaptureSessionSeed.saveWithOnly(task -> {
            task.behavioralEnabled = true;
            task.behavioralTasks.removeIf(t -> !t.behavioralProviderType.equals(provider));
        });
        return CaptureSessionSeed.start(session).get();
    }

    private static void idle() {
        // Runs the tasks due now without moving the clock, unlike idleFor, which also advances
        // time.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(EditText field, String text) {
        // The field takes focus first so that the key events, which go straight to it, are handled
        // the way keyboard input is.
        field.requestFocus();
        // The virtual keyboard map turns each character into its down and up key events, adding
        // shift for characters that need it. The field is therefore filled key by key, which key
        // listeners see, instead of by setText.
        for (KeyEvent event : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray())) {
            field.dispatchKeyEvent(event);
        }
    }

    private static void press(View button) {
        // Both events share the same down time; the up comes 80 ms later, about 2 pixels away, and
        // with larger pressure and size values. Listeners that record duration, pressure or size
        // therefore get non-zero values.
        long t = android.os.SystemClock.uptimeMillis();
        // dispatchTouchEvent, unlike performClick, passes through touch listeners, so those that
        // record the touch see both events before the click fires.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 20, 0.5f, 0.2f, 0, 1, 1, 0, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 12, 21, 0.6f, 0.3f, 0, 1, 1, 0, 0));
    }

    /** Types digits and dots on a pad whose keys have the ids btn0..btn9 and btn_dot. */
    private static void pad(View root, String digits) {
        // Digit keys are indexed by their value, so the character c maps to ids[c - '0'].
        int[] ids = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9};
        for (char c : digits.toCharArray()) {
            // A dot presses btn_dot; for example "12.5" presses btn1, btn2, btn_dot and btn5. Any
            // other character falls outside 0 to 9 and throws ArrayIndexOutOfBoundsException.
            press(root.findViewById(c == '.' ? R.id.btn_dot : ids[c - '0']));
        }
    }

    private static String requested(View root, int id) {
        // The label reads like "Amount: 12.50", and the part after the first ": " is the value the
        // form asks for, here "12.50".
        String text = ((TextView) root.findViewById(id)).getText().toString();
        // With no ": " in the label, indexOf gives -1 and substring(1) returns the whole text
        // minus its first character.
        return text.substring(text.indexOf(": ") + 2);
    }

    private static List<LandalioData> rows() {
        DBDriver dbDriver = new DBDriver(RuntimeEnvironment.getApplication());
        // The raw List cast lets the rows be read as LandalioData; each call opens and releases
        // its own driver.
        List<LandalioData> rows = (List) dbDriver.getModelEntitiesList(new LandalioDataTableDefinition());
        dbDriver.releaseResources();
        return rows;
    }

    @Test
    public void landalioTypingAndPadGiveTheRowAndTheMetadataFile() throws Exception {
        // The accelerometer is added before the session starts, and sendSensorEventToListeners
        // reaches only listeners registered by then. Its Y value 9.5 is looked for in the metadata
        // file at the end.
        ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        CapturingActivity activity = startSession("LANDALIO");
        View form = activity.findViewById(R.id.behavior_scroll);
        assertNotNull(form);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[] {0.5f, 9.5f, 1.5f}).build());

        // The user name is typed as the requested sequence, and the payment reference as whatever
        // tv_pay_ref asks for.
        type(activity.findViewById(R.id.edit_user_name), activity.getString(R.string.beh_text_sequence));
        type(activity.findViewById(R.id.edit_pay_ref), requested(form.getRootView(), R.id.tv_pay_ref));
        // The PIN and amount fields are filled through the on-screen pad, so the field must hold
        // focus before its keys are pressed.
        activity.findViewById(R.id.edit_pin).requestFocus();
        pad(form.getRootView(), activity.getString(R.string.beh_pin));
        activity.findViewById(R.id.edit_amount).requestFocus();
        pad(form.getRootView(), requested(form.getRootView(), R.id.tv_amount));
        Button finish = activity.findViewById(R.id.btnFinish);
        // The finish button is enabled only once every entry matches; the mismatch test shows it
        // staying disabled.
        assertTrue(finish.isEnabled());
        finish.performClick();
        // Gives the work posted by finish 200 ms of looper time before continuing.
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        activity.findViewById(R.id.bottomContainerCont).performClick();
        idle();

        // One finished form gives exactly one row.
        List<LandalioData> rows = rows();
        assertEquals(1, rows.size());
        LandalioData row = rows.get(0);
        assertEquals("behaviour-1", row.behaviorTaskId);
        // landaLio holds a JSON array of 7 samples, and the label of each sample sits at index 1
        // of its second element.
        JSONArray samples = new JSONArray(row.landaLio);
        assertEquals(7, samples.length());
        // user name, then PIN, each cut out of its own timings
        assertEquals("EnterText#UserName", samples.getJSONArray(0).getJSONArray(1).getString(1));
        assertEquals("EnterNum#UserPin", samples.getJSONArray(1).getJSONArray(1).getString(1));
        // The metadata column holds a file path; the file's Accelerometer.Y array must contain the
        // 9.5 sent earlier.
        String metadata = new String(Files.readAllBytes(new File(row.metadata).toPath()));
        assertTrue(new JSONObject(metadata).getJSONObject("Accelerometer").getJSONArray("Y").toString().contains("9.5"));
    }

    @Test
    public void landalioMismatchIsRefusedAndTimeoutClearsEveryField() throws Exception {
        CapturingActivity activity = startSession("LANDALIO");
        View root = activity.findViewById(R.id.behavior_scroll).getRootView();
        EditText userName = activity.findViewById(R.id.edit_user_name);
        EditText payRef = activity.findViewById(R.id.edit_pay_ref);
        EditText pin = activity.findViewById(R.id.edit_pin);
        // A user name that is not the requested one keeps the form from being accepted.
        type(userName, "john.smit");
        type(payRef, requested(root, R.id.tv_pay_ref));
        pin.requestFocus();
        pad(root, activity.getString(R.string.beh_pin));
        // The pad writes into whichever field has focus, here the PIN field.
        assertEquals(activity.getString(R.string.beh_pin), pin.getText().toString());
        Button finish = activity.findViewById(R.id.btnFinish);
        assertFalse(finish.isEnabled());
        // performClick calls the listener even on a disabled view, so this reaches the refusal
        // dialog.
        finish.performClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // The bottom buttons stay invisible, so the session cannot move on after a refused form.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.bottomContainerButtons).getVisibility());

        // two minutes without a result: the timeout dialog, whose OK starts the form again
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.MINUTES);
        // The timeout dialog is taken as the latest one shown.
        AlertDialog timeout = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.beh_timeout_msg), ((TextView) timeout.findViewById(android.R.id.message)).getText().toString());
        timeout.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The OK button empties every field, and no row is stored for the abandoned form.
        assertEquals("", userName.getText().toString());
        assertEquals("", payRef.getText().toString());
        assertEquals("", pin.getText().toString());
        assertTrue(rows().isEmpty());
    }

    @Test
    public void daonBehaviouralKeypadAndFieldsGiveTheRow() throws Exception {
        CapturingActivity activity = startSession("DAON_BEHAVIOURAL");
        View root = activity.findViewById(R.id.behavior_scroll).getRootView();
        // the screen's 1x1 overlay sees each finger down as a touch outside it
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE))).getViews();
        View overlay = windows.get(windows.size() - 1);
        // A real touch on the enter button reveals the form; the check that follows confirms the
        // scroll view is then visible.
        press(activity.findViewById(R.id.btn_enter_daon_beh));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.behavior_scroll).getVisibility());

        typeDaon(overlay, activity.findViewById(R.id.edit_user_name_daon), activity.getString(R.string.beh_text_sequence));
        typeDaon(overlay, activity.findViewById(R.id.edit_email_2), activity.getString(R.string.beh_text_email2));
        typeDaon(overlay, activity.findViewById(R.id.edit_email_3), activity.getString(R.string.beh_text_email3));
        // The fourth address repeats the third, which the field check requires.
        typeDaon(overlay, activity.findViewById(R.id.edit_email_4), activity.getString(R.string.beh_text_email3));
        typeDaon(overlay, activity.findViewById(R.id.edit_pas_1), activity.getString(R.string.beh_text_pass1));
        typeDaon(overlay, activity.findViewById(R.id.edit_pas_2), activity.getString(R.string.beh_text_pass2));
        typeDaon(overlay, activity.findViewById(R.id.edit_pay_ref_daon), requested(root, R.id.tv_pay_ref));
        activity.findViewById(R.id.edit_pin).requestFocus();
        pad(root, activity.getString(R.string.beh_pin));
        activity.findViewById(R.id.edit_pin_2).requestFocus();
        pad(root, activity.getString(R.string.beh_pin_2));
        activity.findViewById(R.id.edit_amount).requestFocus();
        pad(root, requested(root, R.id.tv_amount));
        Button finish = activity.findViewById(R.id.btnFinish);
        assertTrue(finish.isEnabled());
        finish.performClick();
        View buttons = activity.findViewById(R.id.bottomContainerButtons);
        // Waits for the bottom buttons in rounds of 5 ms real sleep plus a looper idle, up to 200
        // rounds. After that the test goes on anyway, and the click below does not continue the
        // session.
        for (int i = 0; i < 200 && buttons.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(5);
            idle();
        }
        activity.findViewById(R.id.bottomContainerCont).performClick();
        idle();

        List<LandalioData> rows = rows();
        assertEquals(1, rows.size());
        assertEquals("behaviour-2", rows.get(0).behaviorTaskId);
        JSONObject result = new JSONObject(rows.get(0).landaLio);
        // The result is an object keyed by field, with two entries per key. For example, a 4-digit
        // PIN gives 8 entries, and one press of the enter button gives 2.
        assertEquals(2 * activity.getString(R.string.beh_text_sequence).length(), result.getJSONArray("Email1").length());
        assertEquals(2 * 4, result.getJSONArray("Pin").length());
        assertEquals(2, result.getJSONArray("EnterButton").length());
    }

    @Test
    public void daonBehaviouralChecksFieldsDropsUntouchedKeysAndPastesAndTimesOut() throws Exception {
        CapturingActivity activity = startSession("DAON_BEHAVIOURAL");
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE))).getViews();
        View overlay = windows.get(windows.size() - 1);
        press(activity.findViewById(R.id.btn_enter_daon_beh));
        EditText userName = activity.findViewById(R.id.edit_user_name_daon);
        EditText email4 = activity.findViewById(R.id.edit_email_4);
        typeDaon(overlay, userName, activity.getString(R.string.beh_text_sequence));
        // the fourth address must repeat the third, not the second
        typeDaon(overlay, email4, activity.getString(R.string.beh_text_email2));
        // The shadow drawable records its resource: red_rect marks the field with the wrong
        // address, while the correct user name keeps gray_rect.
        assertEquals(R.drawable.red_rect, shadowOf(email4.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.gray_rect, shadowOf(userName.getBackground()).getCreatedFromResId());
        // Finishing with a wrong field shows beh_daon_error_msg instead of storing anything.
        activity.findViewById(R.id.btnFinish).performClick();
        idle();
        assertEquals(activity.getString(R.string.beh_daon_error_msg),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        // a key with no finger down seen by the overlay is taken out again
        userName.requestFocus();
        // These key events are built directly, with no overlay touch before them, which is the
        // case the comment above describes.
        userName.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_X));
        userName.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_X));
        assertEquals(activity.getString(R.string.beh_text_sequence), userName.getText().toString());

        // six minutes without a result: the timeout dialog, whose OK empties the form and goes
        // back to the enter button
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.MINUTES);
        // After six minutes of looper time, the latest dialog is the timeout dialog.
        AlertDialog timeout = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.beh_timeout_msg), ((TextView) timeout.findViewById(android.R.id.message)).getText().toString());
        timeout.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("", userName.getText().toString());
        assertEquals("", email4.getText().toString());
        // Besides emptying the fields, the OK button brings back the enter button, so the form
        // must be entered again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_enter_btn).getVisibility());

        // a paste clears the whole form
        press(activity.findViewById(R.id.btn_enter_daon_beh));
        // Typing into two fields first shows that the paste empties other fields too, not only the
        // one pasted into.
        typeDaon(overlay, email4, "m.jo");
        typeDaon(overlay, userName, "john");
        // append inserts three characters at once, without key events, and the form treats this as
        // a paste.
        userName.getText().append("abc");
        assertEquals("", userName.getText().toString());
        assertEquals("", email4.getText().toString());
        assertTrue(rows().isEmpty());
    }

    private static void typeDaon(View overlay, EditText field, String text) throws InterruptedException {
        // Focus decides which field receives the key events sent for each character.
        field.requestFocus();
        for (char c : text.toCharArray()) {
            // the screen stamps each touch with the wall clock in milliseconds, and a key touched
            // in the same millisecond as the one before counts as untouched
            Thread.sleep(2);
            long t = android.os.SystemClock.uptimeMillis();
            // ACTION_OUTSIDE at 0,0 is dispatched to the overlay directly, as the window would
            // deliver a touch outside a 1 by 1 overlay.
            overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
            // Each character is sent as its own key events after its touch, so every key has a
            // touch stamp just before it.
            for (KeyEvent event : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(new char[] {c})) {
                field.dispatchKeyEvent(event);
            }
        }
        // Fails straight away if any key was dropped as untouched.
        assertEquals(text, field.getText().toString());
    }
}
