/*
 * Records readings from all device sensors as per-value timestamped strings and serializes them
 * into one JSON string. From accelerometer events it also reports to a SensorDataListener whether
 * the device is upright and a smoothed correction angle, whenever a listener is set and detection
 * is enabled. registerForSensorEvents listens to every sensor on a background HandlerThread, and
 * startCapturingSensorData resets all buffers and arms capture. onSensorChanged then either
 * appends each sample at once through buildSensorDataMap or queues it for later.
 * saveCurrentSensorsState drains the builders into mapSensorValuesString and merges them into
 * mapCapturedValues, which getStoredSensorData turns into JSON; the builders and lists are written
 * on the sensor thread and read by whichever thread calls the save.
 */
package com.qualevik.daonlab.capturing;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Log;

import com.qualevik.daonlab.DaonLabApplication;
import com.qualevik.daonlab.tools.DateUtils;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Registered as the listener for every sensor; each sensor's data is keyed by one of the
 * STRING_TYPE_ names, which also become JSON keys in getStoredSensorData.
 */
public class CaptureSensorData implements SensorEventListener {
    private static final String TAG = "CaptureSensorData";

    /**
     * Sensor names used as keys in every map below and as top-level JSON keys; getSensorName maps
     * the Android sensor type constants onto them.
     */
    private static final String STRING_TYPE_ACCELEROMETER = "Accelerometer";
    private static final String STRING_TYPE_MAGNETIC_FIELD = "MagneticField";
    private static final String STRING_TYPE_ORIENTATION = "Orientation";
    private static final String STRING_TYPE_GYROSCOPE = "Gyroscope";
    private static final String STRING_TYPE_LIGHT = "Light";
    private static final String STRING_TYPE_PRESSURE = "Pressure";
    private static final String STRING_TYPE_PROXIMITY = "Proximity";
    private static final String STRING_TYPE_GRAVITY = "Gravity";
    private static final String STRING_TYPE_LINEAR_ACCELERATION = "LinearAcceleration";
    private static final String STRING_TYPE_ROTATION_VECTOR = "RotationVector";
    private static final String STRING_TYPE_RELATIVE_HUMIDITY = "RelativeHumidity";
    private static final String STRING_TYPE_AMBIENT_TEMPERATURE = "AmbientTemperature";
    private static final String STRING_TYPE_MAGNETIC_FIELD_UNCALIBRATED = "MagneticFieldUncalibrated";
    private static final String STRING_TYPE_GAME_ROTATION_VECTOR = "GameRotationVector";
    private static final String STRING_TYPE_GYROSCOPE_UNCALIBRATED = "GyroscopeUncalibrated";

    /**
     * Queue of raw samples, used only when delayProcessing is set; each startCapturingSensorData
     * recreates it as a synchronized list, and it stays null until the first such call.
     */
    private List<CapturedSensorData> sensorDataDequeue;

    /**
     * One accepted sample: a copy of the event values, the timestamp string written to the output,
     * and the Android sensor type that selects the branch in buildSensorDataMap.
     */
    private class CapturedSensorData {
        float[] values;
        String timestamp;
        int sensorType;
    }

    /**
     * Handler on mSensorThread; passing it to registerListener makes onSensorChanged run on that
     * background thread rather than the main one.
     */
    private Handler mSensorHandler;
    private HandlerThread mSensorThread;
    /**
     * Last accepted timestamp string per sensor name, read and updated by isTimestampGood.
     */
    private Map<String, String> mapSensorLastTimestamp;

    /**
     * Each sensor has a list holding one finished string per value, filled by
     * processSensorCapturedData, and a StringBuilder array collecting the "[t,v]," pairs per value
     * while events arrive; each array length equals the number of values buildSensorDataMap
     * appends, for example 3 for the accelerometer and 6 for the uncalibrated sensors.
     */
    private List<String> listGyroValues = new ArrayList<>();
    private StringBuilder[] listStringGyro = new StringBuilder[3];
    private List<String> listAcceleroValues = new ArrayList<>();
    private StringBuilder[] listStringAccelero = new StringBuilder[3];
    private List<String> listMagneticValues = new ArrayList<>();
    private StringBuilder[] listStringMagnetic = new StringBuilder[3];
    private List<String> listOrientationValues = new ArrayList<>();
    private StringBuilder[] listStringOrientation = new StringBuilder[3];
    private List<String> listLightValues = new ArrayList<>();
    private StringBuilder[] listStringLight = new StringBuilder[1];
    private List<String> listPressureValues = new ArrayList<>();
    private StringBuilder[] listStringPressure = new StringBuilder[1];
    private List<String> listProximityValues = new ArrayList<>();
    private StringBuilder[] listStringProximity = new StringBuilder[1];
    private List<String> listGravityValues = new ArrayList<>();
    private StringBuilder[] listStringGravity = new StringBuilder[3];
    private List<String> listLinAccValues = new ArrayList<>();
    private StringBuilder[] listStringLinAcc = new StringBuilder[3];
    private List<String> listRotVectValues = new ArrayList<>();
    private StringBuilder[] listStringRotVect = new StringBuilder[5];
    private List<String> listRelativeHumValues = new ArrayList<>();
    private StringBuilder[] listStringRelativeHum = new StringBuilder[1];
    private List<String> listAmbientTempValues = new ArrayList<>();
    private StringBuilder[] listStringAmbientTemp = new StringBuilder[1];
    private List<String> listMagnFieldUncalibValues = new ArrayList<>();
    private StringBuilder[] listStringMagnFieldUncalib = new StringBuilder[6];
    private List<String> listGameRotVectorValues = new ArrayList<>();
    private StringBuilder[] listStringGameRotVector = new StringBuilder[5];
    private List<String> listGyroUncalibValues = new ArrayList<>();
    private StringBuilder[] listStringGyroUncalib = new StringBuilder[6];

