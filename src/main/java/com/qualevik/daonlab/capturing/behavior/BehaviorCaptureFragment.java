/*
 * Runs one behavior capture step. onCreateView looks up the behavior task for the capture task id
 * and, if it exists, registers for sensor events. On start it embeds a child fragment chosen by
 * the task's provider type. The child reports back through submitStringResult,
 * startBehaviorCaptureState and resetBehaviorCaptureStateResult, which start or stop sensor
 * capture and switch the screen between capturing and the continue/retake buttons. Continue stores
 * the last string result plus a sensor data file as a LandalioData record. On success it moves to
 * the next capturing fragment, while retake swaps in a fresh child.
 */
package com.qualevik.daonlab.capturing.behavior;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.qualevik.daonlab.DaonLabApplication;
import com.qualevik.daonlab.R;
import com.qualevik.daonlab.SessionPreferences;
import com.qualevik.daonlab.capturing.CapturingBaseFragment;
import com.qualevik.daonlab.custom.TextViewDaon;
import com.qualevik.daonlab.model.landalio_data.LandalioData;
import com.qualevik.daonlab.model.landalio_data.LandalioDataTableDefinition;
import com.qualevik.daonlab.model.landalio_task.LandalioTask;
import com.qualevik.daonlab.tools.DateUtils;
import com.qualevik.daonlab.tools.DialogTools;
import com.qualevik.daonlab.tools.Utils;

import java.util.ArrayList;
import java.util.List;

public class BehaviorCaptureFragment extends CapturingBaseFragment implements View.OnClickListener {

  public static final int DAON_RESET_TIME_MS = 360000;
  public static final int RESET_TIME_MS = 120000;
  public static final String KEY_PAY_REF = "com.qualevik.daonlab.capturing.KEY_PAY_REF";

  private DaonLabApplication mDaonLabApplication = DaonLabApplication.getApplication();
  private List<LandalioData> mBehaviorDataList;
  private String stringResult;
  private LandalioTask mBehaviorTask;
  private TextViewDaon mTaskStatusInfo;
  private View mButtonsContainer;
  private View mCaptureBackgroundView;
  private Fragment fragment;

