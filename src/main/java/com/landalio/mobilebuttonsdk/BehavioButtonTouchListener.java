package com.landalio.mobilebuttonsdk;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.landalio.mobilesdk.utils.Statistics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records the touches of an on-screen button pad. Each press of a registered button becomes a
 * key-down and a key-up event of the registered field that holds focus, with the touch pressure,
 * size and position statistics and the motion sensor statistics gathered since the previous event.
 * On release the button's key goes into that field; the delete button removes the character
 * before the cursor. Touches while no registered field has focus are ignored.
 */
public class BehavioButtonTouchListener extends BehavioTimingFormat implements View.OnTouchListener
{
    /** Key index of the delete button (ASCII DEL). */
    private static final int DELETE_INDEX = 127;
    /**
     * Passed as the second argument of every Statistics.add in this class.
     */
    private static final long FILTER_FACTOR = 60000L;

    private final Context context;
    /**
     * Key code of each registered button; registering a button again replaces its key.
     */
    private final HashMap<View, Integer> buttonKeys = new HashMap<View, Integer>();
    /** Registered fields, each with its target name. */
    private final List<Pair2<EditText, String>> fields = new ArrayList<Pair2<EditText, String>>();

    /**
     * Motion statistics since the last recorded event. Record replaces all six with new ones after
     * each event, so each event carries only its own interval.
     */
    private Statistics accelXStats = new Statistics();
    private Statistics accelYStats = new Statistics();
    private Statistics accelZStats = new Statistics();
    private Statistics gyroXStats = new Statistics();
    private Statistics gyroYStats = new Statistics();
    private Statistics gyroZStats = new Statistics();

    /** Pressure, size, x and y of the touches of the current press. */
    private Statistics[] pressStats;
    /**
     * -1 means no press yet; lastDownTime and lastUpTime stay -1 until the first key-up, which
     * makes flight, dwell and gap 0 for that key.
     */
    private long downTime = -1;
    private long lastDownTime = -1;
    private long lastUpTime = -1;

    private final SensorEventListener sensorListener = new SensorEventListener()
    {
        @Override
        public void onSensorChanged(SensorEvent event)
        {
            // Only the magnitude is kept, as in the edit text collector.
            if (event.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION)
            {
                accelXStats.add(Math.abs(event.values[0]), FILTER_FACTOR);
                accelYStats.add(Math.abs(event.values[1]), FILTER_FACTOR);
                accelZStats.add(Math.abs(event.values[2]), FILTER_FACTOR);
            }
            else if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE)
            {
                gyroXStats.add(Math.abs(event.values[0]), FILTER_FACTOR);
                gyroYStats.add(Math.abs(event.values[1]), FILTER_FACTOR);
                gyroZStats.add(Math.abs(event.values[2]), FILTER_FACTOR);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy)
        {
        }
    };

