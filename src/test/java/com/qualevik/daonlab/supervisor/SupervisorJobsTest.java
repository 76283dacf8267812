/*
 * Drives the supervisor screens of SupervisorActivity under Robolectric against a local ApiServer
 * built from a seed file, then checks what the app stored and showed. Before each test a fresh
 * server starts and the session preferences and database are wiped. The helpers type into and
 * click views of whatever fragment currently fills R.id.fragment, and lay out lists by hand so
 * their rows can be read. awaitServer pumps the main looper until OkHttp reports no running calls.
 * Tests build on one another's helpers: loggedIn logs in through the login form, and withProject
 * then picks the first listed project.
 */
package com.qualevik.daonlab.supervisor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.qualevik.daonlab.R;
import com.qualevik.daonlab.SessionPreferences;
import com.qualevik.daonlab.SplashActivity;
import com.qualevik.daonlab.TermsConditionsActivity;
import com.qualevik.daonlab.UserMode;
import com.qualevik.daonlab.api.SubjectService;
import com.qualevik.daonlab.api.objects.HTTPBuilder;
import com.qualevik.daonlab.database.DBDriver;
import com.qualevik.daonlab.model.ModelEntityInterface;
import com.qualevik.daonlab.model.project.Project;
import com.qualevik.daonlab.model.project.ProjectTableDefinition;
import com.qualevik.daonlab.model.subject.Subject;
import com.qualevik.daonlab.user_details.UserDetailsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.List;

import okhttp3.Dispatcher;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import server.ApiServer;

