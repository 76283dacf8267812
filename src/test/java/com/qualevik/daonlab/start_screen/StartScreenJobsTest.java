/*
 * Robolectric tests of StartScreenActivity against an ApiServer started for each test from the
 * seed file, which a test may edit by text replacement first. setUp clears preferences, the
 * database and the upload flag, then saves a login as subject-1 on project-1 in self-directed
 * mode. Server replies arrive asynchronously, so await alternates looper idles with short real
 * sleeps until a condition holds. awaitScreen waits for one of the screen's end states.
 * finishSession leaves in place what a completed capture leaves, so the upload path can be driven
 * with runStartedUpload, which runs the service from the intent the dashboard started.
 */
package com.qualevik.daonlab.start_screen;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.qualevik.daonlab.R;
import com.qualevik.daonlab.SessionPreferences;
import com.qualevik.daonlab.SplashActivity;
import com.qualevik.daonlab.api.upload.UploadManager;
import com.qualevik.daonlab.api.upload.UploadService;
import com.qualevik.daonlab.capturing.CapturingActivity;
import com.qualevik.daonlab.database.DBDriver;
import com.qualevik.daonlab.model.audio_data.AudioData;
import com.qualevik.daonlab.model.audio_data.AudioDataTableDefinition;
import com.qualevik.daonlab.model.project_session.ProjectSession;
import com.qualevik.daonlab.model.project_session.ProjectSessionTableDefinition;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import server.ApiServer;