    /**
     * Atomic so that the flag set by the start and stop calls is seen by onSensorChanged on the
     * sensor thread.
     */
    private AtomicBoolean mCaptureSensorData = new AtomicBoolean(false);
    /**
     * Per sensor name, the ordered labels of its values; they become JSON keys and fix the length
     * of each value list.
     */
    private Map<String, List<String>> mapSensorValuesNames;
    /**
     * Per sensor name, the value list of the current batch, holding one joined string per value.
     */
    private Map<String, List<String>> mapSensorValuesString;
    /**
     * Wall-clock milliseconds taken in startCapturingSensorData, the base passed to
     * DateUtils.getMSecNowDiff for every sample timestamp.
     */
    private long initTimeStamp = 0;
    /**
     * When true, onSensorChanged only queues samples and processSensorCapturedData builds the
     * strings later; when false, samples are appended on the sensor thread as they arrive.
     */
    private boolean delayProcessing = false;
    /**
     * Controls only the upright check and correction angle in onSensorChanged; capture does not
     * depend on it.
     */
    private boolean detectDevicePosition = true;

    private SensorManager mSensorManager;
    /**
     * Per sensor name, the value strings accumulated over every saveCurrentSensorsState call since
     * the last start; this is what getStoredSensorData serializes.
     */
    private Map<String, List<String>> mapCapturedValues;
    /**
     * The listener also gates the position logic: with none set, accelerometer events skip the
     * upright check and the correction angle entirely.
     */
    public void setSensorDataListener(SensorDataListener sensorDataListener) {
        this.sensorDataListener = sensorDataListener;
    }

    private SensorDataListener sensorDataListener;


    /**
     * buildSensorValuesNameMap must run before initStringValueMap, because initEmptyStringValue
     * sizes each value list from mapSensorValuesNames.
     */
    CaptureSensorData() {
        // Taken from the application object; register and unregister do nothing when this is null.
        mSensorManager = (SensorManager) DaonLabApplication.getApplication().getSystemService(Context.SENSOR_SERVICE);

        mapCapturedValues = new HashMap<>();
        mapSensorLastTimestamp = new HashMap<>();
        buildSensorValuesNameMap();
        initStringValueMap();
    }

    /**
     * Gives every slot a fresh empty builder so buildSensorDataMap can append without null checks.
     */
    private void initEmptyStringValue(StringBuilder[] listStringValues) {
        for (int i = 0; i < listStringValues.length; i++) {
            listStringValues[i] = new StringBuilder();
        }
    }

    /**
     * Clears the list and refills it with one empty string per value label of the sensor, so later
     * set(i, ...) calls stay in range; the same list object is then stored in
     * mapSensorValuesString. Example: the accelerometer has labels X, Y and Z, so its list becomes
     * three empty strings.
     */
    private void initEmptyStringValue(List<String> listValues, String sensorName) {
        listValues.clear();
        for (int i = 0; i < mapSensorValuesNames.get(sensorName).size(); i++) {
            listValues.add(i, "");
        }
        mapSensorValuesString.put(sensorName, listValues);
    }

    /**
     * Called by the constructor and by each startCapturingSensorData. The value lists are reset
     * first, then each builder array is replaced by a new array of empty builders, which discards
     * any text left from an earlier capture.
     */
    private void initStringValueMap() {
        mapSensorValuesString =  new HashMap<>();
        initEmptyStringValue(listAcceleroValues, STRING_TYPE_ACCELEROMETER);
        listStringAccelero = new StringBuilder[3];

        initEmptyStringValue(listMagneticValues, STRING_TYPE_MAGNETIC_FIELD);
        listStringMagnetic = new StringBuilder[3];

        initEmptyStringValue(listOrientationValues, STRING_TYPE_ORIENTATION);
        listStringOrientation = new StringBuilder[3];

        initEmptyStringValue(listGyroValues, STRING_TYPE_GYROSCOPE);
        listStringGyro = new StringBuilder[3];

        initEmptyStringValue(listLightValues, STRING_TYPE_LIGHT);
        listStringLight= new StringBuilder[1];

        initEmptyStringValue(listPressureValues, STRING_TYPE_PRESSURE);
        listStringPressure = new StringBuilder[1];

        initEmptyStringValue(listProximityValues, STRING_TYPE_PROXIMITY);
        listStringProximity = new StringBuilder[1];

        initEmptyStringValue(listGravityValues, STRING_TYPE_GRAVITY);
        listStringGravity = new StringBuilder[3];

        initEmptyStringValue(listLinAccValues, STRING_TYPE_LINEAR_ACCELERATION);
        listStringLinAcc = new StringBuilder[3];

        initEmptyStringValue(listRotVectValues, STRING_TYPE_ROTATION_VECTOR);
        listStringRotVect = new StringBuilder[5];

        initEmptyStringValue(listRelativeHumValues, STRING_TYPE_RELATIVE_HUMIDITY);
        listStringRelativeHum = new StringBuilder[1];

        initEmptyStringValue(listAmbientTempValues, STRING_TYPE_AMBIENT_TEMPERATURE);
        listStringAmbientTemp = new StringBuilder[1];

        initEmptyStringValue(listMagnFieldUncalibValues, STRING_TYPE_MAGNETIC_FIELD_UNCALIBRATED);
        listStringMagnFieldUncalib = new StringBuilder[6];

        initEmptyStringValue(listGameRotVectorValues, STRING_TYPE_GAME_ROTATION_VECTOR);
        listStringGameRotVector = new StringBuilder[5];

        initEmptyStringValue(listGyroUncalibValues, STRING_TYPE_GYROSCOPE_UNCALIBRATED);
        listStringGyroUncalib = new StringBuilder[6];


        initEmptyStringValue(listStringAccelero);
        initEmptyStringValue(listStringMagnetic);
        initEmptyStringValue(listStringOrientation);
        initEmptyStringValue(listStringGyro);
        initEmptyStringValue(listStringLight);
        initEmptyStringValue(listStringPressure);
        initEmptyStringValue(listStringProximity);
        initEmptyStringValue(listStringGravity);
        initEmptyStringValue(listStringLinAcc);
        initEmptyStringValue(listStringRotVect);
        initEmptyStringValue(listStringRelativeHum);
        initEmptyStringValue(listStringAmbientTemp);
        initEmptyStringValue(listStringMagnFieldUncalib);
        initEmptyStringValue(listStringGameRotVector);
        initEmptyStringValue(listStringGyroUncalib);
    }

