/*
 * Loads a subject, shows its personal details as an age seek bar, two single-choice lists, two
 * check boxes and an accent picker, and on save copies the form into the subject and puts it on
 * the server. The list clicks and the accent dialog write into mSubject at once, while the seek
 * bar and check boxes are read only when saving. mLoadedSubject is copied before mapUI wires up
 * those listeners, so that after a successful put each changed field can be sent as an audit
 * entry. onCreate must load the subject before mapUI, because the controls are initialised from
 * it. Server calls are asynchronous; their callbacks either re-enable the save button or move on
 * to the start screen.
 */
package com.qualevik.daonlab.user_details;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualevik.daonlab.R;
import com.qualevik.daonlab.SessionPreferences;
import com.qualevik.daonlab.SplashActivity;
import com.qualevik.daonlab.api.ClientProjectCallback;
import com.qualevik.daonlab.api.SubjectService;
import com.qualevik.daonlab.custom.TextViewDaon;
import com.qualevik.daonlab.database.DBDriver;
import com.qualevik.daonlab.model.subject.Accent;
import com.qualevik.daonlab.model.subject.Audit;
import com.qualevik.daonlab.model.subject.Subject;
import com.qualevik.daonlab.model.subject.SubjectTableDefinition;
import com.qualevik.daonlab.model.subject.enums.AgeGroup;
import com.qualevik.daonlab.model.subject.enums.AuditAction;
import com.qualevik.daonlab.model.subject.enums.AuditLevel;
import com.qualevik.daonlab.model.subject.enums.Gender;
import com.qualevik.daonlab.model.subject.enums.SkinTone;
import com.qualevik.daonlab.notifications.RegistrationIntentService;
import com.qualevik.daonlab.start_screen.StartScreenActivity;
import com.qualevik.daonlab.tools.DialogTools;
import com.qualevik.daonlab.tools.ListDialogFragment;
import com.qualevik.daonlab.tools.OnListDialogFinishActionListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Personal details of the subject: age group, gender, skin tone, glasses, facial hair and accent.
 * Type 1 completes the subject JSON stored at enrolment, type 2 edits the subject kept in the
 * database. Saving puts the subject on the server, stores it in the database and opens the start
 * screen.
 */
public class UserDetailsActivity extends AppCompatActivity implements OnListDialogFinishActionListener {
    /**
     * Intent extra that holds TYPE_FIRST_DETAILS or TYPE_EDIT_DETAILS; onCreate reads it back.
     */
    public static final String KEY_USER_DETAILS_TYPE = "com.qualevik.daonlab.user_details.KEY_USER_DETAILS_TYPE";
    public static final int TYPE_FIRST_DETAILS = 1;
    public static final int TYPE_EDIT_DETAILS = 2;
    private static final String TAG = "UserDetailsActivity";
    /**
     * Maximum handed to PredefinedPositionsSeekBarAdapter for the age seek bar.
     */
    private static final int AGE_SEEK_BAR_MAX = 100;
    // One swatch per SkinTone, in the enum's order.
    private static final int[] SKIN_TONE_ICONS = {R.drawable.skin_tone_00, R.drawable.skin_tone_25,
            R.drawable.skin_tone_50, R.drawable.skin_tone_75, R.drawable.skin_tone_99};

    /**
     * Decides the back behaviour, whether the left menu arrow is wired, and which opening audit
     * action is sent.
     */
    private int mType;
    /**
     * Working copy that the form edits and that saveUserDetails sends to the server.
     */
    private Subject mSubject;
    // The subject as loaded, to tell which details the user changed.
    private Subject mLoadedSubject;

    private PredefinedPositionsSeekBarAdapter mAgeAdapter;
    private CheckBox mGlassesCheckBox;
    private CheckBox mFacialHairCheckBox;
    private TextViewDaon mAccentValue;
    private TextViewDaon mSaveBtn;

    /**
     * This static overload builds the launch intent; onCreate calls the inherited no-argument
     * getIntent() to read the extra back.
     */
    public static Intent getIntent(Context context, int type) {
        Intent intent = new Intent(context, UserDetailsActivity.class);
        intent.putExtra(KEY_USER_DETAILS_TYPE, type);
        return intent;
    }

