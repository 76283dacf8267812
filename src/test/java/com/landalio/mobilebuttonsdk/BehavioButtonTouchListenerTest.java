/*
 * Checks the button-pad touch listener from end to end. Fake linear-acceleration and gyroscope
 * sensors are added to the activity's sensor service, and two fields and three buttons are laid
 * out and registered. Sensor samples are fed in, then timed presses are dispatched to the buttons.
 * The assertions cover the text the presses put into the focused field and the JSON array from
 * getTimingString, which the test expects to hold a header, one array per field and a closing "w"
 * entry.
 */
package com.landalio.mobilebuttonsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class BehavioButtonTouchListenerTest {

    @Test
    public void padTouchesFillTheFocusedFieldAndAreRecorded() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The sensors are added to the service before the listener is constructed, so they are
        // already present when it is built.
        ShadowSensorManager sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION);
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        sensors.addSensor(accelerometer);
        sensors.addSensor(gyroscope);

        EditText pin = new EditText(activity);
        // The pin gets id 2 and the amount id 1, yet the "w" check at 184 expects 1 for the pin
        // and 2 for the amount, which is the order in which they were focused.
        pin.setId(2);
        EditText amount = new EditText(activity);
        amount.setId(1);
        Button one = new Button(activity);
        Button dot = new Button(activity);
        Button delete = new Button(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.addView(pin);
        layout.addView(amount);
        layout.addView(one);
        layout.addView(dot);
        layout.addView(delete);
        activity.setContentView(layout);

        BehavioButtonTouchListener listener = new BehavioButtonTouchListener(activity);
        // The code given here is what the recorded key entries carry: 49 for this button, while
        // the pin's events at 179 show 127 for the delete button.
        listener.registerButton(one, 49);
        listener.registerButton(dot, 46);
        listener.registerDeleteButton(delete);
        listener.registerField(pin, "EnterNum#UserPin", "f");
        listener.registerField(amount, "EnterNum#Amount", "fa");

        pin.requestFocus();
        // Three samples per sensor: accelerometer x is 0, 1, 2, y stays 1 and z is 0, 2, 4, so
        // their means of 1, 1 and 2 are the "ac" values expected at 180.
        for (int i = 0; i < 3; i++) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[] {i, 1, 2 * i}).build());
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(gyroscope)
                    .setValues(new float[] {1, i, i}).build());
        }
        // The pin gets two "1" presses and one delete, so it ends with "1"; the amount then gets
        // "." and "1".
        press(one, 1000, 1080);
        press(one, 1200, 1300);
        press(delete, 1500, 1560);
        amount.requestFocus();
        press(dot, 2000, 2050);
        press(one, 2100, 2160);
        assertEquals("1", pin.getText().toString());
        assertEquals(".1", amount.getText().toString());

        // the shape LandaLioFragment reads: header with "fv", one array per field, then "w"
        JSONArray packet = new JSONArray(listener.getTimingString());
        assertEquals(4, packet.length());
        assertTrue(packet.getJSONArray(0).getJSONObject(3).has("fv"));
        // Index 2 holds the pin's array even though the pin was typed first, and index 1 holds the
        // amount's; element 1 of a field array is its name and element 2 is its events.
        JSONArray pinEvents = packet.getJSONArray(2).getJSONArray(2);
        assertEquals("EnterNum#UserPin", packet.getJSONArray(2).getString(1));
        // Each press yields one 0 entry and one 1 entry with the button's code; the move in
        // between adds none.
        assertEquals("0:49 1:49 0:49 1:49 0:127 1:127 ", keys(pinEvents));
        assertEquals("[\"ac\",1,1,2]", pinEvents.getJSONArray(0).getJSONArray(6).toString());
        // The first press's up carries 80 = 1080 - 1000 and then zeros, since no press came before
        // it. The second up at 182 carries 100 = 1300 - 1200, 120 = 1200 - 1080, 200 = 1200 - 1000
        // and 220 = 1300 - 1080.
        assertEquals("[\"pt\",80,0,0,0]", pinEvents.getJSONArray(1).getJSONArray(3).toString());
        assertEquals("[\"pt\",100,120,200,220]", pinEvents.getJSONArray(3).getJSONArray(3).toString());
        // The amount field was registered with "fa", and its events carry 0 and then 1 instead of
        // the buttons' codes.
        assertEquals("0:0 1:0 0:1 1:1 ", keys(packet.getJSONArray(1).getJSONArray(2)));
        assertEquals("[\"w\",[{\"EnterNum#UserPin\":1},{\"EnterNum#Amount\":2}],\"Activity\"]",
                packet.getJSONArray(3).toString());
    }

    /**
     * Renders each event as its first two ints, "a:b ", so a whole sequence can be compared as one
     * string.
     */
    private static String keys(JSONArray events) throws Exception {
        StringBuilder keys = new StringBuilder();
        for (int i = 0; i < events.length(); i++)
            keys.append(events.getJSONArray(i).getInt(0)).append(':').append(events.getJSONArray(i).getInt(1)).append(' ');
        return keys.toString();
    }

    /**
     * Sends a down, a move at the midpoint time and an up, all sharing down as their downTime;
     * pressure goes 0.5, 0.7, 0.6 and size goes 0.2, 0.3, 0.3.
     */
    private static void press(Button button, long down, long up) {
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 20, 0.5f, 0.2f, 0, 1, 1, 0, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(down, (down + up) / 2, MotionEvent.ACTION_MOVE, 12, 21, 0.7f, 0.3f, 0, 1, 1, 0, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, 13, 23, 0.6f, 0.3f, 0, 1, 1, 0, 0));
    }
}
