/*
 * Shows a splash image, then decides where to send the user from stored session values and the
 * local database. onCreate binds the views, lets checkBundle pick the delay and whether the image
 * shows, then posts splashRunnable on mHandler. The runnable waits for the application object,
 * asks getNextStep for a destination, and either reveals an in-place info panel with a scan button
 * or starts another activity and finishes. The static getIntent builds a relaunch intent whose
 * KEY_SPLASH_SCREEN extra removes the delay and hides the image.
 */
package com.qualevik.daonlab;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.qualevik.daonlab.custom.TextViewDaon;
import com.qualevik.daonlab.database.DBDriver;
import com.qualevik.daonlab.model.subject.Subject;
import com.qualevik.daonlab.model.subject.SubjectTableDefinition;
import com.qualevik.daonlab.qr_code.QrCodeCameraActivity;
import com.qualevik.daonlab.start_screen.StartScreenActivity;
import com.qualevik.daonlab.supervisor.SupervisorActivity;
import com.qualevik.daonlab.user_details.UserDetailsActivity;
import com.google.gson.Gson;

public class SplashActivity extends AppCompatActivity {
    public static final String TAG = "SplashActivity";
    public static final String KEY_SPLASH_SCREEN = "com.qualevik.daonlab.KEY_SPLASH_SCREEN";
    /**
     * Set in onCreate and set back to null in finish, giving other code static access to the
     * running splash activity.
     */
    public static SplashActivity instance;
    private TextViewDaon mInfoMessageTitle;
    private TextViewDaon mInfoMessageContent;
    private TextViewDaon mInfoMessageBtn;
    private ImageView mInfoMessageImage;
    private TextViewDaon mInfoMessageLink;
    private View mInfoMessageLayout;
    private ImageView mSplashImage;
    /**
     * Delay in milliseconds before splashRunnable first runs and between its retries; checkBundle
     * sets it to 1000 or 0.
     */
    private int mSplashTimeout;

    /*************************************
     ******     LIFECYCLE     *******
     *************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_splash);
        mapUI();
        // Must follow mapUI because it touches mSplashImage, and precede postDelayed so the delay
        // it picks is the one used.
        checkBundle();
        mHandler.postDelayed(splashRunnable, mSplashTimeout);
    }

    @Override
    public void finish() {
        super.finish();
        // Clears the static reference so it does not keep pointing at a finished activity.
        instance = null;
    }

    /**
     * Destinations returned by getNextStep and dispatched by splashRunnable.
     */
    public enum NextStep {
        ScanQrCode, Dashboard, UserDetails, SupervisorMultiUser
    }

