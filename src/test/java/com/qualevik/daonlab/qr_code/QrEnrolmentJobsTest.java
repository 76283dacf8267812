/*
 * Runs QR enrolment from start to finish. QrCodeCameraActivity gets its link either from a
 * generated QR image, which the camera reads through the "camerax.frame" system property, or from
 * a daonlab VIEW intent. It then hands over to TermsConditionsActivity and, depending on the
 * answer and the kind of user, to a welcome message, UserDetailsActivity or StartScreenActivity.
 * ApiServer runs on a free port with the seed extended by a subject that has no e-mail, and the
 * audit entries it records are compared as "action id" strings. The helpers alternate main-looper
 * idling with short real sleeps, for up to 300 rounds, so that work finishing on other threads can
 * post back.
 */
package com.qualevik.daonlab.qr_code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.StandInCamera;

import com.qualevik.daonlab.R;
import com.qualevik.daonlab.SessionPreferences;
import com.qualevik.daonlab.TermsConditionsActivity;
import com.qualevik.daonlab.database.DBDriver;
import com.qualevik.daonlab.model.subject.Subject;
import com.qualevik.daonlab.model.subject.SubjectTableDefinition;
import com.qualevik.daonlab.start_screen.StartScreenActivity;
import com.qualevik.daonlab.user_details.UserDetailsActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;

import server.ApiServer;

