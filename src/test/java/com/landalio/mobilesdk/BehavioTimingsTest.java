/*
 * Tests the static BehavioTimings recorder through an activity subclass with one named field and
 * one anonymous field. Key events are dispatched straight to the fields, sensor samples are pushed
 * through the sensor manager shadow, and the JSON from getTimingsAsJSONString is checked entry by
 * entry. Because the recorder is reached only through static calls, setUp turns on the gesture
 * listener before the activity is built. tearDown clears the recorded data and the removed
 * features so that nothing carries into the next test.
 */
package com.landalio.mobilesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class BehavioTimingsTest {

    /**
     * Builds its layout in initActivity: name is recorded under "name", and pin, an anonymous
     * field, under "pin".
     */
    public static class TypingActivity extends BehavioAppCompatActivity {
        BehavioEditText name;
        BehavioAnonymousAppCompatEditText pin;

        @Override
        public void initActivity() {
            name = new BehavioEditText(this);
            name.setFieldName("name");
            pin = new BehavioAnonymousAppCompatEditText(this);
            pin.setFieldName("pin");
            LinearLayout layout = new LinearLayout(this);
            layout.addView(name);
            layout.addView(pin);
            setContentView(layout);
        }
    }

    private ActivityController<TypingActivity> controller;
    private TypingActivity activity;

    @Before
    public void setUp() {
        BehavioTimings.setUseGestureListener(true);
        controller = Robolectric.buildActivity(TypingActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        BehavioTimings.clearAll();
        BehavioTimings.clearRemovedFeatures();
    }

    @Test
    public void typingRecordsKeysWithSensorStatistics() throws Exception {
        activity.name.requestFocus();
        feedSensors();
        // a touch outside the overlay is the key's finger down
        View overlay = ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE))).getViews().get(0);
        long now = SystemClock.uptimeMillis();
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_OUTSIDE, 5, 5, 0.5f, 1, 0, 1, 1, 0, 0));
        type(activity.name, KeyEvent.KEYCODE_H);

        JSONArray timings = new JSONArray(BehavioTimings.getTimingsAsJSONString());
        // Three entries are expected: the header, the one field that was typed in, and the "w"
        // entry.
        assertEquals(3, timings.length());
        JSONArray field = timings.getJSONArray(1);
        assertEquals("f", field.getString(0));
        assertEquals("name", field.getString(1));
        JSONArray down = field.getJSONArray(2).getJSONArray(0);
        JSONArray up = field.getJSONArray(2).getJSONArray(1);
        // Both the down (0) and the up (1) carry code 104 for KEYCODE_H.
        assertEquals("[0,104]", "[" + down.get(0) + "," + down.get(1) + "]");
        assertEquals("[\"pr\",0.5]", down.getJSONArray(3).toString());
        // Five samples of x = 0..4, y = 0, 2, .., 8 and z = 3..7 have means of 2, 4 and 5. On the
        // down event "ac" sits at index 4 because "pr" takes index 3; on the up it sits at index
        // 3.
        assertEquals("[\"ac\",2,4,5]", down.getJSONArray(4).toString());
        assertEquals("[1,104]", "[" + up.get(0) + "," + up.get(1) + "]");
        assertEquals("[\"ac\",2,4,5]", up.getJSONArray(3).toString());
        // Variance uses the divisor n - 1: the squared deviations of x sum to 4+1+0+1+4 = 10, and
        // 10 / 4 = 2.5. For y they sum to 40, and 40 / 4 = 10; z matches x.
        assertEquals("[\"acvar\",2.5,10,2.5]", up.getJSONArray(4).toString());
        // Gyroscope samples of x = 0..4, y = 1..5 and z = 0, 2, .., 8 give means of 2, 3 and 4.
        assertEquals("[\"gy\",2,3,4]", up.getJSONArray(5).toString());
        // The page name defaults to the activity's simple class name, and name is the only field
        // in the map.
        assertEquals("[\"w\",[{\"name\":1}],\"TypingActivity\"]", timings.getJSONArray(2).toString());
    }

    @Test
    public void anonymousFieldRecordsCountsNotCharacters() throws Exception {
        activity.pin.requestFocus();
        type(activity.pin, KeyEvent.KEYCODE_7);
        type(activity.pin, KeyEvent.KEYCODE_9);

        JSONArray field = new JSONArray(BehavioTimings.getTimingsAsJSONString()).getJSONArray(1);
        assertEquals("fa", field.getString(0));
        JSONArray events = field.getJSONArray(2);
        // Two keystrokes give two events, not a down and an up each, and the second element counts
        // 0 and then 1 instead of holding key codes.
        assertEquals(2, events.length());
        assertEquals(0, events.getJSONArray(0).getInt(1));
        assertEquals(1, events.getJSONArray(1).getInt(1));
    }

    @Test
    public void removeFeatureSetPageNameAndClearAllShapeTheJson() throws Exception {
        activity.name.requestFocus();
        // These are removed before typing, so neither the means nor the variances reach the
        // events.
        BehavioTimings.removeFeature("ac", "acvar");
        BehavioTimings.setPageName("Login", activity);
        feedSensors();
        type(activity.name, KeyEvent.KEYCODE_H);

        JSONArray timings = new JSONArray(BehavioTimings.getTimingsAsJSONString());
        // No outside touch comes before this keystroke, and the first event is read as the key-up.
        // With "ac" and "acvar" gone, "gy" moves from index 5 to index 3.
        JSONArray up = timings.getJSONArray(1).getJSONArray(2).getJSONArray(0);
        assertEquals("gy", up.getJSONArray(3).getString(0));
        assertFalse(up.toString().contains("ac"));
        assertEquals("Login", timings.getJSONArray(2).getString(2));

        // Besides dropping the recorded events, clearAll is expected to empty the field's text and
        // leave only the header, which starts with "bi".
        BehavioTimings.clearAll();
        assertEquals("", activity.name.getText().toString());
        timings = new JSONArray(BehavioTimings.getTimingsAsJSONString());
        assertEquals(1, timings.length());
        assertEquals("bi", timings.getJSONArray(0).getString(0));
    }

    /**
     * These sensors are new instances that are not added to the manager; the samples go to
     * whatever listeners are registered, and each timestamp is the loop index.
     */
    private void feedSensors() {
        ShadowSensorManager sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION);
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        for (int i = 0; i < 5; i++) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[] {i, 2 * i, 3 + i}).setTimestamp(i).build());
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(gyroscope)
                    .setValues(new float[] {i, 1 + i, 2 * i}).setTimestamp(i).build());
        }
    }

    /**
     * Dispatches a down and an up straight to the field, with no touch before them.
     */
    private static void type(EditText field, int keyCode) {
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }
}
