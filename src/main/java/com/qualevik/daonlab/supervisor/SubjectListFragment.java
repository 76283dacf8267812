/*
 * Shows the subjects of the project stored in SessionPreferences in a searchable list and logs the
 * chosen one in. onCreateView wires the views through mapUi, which installs an empty adapter, and
 * then starts getSubjects; its callback puts the server list into the adapter and hides the
 * progress bar. Typing in the search box filters the adapter. A tapped row goes through the base
 * class logInSubject with the stored project id. The screen also records the multi-user mode,
 * which the base class checks when terms and conditions are declined.
 */
package com.qualevik.daonlab.supervisor;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualevik.daonlab.R;
import com.qualevik.daonlab.SessionPreferences;
import com.qualevik.daonlab.api.SubjectService;
import com.qualevik.daonlab.custom.TextViewDaon;
import com.qualevik.daonlab.model.project.Project;
import com.qualevik.daonlab.model.subject.Subject;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SubjectListFragment extends SuperBaseFragment implements ListItemClickListener {

	/**
	 * Holds the fully qualified class name, the same form of tag that startFragment receives
	 * elsewhere, such as the settings fragment string in mapUi.
	 */
	public static final String ID = "com.qualevik.daonlab.supervisor.SubjectListFragment";

	/**
	 * Replaced by the response body on a successful load, and the adapter is given the new list
	 * through setList.
	 */
	private List<Subject> mSuperSubjectList;
	private SubjectListAdapter mListAdapter;
	private RecyclerView mRecyclerView;
	private ProgressBar mProgressBar;
	private EditText mSubjectSearchEdit;

	public SubjectListFragment() {
		// Required empty public constructor
	}

	/**
	 * Use this factory method to create a new instance of
	 * this fragment. The parameters are ignored.
	 *
	 * @return A new instance of fragment SubjectListFragment.
	 */
	public static SubjectListFragment newInstance(String param1, String param2) {
		SubjectListFragment fragment = new SubjectListFragment();
		return fragment;
	}

	private void mapUi(View rootView) {
		TextViewDaon mMenuTitle = (TextViewDaon) rootView.findViewById(R.id.menuTitle);
		mMenuTitle.setText(getText(R.string.supervisor_select_subject_title));

		ImageView mMenuLeft = (ImageView) rootView.findViewById(R.id.menuLeftItem);
		mMenuLeft.setImageResource(R.drawable.menu_button);
		mMenuLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Remove virtual keyboard
				closeKeyboard(getActivity(), mSubjectSearchEdit.getWindowToken());
				// The false value is the isFirst argument of startFragment; the login screen
				// reached on an invalid token passes true instead.
				mListener.startFragment("com.qualevik.daonlab.supervisor.SuperSettingsFragment", false);
			}
		});

		mRecyclerView = (RecyclerView) rootView.findViewById(R.id.subjectsSelectRecyclerView);

		// The adapter starts on an empty list, so the RecyclerView has an adapter before
		// getSubjects returns.
		mSuperSubjectList = new ArrayList<>();
		mListAdapter = new SubjectListAdapter(mSuperSubjectList, this);

		mRecyclerView.setHasFixedSize(true);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		mRecyclerView.setLayoutManager(layoutManager);
		mRecyclerView.setAdapter(mListAdapter);

		mProgressBar = (ProgressBar) rootView.findViewById(R.id.subjectsReadProgressBar);
		// Shown while subjects load; both callbacks of getSubjects hide it again.
		mProgressBar.setVisibility(View.VISIBLE);

		mSubjectSearchEdit = (EditText) rootView.findViewById(R.id.editSearchSubjects);
		mSubjectSearchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// An empty query is sent to the filter as the token "@all", the same token used
				// after loading, not as an empty string.
				if (s.length() == 0) {
					// No filtering to do so give all
					mListAdapter.getFilter().filter("@all");
				} else {
					mListAdapter.getFilter().filter(s);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_subject_list, container, false);
		mapUi(rootView);

		getSubjects();
		// Recorded after the request starts. SuperBaseFragment.onActivityResult checks this mode
		// to decide whether declining terms and conditions logs the user out.
		SessionPreferences.saveUserMode("com.qualevik.daonlab.MULTI_USER_MODE");
		return rootView;
	}

	@Override
	public void onListProjectItemClick(Project project) {
	}

	/**
	 * Triggered when subject is selected
	 *
	 * @param subject selected subject object
	 */
	@Override
	public void onListSubjectItemClick(Subject subject) {
		// Uses the same stored project id that getSubjects loaded the list with; logInSubject
		// rejects either id being empty.
		logInSubject(SessionPreferences.getProjectId(), subject.id);
	}

	private void getSubjects() {
		String projectId = SessionPreferences.getProjectId();
		// With no stored project id, no request is made and the list stays empty.
		if (projectId.isEmpty())
			return;
		SubjectService.getSubjectByProjectId(projectId, new Callback<List<Subject>>() {
			@Override
			public void onResponse(Call<List<Subject>> call, Response<List<Subject>> response) {
				// Hidden before any branch, so every server response ends the loading state.
				mProgressBar.setVisibility(View.GONE);
				//	Check if the response is valid
				if (response.isSuccessful()) {
					mSuperSubjectList = response.body();

					mListAdapter.setList(mSuperSubjectList);
					// Reapplies the "@all" token after the new list is set, whatever text the
					// search box holds.
					mListAdapter.getFilter().filter("@all");
				} else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
					notValidAuthDialog();
				} else {
					failToReadDataDialog(response.message());
				}
			}

			@Override
			public void onFailure(Call<List<Subject>> call, Throwable t) {
				failToReadDataDialog(t.getMessage());
				mProgressBar.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public boolean onBackPressedFragment() {
		return false;
	}
}
