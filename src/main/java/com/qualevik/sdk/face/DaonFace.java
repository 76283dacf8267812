/*
 * Analyses frames in three stages: the constructor starts a worker thread and, by option, head
 * movement detection (initialised on that thread) and an accelerometer listener. Then analyze
 * wraps each frame in a YUV and enqueue posts it to the worker, where process finds the face in
 * the luma plane, scores it, reports, runs the liveness checks and reports again. deliver hands
 * both reports to the main thread and drops them once stopped is set. Listener callbacks fill
 * hmdResult and gravity, and process reads both. Only process touches the blink state. stop must
 * be called to end the worker thread and unregister the sensor.
 */
package com.qualevik.sdk.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.cognitec.jfrsdk.FaceFinder;
import com.qualevik.sdk.face.hmd.HeadMovementDetection;
import com.qualevik.sdk.face.hmd.HmdLivenessListener;

/**
 * Face analysis of camera frames and bitmaps. Frames are analysed in turn on a worker thread and
 * every frame is reported twice to the callback, on the main thread: once when the face has been
 * found and measured, and once more when the liveness checks chosen in the options have run on it.
 */
public class DaonFace {
  /**
   * Options are bit flags combined with |; for example, OPTION_QUALITY | OPTION_LIVENESS_BLINK is
   * 3 and turns on both.
   */
  public static final int OPTION_QUALITY = 1;
  public static final int OPTION_LIVENESS_BLINK = 2;
  public static final int OPTION_LIVENESS_HMD = 4;
  public static final int OPTION_DEVICE_POSITION = 8;

  public static final String KEY_BLINK_THRESHOLD = "blink.settings.threshold";
  public static final String RESULT_BLINK_DETECTED = "blink.detected";
  public static final String RESULT_DEVICE_UPRIGHT = "device.upright";

  private static final String TAG = "DaonFace";

  public interface AnalysisCallback {
    void onAnalysisResult(YUV yuv, Result result);
  }

  private Context context;
  private int options;
  /**
   * Zero until setImageSize is called; NV21 frames are dropped while either size is not positive.
   */
  private int imageWidth = 0;
  private int imageHeight = 0;

  private HandlerThread workerThread;
  private Handler worker;
  private Handler mainHandler = new Handler(Looper.getMainLooper());
  /**
   * Volatile because deliver reads it on the main thread while stop sets it on the caller's
   * thread.
   */
  private volatile boolean stopped = false;

  private HeadMovementDetection hmd = null;
  /**
   * Written by the head movement listener and read by process on the worker, hence volatile.
   */
  private volatile Bundle hmdResult = null;

  private float blinkThreshold = 0.3f;
  /**
   * Blink state carries over from frame to frame; once blinkDetected is true, nothing here sets it
   * false again.
   */
  private boolean eyesWereOpen = false;
  private boolean blinkDetected = false;

