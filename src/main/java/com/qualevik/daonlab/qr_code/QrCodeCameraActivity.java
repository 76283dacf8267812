/*
 * Reads a QR code, either from the camera preview or from the URI that opened the activity, and
 * uses the parsed fields to load or create a subject on the server. After that it moves on to
 * terms and conditions, a welcome panel or the start screen. onCreate wipes the session
 * preferences and the local database; mapUI then builds the views, creates the CameraXManager and
 * either starts scanning or asks for camera permission. Every value goes through onQrCodeDetected,
 * where the flag mIsCodeCheckedOnce lets one code be handled at a time until a dialog or a terms
 * result clears it. Both request chains store the domain, token, project and user mode in
 * SessionPreferences, which later audit calls and onActivityResult read back.
 */
package com.qualevik.daonlab.qr_code;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.qualevik.daonlab.DaonLabApplication;
import com.qualevik.daonlab.R;
import com.qualevik.daonlab.SessionPreferences;
import com.qualevik.daonlab.SplashActivity;
import com.qualevik.daonlab.TermsConditionsActivity;
import com.qualevik.daonlab.UserMode;
import com.qualevik.daonlab.api.ClientProjectCallback;
import com.qualevik.daonlab.api.SubjectService;
import com.qualevik.daonlab.camera.CameraXManager;
import com.qualevik.daonlab.custom.TextViewDaon;
import com.qualevik.daonlab.database.DBDriver;
import com.qualevik.daonlab.model.project.Project;
import com.qualevik.daonlab.model.subject.Audit;
import com.qualevik.daonlab.model.subject.EnrollObj;
import com.qualevik.daonlab.model.subject.Subject;
import com.qualevik.daonlab.model.subject.SubjectTableDefinition;
import com.qualevik.daonlab.model.subject.enums.AuditAction;
import com.qualevik.daonlab.model.subject.enums.AuditLevel;
import com.qualevik.daonlab.qr_code.Parser.QrCodeParser;
import com.qualevik.daonlab.qr_code.Parser.QrCodeParserFactory;
import com.qualevik.daonlab.qr_code.Parser.QrCodeParserWorker;
import com.qualevik.daonlab.start_screen.StartScreenActivity;
import com.qualevik.daonlab.supervisor.SupervisorActivity;
import com.qualevik.daonlab.tools.DialogTools;
import com.qualevik.daonlab.tools.Utils;
import com.qualevik.daonlab.user_details.UserDetailsActivity;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import okhttp3.Headers;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implementing CameraXQRCodeListener lets the camera manager deliver decoded values to
 * onQrCodeDetected once mapUI has registered this activity.
 */
public class QrCodeCameraActivity extends AppCompatActivity implements View.OnClickListener, CameraXManager.CameraXQRCodeListener {
    private static final String TAG = "QrCode-Reader";
    /**
     * Request code sent with the camera permission request; onRequestPermissionsResult ignores
     * results carrying any other code.
     */
    private static final int RC_HANDLE_CAMERA_PERM = 2;
    private TextViewDaon mQrCodeScanStatus;
    private TextViewDaon mInfoMessageTitle;
    private TextViewDaon mInfoMessageContent;
    private TextViewDaon mInfoMessageBtn;
    private ImageView mInfoMessageImage;
    private TextViewDaon mInfoMessageLink;
    private TextViewDaon mMenuTitle;
    private Toolbar mToolBar;
    private View mAppBarLayout;
    private View mInfoMessageLayout;
    private ImageView mMenuLeft;
    private ImageView mMenuRight;
    private CameraXManager cameraXManager = null;
    private PreviewView barcodePreviewView;
    /**
     * Set to true by the first detection it lets through, and again after a subject is validated.
     * It is cleared by the dialog listeners and by a cancelled terms screen outside supervisor or
     * multi-user mode. While it is true, further detections are dropped, and the info button opens
     * user details instead of restarting the camera.
     */
    private boolean mIsCodeCheckedOnce = false;
    private DaonLabApplication mApplication;
    /**
     * True only when the activity was started with intent data. Confirming an error dialog then
     * finishes the activity instead of restarting the camera, and the enroll continuation runs
     * with no delay.
     */
    private boolean mURLEnroll;
    /**
     * Created while the activity is constructed and used to post the steps that follow a
     * successful subject request.
     */
    private Handler mHandler;

