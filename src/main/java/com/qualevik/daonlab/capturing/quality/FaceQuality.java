/*
 * Collects per-frame face quality measurements from the face engine, counts which quality
 * threshold breaks most often, and regularly shows a matching feedback string on an optional text
 * view. Camera frames enter through processFrame and results return through onAnalysisResult.
 * storeQualityValues then appends each measure to a timestamped list and increments a break
 * counter, and a Handler loop reads and resets those counters on a two-second cycle.
 * startFaceQuality resets state and builds the engine, startRecording sets the collected preview
 * values aside and clears the live lists for the recording, and getQualityScores copies both sets
 * into the threshold profile. cropFaceImage switches to a separate mode that analyses three strips
 * of a still bitmap in turn and hands the found face with the highest global score to a listener.
 */
package com.qualevik.daonlab.capturing.quality;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.qualevik.daonlab.R;
import com.qualevik.daonlab.custom.TextViewDaon;
import com.qualevik.daonlab.model.quality_threshold_profile.ProfileValue;
import com.qualevik.daonlab.model.quality_threshold_profile.QualityThresholdProfile;
import com.qualevik.sdk.face.BitmapTools;
import com.qualevik.sdk.face.DaonFace;
import com.qualevik.sdk.face.QualityResult;
import com.qualevik.sdk.face.Result;
import com.qualevik.sdk.face.YUV;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as both the engine's result callback and the quality interface. All state lives in fields
 * shared by the frame path, the result callback and the handler loop.
 */
public class FaceQuality implements DaonFace.AnalysisCallback, FaceQualityInterface {
    private Context mContext;
    private QualityThresholdProfile mQualityProfile = null;
    private static final String TAG = "FaceQuality";
    private TextViewDaon mFaceQualityUserInfo;
    /**
     * Live lists hold preview values before startRecording and recording values after it. Each
     * FaceQualityScore holds one measure and its millisecond offset from mStartTime.
     */
    private List<FaceQualityScore> mFaceFoundConfidenceList = new ArrayList<>();
    private List<FaceQualityScore> mEyesFoundConfidenceList = new ArrayList<>();
    private List<FaceQualityScore> mPoseAngleList = new ArrayList<>();
    private List<FaceQualityScore> mEyeDistanceList = new ArrayList<>();
    private List<FaceQualityScore> mFaceFrontalConfidenceList = new ArrayList<>();
    private List<FaceQualityScore> mUniformLightingConfidenceList = new ArrayList<>();;
    private List<FaceQualityScore> mExposureList = new ArrayList<>();
    private List<FaceQualityScore> mSharpnessList = new ArrayList<>();
    private List<FaceQualityScore> mGrayScaleDensityList = new ArrayList<>();
    private List<FaceQualityScore> mEyesOpenConfidenceList = new ArrayList<>();
    private List<FaceQualityScore> mGlobalScoreList = new ArrayList<>();;

    /**
     * Holds the feedback strings shown by updateGUI, one per handler tick, including empty strings
     * for ticks where no threshold broke.
     */
    private List<FaceQualityMsg> mFeedBackMsgList = new ArrayList<>();

    private List<FaceQualityMsg> mFeedBackMsgPreviewList = new ArrayList<>();

    /**
     * Preview lists hold the snapshot that startRecording takes of the live lists just before
     * clearing them, so getQualityScores can report preview and recording values separately.
     */
    private List<FaceQualityScore> mFaceFoundConfidencePreviewList = new ArrayList<>();
    private List<FaceQualityScore> mEyesFoundConfidencePreviewList = new ArrayList<>();
    private List<FaceQualityScore> mPoseAnglePreviewList = new ArrayList<>();
    private List<FaceQualityScore> mEyeDistancePreviewList = new ArrayList<>();
    private List<FaceQualityScore> mFaceFrontalConfidencePreviewList = new ArrayList<>();
    private List<FaceQualityScore> mUniformLightingConfidencePreviewList = new ArrayList<>();
    private List<FaceQualityScore> mExposurePreviewList = new ArrayList<>();
    private List<FaceQualityScore> mSharpnessPreviewList = new ArrayList<>();
    private List<FaceQualityScore> mGrayScaleDensityPreviewList = new ArrayList<>();
    private List<FaceQualityScore> mEyesOpenConfidencePreviewList = new ArrayList<>();
    private List<FaceQualityScore> mGlobalScorePreviewList = new ArrayList<>();

    /**
     * Ten break counters, indexed in the order storeQualityValues checks them: face found, eyes
     * found, eye distance, pose, frontal, lighting, exposure, sharpness, grayscale, eyes open. A
     * -1 in every slot means no frame has been counted since the last reset. Arrays.asList gives a
     * fixed-size list, so the code only uses set on it.
     */
    private List<Integer> mThresholdBreakList = Arrays.asList(
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1
    );

