/*
 * Lets the supervisor pick one project from the server's list and stores the choice. onCreateView
 * builds the list and starts an asynchronous fetch. The callback replaces the shown list, marks it
 * loaded and scrolls to the saved project name. Picking a row saves the project's id, name, Wi-Fi
 * and type settings, makes it the only row in the local project table and pops the fragment.
 * Leaving by the back arrow or back key runs checkSelectedProject instead, which clears the saved
 * project when the loaded list lacks it.
 */
package com.qualevik.daonlab.supervisor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualevik.daonlab.R;
import com.qualevik.daonlab.SessionPreferences;
import com.qualevik.daonlab.api.ProjectService;
import com.qualevik.daonlab.custom.TextViewDaon;
import com.qualevik.daonlab.database.DBDriver;
import com.qualevik.daonlab.model.project.Project;
import com.qualevik.daonlab.model.project.ProjectTableDefinition;
import com.qualevik.daonlab.model.subject.Subject;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProjectListFragment extends SuperBaseFragment implements ListItemClickListener {
    public static final String ID = "com.qualevik.daonlab.supervisor.ProjectListFragment";

    private ProjectListAdapter mListAdapter;
    private List<Project> mSuperProjectList;
    private boolean mProjectsLoaded;
    private RecyclerView mRecyclerView;
    private ProgressBar mProgressBar;

    public ProjectListFragment() {

    }

    /**
     * Both parameters are ignored and a plain instance is returned.
     */
    public static ProjectListFragment newInstance(String param1, String param2) {
        return new ProjectListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_project_list, container, false);

        // mapUi must run before getProjects, because the response callback uses the adapter, list,
        // recycler view and progress bar that mapUi creates.
        mapUi(view);
        getProjects();

        return view;
    }

    private void mapUi(View view) {
        TextViewDaon title = view.findViewById(R.id.menuTitle);
        title.setText(getText(R.string.supervisor_select_project_title));

        ImageView leftItem = view.findViewById(R.id.menuLeftItem);
        leftItem.setImageResource(R.drawable.arrow_white);
        leftItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The saved project is checked against the loaded list before the fragment is
                // popped.
                checkSelectedProject();
                getFragmentManager().popBackStack();
            }
        });

        mRecyclerView = view.findViewById(R.id.projectSelectRecyclerView);
        // Starts empty and not loaded, so a back press before the response arrives clears nothing.
        mSuperProjectList = new ArrayList<>();
        mProjectsLoaded = false;
        mListAdapter = new ProjectListAdapter(mSuperProjectList, this);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mListAdapter);

        mProgressBar = view.findViewById(R.id.projectsReadProgressBar);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    private void getProjects() {
        ProjectService.getProjects(new Callback<List<Project>>() {
            @Override
            public void onResponse(Call<List<Project>> call, Response<List<Project>> response) {
                mProgressBar.setVisibility(View.GONE);
                if(response.isSuccessful()) {
                    // The body replaces the list reference. setList sorts it in place before the
                    // position lookup, so the scroll index matches the sorted order.
                    mSuperProjectList = response.body();
                    mProjectsLoaded = true;
                    mListAdapter.setList(mSuperProjectList);
                    mListAdapter.notifyDataSetChanged();
                    mRecyclerView.scrollToPosition(mListAdapter.getItemPosition(SessionPreferences.getProjectName()));
                } else if(response.code() == 401) {
                    notValidAuthDialog();
                } else {
                    failToReadDataDialog(response.message());
                }
            }

            @Override
            public void onFailure(Call<List<Project>> call, Throwable t) {
                // A network or conversion failure also leaves mProjectsLoaded false, so the later
                // back check removes nothing.
                failToReadDataDialog(t.getMessage());
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onListSubjectItemClick(final Subject subject) {}

    @Override
    public void onListProjectItemClick(Project project) {
        SessionPreferences.saveProjectId(project.id);
        // The name goes to the host listener as well as to the preferences below.
        mListener.storeProjectName(project.projectName);
        SessionPreferences.saveWiFiOnly(project.wifiOnly);
        SessionPreferences.saveProjectType(project.projectType);
        SessionPreferences.saveProjectName(project.projectName);
        DBDriver driver = new DBDriver(getActivity());
        // The table is emptied first, so after the insert the chosen project is its only row.
        driver.deleteAllDataFromTable(new ProjectTableDefinition());
        driver.insertOrUpdate(new ProjectTableDefinition(), project);
        // A new driver is opened for each selection and released here.
        driver.releaseResources();

        getFragmentManager().popBackStack();
    }

    @Override
    public boolean onBackPressedFragment() {
        // Uses the same check as the back arrow.
        return checkSelectedProject();
    }

    /**
     * Always returns true. If the loaded list lacks the saved name, every saved project setting
     * and the table row are removed. Nothing is removed while the list has not loaded, for
     * example after a failed load.
     */
    private boolean checkSelectedProject() {
        String projectName = SessionPreferences.getProjectName();
        boolean isPresent = false;
        // Exact, case-sensitive match, as in ProjectListAdapter.getItemPosition. Example: saved
        // name "Alpha" with loaded names "alpha" and "Beta" finds no match, so the saved settings
        // are removed.
        for(Project p : mSuperProjectList) {
            if(p.projectName.contentEquals(projectName)) {
                isPresent = true;
                break;
            }
        }

        if(!isPresent && mProjectsLoaded) {
            SessionPreferences.removeProjectId();
            SessionPreferences.removeWiFiOnly();
            SessionPreferences.removeProjectType();
            SessionPreferences.removeProjectName();
            DBDriver driver = new DBDriver(getActivity());
            driver.deleteAllDataFromTable(new ProjectTableDefinition());
            driver.releaseResources();
        }

        return true;
    }
}