/**
 * The dashboard jobs: the schedule list, the current session, help, the error answers, the finished
 * project and the upload of a finished session, against the server stand-in on a loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreenJobsTest {
    /**
     * One session record of the server. The finished-project test puts three of them in the seed,
     * matching the seed's "numberOfSessions": 3, so every session counts as done.
     */
    private static final String SERVER_SESSION =
            "{\"subject\": {\"id\": \"subject-1\"}, \"projectTask\": {\"id\": \"task-1\"}, \"date\": \"2026-01-02T10:00:00\"}";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The application every screen, service and preference here works against.
     */
    private Application app;
    private ApiServer server;
    /**
     * The folder the server stores received uploads in; the upload test lists it afterwards.
     */
    private File uploads;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SessionPreferences.removeAllSessionData();
        // The pause-time value is kept apart from the other session data, so it is removed on its
        // own.
        SessionPreferences.removePauseTimeNumberSession();
        // as in a new process, no upload left running by another test
        UploadService.mbIsServiceRunning = false;
        DBDriver dbDriver = new DBDriver(app);
        dbDriver.clearDB(true);
        dbDriver.releaseResources();
        // The login is saved before any screen opens, because the dashboard loads with whatever
        // these preferences hold; the 401 test swaps in a token the server refuses.
        SessionPreferences.saveOauthToken("subject-1-token");
        SessionPreferences.saveSubjectId("subject-1");
        SessionPreferences.saveProjectId("project-1");
        SessionPreferences.saveUserMode("com.qualevik.daonlab.SELF_DIRECTED_MODE");
    }

    @After
    public void tearDown() {
        // The wifi test stops the server itself and sets the field to null, so it must not be
        // stopped a second time here.
        if (server != null) server.stop();
    }

    /** Starts the server on the seed with each (text, replacement) pair applied. */
    private void startServer(String... replacements) throws Exception {
        String seed = new String(Files.readAllBytes(new File("stubs/server/seed.json").toPath()), StandardCharsets.UTF_8);
        // Replacements come in pairs, each text followed by what replaces it. String.replace
        // changes every occurrence, and a text not found leaves the seed as it was without any
        // error. An odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < replacements.length; i += 2) {
            seed = seed.replace(replacements[i], replacements[i + 1]);
        }
        // TemporaryFolder throws if a file or folder of the same name already exists, so
        // startServer can run only once per test.
        File seedFile = tmp.newFile("seed.json");
        Files.write(seedFile.toPath(), seed.getBytes(StandardCharsets.UTF_8));
        uploads = tmp.newFolder("uploads");
        // The server is created with port 0 and serves the edited seed copy.
        server = new ApiServer(0, seedFile, uploads);
        server.start();
        SessionPreferences.saveDomain(server.getDomain());
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Each round runs the due looper tasks and then sleeps 10 ms so background work can
        // progress; 1000 rounds gives about 10 seconds.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checked once more after the loop, so a condition still false when time runs out fails
        // the test here.
        assertTrue(done.getAsBoolean());
    }

    private static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that was dismissed counts as none, so callers see only a dialog that is on
        // screen.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static String dialogMessage() {
        // Throws NullPointerException when no dialog is showing.
        return ((TextView) shownDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Waits until the list, a message, the payment code or a dialog is shown. */
    private static void awaitScreen(final StartScreenActivity activity) throws InterruptedException {
        // Because && binds tighter than ||, the message layout counts only once the progress bar
        // is gone, while the list, the code or a dialog is enough on its own.
        await(() -> activity.findViewById(R.id.recyclerView).getVisibility() == View.VISIBLE
                || activity.findViewById(R.id.workerCode).getVisibility() == View.VISIBLE
                || activity.findViewById(R.id.messageLayout).getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.progressBar).getVisibility() == View.GONE
                || shownDialog() != null);
    }

    /** Opens the dashboard as the launcher does; onCreate and onResume each load the screen. */
    private ActivityController<StartScreenActivity> openDashboard() throws InterruptedException {
        // The load started by create is awaited before start and resume begin the second one. The
        // second wait then keeps a test from reading the first result while the second load is
        // still running.
        ActivityController<StartScreenActivity> dashboard = Robolectric.buildActivity(StartScreenActivity.class).create();
        awaitScreen(dashboard.get());
        dashboard.start().resume().visible();
        awaitScreen(dashboard.get());
        return dashboard;
    }

    private static void reload(ActivityController<StartScreenActivity> dashboard) throws InterruptedException {
        // Pausing and resuming runs onResume again, which reloads the screen and picks up changed
        // preferences or data.
        dashboard.pause().resume();
        awaitScreen(dashboard.get());
    }

    private static StartScreenListAdapter adapter(StartScreenActivity activity) {
        return (StartScreenListAdapter) ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter();
    }

    private static String text(StartScreenActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void currentSessionOfTheScheduleOpensTheCapture() throws Exception {
        startServer();
        StartScreenActivity activity = openDashboard().get();

        StartScreenListAdapter adapter = adapter(activity);
        // The seed's schedule gives three rows: the first is current, the third lies in the
        // future, and all three count as remaining.
        assertEquals(3, adapter.getItemCount());
        assertTrue(adapter.getList().get(0).isCurrentTask);
        assertTrue(adapter.getList().get(2).isFutureTask);
        assertEquals(activity.getString(R.string.start_screen_tasks_remain, 3), text(activity, R.id.taskStatus));

        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // View holders exist only after the RecyclerView has laid out its rows, which happens
        // because openDashboard made the activity visible.
        TextView current = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.itemName);
        assertEquals("1", current.getText().toString());
        current.performClick();
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(CapturingActivity.class.getName(), capture.getComponent().getClassName());
        // Bundles have no value equality, so the extras are compared as strings, which must list
        // the same keys and values.
        assertEquals(CapturingActivity.getIntent(activity, "task-1", "task-11", "1").getExtras().toString(),
                capture.getExtras().toString());
    }

    @Test
    public void helpReplacesTheListUntilClosedAndTheFaceOpensUserDetails() throws Exception {
        startServer();
        StartScreenActivity activity = openDashboard().get();

        // The right menu item switches the list to five help rows and disables the left item while
        // help is shown.
        activity.findViewById(R.id.menuRightItem).performClick();
        assertEquals(activity.getString(R.string.help_title), text(activity, R.id.menuTitle));
        assertEquals(5, adapter(activity).getItemCount());
        assertTrue(adapter(activity).getList().get(0).isHelpTask);
        assertFalse(activity.findViewById(R.id.menuLeftItem).isEnabled());

        // A second click closes help and reloads the schedule, hence the wait.
        activity.findViewById(R.id.menuRightItem).performClick();
        awaitScreen(activity);
        assertEquals(activity.getString(R.string.start_screen_title), text(activity, R.id.menuTitle));
        assertEquals(3, adapter(activity).getItemCount());
        assertFalse(adapter(activity).getList().get(0).isHelpTask);

        // the face icon opens the user details for editing
        activity.findViewById(R.id.menuLeftItem).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        // The intents are compared through toUri, which covers the component and extras, against
        // one built by UserDetailsActivity.getIntent with 2.
        assertEquals(UserDetailsActivity.getIntent(activity, 2).toUri(0), details.toUri(0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noNetworkAsksToConnectAndA401LogsOut() throws Exception {
        startServer();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // The current network is kept so it can be restored; a null active network means no
        // connection at all.
        NetworkInfo mobile = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // setup runs the whole lifecycle, and the no-network dialog is shown without waiting on
        // the server.
        Robolectric.buildActivity(StartScreenActivity.class).setup();
        assertEquals(app.getString(R.string.no_network_conn_message), dialogMessage());
        // Dismissing every dialog ensures the next check of a showing dialog cannot find this one
        // again.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) dialog.dismiss();

        shadowOf(connectivity).setActiveNetworkInfo(mobile);
        SessionPreferences.saveOauthToken("not-a-token");
        StartScreenActivity activity = Robolectric.buildActivity(StartScreenActivity.class).create().get();
        awaitScreen(activity);
        assertEquals(app.getString(R.string.unauthorized_project_message), dialogMessage());
        ((AlertDialog) shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();

        // Logging out opens the splash screen, finishes the dashboard, empties the token and
        // subject id, and removes the stored project sessions.
        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals("", SessionPreferences.getOauthToken());
        assertEquals("", SessionPreferences.getSubjectId());
        DBDriver dbDriver = new DBDriver(app);
        assertTrue(dbDriver.getModelEntitiesList(new ProjectSessionTableDefinition()).isEmpty());
        dbDriver.releaseResources();
    }

    @Test
    public void finishedProjectShowsThePaymentCodeAndForMTurkTheWorkerCode() throws Exception {
        // Replaces the empty projectSessions list with three session records, so the project
        // counts as finished.
        startServer("\"projectSessions\": []",
                "\"projectSessions\": [" + SERVER_SESSION + ", " + SERVER_SESSION + ", " + SERVER_SESSION + "]");
        ActivityController<StartScreenActivity> dashboard = openDashboard();
        StartScreenActivity activity = dashboard.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.workerCode).getVisibility());
        // A finished project shows its payment code in place of the list.
        assertEquals(activity.getString(R.string.user_pay_code, "PAY-0001"), text(activity, R.id.workerCode));
        assertEquals(View.GONE, activity.findViewById(R.id.recyclerView).getVisibility());

        // In MTurk mode the shown code is the subject code upper-cased, so worker-code-1 becomes
        // WORKER-CODE-1; the reload is needed because the mode is read when the screen loads.
        SessionPreferences.saveUserMode("com.qualevik.daonlab.MTURK_MODE");
        SessionPreferences.saveSubjectCode("worker-code-1");
        reload(dashboard);
        assertEquals(activity.getString(R.string.user_amazon_pay_code, "WORKER-CODE-1"), text(activity, R.id.workerCode));
    }

    /** Does what the capture screen does at the end of a session, with one recorded audio file. */
    private File finishSession(String sessionId) throws Exception {
        File audio = tmp.newFile("audio-1.wav");
        // Only the file's presence is checked later: it must be gone after a successful upload,
        // present in the server's folder, and still present after a failure.
        Files.write(audio.toPath(), "RIFF....WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        DBDriver dbDriver = new DBDriver(app);
        ProjectSession session = (ProjectSession) dbDriver.getModelEntityById(new ProjectSessionTableDefinition(), sessionId);
        // Marks the session passed at the current time, formatted with the app's server date
        // pattern, and writes it back.
        session.setSessionPassed(System.currentTimeMillis(), app.getString(R.string.server_date_pattern));
        dbDriver.updateModelEntity(new ProjectSessionTableDefinition(), session);
        AudioData audioData = new AudioData();
        audioData.id = "audio-data-1";
        audioData.projectSessionId = sessionId;
        audioData.audioTaskId = "audio-1";
        audioData.fileName = audio.getPath();
        audioData.timeStamp = "2026-12-14 10:00:05";
        dbDriver.insertModelEntity(new AudioDataTableDefinition(), audioData);
        dbDriver.releaseResources();
        // The last session id marks which session is waiting for upload; the upload test expects
        // it emptied after success, and the wifi test expects it kept after failure.
        SessionPreferences.saveLastProjectSessionId(sessionId);
        return audio;
    }

    /** Runs the upload service the dashboard asked for, as the system would. */
    private void runStartedUpload() {
        // Robolectric only records service starts, so the recorded intent is taken here and must
        // name UploadService.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UploadService.class.getName(), started.getComponent().getClassName());
        // Creates the service and delivers the start command with flags 0 and start id 1.
        Robolectric.buildService(UploadService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void finishedSessionIsUploadedFromTheDashboardThenTheNextOneIsCurrent() throws Exception {
        startServer();
        ActivityController<StartScreenActivity> dashboard = openDashboard();
        File audio = finishSession("task-11");

        // The reload finds the passed session and starts the upload, with the first row shown as
        // an upload row.
        reload(dashboard);
        assertTrue(adapter(dashboard.get()).getList().get(0).isUploadTask);
        // a second start close after the first starts no second upload
        UploadManager.startUploadService(dashboard.get());
        runStartedUpload();
        // After the one recorded start has been taken, none is left, so the second call started
        // nothing.
        assertNull(shadowOf(app).getNextStartedService());
        // Waits until the audio file has been removed, the list is shown again, and the first row
        // is no longer an upload row.
        await(() -> !audio.exists() && dashboard.get().findViewById(R.id.recyclerView).getVisibility() == View.VISIBLE
                && !adapter(dashboard.get()).getList().get(0).isUploadTask);

        assertEquals("", SessionPreferences.getLastProjectSessionId());
        // The server stored one folder for the session, and that folder holds the audio file under
        // its own name.
        File[] stored = uploads.listFiles();
        assertEquals(1, stored.length);
        assertTrue(new File(stored[0], "audio-1.wav").exists());
        assertFalse(adapter(dashboard.get()).getList().get(0).isCurrentTask);
        // With the first session uploaded, the current row moves to the second session.
        assertTrue(adapter(dashboard.get()).getList().get(1).isCurrentTask);
    }

    @Test
    public void uploadWaitsForWifiWhenAskedAndAFailedUploadKeepsTheData() throws Exception {
        startServer();
        ActivityController<StartScreenActivity> dashboard = openDashboard();
        File audio = finishSession("task-11");

        // on mobile data with a wifi-only project no upload starts
        SessionPreferences.saveWiFiOnly(true);
        // The reload runs on mobile data with wifi-only set, so it refuses to upload and shows the
        // message with " \nResponse code: 0" appended.
        reload(dashboard);
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(app.getString(R.string.upload_only_wifi_message) + " \nResponse code: 0", dialogMessage());
        shownDialog().dismiss();

        // wifi comes up, the upload starts, and fails as the server cannot be reached
        server.stop();
        // Set to null so tearDown skips stopping the server a second time.
        server = null;
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Wifi is set both as the type-specific and as the active network before the broadcast, so
        // receivers checking either way see a connected wifi.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        // The connectivity broadcast makes receivers look at the network again, which starts the
        // upload the earlier check held back.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(getMainLooper()).idle();
        awaitScreen(dashboard.get());
        shadowOf(getMainLooper()).idle();
        // The server is stopped, so this upload fails.
        runStartedUpload();
        await(() -> shownDialog() != null);
        assertEquals(app.getString(R.string.upload_fail_dialog_title),
                ((TextView) shownDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // A failed upload keeps the audio file and keeps the session marked for upload.
        assertTrue(audio.exists());
        assertEquals("task-11", SessionPreferences.getLastProjectSessionId());
    }

    @Test
    public void leavingTheDashboardSetsTheReminderWhoseAlarmPostsANotificationOpeningIt() throws Exception {
        // Lowers the seed's "numberOfSessions" from 3 to 0 before the dashboard opens.
        startServer("\"numberOfSessions\": 3", "\"numberOfSessions\": 0");
        // Pausing the dashboard is what schedules the reminder alarm.
        openDashboard().pause();

        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // the next 09:00 or 18:00 of a working day
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        // 4L * 24 * 3600 * 1000 ms is four days. Just after Friday 18:00, the next working-day
        // slot is Monday 09:00, about 63 hours away, so four days covers every case.
        assertTrue(alarm.getTriggerAtMs() < System.currentTimeMillis() + 4L * 24 * 3600 * 1000);
        assertTrue(at.get(Calendar.HOUR_OF_DAY) == 9 || at.get(Calendar.HOUR_OF_DAY) == 18);
        // Both slots fall on the hour, so the minute must be 0.
        assertEquals(0, at.get(Calendar.MINUTE));
        assertTrue(at.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY && at.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY);

        // The alarm is cancelled and then fired by hand, since the shadow never fires alarms as
        // time passes. The clock has not moved, so the reminder set again must have the same
        // trigger time.
        alarms.cancel(alarm.operation);
        alarm.operation.send();
        shadowOf(getMainLooper()).idle();
        // The notification is looked up by id 0.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
        assertEquals(app.getString(R.string.notification_msg), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's content intent opens the dashboard.
        assertEquals(StartScreenActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // and it is set again
        assertEquals(alarm.getTriggerAtMs(), shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs());
    }
}