    /**
     * Builds JSON from mapCapturedValues: a sensor with several values becomes a nested object
     * keyed by value label, and a single-value sensor becomes a top-level property named by its
     * label. A sensor whose stored list length differs from its label count is left out.
     */
    public String getStoredSensorData() {
        JsonObject jsonObject = new JsonObject();
        for (String sensorName : mapCapturedValues.keySet()) {
            List<String> values = mapCapturedValues.get(sensorName);
            List<String> names = mapSensorValuesNames.get(sensorName);
            if (values.size() > 1 && values.size() == names.size()) {
                // add a sub-json-object
                JsonObject object = new JsonObject();
                for (int i = 0; i < values.size(); i++) {
                    object.addProperty(names.get(i), "[" + values.get(i) +"]"); // need to add square brackets around value
                }
                // The nested object sits under the sensor name, for example Accelerometer holding
                // X, Y and Z arrays.
                jsonObject.add(sensorName, object);
            } else if ((values.size() == 1 && values.size() == names.size())) {
                // directly add as single value
                jsonObject.addProperty(names.get(0), "[" + values.get(0) + "]"); // need to add square brackets around value
            }
        }
        // Each value was added as a JSON string such as Light:"[[5,12.0],[15,11.0]]"; removing the
        // quote before an opening bracket and after a closing bracket, then every backslash, turns
        // it into the raw nested array Light:[[5,12.0],[15,11.0]].
        String str = jsonObject.toString().replace("\"[", "[").replace("]\"", "]").replace("\\", "");
        Log.d(TAG, "SENSOR JSON: " + str);
        return str;
    }

    /**
     * Takes a one-off snapshot: start clears all stored data and arms capture, then this save and
     * the one inside stop merge whatever the builders hold, so only samples that arrive between
     * the start and stop calls can appear in the returned JSON.
     */
    public String getCurrentSensorsData() {
        startCapturingSensorData(false);
        saveCurrentSensorsState();
        stopCapturingSensorData();

        return getStoredSensorData();
    }

    /**
     * Register for events of all sensors with a 10ms sampling period.
     */
    void registerForSensorEvents() {
        // With no sensor service nothing is registered and mSensorThread stays unset.
        if (mSensorManager != null) {
            List<Sensor> listSensor = mSensorManager.getSensorList(Sensor.TYPE_ALL);
            // A new HandlerThread is created on every call, and it must be started before
            // getLooper can hand its looper to the Handler.
            mSensorThread = new HandlerThread("Sensor thread", Process.THREAD_PRIORITY_BACKGROUND);
            mSensorThread.start();
            // Blocks until looper is prepared, which is fairly quick
            mSensorHandler = new Handler(mSensorThread.getLooper());
            for (Sensor sensor : listSensor) {
                mSensorManager.registerListener(this, sensor, 10000, mSensorHandler);
            }
            // now uses sampling rate ~ 100Hz

            y_prev1 = -11111;
            // Setting all five smoothing slots back to the -11111 marker makes getCorrectionAngle
            // average only readings taken after this registration.
            y_prev2 = -11111;
            y_prev3 = -11111;
            y_prev4 = -11111;
            y_prev5 = -11111;
        }
    }

    /**
     * Unregister from Sensor events.
     */
    void unregisterForSensorEvents() {
        // mSensorThread is assigned only in registerForSensorEvents, so this call must follow a
        // register that got a sensor service; quitSafely lets messages already due on the thread
        // finish first.
        if (mSensorManager != null) {
            mSensorThread.quitSafely();
            mSensorManager.unregisterListener(this);
        }
    }

    /**
     * Accepts a sample only if its timestamp, parsed as a long, is strictly greater than the last
     * accepted one for the same sensor name, and the first sample of a sensor is always accepted.
     * Example: after 120, a new 120 is rejected while 121 is accepted and stored. Sensor types
     * unknown to getSensorName all share the empty-string key.
     */
    private boolean isTimestampGood(String sensorType, String cTimestamp) {
        String lastTstamp = mapSensorLastTimestamp.get(sensorType);
        if (lastTstamp == null) {
            mapSensorLastTimestamp.put(sensorType, cTimestamp);
            return true;
        }
        if (Long.parseLong(lastTstamp) < Long.parseLong(cTimestamp)) {
            mapSensorLastTimestamp.put(sensorType, cTimestamp);
            return true;
        }
        return false;
    }

    /**
     * Called on mSensorThread for every registered sensor. Accelerometer events first feed the
     * position callbacks, which run even when capture is off; after that, only events that arrive
     * while capture is on and pass the timestamp check are recorded.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        int sensorType = event.sensor.getType();

        if (sensorType == Sensor.TYPE_ACCELEROMETER) {
            if (sensorDataListener != null) {
                if(detectDevicePosition) {
                    boolean isUpright = false;
                    // Upright means x strictly between -2 and 2 and y above 6.3; values (0.5, 9.6,
                    // 1.0) count as upright, while (3.0, 9.0, 0.5) do not.
                    if (-2 < event.values[0] && event.values[0] < 2 && event.values[1] > 6.3) {
                        isUpright = true;
                    }

                    // Only the y and z readings feed the correction angle, and the listener
                    // receives deviceCorrectionAngle before isDeviceUpright for the same event.
                    getCorrectionAngle(sensorDataListener, event.values[1], event.values[2]);

                    sensorDataListener.isDeviceUpright(isUpright);
                }
            }
        }


        // The flag is checked after the position callbacks so that those keep working between
        // captures.
        if (!mCaptureSensorData.get()) {
            return;
        }

        // capture only while capturing is on and the sensor's timestamp is newer than its last one
        String cTimestamp = DateUtils.getMSecNowDiff(initTimeStamp);
        // check if the timestamp of this sensor is good
        if(!isTimestampGood(getSensorName(event.sensor.getType()), cTimestamp))
            return;

        CapturedSensorData capturedSensorData = new CapturedSensorData();
        capturedSensorData.sensorType = sensorType;
        capturedSensorData.timestamp = cTimestamp;
        // The values are copied because SensorManager pools and reuses event objects, so the array
        // can change after this callback returns.
        capturedSensorData.values = event.values.clone();
        // Delayed mode only queues the sample; otherwise the strings are appended right here on
        // the sensor thread.
        if (delayProcessing) {
            sensorDataDequeue.add(capturedSensorData);
        } else {
            buildSensorDataMap(capturedSensorData);
        }
    }

    /**
     * Takes effect from the next accelerometer event.
     */
    public void setDetectDevicePosition(boolean detectDevicePosition) {
        this.detectDevicePosition = detectDevicePosition;
    }

