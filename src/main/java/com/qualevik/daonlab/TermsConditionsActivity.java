/*
 * Shows terms and conditions behind a consent checkbox that enables accept, and returns RESULT_OK
 * or RESULT_CANCELED to the caller. While open, the subject JSON lives in a field instead of
 * SessionPreferences; accept, reject, Back and saved instance state all carry it forward to
 * restore. With a project id extra, the text and buttons stay hidden until ProjectService's
 * callback swaps in the project's HTML terms or fails. Each onCreate also posts an audit entry for
 * the current subject id.
 */
package com.qualevik.daonlab;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;

import com.qualevik.daonlab.api.ClientProjectCallback;
import com.qualevik.daonlab.api.ProjectService;
import com.qualevik.daonlab.api.SubjectService;
import com.qualevik.daonlab.custom.TextViewDaon;
import com.qualevik.daonlab.model.project.Project;
import com.qualevik.daonlab.model.subject.Audit;
import com.qualevik.daonlab.model.subject.Subject;
import com.qualevik.daonlab.model.subject.enums.AuditAction;
import com.qualevik.daonlab.model.subject.enums.AuditLevel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TermsConditionsActivity extends AppCompatActivity {
    /**
     * Extra naming the project whose terms are fetched; without extras the default string resource
     * is shown.
     */
    public static final String INTENT_PROJECT_ID = "TC_PROJECT_ID";
    public static final int TERMS_AND_COND_ID = 100;
    private static final String STATE_SUBJECT_JSON = "TC_SUBJECT_JSON";
    private TextViewDaon rejectBtn;
    private TextViewDaon acceptBtn;
    private TextViewDaon termsAndConditionText;
    private TextViewDaon menuTitle;
    private CheckBox consentChkbox;
    private String subjectJson;

    /*************************************
     ****** ACTIVITY LIFECYCLE ***********
     *************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_terms_conditions);
        // The empty default means a launch with no extras skips the project fetch below.
        String projectId = "";
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            projectId = (String) bundle.get(INTENT_PROJECT_ID);
        }
        // The subject JSON is taken out of preferences while this screen is open. Both buttons
        // write it back, so accepting or rejecting restores it. The back key restores it too, and a
        // recreated screen takes its saved copy.
        subjectJson = savedInstanceState != null
                ? savedInstanceState.getString(STATE_SUBJECT_JSON)
                : SessionPreferences.getSubjectJson();
        // The removal comes after the read above, so the copy in subjectJson is kept.
        SessionPreferences.removeSubjectJson();

        termsAndConditionText = (TextViewDaon) findViewById(R.id.terms_cond_text);
        acceptBtn = (TextViewDaon) findViewById(R.id.accept_btn);
        // Accept starts disabled; only the checkbox listener enables it.
        acceptBtn.setEnabled(false);
        rejectBtn = (TextViewDaon) findViewById(R.id.not_accept_btn);
        menuTitle = (TextViewDaon) findViewById(R.id.menuTitle);
        consentChkbox = (CheckBox) findViewById(R.id.consent_chkbox);

        consentChkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Colour follows the enabled state: blue when consent is ticked, gray when not.
                if (consentChkbox.isChecked()) {
                    acceptBtn.setBackgroundColor(getResources().getColor(R.color.daon_blue2));
                    acceptBtn.setEnabled(true);
                } else {
                    acceptBtn.setBackgroundColor(getResources().getColor(R.color.daon_gray4));
                    acceptBtn.setEnabled(false);
                }
            }
        });

        acceptBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is set before finish so the caller receives it.
                setResult(RESULT_OK);
                SessionPreferences.saveSubjectJson(subjectJson);
                finish();
            }
        });
        rejectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                SessionPreferences.saveSubjectJson(subjectJson);
                finish();
            }
        });

        termsAndConditionText.setText(getString(R.string.terms_and_conditions));
        // Plain default text scrolls; after HTML terms load this is replaced by LinkMovementMethod
        // so links can be tapped.
        termsAndConditionText.setMovementMethod(new ScrollingMovementMethod());

        if (!projectId.isEmpty()) {
            // INVISIBLE keeps the layout space while the project request is in flight; the
            // callback reveals the views.
            termsAndConditionText.setVisibility(View.INVISIBLE);
            acceptBtn.setVisibility(View.INVISIBLE);
            rejectBtn.setVisibility(View.INVISIBLE);
            ProjectService.getProject(projectId, callback);
        }
        menuTitle.setText(getString(R.string.terms_and_conditions_title));

        //Generate a log entry for terms and conditions prompt step
        Subject subject = new Subject();
        // The audit carries a fresh Subject holding only the session's subject id.
        subject.id = SessionPreferences.getSubjectId();

        Audit audit = new Audit(AuditAction.TERMS_AND_COND, AuditLevel.INFO, "Terms and conditions screen", subject);
        // Runs on every onCreate, including a recreated screen, so each showing adds an entry.
        SubjectService.createSubjectAuditEntry(audit, SessionPreferences.getDomain(), new ClientProjectCallback<Audit>());

    }

    Callback<Project> callback = new Callback<Project>() {
        @Override
        public void onResponse(Call<Project> call, Response<Project> response) {
            // Only a successful response replaces the text; a failed response or a network failure
            // still reveals the default text and both buttons.
            if (response.isSuccessful()) {
                Project project = response.body();
                termsAndConditionText.setText(Html.fromHtml(project.tcText));
                termsAndConditionText.setMovementMethod(LinkMovementMethod.getInstance());
            }
            termsAndConditionText.setVisibility(View.VISIBLE);
            acceptBtn.setVisibility(View.VISIBLE);
            rejectBtn.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFailure(Call<Project> call, Throwable t) {
            termsAndConditionText.setVisibility(View.VISIBLE);
            acceptBtn.setVisibility(View.VISIBLE);
            rejectBtn.setVisibility(View.VISIBLE);
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Preferences no longer hold the JSON while this screen is open, so the saved state is the
        // copy a recreated screen reads back.
        outState.putString(STATE_SUBJECT_JSON, subjectJson);
    }

    @Override
    public void onBackPressed() {
        // Restored before super, which by default finishes the activity.
        SessionPreferences.saveSubjectJson(subjectJson);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