    /*************************************
     ****** ACTIVITY LIFECYCLE ***********
     *************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_details);

        // A missing extra is treated as first details.
        mType = getIntent().getIntExtra(KEY_USER_DETAILS_TYPE, TYPE_FIRST_DETAILS);
        mSubject = loadSubject();
        // Without a subject there is nothing to fill in; the splash screen routes from the stored
        // session instead.
        if (mSubject == null) {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
            return;
        }
        // Copied before mapUI, whose listeners write into mSubject; if the two shared one
        // instance, every audit comparison in onSubjectSaved would find no change.
        mLoadedSubject = new Subject(mSubject);

        mapUI();

        // The opening audit entry is sent whether or not the user goes on to save.
        if (mType == TYPE_EDIT_DETAILS) {
            createAuditEntry(AuditAction.CHANGING_PERSONAL_DETAILS, "Personal details edit screen");
        } else {
            createAuditEntry(AuditAction.START_PERSONAL_DETAILS, "Personal details screen");
        }
    }

    /**
     * Editing was opened from the start screen, which closed itself, so back returns there
     * without saving.
     */
    @Override
    public void onBackPressed() {
        if (mType == TYPE_EDIT_DETAILS) {
            showStartScreen();
        } else {
            // First details: the default back behaviour, which leaves without saving.
            super.onBackPressed();
        }
    }

    /*************************************
     ****** APP DATA PREP METHODS ********
     *************************************/

    /**
     * The subject JSON left by enrolment comes first; otherwise the session's subject is read
     * from the database. Null when neither exists.
     */
    private Subject loadSubject() {
        String subjectJson = SessionPreferences.getSubjectJson();
        // A non-empty JSON means enrolment left a subject that has not been saved yet;
        // onSubjectSaved removes it once the put succeeds, so later opens read the database
        // instead.
        if (!subjectJson.isEmpty()) {
            return new Gson().fromJson(subjectJson, Subject.class);
        }
        DBDriver dbDriver = new DBDriver(this);
        Subject subject = (Subject) dbDriver.getModelEntityById(new SubjectTableDefinition(), SessionPreferences.getSubjectId());
        // The driver is used for this one read and released at once.
        dbDriver.releaseResources();
        return subject;
    }