    /**
     * Appends one "[timestamp,value]," pair to the builder of each value index of the sample's
     * sensor. Example: an accelerometer sample at timestamp 42 with values 0.1, 9.7 and 0.3 adds
     * "[42,0.1]," to builder 0, "[42,9.7]," to builder 1 and "[42,0.3]," to builder 2. The
     * trailing comma is removed later by trimLastCharacter.
     */
    public void buildSensorDataMap(CapturedSensorData capturedSensorData) {
        String capTstamp = capturedSensorData.timestamp;

        switch (capturedSensorData.sensorType) { // for each sensor event a specific add is called
            case Sensor.TYPE_ACCELEROMETER:
                listStringAccelero[0].append("[" + capTstamp + "," + capturedSensorData.values[0] + "],");
                listStringAccelero[1].append("[" + capTstamp + "," + capturedSensorData.values[1] + "],");
                listStringAccelero[2].append("[" + capTstamp + "," + capturedSensorData.values[2] + "],");
                break;

            case Sensor.TYPE_MAGNETIC_FIELD:
                listStringMagnetic[0].append("[" + capTstamp + "," + capturedSensorData.values[0] + "],");
                listStringMagnetic[1].append("[" + capTstamp + "," + capturedSensorData.values[1] + "],");
                listStringMagnetic[2].append("[" + capTstamp + "," + capturedSensorData.values[2] + "],");
                break;

            case Sensor.TYPE_ORIENTATION:
                listStringOrientation[0].append("[" + capTstamp + "," + capturedSensorData.values[0] + "],");
                listStringOrientation[1].append("[" + capTstamp + "," + capturedSensorData.values[1] + "],");
                listStringOrientation[2].append("[" + capTstamp + "," + capturedSensorData.values[2] + "],");
                break;

            case Sensor.TYPE_GYROSCOPE:
                listStringGyro[0].append("[" + capTstamp + "," + capturedSensorData.values[0] + "],");
                listStringGyro[1].append("[" + capTstamp + "," + capturedSensorData.values[1] + "],");
                listStringGyro[2].append("[" + capTstamp + "," + capturedSensorData.values[2] + "],");
                break;

            case Sensor.TYPE_LIGHT:
                listStringLight[0].append("[" + capTstamp + "," + capturedSensorData.values[0] + "],");
                break;

            case Sensor.TYPE_PRESSURE:
                listStringPressure[0].append("[" + capTstamp + "," + capturedSensorData.values[0] + "],");
                break;

            case Sensor.TYPE_PROXIMITY:
                listStringProximity[0].append("[" + capTstamp + "," + capturedSensorData.values[0] + "],");
                break;

            case Sensor.TYPE_GRAVITY:
                listStringGravity[0].append("[" + capTstamp + "," + capturedSensorData.values[0] + "],");
                listStringGravity[1].append("[" + capTstamp + "," + capturedSensorData.values[1] + "],");
                listStringGravity[2].append("[" + capTstamp + "," + capturedSensorData.values[2] + "],");
                break;

            case Sensor.TYPE_LINEAR_ACCELERATION:
                listStringLinAcc[0].append("[" + capTstamp + "," + capturedSensorData.values[0] + "],");
                listStringLinAcc[1].append("[" + capTstamp + "," + capturedSensorData.values[1] + "],");
                listStringLinAcc[2].append("[" + capTstamp + "," + capturedSensorData.values[2] + "],");
                break;

            case Sensor.TYPE_ROTATION_VECTOR:
                listStringRotVect[0].append("[" + capTstamp + "," + capturedSensorData.values[0] + "],");
                listStringRotVect[1].append("[" + capTstamp + "," + capturedSensorData.values[1] + "],");
                listStringRotVect[2].append("[" + capTstamp + "," + capturedSensorData.values[2] + "],");
                listStringRotVect[3].append("[" + capTstamp + "," + capturedSensorData.values[3] + "],");
                listStringRotVect[4].append("[" + capTstamp + "," + capturedSensorData.values[4] + "],");
                break;

            case Sensor.TYPE_RELATIVE_HUMIDITY:
                listStringRelativeHum[0].append("[" + capTstamp + "," + capturedSensorData.values[0] + "],");
                break;

            case Sensor.TYPE_AMBIENT_TEMPERATURE:
                listStringAmbientTemp[0].append("[" + capTstamp + "," + capturedSensorData.values[0] + "],");
                break;

            case Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED:
                listStringMagnFieldUncalib[0].append("[" + capTstamp + "," + capturedSensorData.values[0] + "],");
                listStringMagnFieldUncalib[1].append("[" + capTstamp + "," + capturedSensorData.values[1] + "],");
                listStringMagnFieldUncalib[2].append("[" + capTstamp + "," + capturedSensorData.values[2] + "],");
                listStringMagnFieldUncalib[3].append("[" + capTstamp + "," + capturedSensorData.values[3] + "],");
                listStringMagnFieldUncalib[4].append("[" + capTstamp + "," + capturedSensorData.values[4] + "],");
                listStringMagnFieldUncalib[5].append("[" + capTstamp + "," + capturedSensorData.values[5] + "],");
                break;

            case Sensor.TYPE_GAME_ROTATION_VECTOR:
                listStringGameRotVector[0].append("[" + capTstamp + "," + capturedSensorData.values[0] + "],");
                listStringGameRotVector[1].append("[" + capTstamp + "," + capturedSensorData.values[1] + "],");
                listStringGameRotVector[2].append("[" + capTstamp + "," + capturedSensorData.values[2] + "],");
                listStringGameRotVector[3].append("[" + capTstamp + "," + capturedSensorData.values[3] + "],");
                // The fifth value is appended only when the event carries more than four values.
                if (capturedSensorData.values.length > 4) {
                    listStringGameRotVector[4].append("[" + capTstamp + "," + capturedSensorData.values[4] + "],");
                }
                break;

            case Sensor.TYPE_GYROSCOPE_UNCALIBRATED:
                listStringGyroUncalib[0].append("[" + capTstamp + "," + capturedSensorData.values[0] + "],");
                listStringGyroUncalib[1].append("[" + capTstamp + "," + capturedSensorData.values[1] + "],");
                listStringGyroUncalib[2].append("[" + capTstamp + "," + capturedSensorData.values[2] + "],");
                listStringGyroUncalib[3].append("[" + capTstamp + "," + capturedSensorData.values[3] + "],");
                listStringGyroUncalib[4].append("[" + capTstamp + "," + capturedSensorData.values[4] + "],");
                listStringGyroUncalib[5].append("[" + capTstamp + "," + capturedSensorData.values[5] + "],");
                break;

            // Any other sensor type is ignored.
            default:
                break;
        }
    }