  /**
   * The arguments are bundled under fixed string keys, and payRef is stored under the project
   * session id key.
   */
  public static BehaviorCaptureFragment newInstance(
      String projectTaskId,
      String capturetaskId,
      String orderNo,
      String payRef) {
    BehaviorCaptureFragment behaviorCaptureFragment = new BehaviorCaptureFragment();
    Bundle args = new Bundle();
    args.putString("com.qualevik.daonlab.capturing.KEY_PROJECT_TASK_ID", projectTaskId);
    args.putString("com.qualevik.daonlab.capturing.KEY_PROJECT_SESSION_ID", payRef);
    args.putString("com.qualevik.daonlab.capturing.KEY_CAPTURE_TASK_ID", capturetaskId);
    args.putString("com.qualevik.daonlab.capturing.KEY_ORDER_NO", orderNo);

    behaviorCaptureFragment.setArguments(args);
    return behaviorCaptureFragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    checkExtras();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    // Pairs with the registerForSensorEvents call in onCreateView.
    unregisterForSensorEvents();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View parentView = inflater.inflate(R.layout.fragment_behavior_capture, container, false);

    // If no task matches, the activity is finished and none of the view fields below are assigned,
    // so onStart's null check skips screen setup.
    mBehaviorTask = getBehaviorTaskById(mCaptureTaskId);

    if (mBehaviorTask != null) {
      mTaskStatusInfo = (TextViewDaon) parentView.findViewById(R.id.taskStatusInfo);
      mButtonsContainer = parentView.findViewById(R.id.bottomContainerButtons);
      View nextButton = parentView.findViewById(R.id.bottomContainerRetake);
      View previousButton = parentView.findViewById(R.id.bottomContainerCont);

      previousButton.setOnClickListener(this);
      nextButton.setOnClickListener(this);
      mCaptureBackgroundView = parentView.findViewById(R.id.behcapturebackground);

      // A new list per created view, so records from an earlier view are not inserted again.
      mBehaviorDataList = new ArrayList<>();

      mCaptureSensorData.setDetectDevicePosition(false);
      registerForSensorEvents();
    } else {
      getActivity().finish();
    }

    return parentView;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onStart() {
    super.onStart();

    if (mBehaviorTask != null) {
      setInitialBehaviorScreen();
    }
  }

  @Override
  public void onPause() {
    super.onPause();

    // Detaching here and re-adding in onStart means each return to the foreground begins with a
    // new child fragment and restarted capture.
    removeDataFragment();
  }

  /**
   * For a provider other than the two handled, no child is added and the field stays null, so
   * removeDataFragment has nothing to detach.
   */
  private void displayDataFragment() {
    FragmentTransaction transaction = getFragmentManager().beginTransaction();

    LandalioTask.BehaviorProvider provider = mBehaviorTask.getProviderType();
    fragment = null;

    if (provider == LandalioTask.BehaviorProvider.BEHAVIOR_SEC) {
      fragment = LandaLioFragment.newInstance(mOrderNumber);
    } else if (provider == LandalioTask.BehaviorProvider.DAON_BEHAVIOR) {
      fragment = DaonBehaviorFragment.newInstance(mOrderNumber);
    }

    if (fragment != null) {
      transaction.add(R.id.behaviorFragment, fragment);
      transaction.commit();
    }
  }

  private void removeDataFragment() {
    // Capture is stopped before the child goes away, so no samples are recorded while no child is
    // shown.
    mCaptureSensorData.stopCapturingSensorData();

    FragmentTransaction transaction = getFragmentManager().beginTransaction();
    if (fragment != null) {
      transaction.detach(fragment);
      transaction.commit();
    }
  }

  private void addBehaviorDataToList() {
    LandalioData behaviorData = new LandalioData();

    behaviorData.timeStamp = DateUtils.getTimeStamp();
    behaviorData.projectSessionId = mProjectSessionId;
    behaviorData.behaviorTaskId = mBehaviorTask.id;
    // For session id "S1" and order number 3 this gives "S1behavior3".
    behaviorData.id = String.format( "%sbehavior%s", mProjectSessionId, String.valueOf( mOrderNumber ) );

    // Set data elements
    behaviorData.landaLio = stringResult;
    // The sensor data goes to a file; the record keeps only the file name.
    String fileName = buildMetadataFileName(mOrderNumber);
    String data = mCaptureSensorData.getStoredSensorData();
    Utils.writeToFile(getContext(), data, fileName);
    behaviorData.metadata = fileName;

    mBehaviorDataList.add(behaviorData);
  }

  private boolean saveBehaviorDataToDatabase() {
    // The raw List cast lets the list of LandalioData pass to the generic insert call.
    return mDbDriver.insertModelEntityList(new LandalioDataTableDefinition(), (List) mBehaviorDataList);
  }

  /**
   * On a successful insert it advances and raises the temporary pay ref index, for example 2 to 3.
   * On failure it shows an error dialog and stays on this screen. In both cases sensor events are
   * unregistered afterwards.
   */
  private void nextAction() {
    addBehaviorDataToList();

    if (saveBehaviorDataToDatabase()) {
      showNextCapturingFragment();

      int payRef = SessionPreferences.getTempPayRefIndex() + 1;
      SessionPreferences.saveTempPayRefIndex(payRef);
    } else {
      DialogTools.createConfirmDialog(getActivity(),
          mDaonLabApplication.getString(R.string.beh_save_error_msg),
          mDaonLabApplication.getString(R.string.error_has_occured_message),
          mDaonLabApplication.getString(R.string.ok),
          null,
          false).show();
    }

    unregisterForSensorEvents();
  }

  /**
   * Restores the capturing layout, with the status text shown, buttons hidden and background gone,
   * and then adds the child fragment.
   */
  private void setInitialBehaviorScreen() {
    mTaskStatusInfo.setVisibility(View.VISIBLE);
    mButtonsContainer.setVisibility(View.INVISIBLE);
    mCaptureBackgroundView.setVisibility(View.GONE);

    displayDataFragment();
  }

  /**
   * The view changes are posted with runOnUiThread because this may be called off the UI thread.
   * stringResult is set right after posting, not inside the runnable.
   */
  @Override
  public void submitStringResult(String string){
    mCaptureSensorData.stopCapturingSensorData();

    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        mTaskStatusInfo.setVisibility(View.INVISIBLE);
        mButtonsContainer.setVisibility(View.VISIBLE);
        mCaptureBackgroundView.setVisibility(View.VISIBLE);
      }
    });
    this.stringResult = string;
    Log.d("BehaviorCaptureFragment", string);
  };

  /**
   * scoreResult is not used. Capture is restarted by stopping and then starting again with the
   * given isSAkey flag.
   */
  @Override
  public void resetBehaviorCaptureStateResult(long scoreResult, boolean isSAkey){
    mCaptureSensorData.stopCapturingSensorData();
    mCaptureSensorData.startCapturingSensorData(isSAkey);
  };

  @Override
  public void startBehaviorCaptureState(long time, boolean isSAkey) {
    mCaptureSensorData.startCapturingSensorData(isSAkey);
  }


  @Override
  public void onClick(View v) {
    // Continue saves and advances. Retake detaches the current child and shows a fresh capturing
    // screen.
    switch (v.getId()) {
      case R.id.bottomContainerCont:
      {
        nextAction();
      }
      break;
      case R.id.bottomContainerRetake:
      {
        removeDataFragment();
        setInitialBehaviorScreen();
      }
      break;
 }
  }
}