  private SensorManager sensorManager = null;
  private volatile float[] gravity = null;
  private SensorEventListener positionListener = new SensorEventListener() {
    @Override
    public void onSensorChanged(SensorEvent event) {
      // Copied so that process, which reads one local reference, never sees an array that a later
      // event overwrites.
      gravity = event.values.clone();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
  };

  public DaonFace(Context context, int options) {
    this.context = context;
    this.options = options;
    // A single looper thread runs the tasks one at a time in the order they were posted, so frames
    // are processed in arrival order.
    workerThread = new HandlerThread("daonface.worker");
    workerThread.start();
    worker = new Handler(workerThread.getLooper());

    if ((options & OPTION_LIVENESS_HMD) != 0) {
      hmd = new HeadMovementDetection();
      hmd.setListener(new HmdLivenessListener() {
        @Override
        public void onLivenessUpdate(Bundle bundle) {
          hmdResult = bundle;
        }
      });
      // Posted rather than called, so initialisation runs on the same thread as processImage and
      // before any frame queued after it.
      worker.post(new Runnable() {
        @Override
        public void run() {
          hmd.initialise(DaonFace.this.context);
        }
      });
    }

    if ((options & OPTION_DEVICE_POSITION) != 0) {
      sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
      // Without a sensor manager or an accelerometer no listener is registered, gravity stays null
      // and device.upright is never reported.
      Sensor accelerometer = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
      if (accelerometer != null) {
        sensorManager.registerListener(positionListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
      }
    }
  }

  /**
   * Size of the NV21 frames given to analyze(byte[], ...).
   */
  public void setImageSize(int width, int height) {
    imageWidth = width;
    imageHeight = height;
  }

  /**
   * Applies "hmd.settings.*" keys to the head movement detection and "blink.settings.threshold"
   * (eyes open confidence under which open eyes count as closed) to blink detection.
   */
  public void setConfiguration(Bundle configuration) {
    final Bundle hmdConfig = new Bundle();
    for (String key : configuration.keySet()) {
      if (key.startsWith("hmd.settings.")) {
        Object value = configuration.get(key);
        if (value instanceof Float || value instanceof Double) {
          hmdConfig.putFloat(key, ((Number) value).floatValue());
        } else {
          // Any value that is not a Float or Double is stored as an int; for example, a Long 5
          // becomes putInt 5.
          hmdConfig.putInt(key, ((Number) value).intValue());
        }
      } else if (KEY_BLINK_THRESHOLD.equals(key)) {
        blinkThreshold = ((Number) configuration.get(key)).floatValue();
      }
    }
    if (hmd != null && worker != null) {
      // Posted to the worker so the new settings take effect between frames, never during
      // processImage.
      worker.post(new Runnable() {
        @Override
        public void run() {
          hmd.setConfig(hmdConfig);
        }
      });
    }
  }

  /**
   * Analyses an NV21 frame of the size given to setImageSize; frames of another length are
   * dropped.
   */
  public void analyze(byte[] nv21, AnalysisCallback callback) {
    // An NV21 frame needs width*height luma bytes plus half as many chroma bytes; 640x480 needs
    // 460800 bytes, and longer arrays pass.
    if (nv21 == null || imageWidth <= 0 || imageHeight <= 0 || nv21.length < imageWidth * imageHeight * 3 / 2) {
      Log.w(TAG, "analyze: frame does not match image size " + imageWidth + "x" + imageHeight);
      return;
    }
    enqueue(new YUV(nv21, imageWidth, imageHeight), callback);
  }

  /**
   * Analyses a bitmap; its pixels are read before this returns.
   */
  public void analyze(Bitmap bitmap, AnalysisCallback callback) {
    enqueue(new YUV(bitmap), callback);
  }

  /**
   * Synchronized with stop, so a frame is never posted to a worker that stop is tearing down.
   */
  private synchronized void enqueue(final YUV yuv, final AnalysisCallback callback) {
    if (worker == null) {
      return;
    }
    worker.post(new Runnable() {
      @Override
      public void run() {
        process(yuv, callback);
      }
    });
  }

  /**
   * Stops the worker; queued frames are dropped and no further results are reported.
   */
  public synchronized void stop() {
    // Set first so that reports already posted to the main thread are suppressed.
    stopped = true;
    final HeadMovementDetection detection = hmd;
    // Cleared so that a process call running on the worker reads null and skips detection.
    hmd = null;
    if (workerThread != null) {
      // Queued frames are removed before the teardown is posted, so teardown is the last task, and
      // quitSafely lets it run before the looper ends.
      worker.removeCallbacksAndMessages(null);
      if (detection != null) {
        worker.post(new Runnable() {
          @Override
          public void run() {
            detection.stop();
            detection.destroy();
          }
        });
      }
      workerThread.quitSafely();
      workerThread = null;
      worker = null;
    }
    if (sensorManager != null) {
      sensorManager.unregisterListener(positionListener);
      sensorManager = null;
    }
  }

  private void process(YUV yuv, AnalysisCallback callback) {
    int width = yuv.getWidth();
    int height = yuv.getHeight();
    byte[] data = yuv.getData();
    int[] luma = new int[width * height];
    for (int i = 0; i < luma.length; i++) {
      // Only the first width*height bytes, the Y plane, are read; & 0xff turns a signed byte -1
      // into 255.
      luma[i] = data[i] & 0xff;
    }
    FaceFinder.Face face = FaceFinder.find(luma, width, height);
    Rect position = face == null ? null : new Rect(face.left, face.top, face.right, face.bottom);
    // Measured even without OPTION_QUALITY because blink detection needs the eyes-open confidence.
    QualityResult quality = measure(face);
    Result.RecognitionResult recognition = new Result.RecognitionResult(position);

    // The first report always carries an empty liveness bundle.
    deliver(callback, yuv, new Result(recognition, (options & OPTION_QUALITY) != 0 ? quality : null, new Bundle()));

    Bundle liveness = new Bundle();
    // stop() may run on another thread meanwhile
    HeadMovementDetection detection = hmd;
    if (detection != null) {
      // Detection starts once, at the box of the first face found; after that it only receives
      // frame data.
      if (face != null && !detection.isStarted()) {
        detection.start(face.left, face.top, face.width(), face.height());
      }
      detection.processImage(data);
      if (hmdResult != null) {
        liveness.putAll(hmdResult);
      }
    }
    if ((options & OPTION_LIVENESS_BLINK) != 0) {
      // a blink is open eyes that close afterwards
      boolean open = face != null && quality.getEyesOpenConfidence() >= blinkThreshold;
      // With threshold 0.3, a confidence of 0.5 followed by 0.1 counts as a blink; a frame with no
      // face sets eyesWereOpen false and is never a closing.
      if (eyesWereOpen && face != null && !open) {
        blinkDetected = true;
      }
      eyesWereOpen = open;
      liveness.putBoolean(RESULT_BLINK_DETECTED, blinkDetected);
    }
    float[] g = gravity;
    if ((options & OPTION_DEVICE_POSITION) != 0 && g != null) {
      // Upright when gravity lies mostly along the y axis: (0.5, 9.7, 1.0) gives true, and a phone
      // lying flat at (0.2, 0.3, 9.8) gives false.
      liveness.putBoolean(RESULT_DEVICE_UPRIGHT, Math.abs(g[1]) > Math.abs(g[0]) && Math.abs(g[1]) > Math.abs(g[2]));
    }
    deliver(callback, yuv, new Result(recognition, (options & OPTION_QUALITY) != 0 ? quality : null, liveness));
  }

  private void deliver(final AnalysisCallback callback, final YUV yuv, final Result result) {
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        // Checked when the task runs, so results posted just before stop are dropped.
        if (!stopped) {
          callback.onAnalysisResult(yuv, result);
        }
      }
    });
  }

  /**
   * Quality scores from the engine's measurements; all zero without a face.
   */
  private static QualityResult measure(FaceFinder.Face face) {
    if (face == null) {
      return new QualityResult(0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
    }
    boolean eyes = face.leftEyeX >= 0 && face.rightEyeX >= 0;
    // A separation of 32 with two faces gives min(1, 0.5) / 2 = 0.25; max(1, faceCount) keeps the
    // divisor from being zero.
    float faceFound = Math.min(1f, face.separation / 64f) / Math.max(1, face.faceCount);
    // Each depth is capped at 40, so depths of 20 and 60 give (0.5 + 1) / 2 = 0.75.
    float eyesFound = (Math.min(1f, face.leftEyeDepth / 40f) + Math.min(1f, face.rightEyeDepth / 40f)) / 2f;
    int eyeDistance = 0;
    int poseAngle = 0;
    float frontal = 0;
    float eyesOpen = 0;
    if (eyes) {
      int dx = face.rightEyeX - face.leftEyeX;
      int dy = face.rightEyeY - face.leftEyeY;
      // Eyes 30 pixels apart across and 40 down give a distance of 50 and a pose angle of
      // atan2(40, 30), which rounds to 53 degrees.
      eyeDistance = (int) Math.round(Math.sqrt(dx * dx + dy * dy));
      poseAngle = (int) Math.round(Math.toDegrees(Math.atan2(dy, dx)));
      float offset = Math.abs((face.leftEyeX + face.rightEyeX) / 2f - (face.left + face.right) / 2f);
      // This is the offset of the eye midpoint from the box centre as a share of half the width; a
      // width of 200 and an offset of 25 give 0.75.
      frontal = Math.max(0f, 1f - offset / (face.width() / 2f));
      // open eyes show as deep dark spots, closed ones as faint lines
      eyesOpen = Math.min(1f, Math.min(face.leftEyeDepth, face.rightEyeDepth) / 100f);
    }
    // At least 1, so that two dark sides never divide by zero.
    float brighter = Math.max(1f, Math.max(face.leftBrightness, face.rightBrightness));
    // Side brightnesses of 100 and 80 give 1 - 20/100 = 0.8.
    float lighting = Math.max(0f, 1f - Math.abs(face.leftBrightness - face.rightBrightness) / brighter);
    // Distance from mid-grey 128 scaled to 100: a brightness of 64 gives 50, and 128 gives 100.
    int exposure = Math.max(0, 100 - Math.round(Math.abs(face.brightness - 128f) * 100f / 128f));
    return new QualityResult(faceFound, eyesFound, frontal, lighting, eyesOpen, eyeDistance, poseAngle,
        exposure, Math.round(face.sharpness), face.grayLevels);
  }
}
