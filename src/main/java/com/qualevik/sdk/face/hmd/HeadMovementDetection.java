/*
 * Detects head movement from camera frames and reports the results as Bundles to a listener.
 * processImage keeps only the newest frame in a small queue, a worker thread takes it and runs the
 * face tracker, and onFinishedTrackingFrame posts the face handle to a handler thread, where the
 * head-movement library scores it. The distance cutoff and time limits are passed to the library
 * only when it is initialised, so changing them reinitialises it. initialise must run before start
 * and processImage; stop ends the worker and handler thread, and destroy also releases the tracker
 * and the library.
 */
package com.qualevik.sdk.face.hmd;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.io.File;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class HeadMovementDetection {
	private TrackerWrapper tracker = null;
	private HmdLibWrapper hmdLib = null;

	private Context context;

	private int regionX = 0;
	private int regionY = 0;
	private int resultWidth = 0;
	private int resultHeight = 0;

	private int distanceCutoff = -1;
	private int nodTimeLimit = 800;
	private int shakeTimeLimit = 800;
	private float motionThreshold = (float) 0.6;
	private boolean returnImage = false;
	private boolean groupCallbacks = true;


	HandlerThread handlerThread = null;
	Handler handler = null;

	/**
	 * Applies one setting and reinitialises the library when applyConfig reports a change;
	 * restartHmdLib itself does nothing when no library exists.
	 */
	public synchronized void setConfig(String key, Number value) {
		boolean restart = applyConfig(key, value);
		if (restart) {
			Log.i("HeadMovementDetection" , "setConfig single - restart lib with new settings");

			restartHmdLib();
		}
	}


	/**
	 * Each value is cast to Number. The library is reinitialised at most once, after every key has
	 * been applied, even if several settings changed.
	 */
	public synchronized void setConfig(Bundle options) {
		boolean restart = false;

		Set<String> keys = options.keySet();
		Iterator<String> keysIterator = keys.iterator();
		while (keysIterator.hasNext()) {
			String key = keysIterator.next();
			restart |= applyConfig(key, (Number)options.get(key));
		}

		if (restart && hmdLib != null) {
			Log.i("HeadMovementDetection" , "setConfig - restart lib with new config");

			restartHmdLib();
		}
	}


	/**
	 * Returns true only for the distance cutoff and the two time limits, and only when the value
	 * differs (setting nods to 800 while it is 800 returns false). The threshold, image and
	 * grouping flags are read on each frame, so they take effect without a restart.
	 */
	private boolean applyConfig(String key, Number value) {
		boolean restart = false;

		if ("hmd.settings.distance.cutoff".equals(key)) {
			int dist = value.intValue();
			if (distanceCutoff != dist) {
				distanceCutoff = dist;
				restart = true;
			}
		} else if ("hmd.settings.time.limit.nods".equals(key)) {
			int nodLimit = value.intValue();
			if (nodTimeLimit != nodLimit) {
				nodTimeLimit = nodLimit;
				restart = true;
			}
		} else if ("hmd.settings.time.limit.shakes".equals(key)) {
			int shakeLimit = value.intValue();
			if (shakeTimeLimit != shakeLimit) {
				shakeTimeLimit = shakeLimit;
				restart = true;
			}
		} else if (HmdDefinitions.S_HMD_THRESHOLD.equals(key)) {
			motionThreshold = value.floatValue();
		} else if ("hmd.settings.return.image".equals(key)) {
			// Any value other than 1 turns image return off.
			if (value.intValue() == 1) {
				returnImage = true;
			} else {
				returnImage = false;
			}

		} else if ("hmd.settings.group.callbacks".equals(key)) {
			groupCallbacks = value.intValue() == 1;

		}

		return restart;
	}

	/**
	 * Assets are deployed on every call, but the tracker is created only once. If the tracker
	 * fails to initialise, this returns before the handler, library and worker are made, and
	 * tracker stays null, so processImage ignores frames.
	 */
	public void initialise(Context context) {
		this.context = context;

		HmdAssetsManager assetsManager = new HmdAssetsManager(context);
		assetsManager.deployAssetsFromTo("hmddata", context.getFilesDir().getAbsolutePath() + "/hmdData");
		assetsManager.deployAssetsFromTo("trackerdata", context.getFilesDir().getAbsolutePath() + "/trackerData");

		if (tracker == null) {
			tracker = TrackerWrapper.getInstance();

			String cfgPath = context.getFilesDir().getAbsolutePath() + File.separator + "trackerData" + File.separator + "Facial Features Tracker - High.cfg";
			boolean trackerReady = tracker.initialise(context, cfgPath);
			if (!trackerReady) {
				Log.e("HeadMovementDetection", "hmd initialisation failed");
				tracker.destroy();
				tracker = null;
				return;
			}
		}

		// stop drops only the handler thread, so it is made again here when the library is kept.
		if (handler == null) {
			handlerThread = new HandlerThread("hmd.executor");
			handlerThread.start();
			handler = new Handler(handlerThread.getLooper());
		}

		if (hmdLib == null) {
			hmdLib = new HmdLibWrapper();

			restartHmdLib();
		}

		// Each call makes a new worker and a new queue holding at most 10 frames.
		trackingWorker = new TrackingWorker();
		frameQueue = new LinkedBlockingQueue<>(10);
		new Thread(trackingWorker).start();
	}



	/**
	 * Destroys and then reinitialises the existing wrapper with the model files and current
	 * settings. If that fails, the library and handler thread are dropped, and
	 * onFinishedTrackingFrame then only releases face handles.
	 */
	private synchronized void restartHmdLib() {
		if (hmdLib != null) {
			hmdLib.destroy();

			String path = context.getFilesDir().getAbsolutePath() + File.separator + "hmdData" + File.separator;
			boolean hmdLibReady = hmdLib.initialise(path + "hvn_models_motion.dat",
																							path + "hvn_models_motion_pre.dat",
																							path + "hvn_models_spoof.dat",
																							path + "hvn_models_spoof_pre.dat",
																							path + "hvn_models_inst_motion.dat",
																							path + "hvn_models_inst_motion_pre.dat",
																							path + "hvn_models_inst_spoof.dat",
																							path + "hvn_models_inst_spoof_pre.dat",
																							1.0f,
																							distanceCutoff,
																							nodTimeLimit,
																							shakeTimeLimit);
			if (!hmdLibReady) {
				Log.e("HeadMovementDetection", "initialiseHmdLib - Failed to initialise hmd lib");
				hmdLib.destroy();
				hmdLib = null;

				if (handlerThread != null) {
					handlerThread.quit();
					handlerThread = null;
				}

				handler = null;
				return;
			}
		}
	}

	/**
	 * The tracker and library are kept, so a later initialise reuses them and only rebuilds the
	 * handler thread and worker.
	 */
	public void stop() {
		if (trackingWorker != null) {
			trackingWorker.requestStop();
		}

		if (tracker != null) {
			tracker.stop();
		}

		if (handler != null) {
			handler = null;
		}

		if (handlerThread != null) {
			handlerThread.quit();
			handlerThread = null;
		}
	}

	/**
	 * The result size returned by the tracker is passed to processFrame for every frame; without a
	 * tracker it keeps its previous value, which is 0 at first.
	 */
	public void start(int x, int y, int width, int height) {
		regionX = x;
		regionY = y;

		if (tracker != null) {
			// start the tracker with the given region; it returns the
			// region size used for motion analysis
			int[] retSize = tracker.start(x, y, width, height, true);
			resultWidth = retSize[0];
			resultHeight = retSize[1];
		}

	}

	public boolean isStarted() {
		if (tracker != null) {
			return tracker.isRunning();
		}

		return false;
	}

	private HmdLivenessListener livenessListener;
	public void setListener(HmdLivenessListener listener) {
		livenessListener = listener;
	}

	TrackingWorker trackingWorker = null;
	LinkedBlockingQueue<FrameData> frameQueue;

	/**
	 * The queue is cleared before the new frame is offered, so the worker sees only the latest
	 * frame, and frames that arrive faster than tracking are dropped. If the offer times out, the
	 * frame is lost because its result is ignored.
	 */
	public void processImage(byte[] imagedata) {
		if (tracker == null) {
			return;
		}

		long ts = System.currentTimeMillis();

		FrameData data = new FrameData();
		data.imageData = imagedata;
		data.timestamp = ts;

		// clear old data
		frameQueue.clear();

		// add new data
		try {
			frameQueue.offer(data, 10, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}


	public void destroy() {
		if (trackingWorker != null) {
			trackingWorker.requestStop();
		}

		if (tracker != null) {
			tracker.destroy();
			tracker = null;
		}

		if (hmdLib != null) {
			hmdLib.destroy();
			hmdLib = null;
		}

		handler = null;

		if (handlerThread != null) {
			handlerThread.quit();
			handlerThread = null;
		}
	}

	public void reset() {
	}

	private class FrameData {
		public byte[] imageData;
		public long timestamp;
	}

	/**
	 * Runs on the worker thread while it holds the worker lock. When grouped, the tracker fields
	 * go into the same bundle that the handler completes, giving one callback per frame. When
	 * ungrouped, the tracker bundle is sent from this thread and the movement bundle separately
	 * from the handler thread.
	 */
	public void onFinishedTrackingFrame(final long daonFaceHandle, int status, int instability, float fps, int timestamp, byte[] imageData) {
		final Bundle trackingBundle = new Bundle();
		if (groupCallbacks && livenessListener != null) {
			trackingBundle.putInt(HmdDefinitions.R_STATUS_TRACKER, mapTrackerStatus(status));
			trackingBundle.putFloat(HmdDefinitions.R_TRACKER_FPS, fps);

			if (returnImage) {
				if (tracker != null) {
					trackingBundle.putByteArray(HmdDefinitions.R_ORIGINAL_IMAGE, imageData);
				} else {
					trackingBundle.putByteArray(HmdDefinitions.R_ORIGINAL_IMAGE, null);
				}
			}
		}

		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (hmdLib != null) {
						long t1;
						HmdLibWrapper.HmdLibResult hmdResult;
						// Locks the instance so processFrame cannot overlap restartHmdLib
						// destroying the library; hmdLib is read again inside the lock because it
						// may have become null after the check above.
						synchronized (HeadMovementDetection.this) {
							t1 = System.currentTimeMillis();
							HmdLibWrapper lib = hmdLib;
							hmdResult = lib != null ? lib.processFrame(daonFaceHandle, resultWidth, resultHeight) : null;
						}
						long t2 = System.currentTimeMillis();
						int time = (int) (t2 - t1);

						if (tracker != null) {
							// The face handle is released after processing and in every other
							// branch that has a tracker, so each tracked frame gives up its handle
							// once.
							tracker.releaseDaonFace(daonFaceHandle);
						}

						if (livenessListener != null) {
							Bundle hmdBundle;
							if (groupCallbacks) {
								hmdBundle = trackingBundle;
							} else {
								hmdBundle = new Bundle();
							}

							if (hmdResult != null) {
								// Status 3 marks a produced result; 4 marks a null result, for
								// example when the library was removed between the check and the
								// lock.
								hmdBundle.putInt(HmdDefinitions.R_STATUS_HMD, 3);
								hmdBundle.putInt(HmdDefinitions.R_MOTION_TYPE, hmdResult.trackerStatus);
								hmdBundle.putFloat(HmdDefinitions.R_MOTION_CONFIDENCE, hmdResult.trackerFps);

								// threshold the response to determine on or off
								boolean motionDtected = hmdResult.trackerFps >= motionThreshold;
								hmdBundle.putBoolean(HmdDefinitions.R_LIVE_MOTION_DETECTED, motionDtected);
							} else {
								hmdBundle.putInt(HmdDefinitions.R_STATUS_HMD, 4);
							}

							hmdBundle.putInt(HmdDefinitions.R_HMD_PROCESS_TIME, time);
							livenessListener.onLivenessUpdate(hmdBundle);
						}
					} else if (tracker != null) {
						tracker.releaseDaonFace(daonFaceHandle);
					}
				}
			});
		} else if (tracker != null) {
			tracker.releaseDaonFace(daonFaceHandle);
		}

		// In ungrouped mode the tracker report is sent here, without waiting for the handler.
		if (!groupCallbacks && livenessListener != null) {
			trackingBundle.putInt(HmdDefinitions.R_STATUS_TRACKER, mapTrackerStatus(status));
			trackingBundle.putFloat(HmdDefinitions.R_TRACKER_FPS, fps);

			if (returnImage) {
				if (tracker != null) {
					trackingBundle.putByteArray(HmdDefinitions.R_ORIGINAL_IMAGE, imageData);
				} else {
					trackingBundle.putByteArray(HmdDefinitions.R_ORIGINAL_IMAGE, null);
				}
			}

			livenessListener.onLivenessUpdate(trackingBundle);
		}
	}

	// maps the tracker's status code to the status reported to the listener;
	// unlisted codes map to 5
	private int mapTrackerStatus(int status) {
		int result = 5;

		switch(status) {
			// Code -10 leaves result at 5, the same as unlisted codes; 0, 10 and 15 map to 0, 1
			// and 2.
			case -10:
				break;
			case 0:
				result = 0;
				break;
			case 10:
				result = 1;
				break;
			case 15:
				result = 2;
				break;
		}

		return result;
	}

	/**
	 * Here running is false while the loop works, and setting it to true, through requestStop or
	 * an interrupt, makes the loop end.
	 */
	private class TrackingWorker implements Runnable {
		private boolean running = true;

		private Object lock = new Object();
		FrameData frame;

		public void requestStop() {
			synchronized (lock) {
				running = true;
			}
		}

		@Override
		public void run() {
			running = false;

			while (!running) {
				FrameData frameData = null;
				try {
					// The 100 ms timeout lets the loop notice a stop request even when no frames
					// arrive.
					frameData = frameQueue.poll(100, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
					running = true;

				}

				if (frameData != null) {
					frame = frameData;

					// The flag is checked under the lock, so a stop requested after the poll ends
					// the loop before the frame is tracked. Because tracking and the callback also
					// run under the lock, requestStop waits for the current frame to finish.
					synchronized (lock) {
						if (running) {
							break;
						}
						TrackerWrapperTrackingResults tracking = tracker.trackFrame(frame.imageData, frame.timestamp);

						onFinishedTrackingFrame(tracking.daonFaceHandle, tracking.trackerStatus, tracking.trackerInstability, tracking.trackerFps, tracking.timestamp, frame.imageData);
					}
				}
			}

		}
	}

}