    /**
     * These integer thresholds are compared against the integer quality measures. Pose angle has a
     * min and max band; the others have only a minimum.
     */
    private int mEyeDistanceThreshold;
    private int mExposureThreshold;
    private int mSharpnessThreshold;
    private int mGrayScaleDensityThreshold;
    private int mPoseAngleMinThreshold;
    private int mPoseAngleMaxThreshold;

    /**
     * These float minimums are compared against the confidence measures, which the engine reports
     * as floats.
     */
    private float mFaceFoundConfidenceThreshold;
    private float mEyesFoundConfidenceThreshold;
    private float mFaceFrontalConfidenceThreshold;
    private float mUniformLightingConfidenceThreshold;
    private float mEyesOpenConfidenceThreshold;

    /**
     * mUseQuality gates everything. mQualityUI gates visibility of the text view.
     * mQualityLivePreview lets values be stored outside a recording. mIsRecording turns off the
     * 1000-entry trimming.
     */
    private boolean mUseQuality = false;
    private boolean mQualityUI = false;
    private boolean mQualityLivePreview = false;
    private boolean mIsRecording = false;

    private DaonFace mDaonFaceEngine = null;

    private Handler mUpdateInfoHandler;
    /**
     * Code of the single message type the feedback loop posts.
     */
    private final static int UPDATE_INFO_MSG = 1200;
    /**
     * mStartTime is the wall-clock origin. mCurrentTimeStamp is the offset of the frame last
     * passed to the engine, and mLastTimeStamp is the offset of the last stored result, used to
     * drop a second result for the same frame.
     */
    private long mStartTime;
    private long mCurrentTimeStamp;
    private long mLastTimeStamp = -1;
    private RecordType mRecordType = RecordType.None;

    /**
     * Set after the first frame of an Image recording so that later frames are not analysed.
     */
    private boolean mStopAnalyses = false;

    /**
     * When this is non-null, onAnalysisResult runs the face-crop mode instead of quality tracking.
     * cropFaceImage sets it, and nothing here sets it back to null.
     */
    private FaceImageListener faceImageListener;

    /**
     * The three strips cut by cropFaceImage, placed in left, middle, right order into
     * imageToAnalyse. imageFaceResult maps each face cropped from them to its global score, and
     * faceImageCounter counts crop-mode callbacks.
     */
    private volatile Bitmap firstImage = null;
    private volatile Bitmap secondImage = null;
    private volatile Bitmap thirdImage = null;
    private int faceImageCounter = 0;
    private List<Bitmap> imageToAnalyse = new ArrayList<Bitmap>();
    private Map<Bitmap, Float> imageFaceResult = new HashMap<Bitmap, Float>();

    /**
     * Private, so every instance receives a context and thresholds through the public constructor.
     */
    private FaceQuality() {
        // no default constructor
    }

