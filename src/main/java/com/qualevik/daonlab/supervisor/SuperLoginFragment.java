/*
 * Collects a server URL, email and password for the supervisor and requests an OAuth token. mapUi
 * binds the views, shows the URL field only when no domain is stored, and wires the login button.
 * On a tap, validateFields checks the inputs, the URL is normalised and saved as the domain, and
 * SupervisorService.getSupervisorToken is called. A successful response stores the token and its
 * expiry time and hands control to the host's logIn. A 404 or a network failure reopens the URL
 * field in red, and a 400 marks the password as wrong.
 */
package com.qualevik.daonlab.supervisor;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.qualevik.daonlab.R;
import com.qualevik.daonlab.SessionPreferences;
import com.qualevik.daonlab.api.SupervisorService;
import com.qualevik.daonlab.api.objects.SupervisorLoginObject;
import com.qualevik.daonlab.custom.TextViewDaon;
import com.qualevik.daonlab.tools.Utils;
import com.google.android.material.textfield.TextInputLayout;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class SuperLoginFragment extends SuperBaseFragment {


	/**
	 * Used as the startFragment tag when the base class sends the user here after an invalid
	 * token.
	 */
	public static final String ID = "com.qualevik.daonlab.supervisor.SuperLoginFragment";
	private ImageView mMenuLeft;
	private TextViewDaon mMenuTitle;
	private TextViewDaon mChangeServerUrl;
	private TextViewDaon mLoginSupervisor;
	private TextViewDaon mWrongPassword;
	private EditText mEditServerUrl;
	private EditText mEditUsername;
	private EditText mEditPassword;
	private ProgressBar mProgressBar;
	private TextInputLayout mTextLayoutServerUrl;
	private TextInputLayout mTextLayoutUsername;
	private TextInputLayout mTextLayoutPassword;

	public SuperLoginFragment() {
		// Required empty public constructor
	}

	/**
	 * Use this factory method to create a new instance of
	 * this fragment.
	 *
	 * @return A new instance of fragment SuperLoginFragment.
	 */
	public static SuperLoginFragment newInstance() {

		SuperLoginFragment fragment = new SuperLoginFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_super_login, container, false);
		mapUi(rootView);
		return rootView;
	}

	void mapUi(View rootView) {
		mMenuTitle = (TextViewDaon) rootView.findViewById(R.id.menuTitle);
		mMenuLeft = (ImageView) rootView.findViewById(R.id.menuLeftItem);
		mChangeServerUrl = (TextViewDaon) rootView.findViewById(R.id.changeServerUrlLink);
		mLoginSupervisor = (TextViewDaon) rootView.findViewById(R.id.loginSupervisor);
		mEditServerUrl = (EditText) rootView.findViewById(R.id.editServerUrl);
		mEditUsername = (EditText) rootView.findViewById(R.id.editEmailAddress);
		mEditPassword = (EditText) rootView.findViewById(R.id.editPassword);
		mTextLayoutServerUrl = (TextInputLayout) rootView.findViewById(R.id.inputLayoutServerUrl);
		mTextLayoutUsername = (TextInputLayout) rootView.findViewById(R.id.inputLayoutEmailAddress);
		mTextLayoutPassword = (TextInputLayout) rootView.findViewById(R.id.inputLayoutPassword);
		mWrongPassword = (TextViewDaon) rootView.findViewById(R.id.wrongPassword);
		mProgressBar = (ProgressBar) rootView.findViewById(R.id.loginProgressBar);


		// A stored domain hides the URL field behind the change link but still fills the field, so
		// validation and the request use the saved value.
		if (SessionPreferences.getDomain().isEmpty()) {
			mTextLayoutServerUrl.setVisibility(View.VISIBLE);
			mChangeServerUrl.setVisibility(View.GONE);
		} else {
			mTextLayoutServerUrl.setVisibility(View.GONE);
			mChangeServerUrl.setVisibility(View.VISIBLE);
			mEditServerUrl.setText(SessionPreferences.getDomain());
		}

		mWrongPassword.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.GONE);
		mChangeServerUrl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTextLayoutServerUrl.setVisibility(View.VISIBLE);
				mChangeServerUrl.setVisibility(View.GONE);
				mEditServerUrl.requestFocus();
			}
		});

		mLoginSupervisor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLoginSupervisor.requestFocus();
				hideSoftKeyboard();
				if (!validateFields()) return;
				String url = mEditServerUrl.getText().toString();
				// A trailing slash is added when missing before the URL is saved as the domain;
				// for example, host/api becomes host/api/.
				if (!url.endsWith("/")) {
					url += "/";
				}
				// The domain is saved before the token request, and the 404 and failure paths put
				// this saved value back into the field.
				SessionPreferences.saveDomain(url);
				SupervisorService.getSupervisorToken(mEditUsername.getText().toString(), mEditPassword.getText().toString(), new Callback<SupervisorLoginObject>() {
					@Override
					public void onResponse(Call<SupervisorLoginObject> call, Response<SupervisorLoginObject> response) {
						// Hidden before the result is checked, so every response clears it.
						mProgressBar.setVisibility(View.GONE);
						if (response.isSuccessful()) {
							SupervisorLoginObject loginObject = response.body();
							SessionPreferences.saveOauthToken(loginObject.getAccessToken());
							// expiresIn is taken as seconds and turned into an absolute time in
							// milliseconds since the epoch. For example, 3600 gives the current
							// time plus 3,600,000, stored as a decimal string.
							SessionPreferences.saveTokenExpireDate(String.valueOf(Long.valueOf(loginObject.getExpiresIn()) * 1000L + new Date().getTime()));
							// mListener is null once the fragment is detached, so a late success
							// still stores the token but does not call logIn.
							if (mListener != null) {
								mListener.logIn();
							}
						} else if (getContext() == null) {
							return;
						} else if (response.code() == HttpURLConnection.HTTP_NOT_FOUND) {
							mTextLayoutServerUrl.setVisibility(View.VISIBLE);
							mChangeServerUrl.setVisibility(View.GONE);
							mTextLayoutServerUrl.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.red_rect));
							setInputTextLayoutColor(mTextLayoutServerUrl, Utils.getColor(R.color.daon_red));
							mEditServerUrl.setText(SessionPreferences.getDomain());
							mEditServerUrl.requestFocus();
						} else if (response.code() == HttpURLConnection.HTTP_BAD_REQUEST) {
							mTextLayoutPassword.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.red_rect));
							setInputTextLayoutColor(mTextLayoutPassword, Utils.getColor(R.color.daon_red));
							mEditPassword.setText("");
							mWrongPassword.setVisibility(View.VISIBLE);
						}

					}

					@Override
					public void onFailure(Call<SupervisorLoginObject> call, Throwable t) {
						// Returns before touching any view when detached, so the progress bar is
						// hidden only past this check.
						if (getContext() == null) return;
						mTextLayoutServerUrl.setVisibility(View.VISIBLE);
						mProgressBar.setVisibility(View.GONE);
						mChangeServerUrl.setVisibility(View.GONE);
						mTextLayoutServerUrl.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.red_rect));
						setInputTextLayoutColor(mTextLayoutServerUrl, Utils.getColor(R.color.daon_red));
						mEditServerUrl.setText(SessionPreferences.getDomain());
						mEditServerUrl.requestFocus();
					}
				});
				// Shown once the request has been started; the callbacks hide it again.
				mProgressBar.setVisibility(View.VISIBLE);
			}
		});
		mLoginSupervisor.setFocusable(true);
		mMenuTitle.setText(getString(R.string.supervisor_login_title));
		mMenuLeft.setImageResource(R.drawable.arrow_white);
		mMenuLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
	}

	private boolean validateFields() {
		// Every field is first reset to gray and the wrong password message is hidden, so only the
		// current error stays marked.
		mTextLayoutServerUrl.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.gray_rect));
		mTextLayoutUsername.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.gray_rect));
		mTextLayoutPassword.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.gray_rect));
		setInputTextLayoutColor(mTextLayoutServerUrl, Utils.getColor(R.color.daon_gray3));
		setInputTextLayoutColor(mTextLayoutUsername, Utils.getColor(R.color.daon_gray3));
		setInputTextLayoutColor(mTextLayoutPassword, Utils.getColor(R.color.daon_gray3));
		mWrongPassword.setVisibility(View.GONE);
		String serverUrl = mEditServerUrl.getText().toString();
		String username = mEditUsername.getText().toString();
		String password = mEditPassword.getText().toString();

		// The checks stop at the first invalid field, in the order URL, email, password, so only
		// that field turns red.
		if (!isValidUrl(serverUrl) || serverUrl.isEmpty()) {
			mTextLayoutServerUrl.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.red_rect));
			setInputTextLayoutColor(mTextLayoutServerUrl, Utils.getColor(R.color.daon_red));
			return false;
		}
		if (!isValidEmail(username) || username.isEmpty()) {
			mTextLayoutUsername.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.red_rect));
			setInputTextLayoutColor(mTextLayoutUsername, Utils.getColor(R.color.daon_red));
			return false;
		}

		if (password.isEmpty()) {
			mTextLayoutPassword.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.red_rect));
			setInputTextLayoutColor(mTextLayoutPassword, Utils.getColor(R.color.daon_red));
			return false;
		}
		return true;
	}

	// Sets the private hint colors of the layout through reflection
	public static void setInputTextLayoutColor(TextInputLayout layout, int color) {
		// If either field name is absent from the TextInputLayout class, the exception is printed
		// and the later steps, including the focus request, are skipped; a field set before the
		// failure keeps its new color.
		try {
			Field fDefaultTextColor = TextInputLayout.class.getDeclaredField("defaultHintTextColor");
			fDefaultTextColor.setAccessible(true);
			// A one-entry ColorStateList whose state spec contains 0 matches any state, so the
			// same color applies whatever state the layout is in.
			fDefaultTextColor.set(layout, new ColorStateList(new int[][]{{0}}, new int[]{color}));

			Field fFocusedTextColor = TextInputLayout.class.getDeclaredField("focusedTextColor");
			fFocusedTextColor.setAccessible(true);
			fFocusedTextColor.set(layout, new ColorStateList(new int[][]{{0}}, new int[]{color}));

			// Each call also asks for focus on the layout; validateFields calls this for all three
			// layouts in turn.
			layout.requestFocus();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