    private void mapUI() {
        TextViewDaon menuTitle = (TextViewDaon) findViewById(R.id.menuTitle);
        menuTitle.setText(R.string.user_details_title);
        ImageView menuLeft = (ImageView) findViewById(R.id.menuLeftItem);
        // Only editing wires the back arrow; in first details the left item gets no click
        // listener.
        if (mType == TYPE_EDIT_DETAILS) {
            menuLeft.setImageResource(R.drawable.arrow_white);
            menuLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        // Age: one seek bar position per age group, labelled in the same order.
        List<String> ageRanges = new ArrayList<>();
        for (AgeGroup ageGroup : AgeGroup.values()) {
            ageRanges.add(ageGroup.getRange());
        }
        mAgeAdapter = new PredefinedPositionsSeekBarAdapter(this, AGE_SEEK_BAR_MAX,
                (SeekBar) findViewById(R.id.ageSeekBar), (LinearLayout) findViewById(R.id.ageLabels), ageRanges);
        // Matches the stored name, then selects the position by its range label; when no group
        // matches, no position is set here.
        for (AgeGroup ageGroup : AgeGroup.values()) {
            if (ageGroup.getName().equals(mSubject.ageGroup)) {
                mAgeAdapter.setPositionByName(ageGroup.getRange());
            }
        }

        List<UserDetailsListItem> genderItems = new ArrayList<>();
        for (Gender gender : Gender.values()) {
            // Selected when its short name equals the stored gender; a null stored gender selects
            // none.
            genderItems.add(new UserDetailsListItem(gender.getLongName(), gender.getName().equals(mSubject.gender)));
        }
        setUpList(R.id.genderList, genderItems, new UserDetailsListItemClickListener() {
            @Override
            public void onListItemClick(UserDetailsListItem item) {
                // The list shows long names, so the text goes back through Gender.fromString and
                // the short name is what gets stored.
                mSubject.gender = Gender.fromString(item.mText).getName();
            }
        });

        List<UserDetailsListItem> skinToneItems = new ArrayList<>();
        SkinTone[] skinTones = SkinTone.values();
        for (int i = 0; i < skinTones.length; i++) {
            // Swatches are taken by enum index, so a SkinTone value added without a matching entry
            // in SKIN_TONE_ICONS throws ArrayIndexOutOfBoundsException here.
            skinToneItems.add(new UserDetailsListItem(SKIN_TONE_ICONS[i], skinTones[i].getLongName(),
                    skinTones[i].getName().equals(mSubject.skinTone)));
        }
        setUpList(R.id.skinToneList, skinToneItems, new UserDetailsListItemClickListener() {
            @Override
            public void onListItemClick(UserDetailsListItem item) {
                mSubject.skinTone = SkinTone.fromString(item.mText).getName();
            }
        });

        mGlassesCheckBox = (CheckBox) findViewById(R.id.glassesCheckBox);
        // The check boxes start from the stored booleans and are written back only by
        // saveUserDetails.
        mGlassesCheckBox.setChecked(mSubject.glasses);
        mFacialHairCheckBox = (CheckBox) findViewById(R.id.facialHairCheckBox);
        mFacialHairCheckBox.setChecked(mSubject.facialHair);

        mAccentValue = (TextViewDaon) findViewById(R.id.accentValue);
        // A null or empty accent shows the select prompt instead; the prompt is never stored,
        // since only onSelectedData sets mSubject.accent.
        if (!TextUtils.isEmpty(mSubject.accent)) {
            mAccentValue.setText(mSubject.accent);
        } else {
            mAccentValue.setText(R.string.user_select_accent);
        }
        mAccentValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAccentDialog();
            }
        });

        mSaveBtn = (TextViewDaon) findViewById(R.id.saveBtn);
        mSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveUserDetails();
            }
        });
    }

    private void setUpList(int recyclerViewId, List<UserDetailsListItem> items, UserDetailsListItemClickListener listener) {
        RecyclerView recyclerView = (RecyclerView) findViewById(recyclerViewId);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Nested scrolling is turned off so the list does not scroll separately inside its parent.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(new UserDetailsListAdapter(items, listener));
    }

    /*************************************
     ****** FUNCTIONALITY METHODS ********
     *************************************/

    /**
     * Accents are read from the server once per session and kept in the session preferences.
     */
    private void showAccentDialog() {
        String accentsJson = SessionPreferences.getAccentsJson();
        // Cached list: the dialog opens without a request.
        if (!accentsJson.isEmpty()) {
            List<Accent> accents = new Gson().fromJson(accentsJson, new TypeToken<List<Accent>>() {
            }.getType());
            showAccentListDialog(accents);
            return;
        }

        SubjectService.getSubjectAccent(new Callback<List<Accent>>() {
            @Override
            public void onResponse(Call<List<Accent>> call, Response<List<Accent>> response) {
                // Only a successful response with a body is cached; an error or a failure leaves
                // the cache empty, so the next tap asks the server again.
                if (response.isSuccessful() && response.body() != null) {
                    SessionPreferences.saveAccentsJson(new Gson().toJson(response.body()));
                    showAccentListDialog(response.body());
                } else {
                    showErrorDialog(getString(R.string.fail_to_read_data_from_server_message) + response.message());
                }
            }

            @Override
            public void onFailure(Call<List<Accent>> call, Throwable t) {
                showErrorDialog(getString(R.string.network_error_msg));
            }
        });
    }

    private void showAccentListDialog(List<Accent> accents) {
        // The response may arrive after the activity has started closing; no dialog is shown then.
        if (isFinishing()) {
            return;
        }
        ArrayList<String> accentNames = new ArrayList<>();
        for (Accent accent : accents) {
            accentNames.add(accent.accentName);
        }
        // The picked or typed name comes back through onSelectedData.
        ListDialogFragment dialog = ListDialogFragment.instantiate(true, getString(R.string.user_details_accent_dialog_title),
                getString(R.string.cancel), getString(R.string.ok), accentNames);
        dialog.show(getFragmentManager(), TAG);
    }

    /**
     * The accent picked from the list, or typed in the dialog's own field.
     */
    @Override
    public void onSelectedData(String data) {
        // Stored as given, so a typed accent need not match any name from the server list.
        mSubject.accent = data;
        mAccentValue.setText(data);
    }

    private void saveUserDetails() {
        // The seek bar is read as its range label and mapped back to the group's short name, the
        // form the subject stores.
        mSubject.ageGroup = AgeGroup.fromString(mAgeAdapter.getSelectedPositionStringValue()).getName();
        mSubject.glasses = mGlassesCheckBox.isChecked();
        mSubject.facialHair = mFacialHairCheckBox.isChecked();
        // Set before the put, so the server receives the subject marked initialised on its first
        // save.
        mSubject.initialized = true;

        // Disabled while the request runs, so the subject is not put twice.
        mSaveBtn.setEnabled(false);
        SubjectService.putSubject(mSubject, SessionPreferences.getProjectId(), new Callback<Subject>() {
            @Override
            public void onResponse(Call<Subject> call, Response<Subject> response) {
                // Success leaves the button disabled, since onSubjectSaved closes the screen.
                if (response.isSuccessful()) {
                    onSubjectSaved();
                } else {
                    // Re-enabled so the user can try again after an error reply.
                    mSaveBtn.setEnabled(true);
                    showErrorDialog(getString(R.string.error_has_occured_message) + " " + response.message());
                }
            }

            @Override
            public void onFailure(Call<Subject> call, Throwable t) {
                mSaveBtn.setEnabled(true);
                showErrorDialog(getString(R.string.network_error_msg));
            }
        });
    }

    /**
     * The subject replaces the pending JSON in the database, so the splash screen routes to the
     * start screen from now on.
     */
    private void onSubjectSaved() {
        // The database row is written before the pending JSON is removed, so a crash between the
        // two steps still leaves a subject for loadSubject to find.
        DBDriver dbDriver = new DBDriver(this);
        dbDriver.insertOrUpdate(new SubjectTableDefinition(), mSubject);
        dbDriver.releaseResources();
        SessionPreferences.removeSubjectJson();

        // Each field sends an entry only when it changed; in first details the enrolment JSON is
        // the baseline. Example: glasses false before and ticked now sends "false -> true".
        auditChange(AuditAction.CHANGING_PERSONAL_AGE, mLoadedSubject.ageGroup, mSubject.ageGroup);
        auditChange(AuditAction.CHANGING_PERSONAL_GENDER, mLoadedSubject.gender, mSubject.gender);
        auditChange(AuditAction.CHANGING_PERSONAL_SKIN_TONE, mLoadedSubject.skinTone, mSubject.skinTone);
        auditChange(AuditAction.CHANGING_PERSONAL_GLASSES, String.valueOf(mLoadedSubject.glasses), String.valueOf(mSubject.glasses));
        auditChange(AuditAction.CHANGING_PERSONAL_FACE_HAIR, String.valueOf(mLoadedSubject.facialHair), String.valueOf(mSubject.facialHair));
        auditChange(AuditAction.CHANGING_PERSONAL_ACCENT, mLoadedSubject.accent, mSubject.accent);

        // The device token goes to the server once; RegistrationIntentService records when it has.
        if (!SessionPreferences.isDeviceTokenSend()) {
            Intent registrationIntent = new Intent(this, RegistrationIntentService.class);
            registrationIntent.putExtra(RegistrationIntentService.NOTIF_RECEIVE, true);
            startService(registrationIntent);
        }

        // Both first details and editing end on the start screen.
        showStartScreen();
    }

    private void auditChange(AuditAction action, String oldValue, String newValue) {
        // TextUtils.equals counts two nulls as equal, so a field unset on both sides sends
        // nothing; a null on one side is printed as "null".
        if (!TextUtils.equals(oldValue, newValue)) {
            createAuditEntry(action, oldValue + " -> " + newValue);
        }
    }

    private void createAuditEntry(AuditAction action, String details) {
        // The audit carries a bare subject with only its id set, not the edited details.
        Subject subject = new Subject();
        subject.id = SessionPreferences.getSubjectId();
        Audit audit = new Audit(action, AuditLevel.INFO, details, subject);
        // The reply goes to ClientProjectCallback; nothing here waits for it or checks it.
        SubjectService.createSubjectAuditEntry(audit, SessionPreferences.getDomain(), new ClientProjectCallback<Audit>());
    }

    private void showErrorDialog(String message) {
        // An error that arrives while the activity is finishing is dropped rather than shown.
        if (!isFinishing()) {
            DialogTools.createConfirmDialog(this, getString(R.string.error_title), message, getString(R.string.ok), null, false).show();
        }
    }

    /*************************************
     ****** NEXT VIEW METHODS ********
     *************************************/
    private void showStartScreen() {
        // finish() takes this screen off the stack, so back from the start screen does not return
        // here.
        startActivity(new Intent(this, StartScreenActivity.class));
        finish();
    }
}