    /**
     * Resets everything from an earlier capture, records the base time for sample timestamps and
     * picks immediate or delayed processing. The capture flag is set last, so onSensorChanged
     * records nothing until the buffers and the new queue exist.
     */
    public void startCapturingSensorData(boolean delayProcessing) {
        mapCapturedValues.clear();
        mapSensorValuesString.clear();
        mapSensorLastTimestamp.clear();

        initStringValueMap();

        initTimeStamp = new Date().getTime();
        this.delayProcessing = delayProcessing;
        // A fresh synchronized queue for each capture, since samples are added on the sensor
        // thread while another thread may drain it.
        sensorDataDequeue = Collections.synchronizedList(new ArrayList<CapturedSensorData>());
        mCaptureSensorData.set(true);
    }

    /**
     * Drops the last character, which is the comma buildSensorDataMap puts after every pair, and
     * empties the builder so the next batch starts fresh. Example: "[3,0.5],[7,0.6]," gives
     * "[3,0.5],[7,0.6]", and an empty builder gives an empty string.
     */
    private String trimLastCharacter(StringBuilder stringBuilder) {
        String commaRemoved;
        if (stringBuilder.length() > 0)
            commaRemoved = stringBuilder.deleteCharAt(stringBuilder.length()-1).toString();
        else
            commaRemoved = stringBuilder.toString();
        stringBuilder.setLength(0);
        return commaRemoved;
    }


