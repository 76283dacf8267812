/*
 * Shared base for the supervisor screens. It binds the host activity as an
 * OnFragmentInteractionListener, offers input checks, keyboard helpers and error dialogs, and runs
 * the subject login flow. logInSubject fetches the subject's enrollment and stores its id and JSON
 * in SessionPreferences. It then either opens the terms and conditions activity or goes straight
 * to the user details screen. The terms result comes back through onActivityResult, which opens
 * user details on acceptance and otherwise logs out the current mode.
 */
package com.qualevik.daonlab.supervisor;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import com.qualevik.daonlab.R;
import com.qualevik.daonlab.SessionPreferences;
import com.qualevik.daonlab.SplashActivity;
import com.qualevik.daonlab.TermsConditionsActivity;
import com.qualevik.daonlab.UserMode;
import com.qualevik.daonlab.api.SubjectService;
import com.qualevik.daonlab.model.project.Project;
import com.qualevik.daonlab.model.subject.EnrollObj;
import com.qualevik.daonlab.tools.DialogTools;
import com.qualevik.daonlab.user_details.UserDetailsActivity;
import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class SuperBaseFragment extends Fragment {


	/* List of protected attributes for super fragments */
	protected OnFragmentInteractionListener mListener;
	/**
	 * Starts as an empty string, so getProjectName returns "" until a subclass assigns a name.
	 */
	protected String mstrProjectName = "";

	public String getProjectName() {
		return mstrProjectName;
	}
	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @param param1 Parameter 1.
	 * @param param2 Parameter 2.
	 * @return A new instance of fragment SuperBaseFragment.
	 */
	public static SuperBaseFragment newInstance(String param1, String param2) {

		SuperBaseFragment fragment = new SuperBaseFragment();
		Bundle args = new Bundle();
		// The arguments go into the Bundle so that onCreate can read them back, also after the
		// framework recreates the fragment.
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	// the fragment initialization parameters
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";
	private String mParam1;
	private String mParam2;

	public SuperBaseFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// A host that does not implement the listener fails at attach time with a
		// RuntimeException.
		if (context instanceof OnFragmentInteractionListener) {
			mListener = (OnFragmentInteractionListener) context;
		} else {
			throw new RuntimeException(context.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared on detach; onButtonPressed and the login callback in SuperLoginFragment check it
		// for null before use.
		mListener = null;
	}


	protected boolean isValidEmail(String email) {
		Pattern pattern = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}

	protected boolean isValidUrl(String str) {

		// OkHttp's HttpUrl.parse returns null for text that is not a well-formed http or https
		// URL, so an empty string is rejected too.
		return HttpUrl.parse(str) != null;
	}

	protected void hideSoftKeyboard() {
		// Without a focused view there is no window token to hide the keyboard from, so nothing is
		// done.
		if (getActivity().getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(
					getActivity().getCurrentFocus().getWindowToken(), 0);
		}
	}

	public void closeKeyboard(Context c, IBinder windowToken) {
		InputMethodManager mgr = (InputMethodManager) c
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(windowToken, 0);
	}

	/**
	 * If the user is authenticated with a login but then the token is invalided
	 * Session must be exited
	 */
	protected void notValidAuthDialog() {
		// getString needs an attached fragment, and network callbacks can arrive after it has
		// left, so the dialog is skipped then.
		if (!isAdded()) return;
		DialogTools.createConfirmDialog(getActivity(), getString(R.string.error_title), getString(R.string.unauthorized_supervisor_message), getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Opens the login screen as the first fragment and then clears the stored
						// supervisor data.
						mListener.startFragment(SuperLoginFragment.ID, true);
						SessionPreferences.cleanSupervisorData();
					}
				}, false).show();
	}

	protected void failToReadDataDialog(String errorMsg) {
		if (!isAdded()) return;
		DialogTools.createConfirmDialog(getActivity(), getString(R.string.error_title), getString(R.string.fail_to_read_data_from_server_message) + errorMsg,
				getString(R.string.ok), null, false).show();
	}

	protected void showErrorDialog(int titleId, int messageId, DialogInterface.OnClickListener btnClickListener) {
		if (!isAdded()) return;
		// Resolves the string ids only after the attach check, then reuses the string overload.
		showErrorDialog(getString(titleId), getString(messageId), btnClickListener);
	}

	protected void showErrorDialog(String title, String message, DialogInterface.OnClickListener btnClickListener) {
		if (!isAdded()) return;
		DialogTools.createConfirmDialog(getActivity(), title, message, getString(R.string.ok), btnClickListener, false).show();
	}

	/**
	 * Opens the Terms and Conditions Activity or not.
	 *
	 * @param project
	 * @param projectId
	 * @return returns true in case of terms and conditions activity is shown and false if not
	 */
	private boolean showTermsAndConditions(Project project, String projectId) {
		boolean tcShown = false;
		// The terms are shown unless the subject's accepted project exists and has the current
		// project id. For example, an accepted project with a different id still opens the terms
		// screen.
		if (project == null || !project.id.contentEquals(projectId)) {
			Intent toTCIntent = new Intent(getActivity(), TermsConditionsActivity.class);
			toTCIntent.putExtra("TC_PROJECT_ID", projectId);
			tcShown = true;
			// The request code is matched in onActivityResult.
			startActivityForResult(toTCIntent, TermsConditionsActivity.TERMS_AND_COND_ID);
		}
		return tcShown;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == TermsConditionsActivity.TERMS_AND_COND_ID) {
			if (resultCode == Activity.RESULT_OK) {
				// Acceptance leads to the same user details screen that logInSubject opens when no
				// terms are needed.
				startUserDetailActivity();
			} else {
				String userMode = SessionPreferences.getUserMode();
				// A declined or cancelled terms screen logs out only the supervisor and multi-user
				// modes; SubjectListFragment stores the multi-user mode.
				if (userMode.equals("com.qualevik.daonlab.SUPERVISOR_MODE") ||
						userMode.equals("com.qualevik.daonlab.MULTI_USER_MODE")) {
					UserMode.logOutUserData(userMode);
				}
			}
		}
	}

	private void startUserDetailActivity() {
		Intent intent = UserDetailsActivity.getIntent(getActivity(), 1);
		startActivity(intent);
		// Finishes the host activity and, when its static instance is set, the splash activity, so
		// neither stays under the user details screen.
		getActivity().finish();
		if (SplashActivity.instance != null) {
			SplashActivity.instance.finish();
		}
	}

	protected void logInSubject(final String currentProjectId, final String subjectId) {

		// If either id is empty, the flow stops with a missing info dialog and no request is sent.
		if (subjectId.isEmpty() || currentProjectId.isEmpty()) {
			showErrorDialog(R.string.missing_info, R.string.error_projectid_sujectid, null);
			return;
		}
		SubjectService.getSubjectResource(subjectId, currentProjectId, new Callback<EnrollObj>() {
			@Override
			public void onResponse(Call<EnrollObj> call, Response<EnrollObj> response) {
				// Check if the response is valid
				if (response.isSuccessful()) {
					EnrollObj Enrollment = response.body();

					// A subject lacking a first or last name is not logged in, and nothing is
					// stored.
					if (Enrollment.subject.firstName.isEmpty() || Enrollment.subject.lastName.isEmpty()) {
						showErrorDialog(R.string.missing_info, R.string.error_missing_info, null);
					} else {
						// The id and the subject as JSON are stored before the terms check, so
						// both are present whichever screen opens next.
						SessionPreferences.saveSubjectId(Enrollment.subject.id);
						SessionPreferences.saveSubjectJson(new Gson().toJson(Enrollment.subject));
						// showTermsAndConditions returns true when it has started the terms
						// activity; the next step then comes from onActivityResult.
						if (!showTermsAndConditions(Enrollment.subject.tcAccepted, currentProjectId)) {
							startUserDetailActivity();
						}
					}
				} else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
					notValidAuthDialog();
				} else if (isAdded()) {
					showErrorDialog(getString(R.string.error_title_enroll), getString(R.string.error_msg_enroll) + response.message(), null);
				}
			}

			@Override
			public void onFailure(Call<EnrollObj> call, Throwable t) {
				// On a network failure, only the stored subject id is removed and no dialog is
				// shown.
				SessionPreferences.removeSubjectId();
			}
		});
	}

	public boolean onBackPressedFragment() {
		// Base default for the host's back handling; SubjectListFragment overrides it to return
		// false.
		return true;
	}

	/**
	 * This interface must be implemented by activities that contain this
	 * fragment to allow an interaction in this fragment to be communicated
	 * to the activity and potentially other fragments contained in that
	 * activity.
	 */
	public interface OnFragmentInteractionListener {
		void onFragmentInteraction(Uri uri);

		void logIn();

		void storeProjectName(String projectName);

		String getProjectName();

		/**
		 * Takes a fragment tag, such as a fragment's ID constant, and an isFirst flag;
		 * notValidAuthDialog passes true for the login screen.
		 */
		void startFragment(String tag, boolean isFirst);
	}
}
