/*
 * Records a video while the screen flashes a sequence of colours, for one flashing-video capture
 * task. onCreateView loads the task by capture id and then sets up face quality and video capture,
 * or finishes the activity if no task exists. Pressing record builds the whole colour sequence up
 * front in the inner FlashColor; a handler-posted runnable then steps through it one slot per
 * durationOfColourSlot while screen brightness is raised to the task's level. After recording,
 * addDataToList saves the file name, sensor metadata, colour code sequence and quality scores, and
 * storeData writes the collected rows to the database.
 */
package com.qualevik.daonlab.capturing.video;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.qualevik.daonlab.R;
import com.qualevik.daonlab.custom.TextViewDaon;
import com.qualevik.daonlab.model.flashing_video_data.FlashingVideoData;
import com.qualevik.daonlab.model.flashing_video_data.FlashingVideoDataTableDefinition;
import com.qualevik.daonlab.model.flashing_video_task.FlashingVideoTask;
import com.qualevik.daonlab.model.flashing_video_task.enums.SequenceType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class FlashingVideoCapturingFragment extends VideoCapturingFragment
{
    /**
     * Rows built by addDataToList and written together by storeData.
     */
    private List<FlashingVideoData> mFlashVideoDataList = new ArrayList<>(1);
    private FlashColor mFlashColor;
    /**
     * Index of the next slot mFlashRun will show; reset to 0 each time flashing starts.
     */
    private int mSlotCounter = 0;

    /**
     * Maps each flash colour string from resources to its two-letter code used in the stored
     * sequence; filled once in initColorMap.
     */
    Map<String, String> mColorAbrMap = new HashMap<>(6);
    private Handler mHandlerColorChanger;
    private ImageView mFlashingColorView;
    private TextView mFlashRecordBtn;
    private TextViewDaon mFlashRecordText;
    private FlashingVideoTask mFlashingVideoTask;
    /**
     * Window brightness captured just before flashing, put back by resetScreenBrightness.
     */
    private float mCurrentScreenBrightness;

    private static final String FILE_NAME_EXT = ".mp4";
    private static final String FILE_NAME_ROOT = "flash_video_task_";
    /**
     * Delay in milliseconds before the first colour appears; the same amount is added to the video
     * length.
     */
    private static final int START_FLASHING_TIMEOUT = 1000;

    /**
     * Packs the four identifiers into the argument bundle, which Android keeps when the fragment
     * is recreated.
     */
    public static FlashingVideoCapturingFragment newInstance(String projectTaskId, String captureTaskId, String orderNumber, String projectSessionId) {
        FlashingVideoCapturingFragment instance = new FlashingVideoCapturingFragment();

        Bundle args = new Bundle();
        args.putString("com.qualevik.daonlab.capturing.KEY_PROJECT_TASK_ID", projectTaskId);
        args.putString("com.qualevik.daonlab.capturing.KEY_PROJECT_SESSION_ID", projectSessionId);
        args.putString("com.qualevik.daonlab.capturing.KEY_CAPTURE_TASK_ID", captureTaskId);
        args.putString("com.qualevik.daonlab.capturing.KEY_ORDER_NO", orderNumber);
        instance.setArguments(args);
        return instance;
    }

    /**
     * Keys are colour strings from string resources; getNextColor looks codes up with those
     * strings, and a colour not listed here gets a null code.
     */
    private void initColorMap() {
        mColorAbrMap.put(getString(R.string.flash_red), "rd");
        mColorAbrMap.put(getString(R.string.flash_green), "gr");
        mColorAbrMap.put(getString(R.string.flash_blue), "bl");
        mColorAbrMap.put(getString(R.string.flash_magenta), "mg");
        mColorAbrMap.put(getString(R.string.flash_cyan), "cy");
        mColorAbrMap.put(getString(R.string.flash_yellow), "yl");
        mColorAbrMap.put(getString(R.string.flash_white), "wh");
        mColorAbrMap.put(getString(R.string.flash_black), "bk");
    }

    public FlashingVideoCapturingFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_flashing_video_capturing, container, false);
        // Without a matching task, the view is returned unwired and the host activity is finished.
        mFlashingVideoTask = getFlashingVideoTaskById(mCaptureTaskId);
        if(mFlashingVideoTask != null) {
            initColorMap();

            mFlashingColorView = (ImageView) view.findViewById(R.id.flashingColor);
            mFlashRecordBtn = (TextView) view.findViewById(R.id.flashRecordBtn);
            mFlashRecordText = (TextViewDaon) view.findViewById(R.id.flashActionInfo);
            mFlashingColorView.setVisibility(View.GONE);
            mFlashRecordText.setVisibility(View.GONE);
            mFlashRecordBtn.setVisibility(View.GONE);

            mCaptureType = "video";
            // The task's sequence type string decides how FlashColor fills the slots after the
            // first two.
            mFlashColor = new FlashColor(SequenceType.fromString(mFlashingVideoTask.sequenceType));
            mHandlerColorChanger = new Handler();
            // Video size and minimum video size both come from the same project lookup.
            mVideoSize = getFlashVideoSizeByProjectTaskId(mProjectTaskId);
            mMinVideoSize = getFlashVideoSizeByProjectTaskId(mProjectTaskId);
            // The threshold profile is loaded before initFaceQuality, which receives it together
            // with the task's quality flags.
            mFlashingVideoTask.qualityThresholdProfile = getQualityThresholdProfileById(mFlashingVideoTask.qualityProvider, mFlashingVideoTask.id);
            initFaceQuality(view,
                    mFlashingVideoTask.useQuality,
                    mFlashingVideoTask.qualityLivePreview,
                    mFlashingVideoTask.qualityUI,
                    mFlashingVideoTask.qualityProvider,
                    mFlashingVideoTask.qualityThresholdProfile);
            initVideoCapture(view);
        } else{
            if(getActivity() != null) getActivity().finish();
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            // After the base class handles the click, the record button also toggles flashing on
            // or off.
            case R.id.recordBtn:
                startFlashing();
                break;
		default: // Do nothing
        }
    }

    @Override
    protected int getVideoDuration() {
        // Expected video length in milliseconds: all colour slots, 8 per slot for processing, and
        // the start delay. Example: 10 slots of 300 give 3000 + 80 + 1000 = 4080.
        int flashingDuration = mFlashingVideoTask.durationOfColourSlot * mFlashingVideoTask.numberOfColourSlots;
        int processDuration =  mFlashingVideoTask.numberOfColourSlots*8; // 8 for flashing process
        return flashingDuration + processDuration + START_FLASHING_TIMEOUT; // 1000 for start flashing process
    }

    @Override
    protected String getVideoInstruction() {
        return mFlashingVideoTask.instruction;
    }

    @Override
    protected String buildFileName(String timeStamp) {
        // Example: timestamp T gives FILE_NAME_PATH followed by flash_video_task_T.mp4.
        return FILE_NAME_PATH + FILE_NAME_ROOT + timeStamp + FILE_NAME_EXT;
    }

    /**
     * Builds one colour sequence per recording into two parallel lists: mColorSeqArray holds the
     * two-letter codes that get stored, and mColorSeqAbbrArray holds the colour strings that
     * mFlashRun parses for display.
     */
    private class FlashColor {
        List<String> mColorSeqAbbrArray;
        final String mFlashColorArray[];
        SequenceType mSequenceType;
        List<String> mColorSeqArray;
        int mColorSeqNumber = 0;
        /**
         * For BLACK_WHITE, decides whether the next free slot is white; it starts true, so slot 3
         * is white.
         */
        boolean mbFirstWhite = true;
        Random mRandIndex = new Random();
        Random mBlackWhiteRand = new Random();

        FlashColor(SequenceType sequenceType) {
            // Candidate colours for random slots come from the flash_colors string array.
            mFlashColorArray = getResources().getStringArray(R.array.flash_colors);
            mSequenceType = sequenceType;
        }

        /**
         * Must run before getNextColor, which appends to both lists; it also resets the slot
         * number so the next sequence again opens with white.
         */
        void initColorSeq() {
            mColorSeqArray = new ArrayList<>();
            mColorSeqAbbrArray = new ArrayList<>();
            mColorSeqNumber = 0;
            mbFirstWhite = true;
        }

        /**
         * Returns the colour int for the next slot and appends its code and string. Slot 1 is
         * always white and slot 2 black. After that, BLACK_WHITE alternates white and black,
         * RAND_BLACK_WHITE picks white or black at random, RAND_FORCED_TRANS_EXTRA_WHITE forces
         * white at slots 5, 8, 11 and so on, and any other case takes a random colour that differs
         * from prevColor.
         */
        int getNextColor(int prevColor) {
            int nextSeqColorValue = -1;
            int currColorIndex;
            String nextColor;
            mColorSeqNumber++;
            if (mColorSeqNumber == 1) {
                nextColor = getString(R.string.flash_white);
                nextSeqColorValue = Color.parseColor(nextColor);
                mColorSeqArray.add(mColorAbrMap.get(getString(R.string.flash_white)));
                mColorSeqAbbrArray.add(getString(R.string.flash_white));
            } else if (mColorSeqNumber == 2) {
                nextColor = getString(R.string.flash_black);
                nextSeqColorValue = Color.parseColor(nextColor);
                mColorSeqArray.add(mColorAbrMap.get(getString(R.string.flash_black)));
                mColorSeqAbbrArray.add(getString(R.string.flash_black));
            } else {
                // A random pick is made first; the black and white branches replace it, and the
                // last branch uses it as its first candidate.
                currColorIndex = mRandIndex.nextInt(mFlashColorArray.length);
                nextSeqColorValue = Color.parseColor(mFlashColorArray[currColorIndex]);
                if ((mSequenceType == SequenceType.RAND_BLACK_WHITE) || (mSequenceType == SequenceType.BLACK_WHITE)) {
                    if (mSequenceType == SequenceType.BLACK_WHITE) {
                        nextColor = getString(R.string.flash_black);
                        if (mbFirstWhite) {
                            nextColor = getString(R.string.flash_white);
                        }
                        mbFirstWhite = !mbFirstWhite;
                        nextSeqColorValue = Color.parseColor(nextColor);
                        mColorSeqArray.add(mColorAbrMap.get(nextColor));
                        mColorSeqAbbrArray.add(nextColor);
                    } else {
                        nextColor = getString(R.string.flash_black);
                        // nextInt(2) returns 0 or 1, so white and black each come up half the
                        // time.
                        boolean currentBw = mBlackWhiteRand.nextInt(2) == 1;
                        if (currentBw) {
                            nextColor = getString(R.string.flash_white);
                        }
                        mbFirstWhite = !mbFirstWhite;

                        nextSeqColorValue = Color.parseColor(nextColor);
                        mColorSeqArray.add(mColorAbrMap.get(nextColor));
                        mColorSeqAbbrArray.add(nextColor);
                    }
                } else if (((mColorSeqNumber - 2) % 3 == 0) && (mColorSeqNumber != 3) && (mSequenceType == SequenceType.RAND_FORCED_TRANS_EXTRA_WHITE)) {
                    nextColor = getString(R.string.flash_white);
                    nextSeqColorValue = Color.parseColor(nextColor);
                    mColorSeqArray.add(mColorAbrMap.get(getString(R.string.flash_white)));
                    mColorSeqAbbrArray.add(getString(R.string.flash_white));
                } else {
                    // Redraws until the parsed colour differs from prevColor, so two neighbouring
                    // random slots never show the same colour.
                    while (nextSeqColorValue == prevColor) {
                        currColorIndex = mRandIndex.nextInt(mFlashColorArray.length);
                        nextSeqColorValue = Color.parseColor(mFlashColorArray[currColorIndex]);
                    }
                    mColorSeqArray.add(mColorAbrMap.get(mFlashColorArray[currColorIndex]));
                    mColorSeqAbbrArray.add(mFlashColorArray[currColorIndex]);
                }
            }
            return nextSeqColorValue;
        }
    }

    /**
     * Shows one slot per run and schedules itself again after durationOfColourSlot; once every
     * prepared slot has been shown, it hides the colour view instead of posting again.
     */
    Runnable mFlashRun = new Runnable() {
        @Override
        public void run() {

            if (mSlotCounter < mFlashColor.mColorSeqAbbrArray.size()) {
                int cv = Color.parseColor(mFlashColor.mColorSeqAbbrArray.get(mSlotCounter));
                mSlotCounter++;
                // SRC_ATOP tints the flashing drawable with the slot colour.
                mFlashingColorView.getDrawable().setColorFilter(cv, PorterDuff.Mode.SRC_ATOP);
                mHandlerColorChanger.postDelayed(mFlashRun, mFlashingVideoTask.durationOfColourSlot);
                Log.d("Flash", "COLOR "+cv);
            } else {
                mFlashingColorView.setVisibility(View.GONE);
                Log.d("Flash", "FLASH FINISH");
            }
        }
    };

    /**
     * Toggles on the colour view's visibility. When hidden, it shows the overlay, builds all
     * numberOfColourSlots colours and schedules the first slot after START_FLASHING_TIMEOUT; when
     * visible, it hides the overlay, cancels pending slots and restores brightness.
     */
    void startFlashing() {
        if (mFlashingColorView.getVisibility() == View.GONE) {
            mFlashingColorView.setVisibility(View.VISIBLE);
            mFlashRecordText.setVisibility(View.VISIBLE);
            mFlashRecordBtn.setVisibility(View.VISIBLE);
            mFlashColor.initColorSeq();
            // Each call receives the colour returned just before it, which the random branch must
            // avoid repeating.
            int currentColor = -1;
            for (int i = 0; i < mFlashingVideoTask.numberOfColourSlots; i++) {
                currentColor = mFlashColor.getNextColor(currentColor);
            }
            mSlotCounter = 0;
            mFlashingColorView.setImageResource(R.drawable.flashing_image);
            mHandlerColorChanger.postDelayed(mFlashRun, START_FLASHING_TIMEOUT);
            setScreenBrightness();
        } else if (mFlashingColorView.getVisibility() == View.VISIBLE) {
            mFlashingColorView.setVisibility(View.GONE);
            mFlashRecordText.setVisibility(View.GONE);
            mFlashRecordBtn.setVisibility(View.GONE);
            // Removing the callbacks drops the pending mFlashRun, so no later slot repaints the
            // hidden view.
            mHandlerColorChanger.removeCallbacks(mFlashRun);
            resetScreenBrightness();
        }
    }

    @Override
    protected void setFinishRecordVideoScreen() {
        super.setFinishRecordVideoScreen();
        // When recording ends, the flash overlay and its controls are hidden and the saved
        // brightness is restored.
        mFlashingColorView.setVisibility(View.GONE);
        mFlashRecordText.setVisibility(View.GONE);
        mFlashRecordBtn.setVisibility(View.GONE);
        resetScreenBrightness();
    }

    void setScreenBrightness() {
        // Task brightness is a percentage mapped to the window's 0 to 1 scale; for example, 80
        // becomes 0.8.
        float newScreenBrightness = (float) mFlashingVideoTask.brightness/(float)100.0;
        FragmentActivity activity = getActivity();
        if(activity != null) {
            Window window = activity.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // The previous value is saved first so resetScreenBrightness can put it back.
            mCurrentScreenBrightness = lp.screenBrightness;
            lp.screenBrightness = newScreenBrightness;
            window.setAttributes(lp);
        }
    }

    void resetScreenBrightness() {
        FragmentActivity activity = getActivity();
        if(activity != null) {
            Window window = activity.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.screenBrightness = mCurrentScreenBrightness;
            window.setAttributes(lp);
        }
    }

    @Override
    protected void addDataToList() {
        FlashingVideoData flashingVideoData = new FlashingVideoData();
        flashingVideoData.fileName = mFileName;
        flashingVideoData.timeStamp = mTimeStamp;
        flashingVideoData.projectSessionId = mProjectSessionId;
        flashingVideoData.flashingVideoTaskId = mFlashingVideoTask.id;
        // Id joins the session id, the literal flash_vid and the order number; session S1 with
        // order 3 gives S1flash_vid3.
        flashingVideoData.id = mProjectSessionId + "flash_vid" + mOrderNumber;
        flashingVideoData.metadata = mCaptureSensorData.getStoredSensorData();
        // Stores the list's toString of two-letter codes, such as [wh, bk, rd].
        flashingVideoData.sequence = mFlashColor.mColorSeqArray.toString();
        flashingVideoData.qualityScore = getFaceQualityScoresJson();
        mFlashVideoDataList.add(flashingVideoData);
    }

    @Override
    protected void storeData() {
        // Writes every row collected so far in a single insert.
        mDbDriver.insertModelEntityList(new FlashingVideoDataTableDefinition(), (List) mFlashVideoDataList);
    }
}