    /**
     * Turns the current builder contents into the value lists and stores them in
     * mapSensorValuesString, emptying every builder it reads; in delayed mode the queued samples
     * are first replayed through buildSensorDataMap.
     */
    private void processSensorCapturedData() {
        // only process when the value lists are filled
        if (listGyroValues.size() == 0 || listProximityValues.size() == 0
                || listAmbientTempValues.size() == 0 || listLightValues.size() == 0
                || listPressureValues.size() == 0 || listRelativeHumValues.size() == 0)
            return;

        // process to build data useful for timeseries if needed
        if (delayProcessing) {
            // Iterating a synchronized list requires holding its lock, and holding it also stops
            // the sensor thread from adding samples between the replay and the clear, so no sample
            // is lost or replayed twice.
            synchronized (sensorDataDequeue) {
                for (CapturedSensorData csd: sensorDataDequeue) {
                    buildSensorDataMap(csd);
                }
                sensorDataDequeue.clear();
            }
        }

        // Each set replaces the entry at that value index with the trimmed builder text; the index
        // must stay below the label count, because the list was sized from it.
        listGyroValues.set(0, trimLastCharacter(listStringGyro[0]));
        listGyroValues.set(1, trimLastCharacter(listStringGyro[1]));
        listGyroValues.set(2, trimLastCharacter(listStringGyro[2]));
        mapSensorValuesString.put(STRING_TYPE_GYROSCOPE, listGyroValues);

        listAcceleroValues.set(0, trimLastCharacter(listStringAccelero[0]));
        listAcceleroValues.set(1, trimLastCharacter(listStringAccelero[1]));
        listAcceleroValues.set(2, trimLastCharacter(listStringAccelero[2]));
        mapSensorValuesString.put(STRING_TYPE_ACCELEROMETER, listAcceleroValues);

        listMagneticValues.set(0, trimLastCharacter(listStringMagnetic[0]));
        listMagneticValues.set(1, trimLastCharacter(listStringMagnetic[1]));
        listMagneticValues.set(2, trimLastCharacter(listStringMagnetic[2]));
        mapSensorValuesString.put(STRING_TYPE_MAGNETIC_FIELD, listMagneticValues);

        listOrientationValues.set(0, trimLastCharacter(listStringOrientation[0]));
        listOrientationValues.set(1, trimLastCharacter(listStringOrientation[1]));
        listOrientationValues.set(2, trimLastCharacter(listStringOrientation[2]));
        mapSensorValuesString.put(STRING_TYPE_ORIENTATION, listOrientationValues);

        listLightValues.set(0, trimLastCharacter(listStringLight[0]));
        mapSensorValuesString.put(STRING_TYPE_LIGHT, listLightValues);

        listProximityValues.set(0, trimLastCharacter(listStringProximity[0]));
        mapSensorValuesString.put(STRING_TYPE_PROXIMITY, listProximityValues);

        listPressureValues.set(0, trimLastCharacter(listStringPressure[0]));
        mapSensorValuesString.put(STRING_TYPE_PRESSURE, listPressureValues);

        listLinAccValues.set(0, trimLastCharacter(listStringLinAcc[0]));
        listLinAccValues.set(1, trimLastCharacter(listStringLinAcc[1]));
        listLinAccValues.set(2, trimLastCharacter(listStringLinAcc[2]));
        mapSensorValuesString.put(STRING_TYPE_LINEAR_ACCELERATION, listLinAccValues);

        listGyroUncalibValues.set(0, trimLastCharacter(listStringGyroUncalib[0]));
        listGyroUncalibValues.set(1, trimLastCharacter(listStringGyroUncalib[1]));
        listGyroUncalibValues.set(2, trimLastCharacter(listStringGyroUncalib[2]));
        listGyroUncalibValues.set(3, trimLastCharacter(listStringGyroUncalib[3]));
        listGyroUncalibValues.set(4, trimLastCharacter(listStringGyroUncalib[4]));
        listGyroUncalibValues.set(5, trimLastCharacter(listStringGyroUncalib[5]));
        mapSensorValuesString.put(STRING_TYPE_GYROSCOPE_UNCALIBRATED, listGyroUncalibValues);

        listGravityValues.set(0, trimLastCharacter(listStringGravity[0]));
        listGravityValues.set(1, trimLastCharacter(listStringGravity[1]));
        listGravityValues.set(2, trimLastCharacter(listStringGravity[2]));
        mapSensorValuesString.put(STRING_TYPE_GRAVITY, listGravityValues);

        listRotVectValues.set(0, trimLastCharacter(listStringRotVect[0]));
        listRotVectValues.set(1, trimLastCharacter(listStringRotVect[1]));
        listRotVectValues.set(2, trimLastCharacter(listStringRotVect[2]));
        listRotVectValues.set(3, trimLastCharacter(listStringRotVect[3]));
        listRotVectValues.set(4, trimLastCharacter(listStringRotVect[4]));
        mapSensorValuesString.put(STRING_TYPE_ROTATION_VECTOR, listRotVectValues);

        // Only four indexes are read here, matching the four labels and four list entries of this
        // sensor.
        listGameRotVectorValues.set(0, trimLastCharacter(listStringGameRotVector[0]));
        listGameRotVectorValues.set(1, trimLastCharacter(listStringGameRotVector[1]));
        listGameRotVectorValues.set(2, trimLastCharacter(listStringGameRotVector[2]));
        listGameRotVectorValues.set(3, trimLastCharacter(listStringGameRotVector[3]));
        mapSensorValuesString.put(STRING_TYPE_GAME_ROTATION_VECTOR, listGameRotVectorValues);

        listRelativeHumValues.set(0, trimLastCharacter(listStringRelativeHum[0]));
        mapSensorValuesString.put(STRING_TYPE_RELATIVE_HUMIDITY, listRelativeHumValues);

        listAmbientTempValues.set(0, trimLastCharacter(listStringAmbientTemp[0]));
        mapSensorValuesString.put(STRING_TYPE_AMBIENT_TEMPERATURE, listAmbientTempValues);

        listMagnFieldUncalibValues.set(0, trimLastCharacter(listStringMagnFieldUncalib[0]));
        listMagnFieldUncalibValues.set(1, trimLastCharacter(listStringMagnFieldUncalib[1]));
        listMagnFieldUncalibValues.set(2, trimLastCharacter(listStringMagnFieldUncalib[2]));
        listMagnFieldUncalibValues.set(3, trimLastCharacter(listStringMagnFieldUncalib[3]));
        listMagnFieldUncalibValues.set(4, trimLastCharacter(listStringMagnFieldUncalib[4]));
        listMagnFieldUncalibValues.set(5, trimLastCharacter(listStringMagnFieldUncalib[5]));
        mapSensorValuesString.put(STRING_TYPE_MAGNETIC_FIELD_UNCALIBRATED, listMagnFieldUncalibValues);
    }

    /**
     * Processes the current batch, then merges each sensor's strings into mapCapturedValues by
     * value index, joining with a comma onto what earlier calls stored. Example: a stored X of
     * "[1,0.1]" plus a new X of "[5,0.2]" becomes "[1,0.1],[5,0.2]".
     */
    public void saveCurrentSensorsState() {
        Log.d("SENSOR DATA", "== START PROCESSING: " + DateUtils.getTimeStampMS());

        processSensorCapturedData();

        Log.d("SENSOR DATA", "== END PROCESSING: " + DateUtils.getTimeStampMS());

        Set<String> sensorNames = mapSensorValuesString.keySet();
        for (String sensorName : sensorNames) {
            // A copy, so removing the empty entries leaves the list in mapSensorValuesString
            // unchanged.
            List<String> values = new ArrayList<>(mapSensorValuesString.get(sensorName));
            // removes empty element such as when no sensor captured data
            values.removeAll(Collections.singleton(""));
            List<String> valuesFromMap = null;
            if (mapCapturedValues.containsKey(sensorName)) {
                valuesFromMap = mapCapturedValues.get(sensorName);
            } else {
                // A sensor seen for the first time starts with one empty string per non-empty
                // value.
                valuesFromMap = new ArrayList<>(Collections.nCopies(values.size(), ""));
            }
            // The loop stops at the shorter list, so new values beyond the stored list's length
            // are not added.
            for (int i = 0; i < values.size() && i < valuesFromMap.size(); i++) {
                if (!valuesFromMap.get(i).isEmpty())
                    valuesFromMap.set(i, valuesFromMap.get(i) + "," + values.get(i));
                else
                    valuesFromMap.set(i, values.get(i));
            }

            // A sensor that has delivered no data since the start gets an empty list here and is
            // not stored, so it stays out of the JSON.
            if (valuesFromMap.size() > 0) {
                // clear the element first
                mapCapturedValues.remove(sensorName);
                mapCapturedValues.put(sensorName, valuesFromMap);
            }
        }

    }

