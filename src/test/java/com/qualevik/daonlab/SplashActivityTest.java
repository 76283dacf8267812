/*
 * Drives the launcher start of SplashActivity under Robolectric and checks which screen follows
 * for each kind of stored state. Every test begins from a fresh install, with preferences, domain
 * and database cleared. launch() then builds the activity with the launcher intent and advances
 * the main looper so the splash logic runs. The outcome is read from the next started activity or,
 * when none starts, from the info message layout.
 */
package com.qualevik.daonlab;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.qualevik.daonlab.database.DBDriver;
import com.qualevik.daonlab.model.subject.Subject;
import com.qualevik.daonlab.model.subject.SubjectTableDefinition;
import com.qualevik.daonlab.qr_code.QrCodeCameraActivity;
import com.qualevik.daonlab.start_screen.StartScreenActivity;
import com.qualevik.daonlab.supervisor.SupervisorActivity;
import com.qualevik.daonlab.user_details.UserDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void freshInstall() {
        // removeAllSessionData keeps the domain, so it is removed separately. clearDB(true)
        // empties the database, and the driver's resources are released once done.
        SessionPreferences.removeAllSessionData();
        SessionPreferences.removeDomain();
        DBDriver db = new DBDriver(RuntimeEnvironment.getApplication());
        db.clearDB(true);
        db.releaseResources();
    }

    private SplashActivity launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Idling one second of looper time lets delayed splash work run before the test inspects
        // the activity.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        return splash;
    }

    /**
     * Stores the token, domain, project and subject ids of a logged-in subject, but no subject
     * record and no pending subject JSON; each test adds one of those or neither.
     */
    private void storeSession() {
        SessionPreferences.saveOauthToken("subject-1-token");
        SessionPreferences.saveDomain("http://127.0.0.1:1/");
        SessionPreferences.saveProjectId("project-1");
        SessionPreferences.saveSubjectId("subject-1");
    }

    @Test
    public void freshInstallShowsStartMessageLeadingToQrScanOrSupervisor() {
        SplashActivity splash = launch();
        TextView button = splash.findViewById(R.id.infoMessageBtn);
        TextView link = splash.findViewById(R.id.infoMessageLink);
        assertTrue(splash.findViewById(R.id.infoMessageLayout).isShown());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.qrcode_start_msg_btn), button.getText().toString());
        assertEquals(View.VISIBLE, link.getVisibility());

        // getNextStartedActivity removes the intent it returns, so the second check sees only what
        // the link click started.
        button.performClick();
        assertEquals(QrCodeCameraActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        link.performClick();
        assertEquals(SupervisorActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void storedSessionWithSubjectInDatabaseOpensDashboard() {
        storeSession();
        Subject subject = new Subject();
        subject.id = "subject-1";
        DBDriver db = new DBDriver(RuntimeEnvironment.getApplication());
        // A database row whose id matches the stored subject id is what this case adds to the
        // session.
        db.insertModelEntity(new SubjectTableDefinition(), subject);
        db.releaseResources();

        assertEquals(StartScreenActivity.class.getName(), shadowOf(launch()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pendingSubjectDetailsOpenUserDetailsElseQrScanAgain() {
        storeSession();
        // Subject JSON kept in preferences counts as pending details and leads to the details
        // screen instead of the dashboard.
        SessionPreferences.saveSubjectJson("{\"id\":\"subject-1\",\"email\":\"jane.doe@example.com\"}");
        assertEquals(UserDetailsActivity.class.getName(), shadowOf(launch()).getNextStartedActivity().getComponent().getClassName());

        // A session whose subject is neither pending nor in the database goes back to the start message.
        SessionPreferences.removeSubjectJson();
        SplashActivity splash = launch();
        // null means no activity was started, so the splash stays on its own message.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.findViewById(R.id.infoMessageLayout).isShown());
    }
}
