/*
 * Collects first name, last name and email for a new subject and sends it to SubjectService under
 * the project id held in SessionPreferences. onCreateView inflates the form, mapUi binds the
 * header, fields and click handlers, and the project label is filled from the name the host
 * listener has stored. The create button validates the input and calls createSubject, whose
 * callback leaves the form on success or shows a dialog. Tapping the project row opens the project
 * list on top of this form, so back returns here.
 */
package com.qualevik.daonlab.supervisor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.qualevik.daonlab.R;
import com.qualevik.daonlab.SessionPreferences;
import com.qualevik.daonlab.api.SubjectService;
import com.qualevik.daonlab.custom.EditTextDaon;
import com.qualevik.daonlab.custom.TextViewDaon;
import com.qualevik.daonlab.model.subject.Subject;

import java.net.HttpURLConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SuperNewSubjectFragment extends SuperBaseFragment{

    public static final String ID = "com.qualevik.daonlab.supervisor.SuperNewSubjectFragment";
    public static String TAG = "SuperNewSubjectFragment";

    private EditTextDaon mSubjectName;
    private EditTextDaon mSubjectLastName;
    private EditTextDaon mSubjectEmail;
    private TextViewDaon mSelectedProject;
    private TextViewDaon mCreateNewBtn;

    /**
     * All inputs are read at tap time, and the project id comes from session storage, not from the
     * label shown on screen.
     */
    View.OnClickListener mNewSubjectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String projectId = SessionPreferences.getProjectId();
            String lastName = mSubjectLastName.getText().toString();
            String name = mSubjectName.getText().toString();
            String email = mSubjectEmail.getText().toString();

            hideSoftKeyboard();

            // Any empty field, an email rejected by the inherited isValidEmail check, or an empty
            // project id gives the same generic error dialog, and no request is sent.
            if ( lastName.isEmpty() ||
                    name.isEmpty() ||
                    email.isEmpty() ||
                    !isValidEmail(email) ||
                    projectId.isEmpty() ) {

                showErrorDialog( R.string.error_title, R.string.error_subject_create, null);
            } else {
                createSubject(projectId, name, lastName, email);
            }
        }
    };

    public static SuperNewSubjectFragment newInstance(String projectName){
        SuperNewSubjectFragment fragment = new SuperNewSubjectFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_super_new_subject, container, false);

        mapUi(view);

        // The host keeps an empty string when no project is selected, which shows the placeholder
        // text instead.
        mstrProjectName = mListener.getProjectName();
        mSelectedProject.setText(
                mstrProjectName.isEmpty() ? getString(R.string.select_project_value) : mstrProjectName
        );


        return view;
    }

    private void mapUi(View view){
        final TextViewDaon menuTitle     = (TextViewDaon)view.findViewById(R.id.menuTitle);
        final ImageView    menuLeftItem  = (ImageView)view.findViewById(R.id.menuLeftItem);

        menuTitle.setText( getString(R.string.supervisor_create_new_user_title) );
        menuLeftItem.setImageResource( R.drawable.arrow_white );

        menuLeftItem.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyboard();
                // The back arrow removes this form's back-stack entry, returning to whatever
                // screen opened it.
                getFragmentManager().popBackStack();
            }
        });

        mSubjectName      = view.findViewById(R.id.editFirstName);
        mSubjectLastName  = view.findViewById(R.id.editLastName);
        mSubjectEmail     = view.findViewById(R.id.editEmail);
        mSelectedProject  = view.findViewById(R.id.selectProjectValue);
        mCreateNewBtn     = view.findViewById(R.id.createNewUserTextView);

        mCreateNewBtn.setOnClickListener(mNewSubjectClickListener);

        view.findViewById(R.id.selectProjectContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyboard();
                // Passing false keeps the back stack, so the project list is pushed above this
                // form and back returns here.
                mListener.startFragment( "com.qualevik.daonlab.supervisor.ProjectListFragment", false );
            }
        });
    }

    void createSubject(String projectId, String name, String lastName, String email){
        Subject subject = new Subject();

        subject.firstName = name;
        subject.lastName = lastName;
        subject.email = email;
        // Every subject created from this form is sent with the fixed type SUPERVISED.
        subject.subjectType = "SUPERVISED";

        SubjectService.createSubject(projectId, subject, new Callback<Subject>() {
            @Override
            public void onResponse(Call<Subject> call, Response<Subject> response) {
                // On success the form is popped, returning to the previous screen, unless it was
                // left already; a 401 gets its own dialog, and other errors and network failures
                // show the server or exception message.
                if( response.isSuccessful() ){
                    // The response can arrive after the user has left the screen, so isAdded skips
                    // the pop when the fragment is no longer attached.
                    if (isAdded()) getFragmentManager().popBackStack();
                } else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    notValidAuthDialog();
                } else {
                    failToReadDataDialog(response.message());
                }
            }

            @Override
            public void onFailure(Call<Subject> call, Throwable t) {
                // Covers requests that never produced an HTTP response, such as network errors,
                // and shows the exception's message.
                failToReadDataDialog( t.getMessage() );
            }
        });
    }
}