    /**
     * Clears the flag before the final save so the sensor thread stops recording new samples; the
     * data stays in mapCapturedValues for getStoredSensorData until the next start.
     */
    public void stopCapturingSensorData() {
        mCaptureSensorData.set(false);
        saveCurrentSensorsState();
    }

    /**
     * Label lists per sensor, in the same order as the value indexes in buildSensorDataMap; their
     * lengths fix the value list sizes and are checked against stored data in getStoredSensorData.
     */
    private void buildSensorValuesNameMap() {
        mapSensorValuesNames = new HashMap<>();
        List<String> listAcceleroValues = new ArrayList<>(3);
        listAcceleroValues.add(0, "X");
        listAcceleroValues.add(1, "Y");
        listAcceleroValues.add(2, "Z");
        mapSensorValuesNames.put(STRING_TYPE_ACCELEROMETER, listAcceleroValues);

        List<String> listMagneticValues = new ArrayList<>(3);
        listMagneticValues.add(0, "X");
        listMagneticValues.add(1, "Y");
        listMagneticValues.add(2, "Z");
        mapSensorValuesNames.put(STRING_TYPE_MAGNETIC_FIELD, listMagneticValues);

        List<String> listGyroValues = new ArrayList<>(3);
        listGyroValues.add(0, "X");
        listGyroValues.add(1, "Y");
        listGyroValues.add(2, "Z");
        mapSensorValuesNames.put(STRING_TYPE_GYROSCOPE, listGyroValues);

        List<String> listLightValues = new ArrayList<>(1);
        listLightValues.add(0, "Light");
        mapSensorValuesNames.put(STRING_TYPE_LIGHT, listLightValues);

        List<String> listPressureValues = new ArrayList<>(1);
        listPressureValues.add(0, "Pressure");
        mapSensorValuesNames.put(STRING_TYPE_PRESSURE, listPressureValues);

        List<String> listProximityValues = new ArrayList<>(1);
        listProximityValues.add(0, "Proximity");
        mapSensorValuesNames.put(STRING_TYPE_PROXIMITY, listProximityValues);

        List<String> listGravityValues = new ArrayList<>(3);
        listGravityValues.add(0, "X");
        listGravityValues.add(1, "Y");
        listGravityValues.add(2, "Z");
        mapSensorValuesNames.put(STRING_TYPE_GRAVITY, listGravityValues);

        List<String> listLinAccValues = new ArrayList<>(3);
        listLinAccValues.add(0, "X");
        listLinAccValues.add(1, "Y");
        listLinAccValues.add(2, "Z");
        mapSensorValuesNames.put(STRING_TYPE_LINEAR_ACCELERATION, listLinAccValues);

        List<String> listRotVectValues = new ArrayList<>(5);
        listRotVectValues.add(0, "Xsin");
        listRotVectValues.add(1, "Ysin");
        listRotVectValues.add(2, "Zsin");
        listRotVectValues.add(3, "Cos");
        listRotVectValues.add(4, "HeadingAccuracy");
        mapSensorValuesNames.put(STRING_TYPE_ROTATION_VECTOR, listRotVectValues);

        List<String> listOrientationValues = new ArrayList<>(3);
        listOrientationValues.add(0, "Azimuth");
        listOrientationValues.add(1, "Pitch");
        listOrientationValues.add(2, "Roll");
        mapSensorValuesNames.put(STRING_TYPE_ORIENTATION, listOrientationValues);

        List<String> listRelativeHumValues = new ArrayList<>(1);
        listRelativeHumValues.add(0, "RelativeHumidity");
        mapSensorValuesNames.put(STRING_TYPE_RELATIVE_HUMIDITY, listRelativeHumValues);

        List<String> listAmbientTempValues = new ArrayList<>(1);
        listAmbientTempValues.add(0, "AmbientTemperature");
        mapSensorValuesNames.put(STRING_TYPE_AMBIENT_TEMPERATURE, listAmbientTempValues);

        List<String> listMagnFieldUncalibValues = new ArrayList<>(6);
        listMagnFieldUncalibValues.add(0, "Xuncalib");
        listMagnFieldUncalibValues.add(1, "Yuncalib");
        listMagnFieldUncalibValues.add(2, "Zuncalib");
        listMagnFieldUncalibValues.add(3, "Xbias");
        listMagnFieldUncalibValues.add(4, "Ybias");
        listMagnFieldUncalibValues.add(5, "Zbias");
        mapSensorValuesNames.put(STRING_TYPE_MAGNETIC_FIELD_UNCALIBRATED, listMagnFieldUncalibValues);

        // This sensor has four labels, so its value list has four entries even though its builder
        // array has five.
        List<String> listGameRotVectorValues = new ArrayList<>(5);
        listGameRotVectorValues.add(0, "Xsin");
        listGameRotVectorValues.add(1, "Ysin");
        listGameRotVectorValues.add(2, "Zsin");
        listGameRotVectorValues.add(3, "Cos");
        mapSensorValuesNames.put(STRING_TYPE_GAME_ROTATION_VECTOR, listGameRotVectorValues);

        List<String> listGyroUncalibValues = new ArrayList<>(6);
        listGyroUncalibValues.add(0, "SpeedX");
        listGyroUncalibValues.add(1, "SpeedY");
        listGyroUncalibValues.add(2, "SpeedZ");
        listGyroUncalibValues.add(3, "EstimDriftX");
        listGyroUncalibValues.add(4, "EstimDriftY");
        listGyroUncalibValues.add(5, "EstimDriftZ");
        mapSensorValuesNames.put(STRING_TYPE_GYROSCOPE_UNCALIBRATED, listGyroUncalibValues);
    }

    /**
     * Accuracy changes are not used.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    //region Device position correction angle

    private float y_prev1 = -11111;
    /**
     * The last five smoothing inputs, newest in y_prev1; -11111 marks an empty slot, which is
     * skipped when averaging and restored on each registerForSensorEvents.
     */
    private float y_prev2 = -11111;
    private float y_prev3 = -11111;
    private float y_prev4 = -11111;
    private float y_prev5 = -11111;