/**
 * QR enrolment (self-directed and MTurk), terms and conditions and their audit entries, run from
 * the QR screen against the server stand-in on a free loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public class QrEnrolmentJobsTest {
    /**
     * The query of an enrolment link for subject-1 on project-1, carrying subject-1's token.
     */
    private static final String SUBJECT_1 = "subject_id=subject-1&project_id=project-1&token=subject-1-token";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ApiServer server;
    /**
     * Each test gets the application Robolectric built for it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        // the seed plus subject-2, enrolled on project-1 but without an e-mail address
        JsonObject seed = JsonParser.parseReader(new FileReader("stubs/server/seed.json")).getAsJsonObject();
        // deepCopy leaves the first seeded subject untouched while the copy becomes subject-2 with
        // an empty e-mail.
        JsonObject noEmail = seed.getAsJsonArray("subjects").get(0).getAsJsonObject().deepCopy();
        noEmail.addProperty("id", "subject-2");
        noEmail.addProperty("email", "");
        seed.getAsJsonArray("subjects").add(noEmail);
        JsonObject enrolment = new JsonObject();
        enrolment.addProperty("subjectId", "subject-2");
        enrolment.addProperty("projectId", "project-1");
        enrolment.addProperty("token", "subject-2-token");
        // Enrols subject-2 on project-1 with its own token, so the only thing subject-2 lacks is
        // an e-mail address.
        seed.getAsJsonArray("enrolments").add(enrolment);
        File seedFile = tmp.newFile("seed.json");
        Files.write(seedFile.toPath(), seed.toString().getBytes("UTF-8"));
        // The server is started from the extended copy of the seed, not from the shared file.
        server = new ApiServer(0, seedFile, tmp.newFolder("uploads"));
        server.start();
        // The camera permission is granted, so the QR screen can start scanning without asking.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void stopServer() {
        server.stop();
        // The frame property is global to the JVM, so it is cleared to keep one test's QR image
        // from being scanned in the next test.
        System.clearProperty("camerax.frame");
    }

    /** An enrolment link; the domain is given without its closing slash, as the QR screen expects. */
    private String link(String scheme, String query) {
        String domain = server.getDomain().substring(0, server.getDomain().length() - 1);
        return scheme + "://enrol.test/?" + query + "&domain=" + Uri.encode(domain);
    }

    /** Puts a QR code of the link in front of the camera stand-in. */
    private void showQrCode(String query) throws Exception {
        // Encodes the https form of the link as a 400 × 400 QR matrix.
        BitMatrix matrix = new QRCodeWriter().encode(link("https", query), BarcodeFormat.QR_CODE, 400, 400);
        BufferedImage image = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 400; y++) {
                // Set modules are painted black and the rest white, giving an ordinary
                // dark-on-light code.
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xffffff);
            }
        }
        File frame = tmp.newFile();
        ImageIO.write(image, "png", frame);
        // The property points the camera at the PNG until stopServer or the test clears it.
        System.setProperty("camerax.frame", frame.getPath());
    }

    private QrCodeCameraActivity openLink(String query) {
        // The daonlab scheme is the deep-link form; in this test the https form appears only
        // inside QR images.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link("daonlab", query)));
        return Robolectric.buildActivity(QrCodeCameraActivity.class, intent).setup().get();
    }

    /** Runs the main looper (camera frames, delays) until the screen starts another one. */
    private static Intent awaitStarted(Activity activity) throws InterruptedException {
        // Up to 300 rounds of 100 ms of looper time plus 10 ms of real sleep, which is 30 s of
        // looper time before the test fails.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(activity).getNextStartedActivity();
            // getNextStartedActivity removes the intent it returns, so each started screen is
            // returned only once.
            if (next != null) return next;
            Thread.sleep(10);
        }
        throw new AssertionError("no screen started");
    }

    private static String awaitDialogMessage() throws InterruptedException {
        // Polling stops as soon as any dialog exists.
        for (int i = 0; i < 300 && ShadowDialog.getLatestDialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // reset clears the latest dialog, so the next call waits for a new dialog instead of
        // returning this one.
        ShadowDialog.reset();
        return message;
    }

    private Set<String> awaitAudits(int count) throws InterruptedException {
        // Audits can arrive after the screens change, so the server's list is polled until it
        // holds count entries or the rounds run out.
        for (int i = 0; i < 300 && server.getAudits().size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Set<String> result = new HashSet<>();
        for (JsonObject audit : server.getAudits()) {
            // Each audit becomes "ACTION id", e.g. "QR subject-1"; the set drops duplicates and
            // ignores order.
            result.add(audit.get("auditAction").getAsString() + " "
                    + audit.getAsJsonObject("subject").get("id").getAsString());
        }
        return result;
    }

    private TermsConditionsActivity openTerms(Intent intent) throws InterruptedException {
        TermsConditionsActivity terms = Robolectric.buildActivity(TermsConditionsActivity.class, intent).setup().get();
        // Waits until the accept button is shown, which this test takes to mean that the terms
        // have loaded.
        for (int i = 0; i < 300 && !terms.findViewById(R.id.accept_btn).isShown(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return terms;
    }

    private static void accept(TermsConditionsActivity terms) {
        // Accept starts disabled and becomes enabled once the consent box is ticked.
        assertFalse(terms.findViewById(R.id.accept_btn).isEnabled());
        terms.findViewById(R.id.consent_chkbox).performClick();
        assertTrue(terms.findViewById(R.id.accept_btn).isEnabled());
        terms.findViewById(R.id.accept_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(terms).getResultCode());
    }

    @Test
    public void qrPictureLeadsThroughTermsAndWelcomeToUserDetails() throws Exception {
        showQrCode(SUBJECT_1);
        // Built without an intent, the activity can get the code only from the camera frame.
        QrCodeCameraActivity qr = Robolectric.buildActivity(QrCodeCameraActivity.class).setup().get();

        Intent termsIntent = awaitStarted(qr);
        assertEquals("project-1", termsIntent.getStringExtra(TermsConditionsActivity.INTENT_PROJECT_ID));
        TermsConditionsActivity terms = openTerms(termsIntent);
        assertTrue(((TextView) terms.findViewById(R.id.terms_cond_text)).getText().toString().startsWith("By taking part"));
        accept(terms);
        // The terms result is delivered to the QR screen by hand, with the intent the QR screen
        // started, so the request code matches.
        shadowOf(qr).receiveResult(termsIntent, Activity.RESULT_OK, null);

        assertEquals("Welcome, Jane", ((TextView) qr.findViewById(R.id.infoMessageTitle)).getText().toString());
        qr.findViewById(R.id.infoMessageBtn).performClick();
        Intent details = shadowOf(qr).getNextStartedActivity();
        assertEquals(UserDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The extra must be 1, not the default value 0 given here.
        assertEquals(1, details.getIntExtra(UserDetailsActivity.KEY_USER_DETAILS_TYPE, 0));
        assertEquals("jane.doe@example.com", new Gson().fromJson(SessionPreferences.getSubjectJson(), Subject.class).email);
        assertEquals("subject-1-token", SessionPreferences.getOauthToken());
        assertEquals(server.getDomain(), SessionPreferences.getDomain());
        // Four audit entries for subject-1, in any order: scan, enrolment, terms and welcome.
        assertEquals(Set.of("QR subject-1", "ENROLL subject-1", "TERMS_AND_COND subject-1", "WELCOME subject-1"),
                awaitAudits(4));
    }

    @Test
    public void deepLinkOpensTermsAndDecliningLetsTheCameraScanAgain() throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link("daonlab", SUBJECT_1)));
        // The manifest sends the daonlab link to QrCodeCameraActivity.
        assertEquals(QrCodeCameraActivity.class.getName(),
                app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        QrCodeCameraActivity qr = openLink(SUBJECT_1);

        Intent termsIntent = awaitStarted(qr);
        TermsConditionsActivity terms = openTerms(termsIntent);
        terms.findViewById(R.id.not_accept_btn).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(terms).getResultCode());
        assertTrue(terms.isFinishing());
        // After the terms are declined, the QR screen stays open and shows its scan prompt again.
        shadowOf(qr).receiveResult(termsIntent, Activity.RESULT_CANCELED, null);

        assertFalse(qr.isFinishing());
        assertEquals(app.getString(R.string.qrcode_scann_info),
                ((TextView) qr.findViewById(R.id.qrCodeScanStatus)).getText().toString());
        // The subject saved before the terms were shown is kept after declining.
        assertTrue(SessionPreferences.getSubjectJson().contains("jane.doe@example.com"));
        // the switch button shows its picture and turns to the front camera, which scans again
        showQrCode(SUBJECT_1);
        ImageView switchButton = qr.findViewById(R.id.menuRightItem);
        assertNotNull(switchButton.getDrawable());
        switchButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the camera through the private fields cameraXManager and mCamera, to see which
        // lens is active.
        Object camera = ReflectionHelpers.getField(ReflectionHelpers.getField(qr, "cameraXManager"), "mCamera");
        assertEquals(CameraSelector.LENS_FACING_FRONT, ((StandInCamera) camera).getLensFacing());
        Intent again = awaitStarted(qr);
        assertEquals(TermsConditionsActivity.class.getName(), again.getComponent().getClassName());
        // turned, then left with the back key, the terms screen gives the subject back
        ActivityController<TermsConditionsActivity> turned = Robolectric.buildActivity(TermsConditionsActivity.class, again).setup().recreate();
        turned.get().onBackPressed();
        assertTrue(SessionPreferences.getSubjectJson().contains("jane.doe@example.com"));
    }

    @Test
    public void mTurkWorkerJoinsOnceThenIsToldItIsAlreadyOnTheProject() throws Exception {
        // A worker link: worker, assignment and project, with no token.
        String query = "worker_id=W-1&assignment_id=A-1&project_id=project-1";
        QrCodeCameraActivity qr = openLink(query);
        Intent termsIntent = awaitStarted(qr);
        accept(openTerms(termsIntent));
        shadowOf(qr).receiveResult(termsIntent, Activity.RESULT_OK, null);

        assertEquals(StartScreenActivity.class.getName(),
                shadowOf(qr).getNextStartedActivity().getComponent().getClassName());
        assertEquals("com.qualevik.daonlab.MTURK_MODE", SessionPreferences.getUserMode());
        DBDriver db = new DBDriver(app);
        Subject stored = (Subject) db.getModelEntityById(new SubjectTableDefinition(), SessionPreferences.getSubjectId());
        db.releaseResources();
        assertEquals("W-1", stored.mTurkWorkerId);
        // The subject code saved in preferences equals the stored subject's worker code.
        assertEquals(stored.mTurkCode, SessionPreferences.getSubjectCode());
        // A token was saved even though the link carried none.
        assertFalse(SessionPreferences.getOauthToken().isEmpty());
        // Three audits are awaited, but only the QR and ENROLL entries for W-1 are required.
        Set<String> audits = awaitAudits(3);
        assertTrue(audits.toString(), audits.containsAll(Set.of("QR W-1", "ENROLL W-1")));

        // Opening the same link again must be refused with the already-on-project message and must
        // leave the saved token empty.
        openLink(query);
        assertEquals(app.getString(R.string.user_already_on_project), awaitDialogMessage());
        assertEquals("", SessionPreferences.getOauthToken());
    }

    @Test
    public void enrolmentIsRefusedWithoutNetworkForAnUnknownSubjectAndWithoutEmail() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // No active network, so the scan must be refused with the no-network dialog; the earlier
        // network is kept so it can be restored.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        showQrCode(SUBJECT_1);
        QrCodeCameraActivity offline = Robolectric.buildActivity(QrCodeCameraActivity.class).setup().get();
        assertEquals(app.getString(R.string.no_network_conn_message), awaitDialogMessage());
        // back online, the camera scans the code again
        shadowOf(connectivity).setActiveNetworkInfo(network);
        assertEquals(TermsConditionsActivity.class.getName(), awaitStarted(offline).getComponent().getClassName());
        // Clears the frame, so the deep-link cases below are not also read from the camera.
        System.clearProperty("camerax.frame");

        // 404 for a subject not on the project; subject-2 is enrolled but has no e-mail address
        for (String query : new String[]{"subject_id=subject-9&project_id=project-1&token=subject-1-token",
                "subject_id=subject-2&project_id=project-1&token=subject-2-token"}) {
            QrCodeCameraActivity qr = openLink(query);
            // An unknown subject and a subject with no e-mail both show the missing-info message,
            // start no screen, and leave no subject id or token saved.
            assertEquals(app.getString(R.string.error_missing_info), awaitDialogMessage());
            assertNull(shadowOf(qr).getNextStartedActivity());
            assertEquals("", SessionPreferences.getSubjectId());
            assertEquals("", SessionPreferences.getOauthToken());
        }
    }
}