    /**
     * checkBundle only tests whether this extra is present, not its value, so any type gives a 0
     * ms delay and a hidden image.
     */
    public static Intent getIntent(Context context, int type) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra(SplashActivity.KEY_SPLASH_SCREEN, type);
        return intent;
    }

    /*************************************
     ****** APP DATA PREP METHODS ********
     *************************************/
    private void checkBundle() {
        mSplashImage.setVisibility(View.VISIBLE);
        // A normal launch without the extra shows the image for 1000 ms.
        mSplashTimeout = 1000;
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey(KEY_SPLASH_SCREEN)) {
                mSplashTimeout = 0;
                mSplashImage.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void mapUI() {
        mInfoMessageTitle = (TextViewDaon) findViewById(R.id.infoMessageTitle);
        mInfoMessageContent = (TextViewDaon) findViewById(R.id.infoMessageContent);
        mInfoMessageBtn = (TextViewDaon) findViewById(R.id.infoMessageBtn);
        mInfoMessageImage = (ImageView) findViewById(R.id.infoMessageImage);
        mInfoMessageLink = (TextViewDaon) findViewById(R.id.infoMessageLink);
        mInfoMessageLayout = findViewById(R.id.infoMessageLayout);

        mSplashImage = (ImageView) findViewById(R.id.imageView);

        // The link opens the supervisor screen and finishes this one, so Back does not return to
        // the splash.
        mInfoMessageLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainIntent = new Intent(SplashActivity.this, SupervisorActivity.class);
                startActivity(mainIntent);
                finish();
            }

        });

        // The button opens the QR scanner without finishing, so this panel is still underneath
        // when the user comes back.
        mInfoMessageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQrScanScreen();
            }
        });
    }

    /*************************************
     ****** FUNCTIONALITY METHODS ********
     *************************************/
    private void showStartInfoMessage() {

        // Used in place of navigation when getNextStep returns ScanQrCode; the panel stays visible
        // until a button or link is used.
        mInfoMessageTitle.setText(R.string.qrcode_start_msg_title);
        mInfoMessageContent.setText(R.string.qrcode_start_msg_content);
        mInfoMessageBtn.setText(R.string.qrcode_start_msg_btn);

        mInfoMessageLayout.setVisibility(View.VISIBLE);
        mInfoMessageLink.setVisibility(View.VISIBLE);
    }

    Runnable splashRunnable = new Runnable() {
        @Override
        public void run() {
            // getNextStep is not run until the application object exists; the runnable re-posts
            // itself with the same delay, for example every 1000 ms on a normal launch, or on the
            // next message-loop turn when the delay is 0.
            if (DaonLabApplication.getApplication() == null) {
                mHandler.postDelayed(splashRunnable, mSplashTimeout);
                Log.d(TAG, "Application not created. Splash screen extended.");
            } else {
                // GONE also frees the image's layout space for the info panel or the transition.
                mSplashImage.setVisibility(View.GONE);
                NextStep nextStep = getNextStep();
                switch (nextStep) {
                    case ScanQrCode:
                        showStartInfoMessage();
                        break;
                    case UserDetails:
                        showUserDetailsScreen();
                        break;
                    case Dashboard:
                        showDashboard();
                        break;
                    case SupervisorMultiUser:
                        showSupervisorScreen();
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Built with no looper argument, so it posts to the looper of the thread creating the
     * activity; field initializers run before onCreate, so it exists when onCreate posts.
     */
    private Handler mHandler = new Handler();

    /**
     * Order of checks: if any of the four session values is empty, supervisor or multi-user mode
     * wins, otherwise QR scan; if all are set, a cached subject JSON with the same id gives
     * UserDetails, then a database row with that id gives Dashboard, else QR scan. Example: token,
     * domain, project set and subject "s1" with cached JSON id "s1" gives UserDetails; with empty
     * JSON and a row "s1" gives Dashboard.
     */
    private NextStep getNextStep() {
        String oauthToken = SessionPreferences.getOauthToken();
        String domain = SessionPreferences.getDomain();
        String projectId = SessionPreferences.getProjectId();
        String subjectId = SessionPreferences.getSubjectId();
        if (oauthToken.isEmpty() || domain.isEmpty() || projectId.isEmpty() || subjectId.isEmpty()) {
            // These two modes go to the supervisor screen even when the session is incomplete,
            // skipping QR onboarding.
            if (SessionPreferences.getUserMode().contentEquals(UserMode.SUPERVISOR_MODE) || SessionPreferences.getUserMode().contentEquals(UserMode.MULTI_USER_MODE)) {
                return NextStep.SupervisorMultiUser;
            }
            return NextStep.ScanQrCode;
        } else {
            String subjectJson = SessionPreferences.getSubjectJson();
            // An empty JSON string skips parsing and falls through to the database lookup.
            if (!subjectJson.isEmpty()) {
                Subject subject = convertJsonStringToSubject(subjectJson);
                if (subject.id.equals(subjectId)) {
                    return NextStep.UserDetails;
                }
            }
            DBDriver dbDriver = new DBDriver(this);
            Subject model = (Subject) dbDriver.getModelEntityById(new SubjectTableDefinition(), subjectId);
            // Released before the result is examined so every return path below leaves the driver
            // released.
            dbDriver.releaseResources();
            if (model == null) {
                return NextStep.ScanQrCode;
            } else {
                if (model.id.equals(subjectId)) {
                    return NextStep.Dashboard;
                } else {
                    return NextStep.ScanQrCode;
                }
            }
        }
    }

    /**
     * Gson fills a new Subject from the JSON by matching field names.
     */
    private Subject convertJsonStringToSubject(String subjectJson) {
        return new Gson().fromJson(subjectJson, Subject.class);
    }

    /*************************************
     ****** NEXT VIEW METHODS ********
     *************************************/
    private void showUserDetailsScreen() {
        Intent intent = UserDetailsActivity.getIntent(this, 1);
        startActivity(intent);
        finish();
    }

    public void showDashboard() {
        Intent mainIntent = new Intent(SplashActivity.this, StartScreenActivity.class);
        startActivity(mainIntent);
        finish();
    }

    /**
     * Uses the base context and does not finish, unlike the other next-view methods, so this
     * activity stays on the back stack.
     */
    public void showQrScanScreen() {
        Intent mainIntent = new Intent(getBaseContext(), QrCodeCameraActivity.class);
        startActivity(mainIntent);
    }

    public void showSupervisorScreen() {
        Intent mainIntent = new Intent(SplashActivity.this, SupervisorActivity.class);
        startActivity(mainIntent);
        finish();
    }
}