    /**
     * Maps the y reading to 100*(1 - |y|/10), averages it with up to five earlier mapped values,
     * and turns the average into two angles for the listener. Example: y = 5 and y = -5 both give
     * 50, y = 0 gives 100, and y = 9.8 gives about 2.
     */
    private void getCorrectionAngle(SensorDataListener sensorDataListener, float y, float z) {
        // Readings above 10 return before the history is touched, so the listener gets no angle
        // for that event.
        if (y > 10)
            return; // precaution
        float multiplier = 1;
        // The sign flip makes the multiplier -0.1 for y >= 0 and 0.1 below zero, so the product is
        // always -|y|/10.
        if (y >= 0) {
            multiplier = -1*multiplier;
        }
        multiplier *= 0.1f;

        float current = (1 + multiplier*y)*100;

        // count starts at 1 for the current value and grows by one for each filled slot, so right
        // after registration the first average is just the current value.
        int count = 1;
        float smoothen = current;

        // All slots are summed before the shift below, so the current value is counted once and
        // the oldest slot drops out only afterwards.
        if (y_prev1 != -11111) {
            count++;
            smoothen += y_prev1;
        }

        if (y_prev2 != -11111) {
            count++;
            smoothen += y_prev2;
        }

        if (y_prev3 != -11111) {
            count++;
            smoothen += y_prev3;
        }

        if (y_prev4 != -11111) {
            count++;
            smoothen += y_prev4;
        }

        if (y_prev5 != -11111) {
            count++;
            smoothen += y_prev5;
        }

        // shift
        y_prev5 = y_prev4;
        y_prev4 = y_prev3;
        y_prev3 = y_prev2;
        y_prev2 = y_prev1;
        // The raw mapped value, not the average, goes into the history, so each average is taken
        // over unsmoothed inputs.
        y_prev1 = current;

        // now compute average
        smoothen = smoothen / count;

        // Two sensitivities: the small angle uses offset 3.5 and span 7, the big one offset 10 and
        // span 20. Example: an average of 12 gives a small angle of 8.5 and a big angle of 0,
        // since 12 - 10 = 2 lies inside the ±10 dead zone.
        float smallAngle = calcAngle(smoothen, 3.5f, 7f);
        float bigAngle = calcAngle(smoothen, 10f, 20f);

        // A negative z flips the sign of both angles.
        if(z < 0){
            smallAngle = smallAngle * -1;
            bigAngle = bigAngle * -1;
        }
        if(sensorDataListener != null){
            sensorDataListener.deviceCorrectionAngle(smallAngle, bigAngle);
        }
    }

    /**
     * Helper method to calculate angle based on the smoothed y value
     *
     * @param y smoothed value derived from the g-force in y direction
     * @param x offset, negative or positive
     * @param t span of sensitivity
     * @return float correction angle
     */
    private float calcAngle(float y, float x, float t) {
        // Example with x 3.5 and t 7: y 50 gives 46.5, which passes the cap test at 31.5 and
        // becomes 35; y 2 gives -1.5, inside the ±3.5 dead zone, so 0; y 0 gives -3.5, not
        // strictly inside, so it is doubled to -7.
        float result = y - x;
        // Results strictly within half the span of zero become 0.
        if ((double) result < (double) t * 0.5d && (double) result > 0d - (double) t * 0.5d) {
            result = 0;
        }
        // Negative results are doubled.
        if (result < 0) {
            result *= 2d;
        }
        // Results above 35 - x are replaced by 35, so with the offsets passed by
        // getCorrectionAngle a result never exceeds 35.
        if (result > 100 - x - 65) {
            result = 35;
        }
        return result;
    }

    /**
     * Returns the STRING_TYPE_ name for the given Android type, or an empty string for any type
     * not listed; isTimestampGood uses the result as its key.
     */
    private String getSensorName(int sensorType) {
        String sensorName = "";
        switch (sensorType) {
            case Sensor.TYPE_ACCELEROMETER:
                sensorName = STRING_TYPE_ACCELEROMETER;
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                sensorName = STRING_TYPE_MAGNETIC_FIELD;
                break;
            case Sensor.TYPE_ORIENTATION:
                sensorName = STRING_TYPE_ORIENTATION;
                break;
            case Sensor.TYPE_GYROSCOPE:
                sensorName = STRING_TYPE_GYROSCOPE;
                break;
            case Sensor.TYPE_LIGHT:
                sensorName = STRING_TYPE_LIGHT;
                break;
            case Sensor.TYPE_PRESSURE:
                sensorName = STRING_TYPE_PRESSURE;
                break;
            case Sensor.TYPE_PROXIMITY:
                sensorName = STRING_TYPE_PROXIMITY;
                break;
            case Sensor.TYPE_GRAVITY:
                sensorName = STRING_TYPE_GRAVITY;
                break;
            case Sensor.TYPE_LINEAR_ACCELERATION:
                sensorName = STRING_TYPE_LINEAR_ACCELERATION;
                break;
            case Sensor.TYPE_ROTATION_VECTOR:
                sensorName = STRING_TYPE_ROTATION_VECTOR;
                break;
            case Sensor.TYPE_RELATIVE_HUMIDITY:
                sensorName = STRING_TYPE_RELATIVE_HUMIDITY;
                break;
            case Sensor.TYPE_AMBIENT_TEMPERATURE:
                sensorName = STRING_TYPE_AMBIENT_TEMPERATURE;
                break;
            case Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED:
                sensorName = STRING_TYPE_MAGNETIC_FIELD_UNCALIBRATED;
                break;
            case Sensor.TYPE_GAME_ROTATION_VECTOR:
                sensorName = STRING_TYPE_GAME_ROTATION_VECTOR;
                break;
            case Sensor.TYPE_GYROSCOPE_UNCALIBRATED:
                sensorName = STRING_TYPE_GYROSCOPE_UNCALIBRATED;
                break;
        }

        return sensorName;
    }
//endregion Device position correction angle
}
