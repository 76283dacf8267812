/*
 * Robolectric tests drive UserDetailsActivity against an ApiServer that each test starts from a
 * seed file, with a temporary uploads folder. startServer resets SessionPreferences and then
 * writes the domain, mode, token, subject id and project id, so each test opens as a signed-in
 * subject; stopServer shuts the server down. With intent mode 1, the pending subject JSON in
 * preferences is edited and saved: success stores it in the database, clears the JSON, opens the
 * start screen, starts registration and posts audits, while a failed save keeps everything
 * pending. Mode 2 shows an already stored subject and leaves to the start screen.
 */
package com.qualevik.daonlab.user_details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qualevik.daonlab.R;
import com.qualevik.daonlab.SessionPreferences;
import com.qualevik.daonlab.database.DBDriver;
import com.qualevik.daonlab.model.subject.Subject;
import com.qualevik.daonlab.model.subject.SubjectTableDefinition;
import com.qualevik.daonlab.notifications.RegistrationIntentService;
import com.qualevik.daonlab.start_screen.StartScreenActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import server.ApiServer;

/**
 * Personal details (job 5) against the server stand-in on a free loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public class UserDetailsActivityTest {
    /**
     * The JUnit rule gives each test a fresh folder for the server's uploads and deletes it
     * afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ApiServer server;
    /**
     * Used to open DBDriver, to build the activity intents and, through shadowOf, to read the
     * services the activity started.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, so the domain saved below is read from the
        // server only after start.
        server = new ApiServer(0, new File("stubs/server/seed.json"), tmp.newFolder("uploads"));
        server.start();
        // SessionPreferences keeps the first test's application, so clear what a test left.
        SessionPreferences.removeSessionData();
        SessionPreferences.deviceTokenSend(false);
        SessionPreferences.saveDomain(server.getDomain());
        SessionPreferences.saveUserMode("com.qualevik.daonlab.SELF_DIRECTED_MODE");
        SessionPreferences.saveOauthToken("subject-1-token");
        SessionPreferences.saveSubjectId("subject-1");
        SessionPreferences.saveProjectId("project-1");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The id matches the one saved in preferences; the detail fields stay unset so each test fills
     * or picks them.
     */
    private static Subject subject() {
        Subject subject = new Subject();
        subject.id = "subject-1";
        subject.email = "jane.doe@example.com";
        subject.firstName = "Jane";
        subject.lastName = "Doe";
        return subject;
    }

    /**
     * Reads back the row with id "subject-1" and releases the driver before the Subject is
     * checked.
     */
    private Subject storedSubject() {
        DBDriver dbDriver = new DBDriver(app);
        Subject subject = (Subject) dbDriver.getModelEntityById(new SubjectTableDefinition(), "subject-1");
        dbDriver.releaseResources();
        return subject;
    }

    /** The lists sit in a scroll view, so they are laid out by hand to get their rows. */
    private static RecyclerView list(UserDetailsActivity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        list.measure(0, 0);
        // A fixed 1000 by 2000 box is tall enough for the rows the tests index, up to position 4.
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    /**
     * Waits a fixed time of about one second (50 rounds of 20 ms) instead of a condition, idling
     * the main looper each round so replies from background HTTP calls are delivered and handled.
     */
    private static void awaitServer() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void firstDetailsArePutStoredAndOpenTheDashboard() throws Exception {
        // Mode 1 reads the pending subject from this JSON, not from the database.
        SessionPreferences.saveSubjectJson(new Gson().toJson(subject()));
        UserDetailsActivity activity = Robolectric.buildActivity(UserDetailsActivity.class,
                UserDetailsActivity.getIntent(app, 1)).setup().get();

        // Row 1 of the gender list and row 4 of the skin tone list are the picks later stored as
        // "F" and "ST_99".
        list(activity, R.id.genderList).getChildAt(1).findViewById(R.id.userDetailRow).performClick();
        list(activity, R.id.skinToneList).getChildAt(4).findViewById(R.id.userDetailRow).performClick();
        ((CheckBox) activity.findViewById(R.id.glassesCheckBox)).setChecked(true);
        // The accent dialog fills its list asynchronously, so the test waits before looking the
        // fragment up by its tag.
        activity.findViewById(R.id.accentValue).performClick();
        awaitServer();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("UserDetailsActivity");
        ListView accents = dialog.getView().findViewById(R.id.list);
        // getView(1, null, ...) builds a fresh row for position 1 and taps its text, the pick
        // stored as "American English".
        accents.getAdapter().getView(1, null, accents).findViewById(R.id.text).performClick();
        // the tap redraws the rows, and the list keeps them
        assertEquals(accents.getAdapter().getCount(), accents.getCount());
        // Done closes the dialog and applies the chosen accent before saving.
        dialog.getView().findViewById(R.id.doneAction).performClick();
        activity.findViewById(R.id.saveBtn).performClick();
        awaitServer();

        Subject stored = storedSubject();
        // the age bar was left in the middle, as shown
        assertEquals("AG_30_50", stored.ageGroup);
        assertEquals("F", stored.gender);
        assertEquals("ST_99", stored.skinTone);
        assertTrue(stored.glasses);
        assertEquals("American English", stored.accent);
        assertTrue(stored.initialized);
        assertEquals("", SessionPreferences.getSubjectJson());
        assertEquals(StartScreenActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Intent registration = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        assertTrue(registration.getBooleanExtra(RegistrationIntentService.NOTIF_RECEIVE, false));
        // Audits arrive asynchronously, so the test polls up to 100 times 10 ms for six of them,
        // then compares action names as a set, ignoring order and repeats.
        for (int i = 0; i < 100 && server.getAudits().size() < 6; i++) {
            Thread.sleep(10);
        }
        Set<String> audits = new HashSet<>();
        for (JsonObject audit : server.getAudits()) {
            audits.add(audit.get("auditAction").getAsString());
        }
        assertEquals(new HashSet<>(Arrays.asList("START_PERSONAL_DETAILS", "CHANGING_PERSONAL_AGE",
                "CHANGING_PERSONAL_GENDER", "CHANGING_PERSONAL_SKIN_TONE", "CHANGING_PERSONAL_GLASSES",
                "CHANGING_PERSONAL_ACCENT")), audits);
    }

    @Test
    public void failedPutKeepsThePendingDetails() throws Exception {
        SessionPreferences.saveSubjectJson(new Gson().toJson(subject()));
        UserDetailsActivity activity = Robolectric.buildActivity(UserDetailsActivity.class,
                UserDetailsActivity.getIntent(app, 1)).setup().get();
        // With the server stopped, the save request made below cannot succeed.
        server.stop();

        activity.findViewById(R.id.saveBtn).performClick();
        awaitServer();

        // After the failure the screen stays open, the button can be pressed again and the pending
        // JSON is still there.
        assertFalse(activity.isFinishing());
        assertTrue(activity.findViewById(R.id.saveBtn).isEnabled());
        assertFalse(SessionPreferences.getSubjectJson().isEmpty());
    }

    @Test
    public void editShowsTheStoredDetailsAndBackReturnsToTheDashboard() {
        // Mode 2 takes its values from the database, so the subject is written there before
        // launch, not into preferences.
        Subject subject = subject();
        subject.gender = "M";
        subject.ageGroup = "AG_50___";
        subject.skinTone = "ST_25";
        subject.facialHair = true;
        subject.accent = "Irish English";
        DBDriver dbDriver = new DBDriver(app);
        dbDriver.insertOrUpdate(new SubjectTableDefinition(), subject);
        dbDriver.releaseResources();

        UserDetailsActivity activity = Robolectric.buildActivity(UserDetailsActivity.class,
                UserDetailsActivity.getIntent(app, 2)).setup().get();

        // "AG_50___" shows as progress 100, "M" as gender row 0 and "ST_25" as skin tone row 1.
        assertEquals(100, ((SeekBar) activity.findViewById(R.id.ageSeekBar)).getProgress());
        assertTrue(((CheckBox) list(activity, R.id.genderList).getChildAt(0).findViewById(R.id.userDetailCB)).isChecked());
        assertTrue(((CheckBox) list(activity, R.id.skinToneList).getChildAt(1).findViewById(R.id.userDetailCB)).isChecked());
        assertTrue(((CheckBox) activity.findViewById(R.id.facialHairCheckBox)).isChecked());
        assertEquals("Irish English", ((TextView) activity.findViewById(R.id.accentValue)).getText().toString());

        // The left menu item acts as back and opens the start screen.
        activity.findViewById(R.id.menuLeftItem).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(StartScreenActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