/**
 * Supervisor jobs (7-12) through SupervisorActivity's fragments against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SupervisorJobsTest {
    /**
     * JUnit gives each test its own fresh directory and deletes it afterwards; here it only holds
     * the server's uploads.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Created and started anew before every test. Some tests stop it part way through so that the
     * app sees no network.
     */
    private ApiServer server;
    /**
     * Used for string resources in dialog assertions and as the context for DBDriver.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        // The seed path is resolved against the working directory the tests run in.
        server = new ApiServer(0, new File("stubs/server/seed.json"), tmp.newFolder("uploads"));
        server.start();
        // SessionPreferences keeps the first test's application, so clear what a test left.
        SessionPreferences.removeAllSessionData();
        SessionPreferences.removeDomain();
        SessionPreferences.removeProjectName();
        // Without this, project rows saved by one test would appear in the next test's database,
        // and the row counts asserted in the picker test would be off.
        new DBDriver(app).clearDB(true);
    }

    @After
    public void stopServer() throws Exception {
        // Lets callbacks of calls the last steps left in flight run before the server goes away.
        awaitServer();
        server.stop();
    }

    /**
     * Waits for the app's calls to the server and runs their callbacks, which Retrofit posts to
     * the main looper; list filters publish from their own thread.
     */
    private static void awaitServer() {
        // The app's calls all go through the client held by the HTTPBuilder singleton, so its
        // dispatcher counts every request still in flight.
        Dispatcher dispatcher = HTTPBuilder.getInstance().getOkHttpClient().dispatcher();
        // The loop runs at most 500 rounds with a 10 ms sleep each, about five seconds in all. If
        // calls are still running then, it returns without failing and leaves the next assertion
        // to show the problem.
        for (int i = 0; i < 500; i++) {
            // OkHttp counts a call as running until its callback has been posted.
            boolean answered = dispatcher.runningCallsCount() == 0;
            // Runs every task due now on the main looper, which includes Retrofit callbacks
            // already posted, without moving the clock.
            shadowOf(Looper.getMainLooper()).idle();
            // Requiring at least five rounds gives about 40 ms of sleep for work on other threads,
            // such as list filtering, to post its results. A call that finishes in round 1
            // therefore still waits until round 4.
            if (i >= 4 && answered && dispatcher.runningCallsCount() == 0) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupted sleep fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    private static AlertDialog dialog() {
        // Returns the most recent dialog shown anywhere in the app; the cast expects it to be an
        // androidx AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String dialogMessage() {
        // android.R.id.message is the framework id of the TextView that holds an AlertDialog's
        // message.
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static Fragment shown(SupervisorActivity activity) {
        // Clicks and callbacks queue fragment switches. Committing them first makes the lookup
        // return the fragment now in the container, not the one before it.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    /**
     * setText runs the field's text watchers at once, which is how typing into the search fields
     * starts a query before the test waits on the server.
     */
    private static void type(SupervisorActivity activity, int id, String text) {
        ((EditText) shown(activity).getView().findViewById(id)).setText(text);
    }

    private static void click(SupervisorActivity activity, int id) {
        // If the id is not in the fragment now shown, findViewById returns null and the click
        // throws.
        shown(activity).getView().findViewById(id).performClick();
    }

    /** Logs the supervisor in through the login screen. */
    private SupervisorActivity logIn(SupervisorActivity activity) {
        // Pointing the server URL at the local server's domain sends every later request from the
        // app there.
        type(activity, R.id.editServerUrl, server.getDomain());
        type(activity, R.id.editEmailAddress, "supervisor@example.com");
        type(activity, R.id.editPassword, "supervisor123");
        click(activity, R.id.loginSupervisor);
        awaitServer();
        return activity;
    }

    private SupervisorActivity loggedIn() {
        // setup() takes the activity through create, start and resume. The new activity opens on
        // the login fragment, so logIn can fill it in straight away.
        return logIn(Robolectric.buildActivity(SupervisorActivity.class).setup().get());
    }

    /** The rows of a list, laid out by hand. */
    private static RecyclerView list(SupervisorActivity activity, int id) {
        RecyclerView list = shown(activity).getView().findViewById(id);
        // Robolectric does no layout pass on its own. Measuring and then laying out at 1000 by
        // 2000 pixels makes the RecyclerView bind its rows as children, so only rows that fit that
        // height can be reached with getChildAt.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    private static void clickRow(SupervisorActivity activity, int listId, int row) {
        // The row number is a child index among the rows laid out, not an adapter position.
        list(activity, listId).getChildAt(row).findViewById(R.id.userDetailRow).performClick();
        awaitServer();
    }

    private static String rowText(SupervisorActivity activity, int listId, int row) {
        return ((TextView) list(activity, listId).getChildAt(row).findViewById(R.id.userDetailText)).getText().toString();
    }

    private SupervisorActivity withProject() {
        // The first row of the picker holds project-1, "Sample collection", as the picker test
        // asserts.
        SupervisorActivity activity = loggedIn();
        click(activity, R.id.selectProjectContainer);
        awaitServer();
        clickRow(activity, R.id.projectSelectRecyclerView, 0);
        return activity;
    }

    @Test
    public void supervisorLogsInFromTheSplashLink() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Moves the clock two seconds ahead so the splash screen's delayed work runs and its link
        // can be clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        splash.findViewById(R.id.infoMessageLink).performClick();
        // Building from the intent the splash screen started passes on whatever extras it set.
        SupervisorActivity activity = Robolectric.buildActivity(SupervisorActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        assertTrue(shown(activity) instanceof SuperLoginFragment);

        logIn(activity);

        assertTrue(shown(activity) instanceof UserSearchFragment);
        assertFalse(SessionPreferences.getOauthToken().isEmpty());
        // The expiry is stored as epoch milliseconds in a string. A 12-hour token lasts 43,200,000
        // ms, so the bound allows up to 100 seconds between the login and this line.
        long left = Long.parseLong(SessionPreferences.getTokenExpireDate()) - System.currentTimeMillis();
        assertTrue(left > 43100_000L && left <= 43200_000L);
    }

    @Test
    public void projectPickerStoresTheChosenProject() {
        SupervisorActivity activity = loggedIn();
        // a project picked earlier that the server no longer lists
        Project closed = new Project();
        // The id is chosen so that it does not appear in the server's project list.
        closed.id = "project-0";
        closed.projectName = "Closed study";
        DBDriver driver = new DBDriver(app);
        driver.insertOrUpdate(new ProjectTableDefinition(), closed);
        SessionPreferences.saveProjectId(closed.id);
        SessionPreferences.saveProjectName(closed.projectName);
        click(activity, R.id.selectProjectContainer);
        awaitServer();
        // Leaving the picker without a choice drops a stored project the server no longer lists.
        // Both the saved id and its database row go, as the next two assertions check.
        click(activity, R.id.menuLeftItem);
        assertEquals("", SessionPreferences.getProjectId());
        assertEquals(0, driver.getModelEntitiesList(new ProjectTableDefinition()).size());
        // The row is put back to check that choosing a project leaves only that one row in the
        // table.
        driver.insertOrUpdate(new ProjectTableDefinition(), closed);

        click(activity, R.id.selectProjectContainer);
        awaitServer();
        clickRow(activity, R.id.projectSelectRecyclerView, 0);

        assertEquals("project-1", SessionPreferences.getProjectId());
        assertEquals("Sample collection", SessionPreferences.getProjectName());
        // Type "SD" and the Wi-Fi flag come from the chosen project's server record.
        assertEquals("SD", SessionPreferences.getProjectType());
        assertFalse(SessionPreferences.isWiFiOnly());
        List<ModelEntityInterface> rows = driver.getModelEntitiesList(new ProjectTableDefinition());
        // Resources are released only after the rows have been read into the list.
        driver.releaseResources();
        assertEquals(1, rows.size());
        assertEquals("Sample collection", ((Project) rows.get(0)).projectName);
        assertTrue(shown(activity) instanceof UserSearchFragment);
        assertEquals("Sample collection", ((TextView) shown(activity).getView().findViewById(R.id.selectProjectValue)).getText().toString());
        // A search run after the choice returns subjects of the chosen project.
        type(activity, R.id.editUserSearch, "ja");
        awaitServer();
        assertEquals("Jane Doe", rowText(activity, R.id.subjectSelectRecyclerView, 0));
    }

    @Test
    public void userSearchLogsTheFoundSubjectInThroughTermsToUserDetails() {
        SupervisorActivity activity = withProject();
        type(activity, R.id.editUserSearch, "Nobody Here");
        // No listed subject has this text, so enrolling fails locally with an error dialog and
        // sends no request.
        click(activity, R.id.enrollSubject);
        assertEquals(app.getString(R.string.error_projectid_sujectid), dialogMessage());
        dialog().dismiss();

        type(activity, R.id.editUserSearch, "ja");
        awaitServer();
        clickRow(activity, R.id.subjectSelectRecyclerView, 0);
        // Choosing a row writes the subject's full name back into the search field.
        assertEquals("Jane Doe", ((TextView) shown(activity).getView().findViewById(R.id.editUserSearch)).getText().toString());
        click(activity, R.id.enrollSubject);
        awaitServer();

        // the switch left off makes the project single-subject on the server
        assertEquals("SU", SessionPreferences.getProjectType());
        // subject-1 is the seeded subject, Jane Doe, found by the search.
        assertEquals("subject-1", SessionPreferences.getSubjectId());
        Intent terms = shadowOf(activity).getNextStartedActivity();
        assertEquals(TermsConditionsActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals("project-1", terms.getStringExtra("TC_PROJECT_ID"));
        // A RESULT_OK from the terms screen counts as acceptance. The activity then opens user
        // details and finishes itself.
        shadowOf(activity).receiveResult(terms, Activity.RESULT_OK, null);
        assertEquals(UserDetailsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void multiSubjectSwitchMakesTheProjectMultiUserAndOpensTheSubjectList() {
        SupervisorActivity activity = withProject();
        // Turning the switch on before enrolling makes the project multi-user and shows the
        // subject list in place of the terms screen.
        click(activity, R.id.multiSubjectSwitch);
        click(activity, R.id.enrollSubject);
        awaitServer();

        assertEquals("MU", SessionPreferences.getProjectType());
        assertTrue(shown(activity) instanceof SubjectListFragment);
        // The user mode is kept as this action-like string.
        assertEquals("com.qualevik.daonlab.MULTI_USER_MODE", SessionPreferences.getUserMode());
    }

    @Test
    public void newSubjectIsCreatedOnTheChosenProject() {
        SupervisorActivity activity = withProject();
        // The right menu item opens the new-subject form, which shows the project already chosen.
        click(activity, R.id.menuRightItem);
        assertTrue(shown(activity) instanceof SuperNewSubjectFragment);
        assertEquals("Sample collection", ((TextView) shown(activity).getView().findViewById(R.id.selectProjectValue)).getText().toString());
        type(activity, R.id.editFirstName, "John");
        type(activity, R.id.editLastName, "Smith");
        click(activity, R.id.createNewUserTextView);
        // With the email left empty, the form refuses to create the subject and shows a dialog
        // without calling the server.
        assertEquals(app.getString(R.string.error_subject_create), dialogMessage());
        dialog().dismiss();

        type(activity, R.id.editEmail, "john.smith@example.com");
        click(activity, R.id.createNewUserTextView);
        awaitServer();

        // After a subject is created, the app returns to the search screen, where a search finds
        // the new subject.
        assertTrue(shown(activity) instanceof UserSearchFragment);
        type(activity, R.id.editUserSearch, "smi");
        awaitServer();
        assertEquals("John Smith", rowText(activity, R.id.subjectSelectRecyclerView, 0));

        // the form left before the server answers: the answer finds it gone
        click(activity, R.id.menuRightItem);
        type(activity, R.id.editFirstName, "Jane");
        type(activity, R.id.editLastName, "Doe");
        type(activity, R.id.editEmail, "jane.doe@example.com");
        click(activity, R.id.createNewUserTextView);
        click(activity, R.id.menuLeftItem);
        awaitServer();
        assertTrue(shown(activity) instanceof UserSearchFragment);
    }

    @Test
    public void multiUserListFiltersAndLogsASubjectIn() {
        // Only the session state that withProject leaves behind is needed here. The subject
        // created directly through SubjectService joins the seeded one, which is why the list
        // shows two rows.
        withProject();
        Subject john = new Subject();
        john.firstName = "John";
        john.lastName = "Smith";
        john.email = "john.smith@example.com";
        SubjectService.createSubject("project-1", john, new Callback<Subject>() {
            @Override public void onResponse(Call<Subject> call, Response<Subject> response) { }
            @Override public void onFailure(Call<Subject> call, Throwable t) { }
        });
        awaitServer();
        // With multi-user mode saved, the splash screen routes into SupervisorActivity, which
        // opens on the subject list.
        SessionPreferences.saveUserMode(UserMode.MULTI_USER_MODE);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        SupervisorActivity activity = Robolectric.buildActivity(SupervisorActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        awaitServer();
        assertTrue(shown(activity) instanceof SubjectListFragment);
        assertEquals(2, list(activity, R.id.subjectsSelectRecyclerView).getChildCount());
        // "SMI" still matches Smith, so the filter ignores case; it publishes from its own thread,
        // hence the wait.
        type(activity, R.id.editSearchSubjects, "SMI");
        awaitServer();
        assertEquals(1, list(activity, R.id.subjectsSelectRecyclerView).getChildCount());
        assertEquals("John Smith", rowText(activity, R.id.subjectsSelectRecyclerView, 0));

        clickRow(activity, R.id.subjectsSelectRecyclerView, 0);
        Intent terms = shadowOf(activity).getNextStartedActivity();
        assertEquals(TermsConditionsActivity.class.getName(), terms.getComponent().getClassName());
        // Choosing a row logs that subject in before the terms screen is shown.
        assertFalse(SessionPreferences.getSubjectId().isEmpty());
        // declined terms log the subject out and leave the supervisor on the list
        shadowOf(activity).receiveResult(terms, Activity.RESULT_CANCELED, null);
        assertEquals("", SessionPreferences.getSubjectId());
        // The supervisor's token survives the subject's logout.
        assertFalse(SessionPreferences.getOauthToken().isEmpty());
        assertTrue(shown(activity) instanceof SubjectListFragment);

        // settings offer the supervisor login in place of logout
        click(activity, R.id.menuLeftItem);
        // While a subject list is in use, settings hide the logout button.
        assertEquals(View.GONE, shown(activity).getView().findViewById(R.id.logoutSupervisor).getVisibility());
        click(activity, R.id.settingsSupervisorScreen);
        assertTrue(shown(activity) instanceof SuperLoginFragment);
    }

    @Test
    public void logoutRevokesTheTokenAndClearsSupervisorData() {
        SupervisorActivity activity = withProject();
        String token = SessionPreferences.getOauthToken();
        click(activity, R.id.menuLeftItem);
        assertTrue(shown(activity) instanceof SuperSettingsFragment);
        // With a supervisor logged in, settings hide the supervisor-screen link and show logout,
        // the reverse of the case in the multi-user list test.
        assertEquals(View.GONE, shown(activity).getView().findViewById(R.id.settingsSupervisorScreen).getVisibility());
        click(activity, R.id.logoutSupervisor);
        // Logging out asks for confirmation first; the positive button goes ahead.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitServer();

        assertTrue(shown(activity) instanceof SuperLoginFragment);
        assertEquals("", SessionPreferences.getOauthToken());
        assertEquals("", SessionPreferences.getProjectId());
        assertEquals("", SessionPreferences.getUserMode());
        // the server no longer takes the old token
        SessionPreferences.saveOauthToken(token);
        SessionPreferences.saveTokenExpireDate(String.valueOf(System.currentTimeMillis() + 60_000L));
        activity.startFragment(ProjectListFragment.ID, false);
        awaitServer();
        assertEquals(app.getString(R.string.unauthorized_supervisor_message), dialogMessage());
    }

    private static boolean flagged(SupervisorActivity activity, int layoutId) {
        // A field is flagged when its layout is visible and its background was inflated from
        // red_rect.
        View layout = shown(activity).getView().findViewById(layoutId);
        return layout.getVisibility() == View.VISIBLE
                && shadowOf(layout.getBackground()).getCreatedFromResId() == R.drawable.red_rect;
    }

    @Test
    public void loginFlagsTheFieldAtFault() {
        SupervisorActivity activity = Robolectric.buildActivity(SupervisorActivity.class).setup().get();
        // Nothing is filled in, so the URL, checked first, is the field flagged.
        click(activity, R.id.loginSupervisor);
        assertTrue(flagged(activity, R.id.inputLayoutServerUrl));
        type(activity, R.id.editServerUrl, server.getDomain());
        // "supervisor" is no email address, so once the URL is valid the email is flagged, and the
        // password after that.
        type(activity, R.id.editEmailAddress, "supervisor");
        click(activity, R.id.loginSupervisor);
        assertFalse(flagged(activity, R.id.inputLayoutServerUrl));
        assertTrue(flagged(activity, R.id.inputLayoutEmailAddress));
        type(activity, R.id.editEmailAddress, "supervisor@example.com");
        click(activity, R.id.loginSupervisor);
        assertTrue(flagged(activity, R.id.inputLayoutPassword));

        // 400: wrong password
        type(activity, R.id.editPassword, "wrong");
        click(activity, R.id.loginSupervisor);
        awaitServer();
        assertTrue(flagged(activity, R.id.inputLayoutPassword));
        assertEquals(View.VISIBLE, shown(activity).getView().findViewById(R.id.wrongPassword).getVisibility());
        // A 400 answer flags the password, shows the wrong-password note and clears the password
        // field.
        assertEquals("", ((TextView) shown(activity).getView().findViewById(R.id.editPassword)).getText().toString());

        // 404: the URL names no server of this kind
        type(activity, R.id.editServerUrl, server.getDomain() + "elsewhere");
        type(activity, R.id.editPassword, "supervisor123");
        click(activity, R.id.loginSupervisor);
        awaitServer();
        assertTrue(flagged(activity, R.id.inputLayoutServerUrl));
        assertFalse(flagged(activity, R.id.inputLayoutPassword));

        // no network
        server.stop();
        type(activity, R.id.editServerUrl, server.getDomain());
        click(activity, R.id.loginSupervisor);
        awaitServer();
        assertTrue(flagged(activity, R.id.inputLayoutServerUrl));
        assertEquals("", SessionPreferences.getOauthToken());
        assertTrue(shown(activity) instanceof SuperLoginFragment);

        // back from login returns to the splash screen
        click(activity, R.id.menuLeftItem);
        assertTrue(activity.isFinishing());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedOrUnreachableServerAndExpiredTokenEndOnLoginOrADialog() {
        SupervisorActivity activity = loggedIn();
        // 401: a token the server no longer knows
        SessionPreferences.saveOauthToken("stale");
        click(activity, R.id.selectProjectContainer);
        awaitServer();
        assertEquals(app.getString(R.string.unauthorized_supervisor_message), dialogMessage());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitServer();
        assertTrue(shown(activity) instanceof SuperLoginFragment);
        assertEquals("", SessionPreferences.getOauthToken());

        // no network: the list cannot be read, and leaving it keeps the project picked before
        activity = loggedIn();
        SessionPreferences.saveProjectId("project-1");
        SessionPreferences.saveProjectName("Sample collection");
        server.stop();
        click(activity, R.id.selectProjectContainer);
        awaitServer();
        // Only the start of the message is compared.
        assertTrue(dialogMessage().startsWith(app.getString(R.string.fail_to_read_data_from_server_message)));
        click(activity, R.id.menuLeftItem);
        // Because the list could not be read, the project picked earlier is kept, unlike the case
        // in the picker test where a list the server returned left it out.
        assertEquals("project-1", SessionPreferences.getProjectId());

        // an expired token sends any screen to login
        SessionPreferences.saveTokenExpireDate(String.valueOf(System.currentTimeMillis() - 1));
        activity.startFragment(SuperNewSubjectFragment.ID, false);
        assertTrue(shown(activity) instanceof SuperLoginFragment);
        assertEquals("", SessionPreferences.getOauthToken());
    }
}