    /**
     * Runs before onCreate, so it only fetches the application and creates the handler; no view
     * exists yet.
     */
    public QrCodeCameraActivity() {
        mApplication = DaonLabApplication.getApplication();
        mURLEnroll = false;
        mHandler = new Handler();
    }

    // DialogTools onClick listener.
    private DialogInterface.OnClickListener mOnConfirmClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            mIsCodeCheckedOnce = false; // qrcode can be scanned again.
            dialogInterface.dismiss();
            if(mURLEnroll) finish();
            else cameraXManager.startCamera(); // the camera stopped when the code was read
        }
    };

    // DialogTools onClick listener.
    private DialogInterface.OnClickListener mDialogQrCodeTrackingErrorConfirmationClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            mIsCodeCheckedOnce = false; // qrcode can be scanned again.
            dialogInterface.dismiss();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code_camera);
        Uri data = this.getIntent().getData();
        mapUI();
        // Clear all session data
        SessionPreferences.removeAllSessionData();
        DBDriver db = new DBDriver(this);// Clear DAON Lab DB
        db.clearDB(true);
        db.releaseResources();
        if (data != null){
            mURLEnroll = true;
            // The whole URI string is handled exactly like a value read by the camera.
            onQrCodeDetected(data.toString());
        }
    }

    /**
     * The camera manager is built before the permission check because showCameraView and the
     * permission result both call it.
     */
    private void mapUI() {
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        mAppBarLayout = findViewById(R.id.appBarLayout);
        mInfoMessageTitle = (TextViewDaon) findViewById(R.id.infoMessageTitle);
        mInfoMessageContent = (TextViewDaon) findViewById(R.id.infoMessageContent);
        mInfoMessageBtn = (TextViewDaon) findViewById(R.id.infoMessageBtn);
        mInfoMessageImage = (ImageView) findViewById(R.id.infoMessageImage);
        mInfoMessageLink = (TextViewDaon) findViewById(R.id.infoMessageLink);

        mInfoMessageLayout = findViewById(R.id.infoMessageLayout);
        mMenuLeft = (ImageView) findViewById(R.id.menuLeftItem);
        mMenuLeft.setImageResource(R.drawable.arrow_white);
        mMenuRight = (ImageView) findViewById(R.id.menuRightItem);
        mMenuTitle = (TextViewDaon) findViewById(R.id.menuTitle);
        mQrCodeScanStatus = (TextViewDaon) findViewById(R.id.qrCodeScanStatus);

        mInfoMessageBtn.setOnClickListener(this);
        mMenuLeft.setOnClickListener(this);
        mMenuRight.setOnClickListener(this);
        barcodePreviewView = (PreviewView) findViewById(R.id.barcode_preview_view);

        // Opens the supervisor screen; showEndInfoMessage hides this link on the welcome panel.
        mInfoMessageLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(QrCodeCameraActivity.this, SupervisorActivity.class));
            }
        });

        cameraXManager = new CameraXManager.Builder(barcodePreviewView, CameraXManager.CaptureType.Barcode, this).build();
        cameraXManager.setQrCodeDetectedListener(this); // register for qr code detection

        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        // Without permission the camera is not started here; onRequestPermissionsResult starts it
        // once the user grants it.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            requestCameraPermission();
        } else {
            showCameraView();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.menuLeftItem:
                this.onBackPressed();
                break;
            case R.id.menuRightItem:
                switchCamera();
                break;
            case R.id.infoMessageBtn:
                if (!mIsCodeCheckedOnce) {
                    showCameraView();
                }
                else{
                    showUserDetailsScreen();


                }
                break;
        }
    }

    /**
     * Finishes the splash activity, if one is still held, as well as this one, so back navigation
     * from user details does not return to scanning.
     */
    private void showUserDetailsScreen(){
        startActivity(UserDetailsActivity.getIntent(QrCodeCameraActivity.this, 1));

        if (SplashActivity.instance != null) {
            SplashActivity.instance.finish();
        }
        finish();


    }

    /**
     * Puts every view back into the scanning state with the orange status banner; error paths also
     * call it to restart scanning.
     */
    private void showCameraView() {
        cameraXManager.startCamera();
        mInfoMessageLayout.setVisibility(View.GONE);
        mMenuLeft.setVisibility(View.VISIBLE);
        mMenuRight.setVisibility(View.VISIBLE);
        mMenuTitle.setText(R.string.qrcode_capture_menu_title);
        mMenuTitle.setVisibility(View.VISIBLE);
        mAppBarLayout.setVisibility(View.VISIBLE);
        barcodePreviewView.setVisibility(View.VISIBLE);
        mQrCodeScanStatus.setVisibility(View.VISIBLE);
        mQrCodeScanStatus.setText(R.string.qrcode_scann_info);
        mQrCodeScanStatus.setTextColor(Utils.getColor(R.color.text_gray2_color));
        mQrCodeScanStatus.setBackgroundColor(Utils.getColor(R.color.daon_orange));
    }

    /**
     * Shows the welcome panel for the named user. It clears the menu icons and their listeners so
     * that back and camera switching do nothing there. It then records a welcome audit entry using
     * the subject id and domain that performEnrollRequest saved in the session.
     */
    private void showEndInfoMessage(String userName) {
        barcodePreviewView.setVisibility(View.GONE);
        mQrCodeScanStatus.setVisibility(View.GONE);
        mInfoMessageLink.setVisibility(View.INVISIBLE);
        mInfoMessageTitle.setText(getString(R.string.qrcode_end_msg_title) + userName);
        mInfoMessageContent.setText(R.string.qrcode_end_msg_content);
        mInfoMessageBtn.setText(R.string.qrcode_end_msg_btn);
        mInfoMessageImage.setImageResource(R.drawable.face_blue);
        mInfoMessageLayout.setVisibility(View.VISIBLE);        // Clean back arrow
        mMenuLeft.setImageResource(android.R.color.transparent);
        mMenuLeft.setOnClickListener(null);
        mMenuRight.setImageResource(android.R.color.transparent);
        mMenuRight.setOnClickListener(null);
        mMenuTitle.setText(R.string.qrcode_end_menu_title);
        mMenuTitle.setVisibility(View.VISIBLE);
        mAppBarLayout.setVisibility(View.VISIBLE);
        createAuditEntry(AuditAction.WELCOME, AuditLevel.INFO, getString(R.string.audit_welcome_screen), SessionPreferences.getSubjectId(), SessionPreferences.getDomain());
    }

    private void switchCamera() {
        cameraXManager.switchCamera();
    }


    /**
     * Resolves the string resources and delegates to the String overload.
     */
    private void showErrorDialog(int title, int errorMsg, DialogInterface.OnClickListener clickListener) {
        String titleStr = getString(title);
        String errorMsgStr = getString(errorMsg);
        showErrorDialog(titleStr, errorMsgStr, clickListener);
    }

    private void showErrorDialog(String title, String errorMsg, DialogInterface.OnClickListener listener) {
        // The dialog is shown only while the activity is not finishing; network callbacks can
        // still arrive after finish().
        if(!isFinishing())
            DialogTools.createConfirmDialog(this, title, errorMsg, getString(R.string.ok), listener, false).show();

    }

    @Override
    public void onQrCodeDetected(final String strQrCodeValue) {
        if (mIsCodeCheckedOnce)
            return;
        else
            mIsCodeCheckedOnce = true;

        final QrCodeParser qrCode = QrCodeParserFactory.getQrParser(strQrCodeValue);
        // No parser matched the value. The flag stays true until the dialog is confirmed, and the
        // camera, which was never stopped, keeps running behind it.
        if (qrCode == null) {
            showErrorDialog(R.string.error_title, R.string.error_message_url, mOnConfirmClick);
            return;
        }
        // The camera is stopped only once a parser exists; every later path restarts it or leaves
        // the screen.
        cameraXManager.stopCamera();

        Log.d(TAG, "onQrCodeTracked");
        // Dialog and view work is posted to the main thread; when this is already the main thread,
        // as when called from onCreate, the runnable runs at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!mApplication.isNetworkAvailable()) {
                    showErrorDialog(R.string.no_network_connection, R.string.no_network_conn_message, mOnConfirmClick);
                    createAuditEntry(AuditAction.QR, AuditLevel.ERROR, getString(R.string.audit_qr_scan_fail), qrCode.getUserId(), qrCode.getDomain() + "/");
                    return;
                } else if (!qrCode.qrCodeIsCorrect()) {
                    if (mURLEnroll) {
                        showErrorDialog(R.string.error_title, R.string.error_message_url, mOnConfirmClick);
                        // In URL mode the scanning layout is replaced by an empty view behind the
                        // dialog, whose OK finishes the activity.
                        View v = new View(QrCodeCameraActivity.this);
                        setContentView(v);
                    }else {
                        showErrorDialog(R.string.error_title, R.string.error_message, mOnConfirmClick);
                        // Restart Camera
                        showCameraView();
                    }
                    createAuditEntry(AuditAction.QR, AuditLevel.ERROR, getString(R.string.audit_qr_scan_fail), qrCode.getUserId(), qrCode.getDomain() + "/");
                    return;


                } else { //qrCodeIsCorrect
                    // Turns the status banner green to show the code was accepted while the
                    // request runs.
                    mQrCodeScanStatus.setBackgroundColor(Utils.getColor(R.color.daon_green2));
                    mQrCodeScanStatus.setText(R.string.qrcode_accepted);
                    mQrCodeScanStatus.setTextColor(Utils.getColor(R.color.text_white_color));
                    // Exact class comparison: only QrCodeParserWorker instances take the
                    // create-then-fetch chain, and any other parser, subclasses included, takes
                    // the plain enroll chain.
                    if (qrCode.getClass() == QrCodeParserWorker.class) {
                        performMTurkCreateRequest(qrCode);
                    } else {
                        performEnrollRequest(qrCode);
                    }
                    // Sent once the request has stored the QR's token and user mode, which the audit call reads.
                    createAuditEntry(AuditAction.QR, AuditLevel.INFO, getString(R.string.audit_qr_scan_success), qrCode.getUserId(), qrCode.getDomain() + "/");
                }
            }
        });

    }

    /**
     * Clears the token, subject id and project id but keeps the domain and user mode. Scanning
     * restarts immediately, and the dialog's OK only re-enables detection.
     */
    private void errorMsgResetScreen(String titleDlgMsg, String message) {
        showErrorDialog(titleDlgMsg, message, mDialogQrCodeTrackingErrorConfirmationClick);
        clearSessionCache();
        showCameraView();
    }

    private void clearSessionCache() {
        SessionPreferences.removeOauthToken();
        SessionPreferences.removeSubjectId();
        SessionPreferences.removeProjectId();
    }

    /**
     * Entries with an empty subject id are only logged. Otherwise a Subject carrying just the id
     * is wrapped in an Audit and sent to the given domain.
     */
    private void createAuditEntry(AuditAction action, AuditLevel level, String message, String subjectId, String domain) {

        if (subjectId.isEmpty()) {
            Log.w(TAG, "Fail to create Audit entry Subject ID is not valid.");
            return;
        }
        Subject subject = new Subject();
        subject.id = subjectId;
        Audit audit = new Audit(action, level, message, subject);
        SubjectService.createSubjectAuditEntry(audit, domain, new ClientProjectCallback<>());
    }

    /**
     * Returns true when the terms screen was launched, which happens when the subject has no
     * accepted project or its id differs from projectId. For example, an accepted project "p1"
     * with projectId "p1" returns false and the caller goes straight on. The outcome of the screen
     * arrives in onActivityResult.
     */
    private boolean showTermsAndConditions(Project subject, String projectId) {
        if(subject == null || !subject.id.contentEquals(projectId)){
            Intent intent = new Intent(QrCodeCameraActivity.this, TermsConditionsActivity.class);
            intent.putExtra("TC_PROJECT_ID", projectId);
            startActivityForResult(intent, TermsConditionsActivity.TERMS_AND_COND_ID);
        }else{
            return false;
        }
        return true;
    }

    /**
     * Also finishes the splash instance if one exists, so the start screen becomes the root of
     * navigation.
     */
    public void showStartScreen(){
        startActivity(new Intent(QrCodeCameraActivity.this, StartScreenActivity.class));
        if(SplashActivity.instance != null) SplashActivity.instance.finish();
        finish();
    }

    /**
     * The JSON is stored so onActivityResult can rebuild the subject after the terms screen
     * returns.
     */
    private String convertSubjectToJsonString(Subject s) {
        return new Gson().toJson(s);
    }
    /**
     * Self-directed path. A trailing slash is added to the domain if absent, so "a/b" is saved as
     * "a/b/". The QR token, user id, project id and mode are all saved before the subject request
     * is sent.
     */
    private void performEnrollRequest(final QrCodeParser qrCode) {
        String domain = qrCode.getDomain();
        if(domain.charAt(domain.length()-1)!='/') {
            domain += "/";
        }
        SessionPreferences.saveDomain(domain);
        SessionPreferences.saveOauthToken(qrCode.getToken());
        SessionPreferences.saveSubjectId(qrCode.getUserId());
        SessionPreferences.saveProjectId(qrCode.getProjectId());
        SessionPreferences.saveUserMode("com.qualevik.daonlab.SELF_DIRECTED_MODE");
        final Callback<EnrollObj> enrollCallback = new Callback<EnrollObj>() {
            @Override
            public void onResponse(Call<EnrollObj> call, Response<EnrollObj> response) {
                if (response.isSuccessful()) {
                    final EnrollObj enrollObj = response.body();
                    // A subject without an email counts as missing information and resets the
                    // screen like a failed request.
                    if (enrollObj.subject.email.isEmpty()){
                        errorMsgResetScreen(getString(R.string.missing_info), getString(R.string.error_missing_info));
                        createAuditEntry(AuditAction.ENROLL, AuditLevel.ERROR, getString(R.string.audit_enroll_fail), qrCode.getUserId(), "");
                    }
                    else{
                        // Set again so the info button on the welcome panel leads to user details.
                        mIsCodeCheckedOnce = true; // The user has been validated
                        Runnable continueToTermsAndConditions = new Runnable() {
                            @Override
                            public void run() {
                                SessionPreferences.saveSubjectJson(convertSubjectToJsonString(enrollObj.subject));
                                if(!showTermsAndConditions(enrollObj.subject.tcAccepted, qrCode.getProjectId())){
                                    showEndInfoMessage(enrollObj.subject.firstName);
                                }
                            }
                        };
                        // The continuation waits for the configured delay so the green accepted
                        // banner stays visible. In URL mode it runs with no delay, and the success
                        // audit is sent before it runs.
                        int delay = getResources().getInteger(R.integer.showing_screen_delay_time);
                        if(mURLEnroll)
                            delay = 0;
                        createAuditEntry(AuditAction.ENROLL, AuditLevel.INFO, getString(R.string.audit_enroll_success), qrCode.getUserId(), "");
                        mHandler.postDelayed(continueToTermsAndConditions, delay);
                    }
                } else { //Error NO Found User
                    errorMsgResetScreen(getString(R.string.missing_info), getString(R.string.error_missing_info));
                    createAuditEntry(AuditAction.ENROLL, AuditLevel.ERROR, getString(R.string.audit_enroll_fail), qrCode.getUserId(), "");
                }
            }
            @Override
            public void onFailure(Call<EnrollObj> call, Throwable t) {
                errorMsgResetScreen(getString(R.string.missing_info), getString(R.string.error_missing_info));
                createAuditEntry(AuditAction.ENROLL, AuditLevel.ERROR, getString(R.string.audit_enroll_fail), qrCode.getUserId(), "");
            }

        };
        // Fetches the subject named in the QR for its project; the callback above decides what
        // follows.
        SubjectService.getSubjectResource(qrCode.getUserId(), qrCode.getProjectId(), enrollCallback);
    }

    /**
     * Worker path, done in two steps. First a subject is created from the QR's project, user and
     * assignment ids. The token and subject id returned by that call then replace the QR values,
     * and the created subject is fetched with callbackEnroll. The subject id is therefore not
     * saved from the QR here.
     */
    private void performMTurkCreateRequest(final QrCodeParser qrCode) {
        String domain = qrCode.getDomain();
        if(domain.charAt(domain.length()-1)!='/') {
            domain += "/";
        }
        SessionPreferences.saveDomain(domain);
        SessionPreferences.saveOauthToken(qrCode.getToken());

        SessionPreferences.saveProjectId(qrCode.getProjectId());
        SessionPreferences.saveUserMode("com.qualevik.daonlab.MTURK_MODE");

        final Callback<EnrollObj> callbackEnroll = new Callback<EnrollObj>() {
            @Override
            public void onResponse(Call<EnrollObj> call, Response<EnrollObj> response) {
                if (response.isSuccessful()) {
                    final EnrollObj enrollObj = response.body();
                    // Store the subject in the local DB
                    DBDriver db = new DBDriver(getBaseContext());
                    SubjectTableDefinition subjectTable = new SubjectTableDefinition();
                    db.insertOrUpdate(subjectTable, enrollObj.subject);
                    db.releaseResources();

                    Runnable continueToTermsAndConditions = new Runnable() {
                        @Override
                        public void run() {
                            SessionPreferences.saveSubjectJson(convertSubjectToJsonString(enrollObj.subject));
                            // When terms are already accepted for this project, the stored JSON is
                            // dropped and the start screen opens directly.
                            if(!showTermsAndConditions(enrollObj.subject.tcAccepted, qrCode.getProjectId())){
                                SessionPreferences.removeSubjectJson();
                                showStartScreen();
                            }
                        }
                    };

                    mIsCodeCheckedOnce = true; // The user has been validated
                    // Posting with zero delay still defers the continuation until after this
                    // callback returns, so the audit below is queued first.
                    mHandler.postDelayed(continueToTermsAndConditions, 0);
                    // The audit uses the user id from the QR, not the id of the created subject.
                    createAuditEntry(AuditAction.ENROLL, AuditLevel.INFO, getString(R.string.audit_enroll_success), qrCode.getUserId(), "");
                }
                else{
                    errorMsgResetScreen(getString(R.string.user_create_error_title), getString(R.string.user_enroll_error_msg));
                    createAuditEntry(AuditAction.ENROLL, AuditLevel.ERROR, getString(R.string.audit_enroll_fail), qrCode.getUserId(), "");
                }
            }
            @Override
            public void onFailure(Call<EnrollObj> call, Throwable t) {
                errorMsgResetScreen(getString(R.string.user_create_error_title), getString(R.string.user_enroll_error_msg));
                createAuditEntry(AuditAction.ENROLL, AuditLevel.ERROR, getString(R.string.audit_enroll_fail), qrCode.getUserId(), "");
            }
        };
        final Callback<Subject> createCallback = new Callback<Subject>() {
            @Override
            public void onResponse(Call<Subject> call, Response<Subject> response) {
                if (response.isSuccessful()) {
                    final Subject subject = response.body();
                    Headers headers = response.headers();
                    if (subject != null && headers != null) {
                        // The session token for later calls comes from the "access-token" response
                        // header; a missing or empty header is treated as a failed creation.
                        String oauthToken = response.headers().get("access-token");
                        if (oauthToken != null && !oauthToken.isEmpty()) {
                            SessionPreferences.saveOauthToken(oauthToken);
                            SessionPreferences.saveSubjectId(subject.id);
                            SessionPreferences.saveSubjectCode(subject.mTurkCode);
                            SubjectService.getSubjectResource(subject.id, qrCode.getProjectId(), callbackEnroll);
                        }
                        else{
                            errorMsgResetScreen(getString(R.string.user_create_error_title), getString(R.string.user_create_error_msg));
                        }
                    }
                    else{
                        errorMsgResetScreen(getString(R.string.user_create_error_title), getString(R.string.user_create_error_msg));
                    }
                }else{
                    String msg = getString(R.string.user_create_error_msg);
                    int code = response.code();
                    // HTTP 400 gets its own message saying the user is already on the project;
                    // every other status uses the generic creation error.
                    if (code == 400) {
                        msg = getString(R.string.user_already_on_project);
                    }
                    errorMsgResetScreen(getString(R.string.user_create_error_title), msg);
                }
            }

            @Override
            public void onFailure(Call<Subject> call, Throwable t) {
                errorMsgResetScreen(getString(R.string.user_create_error_title), getString(R.string.user_create_error_msg));
            }
        };

        SubjectService.createMTurkSubject(qrCode.getProjectId(), qrCode.getUserId(), qrCode.getAssignmentId(), createCallback);
    }
    /**
     * When no rationale is needed, the system prompt is shown at once. Otherwise an indefinite
     * snackbar explains the need, and its OK action requests the permission.
     */
    private void requestCameraPermission() {
        Log.w(TAG, "Camera permission is not granted. Requesting permission");
        final String[] permissions = new String[]{Manifest.permission.CAMERA};
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(this, permissions, RC_HANDLE_CAMERA_PERM);
            return;
        }
        final Activity thisActivity = this;
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityCompat.requestPermissions(thisActivity, permissions,
                        RC_HANDLE_CAMERA_PERM);
            }
        };
        Snackbar.make(barcodePreviewView, R.string.permission_camera_rationale,
                Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.ok, listener)
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != RC_HANDLE_CAMERA_PERM) {
            return;
        }
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            cameraXManager.startCamera();
            return;
        }
    }

    /* Result method after the Terms and Conditions screen is closed */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TermsConditionsActivity.TERMS_AND_COND_ID) {
            if (resultCode == Activity.RESULT_OK) {
                String jsonString = SessionPreferences.getSubjectJson();
                Gson gson = new Gson();
                Subject subject = gson.fromJson(jsonString, Subject.class);

                if(subject.mTurk){
                    SessionPreferences.removeSubjectJson();
                    showStartScreen();
                }else{
                    showEndInfoMessage(subject.firstName);
                }

            }
            else{
                String userMode = SessionPreferences.getUserMode();
                // Supervisor and multi-user sessions go back to the supervisor screen and are
                // logged out. The self-directed and mTurk modes set by this activity reach the
                // else branch and return to scanning.
                if (userMode.equals("com.qualevik.daonlab.SUPERVISOR_MODE") || userMode.equals("com.qualevik.daonlab.MULTI_USER_MODE")) {
                    Intent intent = new Intent(QrCodeCameraActivity.this, SupervisorActivity.class);
                    startActivity(intent);
                    UserMode.logOutUserData(userMode);
                    finish();
                } else {
                    mIsCodeCheckedOnce = false; // qrcode can be scanned again.
                    cameraXManager.startCamera();
                    mQrCodeScanStatus.setVisibility(View.VISIBLE);
                    mQrCodeScanStatus.setText(R.string.qrcode_scann_info);
                    mQrCodeScanStatus.setTextColor(Utils.getColor(R.color.text_gray2_color));
                    mQrCodeScanStatus.setBackgroundColor(Utils.getColor(R.color.daon_orange));
                }
            }
        }
    }
}