    /**
     * Starts listening to the linear acceleration and gyroscope sensors of the context; listening
     * ends when a registered field leaves its window.
     */
    public BehavioButtonTouchListener(Context context)
    {
        this.context = context;
        // getSystemService may return null; then no sensor is registered and the motion statistics
        // stay empty.
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        for (int type : new int[] { Sensor.TYPE_LINEAR_ACCELERATION, Sensor.TYPE_GYROSCOPE })
        {
            Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(type);
            if (sensor != null)
                sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    /** Records the presses of this button as the given key (an ASCII code). */
    public void registerButton(Button button, int ascii)
    {
        buttonKeys.put(button, ascii);
        // This replaces any touch listener the button had before.
        button.setOnTouchListener(this);
    }

    /** Records the presses of this button as deletions. */
    public void registerDeleteButton(Button button)
    {
        registerButton(button, DELETE_INDEX);
    }

    /**
     * Registers a field that receives the pad's keys while it has focus.
     *
     * @param type {@link #TARGET_TYPE_NORMAL} or {@link #TARGET_TYPE_ANONYMOUS}
     */
    public void registerField(EditText field, String name, String type)
    {
        registerTarget(name, type, field.getId());
        fields.add(new Pair2<EditText, String>(field, name));
        field.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener()
        {
            @Override
            public void onViewAttachedToWindow(View view)
            {
            }

            @Override
            public void onViewDetachedFromWindow(View view)
            {
                // Any registered field leaving its window stops both sensors for this listener.
                // Attaching again does not register them anew.
                SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
                if (sensorManager != null)
                    sensorManager.unregisterListener(sensorListener);
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        // A view that is not a registered button, or no focused field, returns false and leaves
        // the touch to normal handling.
        Integer key = buttonKeys.get(view);
        EditText field = null;
        // With several focused fields, the last registered one wins.
        for (Pair2<EditText, String> registered : fields)
        {
            if (registered.first.isFocused())
                field = registered.first;
        }
        if (key == null || field == null)
            return false;

        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                // Event times share one clock, so their differences are durations in milliseconds.
                downTime = event.getEventTime();
                // pressStats gather every touch of the press for the key-up; downStats hold only
                // the first touch for the key-down.
                pressStats = new Statistics[] { new Statistics(), new Statistics(), new Statistics(), new Statistics() };
                addTouch(pressStats, event);
                Statistics[] downStats = { new Statistics(), new Statistics(), new Statistics(), new Statistics() };
                addTouch(downStats, event);
                record(field, TYPE_KEY_DOWN, key, 0, 0, 0, 0, downStats);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves without a recorded down, such as a press begun while no field had focus,
                // are ignored.
                if (pressStats != null)
                    addTouch(pressStats, event);
                break;
            case MotionEvent.ACTION_UP:
                // An up without a recorded down records nothing and types nothing.
                if (pressStats == null)
                    break;
                addTouch(pressStats, event);
                // Example: previous press 1000 to 1080, this one 1200 to 1270, gives press 70,
                // flight 120, dwell 200 and gap 190.
                long upTime = event.getEventTime();
                // Press: how long the key was held; flight: from the previous release to this
                // press; dwell: from the previous press to this one; gap: from the previous release
                // to this one. Each is 0 for the first key.
                record(field, TYPE_KEY_UP, key, upTime - downTime,
                        lastUpTime < 0 ? 0 : downTime - lastUpTime,
                        lastDownTime < 0 ? 0 : downTime - lastDownTime,
                        lastUpTime < 0 ? 0 : upTime - lastUpTime, pressStats);
                lastDownTime = downTime;
                lastUpTime = upTime;
                // Cleared so that a later move or up without a down is ignored.
                pressStats = null;
                // The text changes only after the key-up has been recorded.
                type(field, key);
                break;
            // ACTION_CANCEL ends here: the press is neither recorded nor typed, and the next
            // ACTION_DOWN starts it anew.
            default:
                break;
        }
        // The button still handles the touch itself.
        return false;
    }

    /**
     * Returns the recorded events as JSON: the header, one array per registered field, and the
     * window array ["w", [{name: length}...], page name].
     */
    public String getTimingString()
    {
        JSONArray lengths = new JSONArray();
        for (Pair2<EditText, String> field : fields)
        {
            JSONObject length = new JSONObject();
            try
            {
                // The length is the field's text length at the time of the call.
                length.put(field.second, field.first.length());
            }
            catch (JSONException e)
            {
                // The object is still added, empty, when put fails.
                e.printStackTrace();
            }
            lengths.put(length);
        }
        JSONArray window = new JSONArray();
        window.put("w");
        window.put(lengths);
        // The page name is the simple class name of the context given to the constructor.
        window.put(context.getClass().getSimpleName());
        return toJsonString(window);
    }

    /** Records one event with the sensor statistics since the last one, which then start anew. */
    private void record(EditText field, int eventType, int key, double pressTime, double flightTime,
            double dwellTime, double gapTime, Statistics[] touchStats)
    {
        // The event time is wall-clock time, while the durations come from event times. The
        // argument order is pressure, size, accel and gyro for X, Y and Z, then touch x and y. It
        // must stay in step with recordEvent.
        recordEvent(field.getId(), eventType, key, System.currentTimeMillis(), pressTime, flightTime, dwellTime, gapTime,
                touchStats[0], touchStats[1], accelXStats, gyroXStats, accelYStats, gyroYStats, accelZStats, gyroZStats,
                touchStats[2], touchStats[3]);
        accelXStats = new Statistics();
        accelYStats = new Statistics();
        accelZStats = new Statistics();
        gyroXStats = new Statistics();
        gyroYStats = new Statistics();
        gyroZStats = new Statistics();
    }

    /** Adds pressure, size and position of a touch to the four statistics. */
    private static void addTouch(Statistics[] touchStats, MotionEvent event)
    {
        // Index 0 is pressure, 1 size, 2 x and 3 y, as record reads them.
        touchStats[0].add(event.getPressure(), FILTER_FACTOR);
        touchStats[1].add(event.getSize(), FILTER_FACTOR);
        touchStats[2].add(event.getX(), FILTER_FACTOR);
        touchStats[3].add(event.getY(), FILTER_FACTOR);
    }

    /** Inserts the key at the cursor, or deletes the character before it. */
    private static void type(EditText field, int key)
    {
        Editable text = field.getText();
        // getSelectionStart gives -1 without a cursor, which is taken as 0. A selection is not
        // replaced: the key goes in at its start, and delete removes the character before its
        // start.
        int cursor = Math.max(field.getSelectionStart(), 0);
        // The cast keeps the low 16 bits of the key. Code 127 never types a character.
        if (key != DELETE_INDEX)
            text.insert(cursor, String.valueOf((char) key));
        else if (cursor > 0)
            text.delete(cursor - 1, cursor);
    }
}
