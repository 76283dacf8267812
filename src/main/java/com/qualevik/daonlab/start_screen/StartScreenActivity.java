/*
 * Shows the user's project sessions as a list, drives the refresh cycle and reacts to upload and
 * connectivity broadcasts. updateStartTaskScreen is the central entry point. It checks the
 * network, then either handles pending upload data and rebuilds the list from the local database,
 * or fetches the project with fetchProjectData, whose success hands the project to
 * RequestProcessingAsyncTask to save it and then build the list. The async task does database work
 * on a worker thread and, in onPostExecute, fills the RecyclerView, sets the start row's enabled
 * state and writes the status text. The receiver registered in onResume and unregistered in
 * onPause re-runs the refresh after upload results or when Wi-Fi comes up, while mDisplayHelp
 * tracks whether the right menu icon has swapped the list for sample help rows.
 */
package com.qualevik.daonlab.start_screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.WorkerThread;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualevik.daonlab.DaonLabApplication;
import com.qualevik.daonlab.R;
import com.qualevik.daonlab.SessionPreferences;
import com.qualevik.daonlab.SplashActivity;
import com.qualevik.daonlab.UserMode;
import com.qualevik.daonlab.api.ProjectService;
import com.qualevik.daonlab.api.ProjectSessionService;
import com.qualevik.daonlab.api.objects.UploadRequestObject;
import com.qualevik.daonlab.api.upload.UploadManager;
import com.qualevik.daonlab.api.upload.UploadService;
import com.qualevik.daonlab.capturing.CapturingActivity;
import com.qualevik.daonlab.custom.TextViewDaon;
import com.qualevik.daonlab.database.DBDriver;
import com.qualevik.daonlab.managers.datastore.StoreResultManager;
import com.qualevik.daonlab.model.ModelEntityInterface;
import com.qualevik.daonlab.model.project.Project;
import com.qualevik.daonlab.model.project.ProjectTableDefinition;
import com.qualevik.daonlab.model.project_session.ProjectSession;
import com.qualevik.daonlab.model.project_session.ProjectSessionTableDefinition;
import com.qualevik.daonlab.model.project_task.ProjectTask;
import com.qualevik.daonlab.model.project_task.ProjectTaskTableDefinition;
import com.qualevik.daonlab.notifications.InternalNotifManager;
import com.qualevik.daonlab.tools.DialogTools;
import com.qualevik.daonlab.user_details.UserDetailsActivity;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StartScreenActivity extends AppCompatActivity implements StartScreenListItemClickListener {

    // ## +++++++++++++++++++++++++++++++
    // ## Inner classes
    // ## +++++++++++++++++++++++++++++++
    private class RequestProcessingAsyncTask extends AsyncTask<Project, Void, List<StartScreenListItem>> {

        /**
         * When true, doInBackground first saves the passed project and only then reads list items;
         * startProcessingAsync sets it from whether a project was given, so a null project means a
         * list-only rebuild from the database.
         */
        private boolean reloadProjectFromServer;

        public RequestProcessingAsyncTask(boolean reloadProjectFromServer) {
            this.reloadProjectFromServer = reloadProjectFromServer;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hides the list and shows the spinner with the please-wait text for the whole
            // save-and-read.
            showProgress();
        }

        @Override
        protected List<StartScreenListItem> doInBackground(Project... params) {
            List<StartScreenListItem> itemList;
            if (reloadProjectFromServer) {
                // A missing project returns null, which onPostExecute shows as the read-failure or
                // cancel message rather than the no-tasks message.
                if (params == null || params.length == 0) {
                    return null;
                }
                // isCancelled is checked between steps so that stopProcessingAsync, called from
                // onDestroy, halts the work before the next database step.
                if (isCancelled()) return null;
                Project project = params[0];
                if (isCancelled()) return null;
                int statusSaveResult = saveProjectData(project);
                // saveProjectData returns -1 when the project has no tasks or the session builder
                // fails; the task then returns null and no list is built.
                if (statusSaveResult < 0) return null;
                if (isCancelled()) return null;
            }
            // Reads after any save so the rows reflect what was just stored; in list-only mode
            // this runs at once.
            itemList = getListItems();
            return itemList;
        }

        @Override
        protected void onPostExecute(List<StartScreenListItem> itemList) {
            super.onPostExecute(itemList);

            // Null and empty results both go to the else branch, where null gets the failure
            // message and an empty list gets the no-tasks message.
            if (itemList != null && !itemList.isEmpty()) {
                // Without an adapter or layout manager the retry label is shown instead of the
                // list.
                if (mAdapter == null) {
                    showMessage("");
                    return;
                }
                mAdapter.setList(itemList);
                mAdapter.notifyDataSetChanged();
                if (mLayoutManager == null) {
                    showMessage("");
                    return;
                }
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                // The screen height is divided by density and then halved to give the scroll
                // offset: for heightPixels 1920 and density 3.0 this is 640, then 320, used to
                // place the start button's row.
                int recyclerViewHeight = (int) (displayMetrics.heightPixels / displayMetrics.density);
                int scrollToNextListItem = (recyclerViewHeight / 2);
                mLayoutManager.scrollToPositionWithOffset(mStartBtnPosition, scrollToNextListItem);
                hideMessageLayout();
                // The reference is cleared only on this path; the other paths leave it set until
                // the next startProcessingAsync replaces it.
                mCurrentAsync = null;

                // The else-if chain counts each row once, so a row flagged both available and
                // future is counted only as available.
                int tasksAvailable = 0;
                int futureTasks = 0;
                int tasksToUpload = 0;
                for (StartScreenListItem item : itemList) {
                    if (item.isAvailableTask) {
                        tasksAvailable++;
                    } else if (item.isFutureTask) {
                        futureTasks++;
                    } else if (item.isUploadTask) {
                        tasksToUpload++;
                    }
                }

                // Enable or disable the start button item
                if (mStartBtnPosition != -1) {
                    // With no available row the start row is disabled whatever else holds;
                    // otherwise it follows mEnableStartBtn, which startUploadDataService sets
                    // false while an upload is running.
                    if (tasksAvailable == 0) {
                        itemList.get(mStartBtnPosition).isEnabled = false;
                    } else {
                        itemList.get(mStartBtnPosition).isEnabled = mEnableStartBtn;
                    }
                }

                // Reached only when no row was counted as available, future or upload and
                // getListItems found no current session.
                if (tasksAvailable == 0 && futureTasks == 0 && tasksToUpload == 0 && mStartBtnPosition == -1) {
                    List<ModelEntityInterface> tasks = mDbDriver.getModelEntitiesList(new ProjectTaskTableDefinition());
                    // A payment code is used only when exactly one project task exists and its
                    // paymentCode is non-null and non-empty; the MTURK_MODE user mode shows a code
                    // even without one.
                    boolean hasPaymentCode = tasks.size() == 1
                            && ((ProjectTask) tasks.get(0)).paymentCode != null
                            && !((ProjectTask) tasks.get(0)).paymentCode.isEmpty();
                    if (hasPaymentCode || SessionPreferences.getUserMode().contentEquals("com.qualevik.daonlab.MTURK_MODE")) {
                        mRecyclerView.setVisibility(View.GONE);
                        mTasksStatus.setVisibility(View.GONE);
                        String subjectLabel = getString(R.string.user_pay_code);
                        String subjectCode = hasPaymentCode ? ((ProjectTask) tasks.get(0)).paymentCode : "";

                        // show amazon paycode for turkee user
                        if (SessionPreferences.getUserMode().contentEquals("com.qualevik.daonlab.MTURK_MODE")) {
                            // In MTURK_MODE the subject code, upper-cased, and its own label
                            // replace any task payment code; the label string is a format taking
                            // that one code.
                            subjectCode = SessionPreferences.getSubjectCode().toUpperCase();
                            subjectLabel = getString(R.string.user_amazon_pay_code);
                        }

                        mSubjectCode.setText(String.format(subjectLabel, subjectCode));
                        mSubjectCode.setVisibility(View.VISIBLE);
                    } else {
                        // Without a code to show, the status line formats the available count,
                        // which is 0 here.
                        mTasksStatus.setText(String.format(getString(R.string.start_screen_tasks_remain), tasksAvailable));
                    }
                } else {
                    mTasksStatus.setText(String.format(getString(R.string.start_screen_tasks_remain), tasksAvailable));
                }
            } else {
                String message = getString(R.string.start_screen_msg_no_tasks);
                if (itemList == null) {
                    message = getString(R.string.start_screen_err_msg_session_read_fail_or_cancel);
                }
                showMessage(message);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // A cancelled task leaves the retry label on screen, so tapping it starts a new
            // refresh.
            showMessage("");
        }
    }

    // ## +++++++++++++++++++++++++++++++
    // ## Fields
    // ## +++++++++++++++++++++++++++++++
    private static final String TAG = "StartScreenActivity";
    private View mAppBar;
    private TextView mNoTasksTodayTextView;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private StartScreenListAdapter mAdapter;
    private DBDriver mDbDriver;
    private RequestProcessingAsyncTask mCurrentAsync;
    private View mMessageLayout;
    private TextView mMessageLabel;
    private ProgressBar mProgressBar;
    private TextViewDaon mTasksStatus;
    private TextViewDaon mSubjectCode;
    /**
     * Index in the item list of the current session's row, or -1 when there is none; written by
     * getListItems on the worker thread and read in onPostExecute.
     */
    private int mStartBtnPosition = -1;
    /**
     * Created during construction on the main thread, so it posts to the main looper; it is given
     * to the adapter, and onDestroy removes callbacks on it.
     */
    private Handler mHandler = new Handler();

    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Used to post refreshes and the upload service start as later main-thread work instead of
     * running them inside the current call.
     */
    private Handler mUploadHandler;
    /**
     * Reset to true on each startUploadDataService call and on an upload success broadcast; false
     * while results are being uploaded.
     */
    private boolean mEnableStartBtn = true;

    private ImageView mMenuLeft;
    private ImageView mMenuRight;
    private TextViewDaon mMenuTitle;
    /**
     * True while the task list is shown, so the right icon opens help and back leaves the screen;
     * false while help is shown, so both return to the list.
     */
    private boolean mDisplayHelp = true;

    // ## +++++++++++++++++++++++++++++++
    // ## Override Android activity
    // ## +++++++++++++++++++++++++++++++

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_screen);

        // The driver must exist before any refresh, because getListItems and saveProjectData use
        // it on the worker thread.
        mDbDriver = new DBDriver(this);
        mapUI();

        mUploadHandler = new Handler();

        // One receiver handles both the local upload result broadcast and the system connectivity
        // broadcast; onResume registers it with each source separately.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String intentAction = intent.getAction();

                if (intentAction != null) {
                    if (intentAction.equalsIgnoreCase(UploadService.UPLOAD_MESSAGE)) {
                        Bundle bundle = intent.getExtras();
                        int responseCode = bundle.getInt(UploadService.UPLOAD_RESPONSE_CODE);
                        String responseMsg = bundle.getString(UploadService.UPLOAD_RESPONSE_MSG);

                        // Success re-enables the start button and refreshes at once; a socket
                        // timeout posts a refresh, which passes through startUploadDataService
                        // again and so starts a new upload while data is still pending.
                        if (responseCode == UploadService.UPLOAD_RESPONSE_CODE_SUCCESS) {
                            mEnableStartBtn = true;
                            updateStartTaskScreen();
                        } else if (responseCode == UploadService.UPLOAD_RESPONSE_CODE_SOCKET_TIMEOUT) {
                            mUploadHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    updateStartTaskScreen();
                                }
                            });
                        } else {
                            // Any other code shows the message and code in a dialog whose retry
                            // button posts a refresh; the cancel button has no listener.
                            String response = responseMsg + " \nResponse code: " + responseCode;
                            DialogTools.createDialog(StartScreenActivity.this, getString(R.string.upload_fail_dialog_title),
                                    response, getString(R.string.retray), getString(R.string.cancel),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            mUploadHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    updateStartTaskScreen();
                                                }
                                            });
                                        }
                                    }, null, false).show();
                        }
                    } else if (intentAction.equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
                        // A connectivity change triggers a refresh only when Wi-Fi is connected
                        // and the Wi-Fi-only setting is on; other changes are ignored.
                        if (DaonLabApplication.getApplication().isWiFiConnected() && SessionPreferences.isWiFiOnly()) {
                            mUploadHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    updateStartTaskScreen();
                                }
                            });
                        }
                    }
                }
            }
        };

        // Initial refresh; onResume, which follows onCreate, refreshes too, so the first display
        // runs the flow twice.
        updateStartTaskScreen();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter uploadFilter = new IntentFilter();
        uploadFilter.addAction(UploadService.UPLOAD_MESSAGE);
        // The upload filter goes to the local broadcast manager and the connectivity filter to the
        // context; onPause unregisters from both, so these registrations must stay paired with it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, uploadFilter);

        IntentFilter netFilter = new IntentFilter();
        netFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        this.registerReceiver(mBroadcastReceiver, netFilter);

        // Refreshes every time the screen returns to the foreground, for example after
        // CapturingActivity started from a row tap is left.
        updateStartTaskScreen();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
        this.unregisterReceiver(mBroadcastReceiver);

        mDisplayHelp = true; // reset the menu bar to the task list state
        // buildMenuBar looks the views up again and replaces their listeners, restoring the
        // list-mode icons and title.
        buildMenuBar();
        mMenuLeft.setEnabled(true);

        // On leaving, the general internal notification is always set, and the numbered pause
        // notification only when a pause time is stored, -1 meaning none.
        InternalNotifManager internalNotifManager = new InternalNotifManager();
        internalNotifManager.setInternalNotification(this);
        long pauseTime = SessionPreferences.getPauseTimeNumberSession();
        if (pauseTime > -1){
            internalNotifManager.setNextNumberedPauseNotif(this, pauseTime);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mNoTasksTodayTextView.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) means onPostExecute will not run for that task; onCancelled runs instead
        // and shows the retry label.
        stopProcessingAsync();
        mHandler.removeCallbacks(null);
    }

    @Override
    public void onBackPressed() {
        // In help mode, back returns to the task list instead of leaving; this repeats the list
        // branch of the right icon's click handler.
        if (mDisplayHelp) {
            super.onBackPressed(); // allow go back
        } else {
            // goback to current view
            updateStartTaskScreen();
            mMenuLeft.setEnabled(true);
            mMenuLeft.setImageResource(R.drawable.face_white);
            mMenuTitle.setText(getString(R.string.start_screen_title));
            mMenuRight.setImageResource(R.drawable.help_task);
            mDisplayHelp = !mDisplayHelp;
        }
    }

    // ## +++++++++++++++++++++++++++++++
    // ## Private methods
    // ## +++++++++++++++++++++++++++++++

    private boolean updateStartTaskScreen() {
        // Validation: Network availability
        if (!DaonLabApplication.getApplication().isNetworkAvailable()) {
            // Without a network nothing is refreshed; the dialog's OK shows the retry label. No
            // shown caller uses the returned value.
            showErrorDialog(R.string.no_network_connection, R.string.no_network_conn_message, mOnConfirmClick);
            return false;
        }

        // Validation: Local Data
        if (startUploadDataService()) {
            // With results pending, the list is rebuilt from the local database only and the
            // server is not asked; otherwise the project is fetched and saved before the list is
            // built.
            startProcessingAsync(null);
        } else {
            showProgress();
            // The spinner stays until the callback's async task or one of its error paths replaces
            // it.
            fetchProjectData(); // runs async.
        }
        return true;
    }

    /**
     * Returns true when upload data is pending. The results are then either stored on the device
     * and dropped from the upload queue, or an upload is posted with the start button disabled
     * until a success broadcast. Returns false when nothing is pending.
     */
    private boolean startUploadDataService() {
        mEnableStartBtn = true;
        if (UploadManager.isDataForUploadPresent()) {
            // save data on the device storage
            if (SessionPreferences.isDataSaveOnDevice()) {
                boolean statusSaveResult = new StoreResultManager(getBaseContext())
                        .storeProjectData(SessionPreferences.getLastProjectSessionId());
                // If storing fails, the data stays queued and the next call tries again; the
                // method still returns true.
                if (statusSaveResult) {
                    // We need to disable the cancel time.
                    SessionPreferences.setCancelStartTime("-1");
                    UploadManager.removeUploadedData(SessionPreferences.getLastProjectSessionId());
                }
            } else {
                mEnableStartBtn = false;
                // Posting defers starting the upload service until the current refresh call has
                // returned.
                mUploadHandler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                UploadManager.startUploadService(StartScreenActivity.this);
                            }
                        }
                );
            }
            return true;
        }
        return false;
    }

    private void startUserDetailsActivity() {
        startActivity(UserDetailsActivity.getIntent(this, 2));
    }

    private void startSplashActivity(){
        Intent intent = SplashActivity.getIntent(StartScreenActivity.this, 0);
        startActivity(intent);
    }

    private void showProgress() {
        // Returns silently while any checked view is missing, as before mapUI has run.
        if (mRecyclerView == null || mMessageLayout == null
                || mProgressBar == null || mMessageLabel == null) {
            return;
        }
        mRecyclerView.setVisibility(View.GONE);
        mSubjectCode.setVisibility(View.GONE);
        mTasksStatus.setVisibility(View.GONE);
        mMessageLayout.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        mMessageLabel.setText(getString(R.string.please_wait));
        mMessageLabel.setOnClickListener(null);
    }

    private void hideMessageLayout() {
        // Restores the list, status line and app bar and re-enables the right menu icon.
        if (mRecyclerView != null && mMessageLayout != null) {
            mMessageLayout.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            mTasksStatus.setVisibility(View.VISIBLE);
            mAppBar.setVisibility(View.VISIBLE);
            mMenuRight.setEnabled(true);
        }
    }

    private void showMessage(String text) {
        // Leaves the screen unchanged while any checked view is missing.
        if (mRecyclerView == null || mMessageLayout == null
                || mProgressBar == null || mMessageLabel == null) {
            return;
        }
        mRecyclerView.setVisibility(View.GONE);
        mTasksStatus.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        mAppBar.setVisibility(View.VISIBLE);

        mMessageLayout.setVisibility(View.VISIBLE);
        mMessageLabel.setVisibility(View.VISIBLE);
        // An empty text shows the retry string, so callers pass "" to mean offer a retry; the
        // label always gets the retry click action, so any message shown here can also be tapped
        // to refresh.
        if (text.isEmpty()) {
            text = getString(R.string.retray);
        }
        mMessageLabel.setText(text);
        mMessageLabel.setOnClickListener(mRetryOnClickAction);
    }

    /**
     * Must run before any show or hide helper, since those rely on the view fields it fills.
     */
    private void mapUI() {
        // Set App Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Map UI
        mAppBar = findViewById(R.id.appBar);
        mNoTasksTodayTextView = (TextView) findViewById(R.id.noTasksTodayTextView);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        if (mRecyclerView != null) {
            mRecyclerView.setHasFixedSize(true);
        }

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this);
        // Reverse layout puts index 0 at the bottom, so the first session sits lowest and later
        // ones stack above it.
        mLayoutManager.setReverseLayout(true);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Specify an adapter
        mAdapter = new StartScreenListAdapter(this, new ArrayList<StartScreenListItem>(), this, mNoTasksTodayTextView, mHandler);
        mRecyclerView.setAdapter(mAdapter);

        mMessageLayout = findViewById(R.id.messageLayout);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        mMessageLabel = (TextView) findViewById(R.id.messageLabel);
        mTasksStatus = (TextViewDaon) findViewById(R.id.taskStatus);
        mSubjectCode = (TextViewDaon) findViewById(R.id.workerCode);
        mSubjectCode.setVisibility(View.GONE);

        buildMenuBar();
    }

    /**
     * Runs from mapUI and again from onPause; each run replaces both click listeners and resets
     * the icons and title to list mode.
     */
    private void buildMenuBar() {
        mMenuLeft = (ImageView) findViewById(R.id.menuLeftItem);
        mMenuLeft.setImageResource(R.drawable.face_white);
        mMenuLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // open user details activity
                startUserDetailsActivity();
                // This screen is finished after opening user details, so it is not left on the
                // back stack.
                StartScreenActivity.this.finish();
            }
        });

        mMenuRight = (ImageView) findViewById(R.id.menuRightItem);
        mMenuRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDisplayHelp) {
                    // Help mode swaps the adapter's rows for the samples and hides the left icon,
                    // status line, no-tasks text and subject code.
                    buildHelpList();

                    hideMessageLayout();
                    mMenuLeft.setEnabled(false);
                    mMenuLeft.setImageResource(android.R.color.transparent);
                    mMenuTitle.setText(getString(R.string.help_title));
                    mMenuRight.setImageResource(R.drawable.close);
                    mTasksStatus.setVisibility(View.GONE);
                    mNoTasksTodayTextView.setVisibility(View.GONE);
                    mSubjectCode.setVisibility(View.GONE);
                } else {
                    // Leaving help runs a full refresh, which replaces the sample rows with the
                    // real list.
                    updateStartTaskScreen();
                    mMenuLeft.setEnabled(true);
                    mMenuLeft.setImageResource(R.drawable.face_white);
                    mMenuTitle.setText(getString(R.string.start_screen_title));
                    mMenuRight.setImageResource(R.drawable.help_task);
                }
                // Toggled after either branch, so mDisplayHelp always matches the mode just shown.
                mDisplayHelp = !mDisplayHelp;
            }
        });
        mMenuRight.setImageResource(R.drawable.help_task);

        mMenuTitle = (TextViewDaon) findViewById(R.id.menuTitle);
        mMenuTitle.setText(getString(R.string.start_screen_title));
    }

    private View.OnClickListener mRetryOnClickAction = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            updateStartTaskScreen();
        }
    };

    /**
     * Builds five fixed sample rows dated today and marked isHelpTask, flagged in turn as passed,
     * upload, current, future available and future unavailable, and shows them in place of the
     * real list.
     */
    private void buildHelpList(){
        List<StartScreenListItem> listItems = new ArrayList<>();

        // help item 1
        ProjectSession projectSession = new ProjectSession();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(getString(R.string.server_date_pattern));
        // Today's date is formatted with the server date pattern and used for both date fields, so
        // the sample rows look like real sessions dated today.
        String lastDate = simpleDateFormat.format(new Date()) ;
        projectSession.date = lastDate;
        projectSession.calculatedDate = lastDate;
        // All five rows share this one ProjectSession; only the first argument, 1 to 5, differs,
        // and it gives each row's number.
        StartScreenListItem projectTaskItem = StartScreenListItem.getPassedProjectTaskItem(Integer.toString(1), projectSession);
        projectTaskItem.isHelpTask = true;

        listItems.add(projectTaskItem);

        // help item 2
        projectTaskItem = StartScreenListItem.getPassedProjectTaskItem(Integer.toString(2), projectSession);
        projectTaskItem.isHelpTask = true;
        projectTaskItem.isUploadTask = true;

        listItems.add(projectTaskItem);

        // help item 3
        projectTaskItem = StartScreenListItem.getPassedProjectTaskItem(Integer.toString(3), projectSession);
        projectTaskItem.isHelpTask = true;
        projectTaskItem.isCurrentTask = true;

        listItems.add(projectTaskItem);

        // help item 4
        projectTaskItem = StartScreenListItem.getPassedProjectTaskItem(Integer.toString(4), projectSession);
        projectTaskItem.isHelpTask = true;
        projectTaskItem.isFutureTask = true;
        projectTaskItem.isAvailableTask = true;

        listItems.add(projectTaskItem);

        // help item 5
        projectTaskItem = StartScreenListItem.getPassedProjectTaskItem(Integer.toString(5), projectSession);
        projectTaskItem.isHelpTask = true;
        projectTaskItem.isFutureTask = true;
        projectTaskItem.isAvailableTask = false;

        listItems.add(projectTaskItem);

        mAdapter.setList(listItems);
        mAdapter.notifyDataSetChanged();
    }

    private void fetchProjectData() {
        ProjectService.getProject(SessionPreferences.getProjectId(),
                new Callback<Project>() {
                    @Override
                    public void onResponse(Call<Project> call, final Response<Project> response) {
                        // Confirm a response from server was positive
                        if (response.isSuccessful()) {
                            Project project = response.body();
                            startProcessingAsync(project);
                        } else {
                            // A 401 response leads, on OK, to logging out the current user mode,
                            // opening the splash screen and finishing this one; other codes hide
                            // the spinner and show a generic error whose OK shows the retry label.
                            if (response.code() == 401) {
                                showErrorDialog(R.string.error_title, R.string.unauthorized_project_message,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                UserMode.logOutUserData(SessionPreferences.getUserMode());
                                                startSplashActivity();
                                                StartScreenActivity.this.finish();
                                            }
                                        });
                            } else {
                                hideMessageLayout();
                                showErrorDialog(R.string.error_title, R.string.error_has_occured_message, mOnConfirmClick);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Project> call, Throwable t) {
                        String message = getString(R.string.project_task_read_error_msg);
                        // The message is prefixed by failure type: IOException counts as a network
                        // error and IllegalStateException as a conversion error; other throwables
                        // get only the base text.
                        if (t instanceof IOException) {
                            message = getString(R.string.network_error_msg) + ". " + message;
                        } else if (t instanceof IllegalStateException) {
                            message = getString(R.string.conversion_error) + ". " + message;
                        }
                        hideMessageLayout();
                        showErrorDialog(getString(R.string.error_title), message, mOnConfirmClick);
                    }
                }
        );
    }

    /**
     * Returns 0 on success and -1 when the project has no tasks or the session builder fails. The
     * project row is written first, so it stays in the database even when the session save fails.
     */
    @WorkerThread
    private int saveProjectData(Project project) {
        // Validation: the project must contain tasks
        if (project.projectTasks.isEmpty()) {
            return -1;
        }

        // update or insert new project
        mDbDriver.insertOrUpdate(new ProjectTableDefinition(), project);

        ProjectSessionBuilder projectSessionBuilder = new ProjectSessionBuilder(this, mDbDriver);
        boolean result = projectSessionBuilder.saveProjectData(project);
        return result ? 0 : -1;
    }

    /**
     * Walks every task in the order the database returns them, and each task's sessions, numbering
     * rows from 1 across all tasks. The first session not yet passed becomes the current row and
     * its index goes to mStartBtnPosition; later unpassed sessions become future rows. Example:
     * task A with two passed sessions and task B with two unpassed ones gives rows 1 to 4, the
     * start row at index 2 and row 4 as future.
     */
    @WorkerThread
    private List<StartScreenListItem> getListItems() {

        // Model list for UI list
        List<StartScreenListItem> itemList = new ArrayList<>();

        List<ModelEntityInterface> projectTasks = mDbDriver.getModelEntitiesList(new ProjectTaskTableDefinition());
        if (projectTasks == null || projectTasks.isEmpty()) {
            return itemList;
        }
        boolean isCurrentProjectSessionFound = false;
        // Reset on each build, so a list with no current session reports -1.
        mStartBtnPosition = -1;
        int itemCounter = 0;
        for (ModelEntityInterface entityInterface : projectTasks) {
            ProjectTask projectTask = (ProjectTask) entityInterface;
            List<ProjectSession> projectSessionList = getProjectSessionsByProjectTaskId(projectTask.id);
            if (projectSessionList.isEmpty()) {
                continue;
            }
            for (int i = 0; i < projectSessionList.size(); i++) {
                itemCounter++;
                ProjectSession projectSession = projectSessionList.get(i);

                StartScreenListItem projectTaskItem;
                if (projectSession.isPassed) {
                    projectTaskItem = StartScreenListItem.getPassedProjectTaskItem(Integer.toString(itemCounter), projectSession);
                } else if (!isCurrentProjectSessionFound) {
                    isCurrentProjectSessionFound = true;
                    projectTaskItem = StartScreenListItem.getCurrentProjectTaskItem(Integer.toString(itemCounter), projectSession);
                    mStartBtnPosition = itemCounter - 1;
                    // Every row before the current one is passed, so the row just before it is the
                    // latest passed session and is flagged for upload when data is pending; with
                    // the current row at index 0 there is no row to flag.
                    if (UploadManager.isDataForUploadPresent() && mStartBtnPosition != 0) {
                        itemList.get(mStartBtnPosition - 1).isUploadTask = true;
                    }
                } else {
                    projectTaskItem = StartScreenListItem.getFutureProjectTaskItem(Integer.toString(itemCounter), projectSession);
                }

                itemList.add(projectTaskItem);
            }
        }

        // no current session: mark the last item as the one awaiting upload
        if (mStartBtnPosition == -1 && UploadManager.isDataForUploadPresent()) {
            // When every session is passed, the last row, the latest passed one, carries the
            // upload flag.
            itemList.get(itemList.size() - 1).isUploadTask = true;
        }

        return itemList;
    }

    @WorkerThread
    private List<ProjectSession> getProjectSessionsByProjectTaskId(String projectTaskId) {
        // Builds the clause "[project_task_id]=?" and binds the task id as its argument instead of
        // placing it in the SQL text.
        String where = String.format("[%s]=?", "project_task_id");
        String[] args = {projectTaskId};
        List<ModelEntityInterface> modelEntityList = mDbDriver.getModelEntitiesList(
                new ProjectSessionTableDefinition(), where, args,
                null, null, null);
        // The cast through Object turns the entity list into a session list without converting its
        // elements, so every entity returned by the driver here must be a ProjectSession.
        return (List<ProjectSession>) (Object) modelEntityList;
    }

    @SuppressWarnings("unused")
    private long removeProjectById(String id) {
        // Deletes the project rows whose id matches, with the id bound as an argument, and returns
        // the driver's delete result.
        String where = String.format("[%s]=?", "id");
        String[] args = {id};
        return mDbDriver.deleteModelEntity(new ProjectTableDefinition(), where, args);
    }

    @Override
    public void onListItemClick(StartScreenListItem item) {
        // Rows without a session id do nothing when tapped.
        if (item == null || item.projectSessionId == null) return;
        Date currentDate = new Date();
        Date projectSessionAvailableDate = new Date(item.date);
        // isAvailable is true when the row's date is still in the future, so capture starts only
        // when the session date is now or earlier; tapping a later row does nothing.
        boolean isAvailable = currentDate.before(projectSessionAvailableDate);
        if (!isAvailable) {
            // The spinner stays until the screen is resumed and onResume's refresh replaces it.
            showProgress();
            startCapturingActivity(item.projectTaskId, item.projectSessionId, item.itemName);
        }
    }

    private void startCapturingActivity(String projectTaskId, String projectSessionId, String projectTaskName) {
        Intent intent = CapturingActivity.getIntent(this, projectTaskId, projectSessionId, projectTaskName);
        startActivity(intent);
    }

    private void showErrorDialog(String title, String message, DialogInterface.OnClickListener clickListener) {
        // The confirm dialog has only an OK button, whose listener decides what follows.
        DialogTools.createConfirmDialog(this, title, message, getString(R.string.ok), clickListener, false).show();
    }

    private void showErrorDialog(int title, int message, DialogInterface.OnClickListener clickListener) {
        showErrorDialog(getString(title), getString(message), clickListener);
    }

    private void startProcessingAsync(Project project) {
        // A new task is created on each call; a task already running is not cancelled here, and
        // this field then points only at the new one.
        mCurrentAsync = new RequestProcessingAsyncTask(project != null);
        mCurrentAsync.execute(project);
    }

    private void stopProcessingAsync() {
        if (mCurrentAsync != null) {
            mCurrentAsync.cancel(true);
            mCurrentAsync = null;
        }
    }

    private List<UploadRequestObject.ProjectSessionUp> getPassedProjectSessionsFromServer(ProjectTask task) {
        // Looks up the server's session records for the stored subject id and this task's id
        // through the service's synchronous call.
        String subjectId = SessionPreferences.getSubjectId();
        return ProjectSessionService.findBySubjectAndProjectTaskSync(subjectId, task.id);
    }

    /**
     * OK on the error dialogs shows the retry label and closes the dialog, so the user can start
     * the refresh again.
     */
    private DialogInterface.OnClickListener mOnConfirmClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int id) {
            showMessage("");
            dialog.dismiss();
        }
    };

}