    /**
     * A null view leaves mFaceQualityUserInfo null, and every UI call checks for that, so the
     * class works without a text view. Thresholds are fixed here and the handler is only created;
     * the first tick is posted later by startFaceQuality, reset or startRecording.
     */
    public FaceQuality(Context context, View view, boolean useQuality, boolean isQualityLivePreview, boolean showUserInfo, QualityThresholdProfile qualityProfile) {
        this.mContext = context;
        this.mQualityLivePreview = isQualityLivePreview;
        this.mUseQuality = useQuality;
        this.mQualityUI = showUserInfo;
        this.mIsRecording = false;
        this.mQualityProfile = qualityProfile;

        if (view != null) {
            mFaceQualityUserInfo = view.findViewById(R.id.fqUserInfo);
        }

        setThresholdValues(mQualityProfile);

        // The no-argument Handler binds to the Looper of the thread running the constructor, so
        // handleMessage and updateGUI run on that thread.
        mUpdateInfoHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Clearing first leaves at most one tick pending after this one, so repeated posts
                // cannot multiply the loop.
                FaceQuality.this.mUpdateInfoHandler.removeCallbacksAndMessages(null);
                Log.d(TAG, String.valueOf(FaceQuality.this.mThresholdBreakList.toString()));
                // getUserInfoString also resets the counters, so each tick reports only on frames
                // since the previous tick.
                updateGUI(getUserInfoString());
                // Reposts itself for a two-second cycle while mUseQuality is true. The
                // removeCallbacksAndMessages calls in stopFaceQuality, reset and startRecording
                // cancel the pending tick.
                startFeedbackMsgHandler(2000);
            }
        };
    }

    /**
     * A profile supplies every threshold from its thresholdMin fields, plus thresholdMax for pose.
     * The int casts truncate, so an eye distance minimum of 40.9 becomes 40. Without a profile,
     * the same thresholds come from app resources.
     */
    private void setThresholdValues(QualityThresholdProfile qualityProfile) {
        if (qualityProfile != null) {
            mFaceFoundConfidenceThreshold =  qualityProfile.faceFoundConfidence.thresholdMin;
            mEyesFoundConfidenceThreshold = qualityProfile.eyesFoundConfidence.thresholdMin;

            mPoseAngleMinThreshold  = (int) qualityProfile.poseAngle.thresholdMin;
            mPoseAngleMaxThreshold = (int) qualityProfile.poseAngle.thresholdMax;

            mEyeDistanceThreshold = (int) qualityProfile.eyesDistance.thresholdMin;
            mFaceFrontalConfidenceThreshold = qualityProfile.faceFrontalConfidence.thresholdMin;
            mUniformLightingConfidenceThreshold = qualityProfile.uniformLightningConfidence.thresholdMin;
            mExposureThreshold = (int) qualityProfile.exposure.thresholdMin;
            mSharpnessThreshold = (int) qualityProfile.sharpness.thresholdMin;
            mGrayScaleDensityThreshold = (int) qualityProfile.grayscaleDensity.thresholdMin;
            mEyesOpenConfidenceThreshold = qualityProfile.eyesOpenConfidence.thresholdMin;
        } else { // use thresholds from resources
            // One TypedValue is reused for every fraction lookup: each getValue call overwrites
            // it, and true resolves resource references.
            TypedValue out = new TypedValue();
            mContext.getResources().getValue(R.fraction.face_found_confidence_threshold, out, true);
            mFaceFoundConfidenceThreshold = out.getFloat();

            mContext.getResources().getValue(R.fraction.eyes_found_confidence_threshold, out, true);
            mEyesFoundConfidenceThreshold = out.getFloat();

            mEyeDistanceThreshold = mContext.getResources().getInteger(R.integer.eyes_distance_threshold);
            mPoseAngleMinThreshold = mContext.getResources().getInteger(R.integer.pose_angle_min_threshold);
            mPoseAngleMaxThreshold = mContext.getResources().getInteger(R.integer.pose_angle_max_threshold);

            mContext.getResources().getValue(R.fraction.face_frontal_confidence_threshold, out, true);
            mFaceFrontalConfidenceThreshold = out.getFloat();

            mContext.getResources().getValue(R.fraction.uniform_lighting_confidence_threshold, out, true);
            mUniformLightingConfidenceThreshold = out.getFloat();

            mExposureThreshold = mContext.getResources().getInteger(R.integer.exposure_threshold);
            mSharpnessThreshold = mContext.getResources().getInteger(R.integer.sharpness_threshold);

            mGrayScaleDensityThreshold = mContext.getResources().getInteger(R.integer.gray_scale_density_threshold);

            mContext.getResources().getValue(R.fraction.eyes_open_confidence_threshold, out, true);
            mEyesOpenConfidenceThreshold = out.getFloat();
        }
    }

    /**
     * Forces INVISIBLE whenever quality or the on-screen info is disabled, so callers can pass
     * VISIBLE without checking those flags.
     */
    public void setInfoVisibility(int visibility) {
        if (!mUseQuality || !mQualityUI) {
            visibility = View.INVISIBLE;
        }

        if (mFaceQualityUserInfo != null) {
            mFaceQualityUserInfo.setVisibility(visibility);
        }
    }

    /**
     * Posts a single tick after delay milliseconds. Nothing is posted when quality is off, so the
     * loop never starts in that case.
     */
    private void startFeedbackMsgHandler(int delay) {
        if (mUseQuality) {
            mUpdateInfoHandler.sendMessageDelayed(mUpdateInfoHandler.obtainMessage(UPDATE_INFO_MSG), delay);
        }
    }

    /**
     * Outside a recording, a list holding more than 1000 entries is emptied before the add. A
     * preview list therefore peaks at 1001 entries and restarts at one. During a recording nothing
     * is dropped.
     */
    private void addValueToList(List<FaceQualityScore> list, FaceQualityScore score) {
        if (list.size() > 1000 && !mIsRecording) {
            list.clear();
        }
        list.add(score);
    }

    /**
     * Does nothing without a context or when the result has no quality block. Every measure from
     * one result is stored with the same mCurrentTimeStamp, so equal indexes across the lists
     * describe the same frame.
     */
    private void storeQualityValues(Result result) {
        if (mContext != null) {
            QualityResult qualtityResult =  result.getQualityResult();
            if (qualtityResult != null) {
                float faceFoundConfidence = qualtityResult.getFaceFoundConfidence();
                float eyesFoundConfidence = qualtityResult.getEyesFoundConfidence();
                int eyeDistance = qualtityResult.getEyeDistance();
                int poseAngle = qualtityResult.getPoseAngle();
                float faceFrontalConfidence = qualtityResult.getFaceFrontalConfidence();
                float uniformLightingConfidence = qualtityResult.getUniformLightingConfidence();
                int exposure = qualtityResult.getExposure();
                int sharpness = qualtityResult.getSharpness();
                int grayscaleDensity = qualtityResult.getGrayscaleDensity();
                float eyesOpenConfidence = qualtityResult.getEyesOpenConfidence();
                float globalScore = qualtityResult.getGlobalScore();

                Log.d(TAG, String.format("faceFoundConfidence:      %f  timeStamp:   %d", faceFoundConfidence, mCurrentTimeStamp));
                Log.d(TAG, String.format("eyesFoundConfidence:      %f  timeStamp:   %d", eyesFoundConfidence, mCurrentTimeStamp));

                //Store current value in list
                addValueToList(mFaceFoundConfidenceList, new FaceQualityScore(faceFoundConfidence, mCurrentTimeStamp));
                addValueToList(mEyesFoundConfidenceList, new FaceQualityScore(eyesFoundConfidence, mCurrentTimeStamp));
                addValueToList(mPoseAngleList, new FaceQualityScore(poseAngle, mCurrentTimeStamp));
                addValueToList(mEyeDistanceList, new FaceQualityScore(eyeDistance, mCurrentTimeStamp));
                addValueToList(mFaceFrontalConfidenceList, new FaceQualityScore(faceFrontalConfidence, mCurrentTimeStamp));
                addValueToList(mUniformLightingConfidenceList, new FaceQualityScore(uniformLightingConfidence, mCurrentTimeStamp));
                addValueToList(mExposureList, new FaceQualityScore(exposure, mCurrentTimeStamp));
                addValueToList(mSharpnessList, new FaceQualityScore(sharpness, mCurrentTimeStamp));
                addValueToList(mGrayScaleDensityList, new FaceQualityScore(grayscaleDensity, mCurrentTimeStamp));
                addValueToList(mEyesOpenConfidenceList, new FaceQualityScore(eyesOpenConfidence, mCurrentTimeStamp));
                addValueToList(mGlobalScoreList, new FaceQualityScore(globalScore, mCurrentTimeStamp));

                //Count if threshold is breaking
                if (mThresholdBreakList.get(0) == -1)
                    mThresholdBreakList = Arrays.asList(
                            0, 0, 0, 0, 0, 0, 0, 0, 0, 0
                    );

                // Each check counts one frame below its minimum. For example, with a threshold of
                // 0.6, a face-found confidence of 0.45 adds one to slot 0.
                if (faceFoundConfidence < mFaceFoundConfidenceThreshold) {
                    Integer curValue = mThresholdBreakList.get(0);
                    mThresholdBreakList.set(0, curValue+1);
                }
                if (eyesFoundConfidence < mEyesFoundConfidenceThreshold) {
                    Integer curValue = mThresholdBreakList.get(1);
                    mThresholdBreakList.set(1, curValue+1);
                }
                if (eyeDistance < mEyeDistanceThreshold) {
                    Integer curValue = mThresholdBreakList.get(2);
                    mThresholdBreakList.set(2, curValue+1);
                }
                // Pose breaks only outside the inclusive band: a value equal to either bound
                // passes.
                if (poseAngle > mPoseAngleMaxThreshold || poseAngle < mPoseAngleMinThreshold) {
                    Integer curValue = mThresholdBreakList.get(3);
                    mThresholdBreakList.set(3, curValue+1);
                }
                if (faceFrontalConfidence < mFaceFrontalConfidenceThreshold) {
                    Integer curValue = mThresholdBreakList.get(4);
                    mThresholdBreakList.set(4, curValue+1);
                }
                if (uniformLightingConfidence < mUniformLightingConfidenceThreshold) {
                    Integer curValue = mThresholdBreakList.get(5);
                    mThresholdBreakList.set(5, curValue+1);
                }
                if (exposure < mExposureThreshold) {
                    Integer curValue = mThresholdBreakList.get(6);
                    mThresholdBreakList.set(6, curValue+1);
                }
                if (sharpness < mSharpnessThreshold) {
                    Integer curValue = mThresholdBreakList.get(7);
                    mThresholdBreakList.set(7, curValue+1);
                }
                if (grayscaleDensity < mGrayScaleDensityThreshold) {
                    Integer curValue = mThresholdBreakList.get(8);
                    mThresholdBreakList.set(8, curValue+1);
                }
                if (eyesOpenConfidence < mEyesOpenConfidenceThreshold) {
                    Integer curValue = mThresholdBreakList.get(9);
                    mThresholdBreakList.set(9, curValue+1);
                }
            }

        }
    }

    /**
     * Picks the slot with the highest count. Because the comparison is strict, ties go to the
     * lowest index, and all-zero or all -1 counters leave valueNumber at -1, which returns the
     * empty string. Example: counts 0,2,0,5,5,0,0,0,0,0 select index 3, the tilted-face string.
     */
    private String getUserInfoString() {
        String retValue = "";
        Integer max = 0;
        int valueNumber = -1;
        Integer notUsed = -1;

        for(int i=0; i<mThresholdBreakList.size(); i++) {
            if (mThresholdBreakList.get(i) > max) {
                max = mThresholdBreakList.get(i);
                valueNumber = i;
            }
        }
        //reset List
        mThresholdBreakList = Arrays.asList(
            notUsed, notUsed, notUsed, notUsed, notUsed, notUsed, notUsed, notUsed, notUsed, notUsed
        );
        switch (valueNumber) {
            case 0:
                retValue = mContext.getString(R.string.fq_face_not_detected);
                break;
            case 1:
                retValue = mContext.getString(R.string.fq_eyes_not_detected);
                break;
            case 2:
                retValue = mContext.getString(R.string.fq_face_to_small);
                break;
            case 3:
                retValue = mContext.getString(R.string.fq_face_tilted);
                break;
            case 4:
                retValue = mContext.getString(R.string.fq_face_frontal);
                break;
            case 5:
                retValue = mContext.getString(R.string.fq_light_uniform);
                break;
            case 6:
                retValue = mContext.getString(R.string.fq_exposure);
                break;
            case 7:
                retValue = mContext.getString(R.string.fq_sharpness);
                break;
            case 8:
                retValue = mContext.getString(R.string.fq_gray_scale);
                break;
            case 9:
                retValue = mContext.getString(R.string.fq_eyes_open);
                break;
        }

        return retValue;
    }

    /**
     * Synchronized because it appends to mFeedBackMsgList. The message is stored with the current
     * frame offset before the text view, if present, is updated.
     */
    private synchronized void updateGUI(String messageText) {
        mFeedBackMsgList.add(new FaceQualityMsg(messageText, mCurrentTimeStamp));

        if (mFaceQualityUserInfo != null) {
            mFaceQualityUserInfo.setText(messageText);
        }
    }

    /**
     * Keeps values only when quality is on and either live preview is enabled or a recording is
     * running; every other result is dropped.
     */
    public void processFaceResult(Result result) {
        if (mUseQuality && (mQualityLivePreview || mIsRecording)) {
            storeQualityValues(result);
        }
    }

    /**
     * Both offsets are set to -1 so the duplicate check in onAnalysisResult ignores any result
     * arriving before the next processFrame sets a fresh timestamp.
     */
    private void restartTimestamp() {
        mStartTime = System.currentTimeMillis();
        mLastTimeStamp = -1;
        mCurrentTimeStamp = -1;
    }

    /**
     * The order of steps matters. Pending ticks are cancelled, the clock restarts so recording
     * offsets begin near zero, and the counters return to the sentinel. Only then are the live
     * lists copied into the preview lists and cleared to receive recording values.
     */
    public void startRecording(RecordType recordType) {
        mUpdateInfoHandler.removeCallbacksAndMessages(null);
        mIsRecording = true;;
        this.mRecordType = recordType;
        mStopAnalyses = false;
        restartTimestamp();
        mThresholdBreakList = Arrays.asList(
                -1, -1, -1, -1, -1, -1, -1, -1, -1, -1
        );
        mFaceFoundConfidencePreviewList = new ArrayList<>(mFaceFoundConfidenceList);
        mEyesFoundConfidencePreviewList = new ArrayList<>(mEyesFoundConfidenceList);
        mPoseAnglePreviewList = new ArrayList<>(mPoseAngleList);
        mEyeDistancePreviewList = new ArrayList<>(mEyeDistanceList);
        mFaceFrontalConfidencePreviewList = new ArrayList<>(mFaceFrontalConfidenceList);
        mUniformLightingConfidencePreviewList = new ArrayList<>(mUniformLightingConfidenceList);
        mExposurePreviewList = new ArrayList<>(mExposureList);
        mSharpnessPreviewList = new ArrayList<>(mSharpnessList);
        mGrayScaleDensityPreviewList = new ArrayList<>(mGrayScaleDensityList);
        mEyesOpenConfidencePreviewList = new ArrayList<>(mEyesOpenConfidenceList);
        mFeedBackMsgPreviewList = new ArrayList<>(mFeedBackMsgList);
        mGlobalScorePreviewList = new ArrayList<>(mGlobalScoreList);

        mFaceFoundConfidenceList.clear();
        mEyesFoundConfidenceList.clear();
        mPoseAngleList.clear();
        mEyeDistanceList.clear();
        mFaceFrontalConfidenceList.clear();
        mUniformLightingConfidenceList.clear();
        mExposureList.clear();
        mSharpnessList.clear();
        mGrayScaleDensityList.clear();
        mEyesOpenConfidenceList.clear();
        mFeedBackMsgList.clear();
        mGlobalScoreList.clear();

        // Only video recordings restart the feedback loop, with a short first delay; image
        // recordings get no feedback ticks.
        if (recordType == RecordType.Video) {
            startFeedbackMsgHandler(100);
        }
    }

    /**
     * Returns to preview state with the counters at the sentinel and the score lists emptied, so
     * the next values start a fresh preview series.
     */
    private void reset() {
        mUpdateInfoHandler.removeCallbacksAndMessages(null);
        restartTimestamp();
        mThresholdBreakList = Arrays.asList(
                -1, -1, -1, -1, -1, -1, -1, -1, -1, -1
        );

        // Cancelling first and then posting a 10 ms tick replaces any tick queued earlier.
        if (mQualityLivePreview) {
            startFeedbackMsgHandler(10);
        }
        mIsRecording = false;
        mRecordType = RecordType.None;
        mStopAnalyses = false;
        mFaceFoundConfidencePreviewList.clear();
        mFaceFoundConfidenceList.clear();
        mEyesFoundConfidencePreviewList.clear();
        mEyesFoundConfidenceList.clear();
        mPoseAnglePreviewList.clear();
        mPoseAngleList.clear();
        mEyeDistancePreviewList.clear();
        mEyeDistanceList.clear();
        mFaceFrontalConfidencePreviewList.clear();
        mFaceFrontalConfidenceList.clear();
        mUniformLightingConfidencePreviewList.clear();
        mUniformLightingConfidenceList.clear();
        mExposurePreviewList.clear();
        mExposureList.clear();
        mSharpnessPreviewList.clear();
        mSharpnessList.clear();
        mGrayScaleDensityPreviewList.clear();
        mGrayScaleDensityList.clear();
        mEyesOpenConfidencePreviewList.clear();
        mEyesOpenConfidenceList.clear();
        mGlobalScoreList.clear();
        mGlobalScorePreviewList.clear();
        mFeedBackMsgList.clear();
    }

    /**
     * Cancels the tick loop and drops the engine. Until startFaceQuality builds a new engine,
     * processFrame and setImageSize do nothing.
     */
    public void stopFaceQuality() {
        mUpdateInfoHandler.removeCallbacksAndMessages(null);
        if (mDaonFaceEngine != null) {
            mDaonFaceEngine.stop();
            mDaonFaceEngine = null;
        }
    }

    /**
     * Runs only with quality enabled. It clears the shown text, resets all state, then builds the
     * configured engine.
     */
    public void startFaceQuality() {
        if (mUseQuality) {
            if (mQualityLivePreview) {
                // This tick is removed again by reset below, which posts its own 10 ms tick when
                // live preview is on.
                startFeedbackMsgHandler(2000);
            }

            if (mFaceQualityUserInfo != null) {
                mFaceQualityUserInfo.setText("");
            }

            reset();

            initializeDaonFaceSDK();
        }
    }

    /**
     * The timestamp is set before analyze is called, so the result callback sees the updated value
     * for the duplicate check in onAnalysisResult even when the engine reports before analyze
     * returns. For an Image recording, only the first frame after startRecording is analysed.
     */
    public void processFrame(byte[] data) {
        if (mDaonFaceEngine != null && !mStopAnalyses) {
            // Offset in milliseconds from mStartTime, which restartTimestamp sets.
            mCurrentTimeStamp = System.currentTimeMillis() - mStartTime;
            mDaonFaceEngine.analyze(data,this);

            if (mRecordType == RecordType.Image)
            {
                mStopAnalyses = true;
            }
        }
    }

    /**
     * Forwarded only when an engine exists; before one is built, the call has no effect.
     */
    public void setImageSize(int width, int height) {
        if (mDaonFaceEngine != null) {
            mDaonFaceEngine.setImageSize(width, height);
        }
    }

    /**
     * Builds the capture engine with the blink, HMD, quality and device position options, then
     * tunes it through one Bundle filled from integer and fraction resources.
     */
    private void initializeDaonFaceSDK() {
        mDaonFaceEngine = new DaonFace(mContext, DaonFace.OPTION_LIVENESS_BLINK |
                DaonFace.OPTION_LIVENESS_HMD |
                DaonFace.OPTION_QUALITY |
                DaonFace.OPTION_DEVICE_POSITION
        );

        //configure HMD and blink
        Bundle config = new Bundle();
        config.putInt("hmd.settings.distance.cutoff", mContext.getResources().getInteger(R.integer.hmd_distance_cutoff));

        TypedValue out = new TypedValue();
        mContext.getResources().getValue(R.fraction.hmd_motion_threshold, out, true);
        config.putFloat("hmd.settings.threshold", out.getFloat());
        config.putInt("hmd.settings.time.limit.nods", mContext.getResources().getInteger(R.integer.hmd_time_limit_nod));
        config.putInt("hmd.settings.time.limit.shakes", mContext.getResources().getInteger(R.integer.hmd_time_limit_shake));
        mContext.getResources().getValue(R.fraction.hmd_blink_threshold, out, true);
        config.putFloat("blink.settings.threshold", out.getFloat());
        mDaonFaceEngine.setConfiguration(config);
    }

    /**
     * Replaces any engine with one that has only the quality option and no configuration bundle,
     * so each strip in crop mode starts on a fresh engine.
     */
    private void restartDaonFaceSDK() {
        if (mDaonFaceEngine != null) {
            mDaonFaceEngine.stop();
            mDaonFaceEngine = null;
        }
        mDaonFaceEngine = new DaonFace(mContext, DaonFace.OPTION_QUALITY);
    }

    /**
     * Which of two modes runs depends on faceImageListener. Without a listener, results feed
     * quality tracking once per frame timestamp; with one, results drive the three-strip search
     * that cropFaceImage started.
     */
    @Override
    public void onAnalysisResult(YUV yuv, Result result) {

        if (faceImageListener == null) {
            // Skips a repeated result for a frame already stored, since mLastTimeStamp advances
            // only when a result is processed.
            if (mCurrentTimeStamp != mLastTimeStamp) {
                Log.d(TAG, "onAnalysisResult call");
                mLastTimeStamp = mCurrentTimeStamp;
                processFaceResult(result);
            }
        } else {
            // Counts every crop-mode callback, whether or not a face was found.
            faceImageCounter++;
            if (result.isFaceFound()) {
                Rect rect = result.getRecognitionResult().getFacePosition();
                Log.d(TAG, String.format("Face Detected, face rect: %s", rect.toString()));
                // An empty face rectangle is skipped. A crop that throws IllegalArgumentException
                // is logged, and that callback adds nothing.
                if (rect.width() != 0 && rect.height() != 0) {
                    try {
                        float globalScore = result.getQualityResult().getGlobalScore();
                        Bitmap face = BitmapTools.crop(yuv.toBitmap(), rect);
                        imageFaceResult.put(face, globalScore);
                    } catch (IllegalArgumentException ex) {
                        ex.printStackTrace();
                    }
                }
            }

            // Strips advance on even counts: count 2 analyses strip 1 and count 4 analyses strip
            // 2. When the count passes 5, the best face is delivered.
            if (faceImageCounter > 5) {

                // The best face is the entry with the highest global score. The search starts from
                // the first entry and replaces it only on a strictly higher score, so HashMap
                // order decides among equal scores. With no faces recorded, the listener receives
                // null.
                Bitmap highestScoreFace = null;
                if (imageFaceResult.size() == 1) {
                    Map.Entry<Bitmap, Float> entry = imageFaceResult.entrySet().iterator().next();
                    highestScoreFace = entry.getKey();
                } else if (imageFaceResult.size() > 1) {
                    Map.Entry<Bitmap, Float> entry = imageFaceResult.entrySet().iterator().next();
                    highestScoreFace = entry.getKey();
                    float bestScore = entry.getValue();
                    for (Map.Entry<Bitmap, Float> localEntry : imageFaceResult.entrySet()) {
                        if (bestScore < localEntry.getValue()) {
                            highestScoreFace = localEntry.getKey();
                            bestScore = localEntry.getValue();
                        }
                    }
                }
                faceImageListener.faceImageResult(highestScoreFace);
            } else if (faceImageCounter % 2 == 0) {
                restartDaonFaceSDK();
                if (mDaonFaceEngine != null) {
                    mDaonFaceEngine.analyze(imageToAnalyse.get(faceImageCounter / 2), this);
                }
            }
        }
    }

    /**
     * Returns null without a profile. Otherwise it writes copies of every preview and recording
     * list into the profile given to the constructor, creating globalScore if absent, and returns
     * that same object.
     */
    @Override
    public QualityThresholdProfile getQualityScores() {
        if (mQualityProfile == null) {
            return null;
        }

        // Populate all the values
        mQualityProfile.faceFoundConfidence.scoresPreview = new ArrayList<>(mFaceFoundConfidencePreviewList);
        mQualityProfile.faceFoundConfidence.scoresRec = new ArrayList<>(mFaceFoundConfidenceList);
        mQualityProfile.eyesFoundConfidence.scoresPreview = new ArrayList<>(mEyesFoundConfidencePreviewList);
        mQualityProfile.eyesFoundConfidence.scoresRec = new ArrayList<>(mEyesFoundConfidenceList);
        mQualityProfile.faceFrontalConfidence.scoresPreview = new ArrayList<>(mFaceFrontalConfidencePreviewList);
        mQualityProfile.faceFrontalConfidence.scoresRec = new ArrayList<>(mFaceFrontalConfidenceList);
        mQualityProfile.eyesOpenConfidence.scoresPreview = new ArrayList<>(mEyesOpenConfidencePreviewList);
        mQualityProfile.eyesOpenConfidence.scoresRec = new ArrayList<>(mEyesOpenConfidenceList);
        mQualityProfile.eyesDistance.scoresPreview = new ArrayList<>(mEyeDistancePreviewList);
        mQualityProfile.eyesDistance.scoresRec = new ArrayList<>(mEyeDistanceList);
        mQualityProfile.sharpness.scoresPreview = new ArrayList<>(mSharpnessPreviewList);
        mQualityProfile.sharpness.scoresRec = new ArrayList<>(mSharpnessList);
        mQualityProfile.exposure.scoresPreview = new ArrayList<>(mExposurePreviewList);
        mQualityProfile.exposure.scoresRec = new ArrayList<>(mExposureList);
        mQualityProfile.grayscaleDensity.scoresPreview = new ArrayList<>(mGrayScaleDensityPreviewList);
        mQualityProfile.grayscaleDensity.scoresRec = new ArrayList<>(mGrayScaleDensityList);
        mQualityProfile.uniformLightningConfidence.scoresPreview = new ArrayList<>(mUniformLightingConfidencePreviewList);
        mQualityProfile.uniformLightningConfidence.scoresRec = new ArrayList<>(mUniformLightingConfidenceList);
        mQualityProfile.poseAngle.scoresPreview = new ArrayList<>(mPoseAnglePreviewList);
        mQualityProfile.poseAngle.scoresRec = new ArrayList<>(mPoseAngleList);
        if (mQualityProfile.globalScore == null) {
            mQualityProfile.globalScore = new ProfileValue();
        }
        mQualityProfile.globalScore.scoresPreview = new ArrayList<>(mGlobalScorePreviewList);
        mQualityProfile.globalScore.scoresRec = new ArrayList<>(mGlobalScoreList);

        mQualityProfile.msgPreview = new ArrayList<>(mFeedBackMsgPreviewList);
        mQualityProfile.msgRec = new ArrayList<>(mFeedBackMsgList);


        return mQualityProfile;
    }

    /**
     * Resets crop-mode state and cuts three overlapping vertical strips, each covering 5 to 95
     * percent of the height. For a 1000 x 800 bitmap the strips span x 0-380, 270-650 and 610-950,
     * all at y 40-760. Only the first strip is analysed here; onAnalysisResult starts the other
     * two.
     */
    @Override
    public void cropFaceImage(final Bitmap bitmap, final FaceImageListener listener) {
        this.faceImageListener = listener;
        faceImageCounter = 0;
        imageFaceResult.clear();
        imageToAnalyse.clear();
        //left part
        Rect rect1 = new Rect(0, (int)(bitmap.getHeight()*0.05), (int)(bitmap.getWidth()*0.38), (int)(bitmap.getHeight()*0.95));
        firstImage = BitmapTools.crop(bitmap,rect1);

        //middle part
        Rect rect2 = new Rect((int)(bitmap.getWidth()*0.27), (int)(bitmap.getHeight()*0.05), (int)(bitmap.getWidth()*0.65), (int)(bitmap.getHeight()*0.95));
        secondImage = BitmapTools.crop(bitmap,rect2);

        //right part
        Rect rect3 = new Rect((int)(bitmap.getWidth()*0.61), (int)(bitmap.getHeight()*0.05), (int)(bitmap.getWidth()*0.95), (int)(bitmap.getHeight()*0.95));
        thirdImage = BitmapTools.crop(bitmap,rect3);

        imageToAnalyse.add(firstImage);
        imageToAnalyse.add(secondImage);
        imageToAnalyse.add(thirdImage);

        restartDaonFaceSDK();
        if (mDaonFaceEngine != null) {
            mDaonFaceEngine.analyze(imageToAnalyse.get(0), this);
        }
    }

    /**
     * A feedback string and the frame offset at which it was shown, kept as text. As a non-static
     * inner class, each instance belongs to a FaceQuality.
     */
    public class FaceQualityMsg {
        public String msg;
        public String timestamp = "";

        public FaceQualityMsg(String msg, long timestamp) {
            this.msg = msg;
            this.timestamp = Long.toString(timestamp);
        }
    }

    /**
     * One measure and its millisecond offset, both stored as strings. The int constructor keeps
     * integer measures free of a decimal part, so 42 is stored as 42 rather than 42.0.
     */
    public class FaceQualityScore {
        public String score = "";
        public String timestamp = "";

        public FaceQualityScore(int score, long timestamp) {
            this.score = Integer.toString(score);
            this.timestamp = Long.toString(timestamp);
        }

        public FaceQualityScore(float score, long timestamp) {
            this.score = Float.toString(score);
            this.timestamp = Long.toString(timestamp);
        }
    }
}
