/*
 * Lets a supervisor pick a project, search that project's subjects by full name, and either log
 * one subject in or continue in multi-subject mode. onCreateView wires the views through mapUi,
 * then checkForSelectedProject reads the stored project from SessionPreferences, sets the switch
 * from its type ("MU" means multi-subject) and fetches the subject list. Typing filters the
 * adapter, and tapping a row writes "first last" into the search box. The enroll button then maps
 * that text back to a subject id by exact match. Before moving on, updateProject sends a changed
 * MU/SU type to the server and the local database. mSuperSubjectList is shared between
 * getSubjects, which replaces it, and findSubjectIdByName, which searches it.
 */
package com.qualevik.daonlab.supervisor;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualevik.daonlab.DaonLabApplication;
import com.qualevik.daonlab.R;
import com.qualevik.daonlab.SessionPreferences;
import com.qualevik.daonlab.api.ProjectService;
import com.qualevik.daonlab.api.SubjectService;
import com.qualevik.daonlab.custom.TextViewDaon;
import com.qualevik.daonlab.database.DBDriver;
import com.qualevik.daonlab.model.project.Project;
import com.qualevik.daonlab.model.project.ProjectTableDefinition;
import com.qualevik.daonlab.model.subject.Subject;
import com.qualevik.daonlab.tools.Utils;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserSearchFragment extends SuperBaseFragment implements View.OnClickListener, ListItemClickListener {
    public static final String ID = "com.qualevik.daonlab.supervisor.UserSearchFragment";
    private static final String ARG_PROJECT_NAME      = "PROJECT_NAME";
    private View                 mUserSearchContainer;
    private TextViewDaon        mSelectedProject;
    private TextInputLayout     mInputUserSearch;
    private EditText            mSubjectSearchEdit;
    private SubjectListAdapter  mListSubjectAdapter;
    private RecyclerView        mRecyclerViewSubjects;
    /**
     * Starts as the empty list given to the adapter, and getSubjects replaces it with the server
     * response. A name typed before that response arrives therefore resolves to no id.
     */
    private List<Subject>       mSuperSubjectList;
    private View                mMultiSubjectContainer;
    private Switch              mMultiSubjectSwitch;
    private CheckBox            mMultiSubjectCB;

    public static UserSearchFragment newInstance(String projIDname) {
        UserSearchFragment imf = new UserSearchFragment();
        return imf;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records supervisor mode in the session each time the fragment is created.
        SessionPreferences.saveUserMode("com.qualevik.daonlab.SUPERVISOR_MODE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_user_serach, container, false);
        // mapUi must run before checkForSelectedProject, because that call and setMUSwitch use the
        // views and adapter that mapUi assigns.
        mapUi(v);
        mstrProjectName = mListener.getProjectName();
        checkForSelectedProject();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        mUserSearchContainer.setVisibility(View.VISIBLE);
        // Re-syncs the switch with the stored project type every time the fragment returns to the
        // foreground, for example after a project is chosen in the project list.
        setMUSwitch(SessionPreferences.getProjectType().contentEquals("MU"));
        mSubjectSearchEdit.setText("");
        mSubjectSearchEdit.clearFocus();
    }

    void mapUi(View v) {
        TextViewDaon title = (TextViewDaon) v.findViewById(R.id.menuTitle);
        ImageView leftItem = (ImageView) v.findViewById(R.id.menuLeftItem);
        ImageView rightItem = (ImageView) v.findViewById(R.id.menuRightItem);
        mSelectedProject = (TextViewDaon) v.findViewById(R.id.selectProjectValue);
        View projectContainer = (View) v.findViewById(R.id.selectProjectContainer);
        mUserSearchContainer = (View) v.findViewById(R.id.userSearchLayout);
        mSubjectSearchEdit = (EditText) v.findViewById(R.id.editUserSearch);
        TextViewDaon addUserBtn = (TextViewDaon) v.findViewById(R.id.enrollSubject);
        mInputUserSearch = (TextInputLayout) v.findViewById(R.id.inputUserSearch);

        mMultiSubjectContainer = (View) v.findViewById(R.id.multiSubjectLayout);
        mMultiSubjectSwitch = (Switch) v.findViewById(R.id.multiSubjectSwitch);
        // setMUSwitch calls setChecked with the state that was just reported. CompoundButton does
        // not notify for an unchanged state, so this listener does not loop.
        mMultiSubjectSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setMUSwitch(isChecked);
                if(isChecked){
                    closeKeyboard(getActivity(), mSubjectSearchEdit.getWindowToken());
                }
            }
        });

        addUserBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard(getActivity(), mSubjectSearchEdit.getWindowToken());
                String projectID = SessionPreferences.getProjectId();

                // Multi-subject mode needs only a stored project id. Single-subject mode also
                // needs the search text to match a loaded subject exactly.
                if(mMultiSubjectSwitch.isChecked() ) {
                    if (projectID.isEmpty()) {
                        showErrorDialog(R.string.missing_data_msg_title, R.string.error_projectid_msg, null);
                    } else {
                        // updateProject only starts an asynchronous request, so navigation does
                        // not wait for the type change to be saved.
                        updateProject();
                        mListener.startFragment("com.qualevik.daonlab.supervisor.SubjectListFragment", true);
                    }
                }else {
                    // Returns "" when the text matches no subject's "first last" name, which leads
                    // to the error dialog below.
                    String subjectID = findSubjectIdByName();
                    if (subjectID.isEmpty() || projectID.isEmpty()) {
                        showErrorDialog(R.string.missing_data_msg_title, R.string.error_projectid_sujectid, null);
                    } else {
                        updateProject();
                        logInSubject(projectID, subjectID);
                    }
                }
            }
        });

        mSubjectSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any text change shows the list again, including text set from code.
                mRecyclerViewSubjects.setVisibility(View.VISIBLE);
                // The filter runs through the adapter's Filter on the current text, so an empty
                // string passes the whole loaded list to the adapter.
                mListSubjectAdapter.getFilter().filter(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        projectContainer.setOnClickListener(this);
        leftItem.setImageResource(R.drawable.menu_button);
        leftItem.setOnClickListener(mSettingsClickListener);
        rightItem.setImageResource(R.drawable.add_circle);
        rightItem.setOnClickListener(mAddSubjectClickListener);
        title.setText(getString(R.string.supervisor_user_search_title));
        mSelectedProject.setSelected(true);

        mRecyclerViewSubjects = (RecyclerView) v.findViewById(R.id.subjectSelectRecyclerView);
        // set up the RecyclerView
        mRecyclerViewSubjects.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        // The adapter is built on an empty list, and getSubjects later swaps the data in through
        // setList.
        mSuperSubjectList = new ArrayList<Subject>();
        mListSubjectAdapter = new SubjectListAdapter(mSuperSubjectList, this);

        mRecyclerViewSubjects.setLayoutManager(mLayoutManager);
        mRecyclerViewSubjects.setAdapter(mListSubjectAdapter);
    }

    /**
     * Turning the switch on hides the search field and list and clears the text, then sets the
     * label to yes in the dark colour. Turning it off only shows the field again with a grey "no"
     * label. The list stays hidden until the user types.
     */
    private void setMUSwitch(boolean checked) {
        mMultiSubjectSwitch.setChecked(checked);
        if (checked) {
            mInputUserSearch.setVisibility(View.GONE);
            mSubjectSearchEdit.setText("");
            mRecyclerViewSubjects.setVisibility(View.GONE);
            mMultiSubjectSwitch.setText(getString(R.string.yes));
            mMultiSubjectSwitch.setTextColor(Utils.getColor(R.color.daon_black1));
            hideSoftKeyboard();
        } else {
            mInputUserSearch.setVisibility(View.VISIBLE);
            mMultiSubjectSwitch.setText(getString(R.string.no));
            mMultiSubjectSwitch.setTextColor(Utils.getColor(R.color.daon_gray1));
        }

    }

    private View.OnClickListener mSettingsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mListener.startFragment("com.qualevik.daonlab.supervisor.SuperSettingsFragment", false);
            hideSoftKeyboard();
        }
    };

    private View.OnClickListener mAddSubjectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mListener.startFragment("com.qualevik.daonlab.supervisor.SuperNewSubjectFragment", false);
            hideSoftKeyboard();
        }
    };

    @Override
    public void onClick(View view) {
        // In the shown code this fragment is registered as a click listener only on the project
        // container.
        if (view.getId() == R.id.selectProjectContainer) {
            closeKeyboard(getActivity(), mSubjectSearchEdit.getWindowToken());
            mListener.startFragment("com.qualevik.daonlab.supervisor.ProjectListFragment", false);
        }
    }

    /**
     * With no stored project id, the project label keeps its layout text and the subject list
     * stays empty.
     */
    private void checkForSelectedProject() {
        String selectedProject = SessionPreferences.getProjectId();
        if (!selectedProject.isEmpty()) {
            String selectedProjectName = SessionPreferences.getProjectName();
            mSelectedProject.setText(selectedProjectName);
            mListener.storeProjectName(selectedProjectName);
            setMUSwitch(SessionPreferences.getProjectType().contentEquals("MU"));
            getSubjects();
        }
    }

    private void getSubjects() {
        String projectID = SessionPreferences.getProjectId();
        if (!projectID.isEmpty()) {
            SubjectService.getSubjectByProjectId(projectID, new Callback<List<Subject>>() {
                @Override
                public void onResponse(Call<List<Subject>> call, Response<List<Subject>> response) {
                    if (response.isSuccessful()) {
                        // Reassigning the field keeps findSubjectIdByName searching the same list
                        // the adapter shows.
                        mSuperSubjectList = response.body();
                        mListSubjectAdapter.setList(mSuperSubjectList);
                        mListSubjectAdapter.notifyDataSetChanged();
                        // Clearing the text after a load resets any earlier search against the new
                        // list.
                        mSubjectSearchEdit.setText("");
                    } else {
                        // HTTP 401 shows the auth dialog and other HTTP errors show the server
                        // message. Network errors reach onFailure instead.
                        if (response.code() == 401) {
                            notValidAuthDialog();
                        } else {
                            failToReadDataDialog(response.message());
                        }
                    }
                }

                @Override
                public void onFailure(Call<List<Subject>> call, Throwable t) {
                    failToReadDataDialog(t.getMessage());
                }
            });
        }
    }

    @Override
    public void onListSubjectItemClick(Subject mySubject) {
        // Uses the same "%s %s" format that findSubjectIdByName compares against, so a picked row
        // resolves back to its id.
        mSubjectSearchEdit.setText(String.format("%s %s", mySubject.firstName, mySubject.lastName));
        // Hides the list after setText's watcher has just made it visible.
        mRecyclerViewSubjects.setVisibility(View.GONE);
    }

    @Override
    public void onListProjectItemClick(Project myProject) {

    }

    /**
     * Linear, case-sensitive exact comparison against the current search text. When two subjects
     * share a full name, the first one in the list wins, and no match returns "".
     */
    private String findSubjectIdByName() {
        for (Subject aSubject : mSuperSubjectList) {
            if ((String.format("%s %s", aSubject.firstName, aSubject.lastName)).equals(mSubjectSearchEdit.getText().toString())) {
                return aSubject.id;
            }
        }
        return "";
    }

    private void updateProject() {
        String projectID = SessionPreferences.getProjectId();
        if(projectID.isEmpty()) {
            return;
        }

        // Reads the stored project locally and releases the driver before any network call.
        DBDriver mDBDriver = new DBDriver(getActivity());
        Project myProject = (Project) mDBDriver.getModelEntityById( new ProjectTableDefinition(), projectID );
        mDBDriver.releaseResources();

        Project project = new Project(myProject);
        // The type follows the switch: on gives "MU" and off gives "SU".
        project.projectType = mMultiSubjectSwitch.isChecked()?"MU":"SU";
        // Skips the server call when the type equals the stored one. For example, with the switch
        // on and "MU" already saved, nothing is sent.
        if(project.projectType.contentEquals(SessionPreferences.getProjectType())){
            return;
        }

        ProjectService.updateProject(project, new Callback<Project>() {
            @Override
            public void onResponse(Call<Project> call, Response<Project> response) {
                if (response.isSuccessful()) {
                    Project project = response.body();
                    // Saves the type the server returned, so the next comparison in updateProject
                    // uses it.
                    SessionPreferences.saveProjectType(project.projectType);
                    // store project changes too.
                    DBDriver mDBDriver = new DBDriver(DaonLabApplication.getApplication().getBaseContext());
                    mDBDriver.insertOrUpdate( new ProjectTableDefinition() , project );
                    mDBDriver.releaseResources();

                }else {
                    if(response.code() == 401 ){
                        notValidAuthDialog();
                    }else{
                        failToReadDataDialog(response.message());
                    }
                }
            }

            @Override
            public void onFailure(Call<Project> call, Throwable t) {
                failToReadDataDialog(t.getMessage());
            }
        });
    }
}
