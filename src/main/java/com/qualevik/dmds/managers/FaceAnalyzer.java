package com.qualevik.dmds.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import com.qualevik.dmds.models.DMDSFace;
import com.qualevik.sdk.face.BitmapTools;
import com.qualevik.sdk.face.DaonFace;
import com.qualevik.sdk.face.QualityResult;
import com.qualevik.sdk.face.Result;
import com.qualevik.sdk.face.YUV;

import java.util.HashMap;
import java.util.Map;

/**
 * Crops two face regions from one bitmap, scores each, and keeps the crop with the highest global
 * quality score.
 */
public class FaceAnalyzer implements DaonFace.AnalysisCallback {

	private static String TAG = "DMDSFaceAnalyzer";

	private DaonFace daonFace = null;
	private DMDSFaceImageResultListener listener;
	/**
	 * Replaced on each analyze call, so a result arriving late writes into the newer face.
	 */
	private volatile DMDSFace face = null;
	private int partCount = 0;
	/**
	 * Part results still due from the face SDK, which reports them later on the main thread; a
	 * release asked for meanwhile is put off until the last one is handled.
	 */
	private int pendingParts = 0;
	private boolean releasePending = false;
	private Map<String,String> qualityMeasures = new HashMap<>();

	/**
	 * Constructor
	 * @param context Context
	 */
	public FaceAnalyzer(Context context) {
		daonFace = new DaonFace(context, DaonFace.OPTION_QUALITY);
	}

	/**
	 * Fills and returns a new map on each call, so a map stored in the face model is not changed
	 * by a later call.
	 */
	private Map<String, String> buildQualityMeasures(QualityResult result) {
		qualityMeasures = new HashMap<>();
		if (result != null) {
			qualityMeasures.put("FaceFoundConfidence", String.valueOf(result.getFaceFoundConfidence()));
			qualityMeasures.put("EyesFoundConfidence", String.valueOf(result.getEyesFoundConfidence()));
			qualityMeasures.put("EyesOpenConfidence", String.valueOf(result.getEyesOpenConfidence()));
			qualityMeasures.put("UniformLightingConfidence", String.valueOf(result.getUniformLightingConfidence()));
			qualityMeasures.put("FaceFrontalConfidence", String.valueOf(result.getFaceFrontalConfidence()));
			qualityMeasures.put("EyeDistance", String.valueOf(result.getEyeDistance()));
			qualityMeasures.put("PoseAngle", String.valueOf(result.getPoseAngle()));
			qualityMeasures.put("Sharpness", String.valueOf(result.getSharpness()));
			qualityMeasures.put("Exposure", String.valueOf(result.getExposure()));
			qualityMeasures.put("GrayscaleDensity", String.valueOf(result.getGrayscaleDensity()));
			qualityMeasures.put("GlobalScore", String.valueOf(result.getGlobalScore()));
		}
		return qualityMeasures;
	}

	private void analyzeImages(Bitmap left, Bitmap right) {
		// Counting restarts here; each result handled afterwards advances it.
		partCount = 0;
		pendingParts = 4;
		daonFace.analyze(left, this);
		daonFace.analyze(right, this);
		// Recycles straight after queuing, which relies on analyze having finished reading both
		// bitmaps by then.
		left.recycle();
		right.recycle();
	}

	private void handleCropResult(Bitmap cropped, Map<String,String> qualityMeasures) {
		double score = 0;

		partCount++;
		Log.d(TAG, String.format("Face crop result from image part %d", partCount));

		if (qualityMeasures != null && qualityMeasures.containsKey("GlobalScore")) {
			// The map lacks GlobalScore when the quality result was null, and the score stays 0.
			score = Double.valueOf(qualityMeasures.get("GlobalScore"));
		}

		if (cropped != null) {
			// A strict comparison keeps the earlier crop on ties, and a score of 0 never replaces
			// the initial value.
			if(this.face.getQualityScore() < score) {
				// Update values in the data model
				this.face.setFaceImage(cropped);
				this.face.setQualityScore(score);
				this.face.setQualityMeasures(qualityMeasures);
			}
		}

		// Notify once more than three part results have been received
		if (partCount > 3) {
			partCount = 0;
			Log.d(TAG, "Notify - face crop and quality results");
			notifyFaceImageResults(this.face);
		}
	}

	private void notifyFaceImageResults(DMDSFace face) {
		if(listener != null) {
			listener.faceImageResults(face);
		}
	}


	/**
	 * Release all resources
	 */
	public synchronized void release() {
		if (pendingParts > 0) {
			releasePending = true;
			return;
		}
		if (daonFace != null) {
			daonFace.stop();
			daonFace = null;
		}
		// Release waits for the pending part results, so no callback reaches the nulled map.
		qualityMeasures = null;
		listener = null;
		face = null;
	}

	/**
	 * Start the analysis with the bitmap provided.
	 * @param bitmap image to analyze
	 */
	public void analyze(Bitmap bitmap) {

		// Cleared once cropping starts; otherwise the listener is told with null right away.
		boolean emptyResult = true;

		if (daonFace != null && bitmap != null) {
			face = new DMDSFace();
			face.setFaceImage(null);

			// Take face from bitmap top 5% to bottom 95%, left 60% to right 90%
			Rect rightRect =
					new Rect((int)(bitmap.getWidth() * 0.6),
							(int)(bitmap.getHeight() * 0.05),
							(int)(bitmap.getWidth() * 0.90),
							(int)(bitmap.getHeight() * 0.95));

			// Take 2nd face from left edge to 40%
			Rect leftRect =
					new Rect(0,
							(int)(bitmap.getHeight() * 0.05),
							(int)(bitmap.getWidth() * 0.40),
							(int)(bitmap.getHeight() * 0.95));

			emptyResult = false;
			Bitmap left = BitmapTools.crop(bitmap, leftRect);
			Bitmap right = BitmapTools.crop(bitmap, rightRect);
			analyzeImages(left, right);
		}

		// No analyzer or no bitmap: send an empty result
		if (emptyResult) {
			// The cast selects the DMDSFace parameter for the null argument.
			notifyFaceImageResults((DMDSFace) null);
		}
	}


	/**
	 * Set callback listener for face image analysis result
	 * @param listener DMDSFaceImageResultListener
	 */
	public void setListener(DMDSFaceImageResultListener listener) {
		this.listener = listener;
	}

	/**
	 * Callback for when DaonFace completes analysis
	 * @param yuv The YUV passed to the face processor
	 * @param result of the face analysis
	 */
	@Override
	public void onAnalysisResult(YUV yuv, Result result) {
		Bitmap bitmap = null;

		if (result.isFaceFound()) {
			Rect rect = result.getRecognitionResult().getFacePosition();
			Log.d(TAG, String.format("Face Detected, face rect: %s", rect.toString()));

			// A zero-sized rect would give an empty crop, so the bitmap stays null and the part
			// still counts.
			if (rect.height() != 0 && rect.width() != 0) {
				try {
					bitmap = BitmapTools.crop(yuv.toBitmap(), rect);
				}
				catch(IllegalArgumentException e) {
					// A rect outside the frame is logged and treated as no face, so the part count
					// still advances.
					e.printStackTrace();
				}
			}
		}
		handleCropResult(bitmap, buildQualityMeasures(result.getQualityResult()));
		synchronized (this) {
			if (--pendingParts == 0 && releasePending) {
				release();
			}
		}
	}

}
