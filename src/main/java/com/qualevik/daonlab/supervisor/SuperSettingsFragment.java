/*
 * Shows the supervisor settings menu, whose entries depend on the session's user mode. mapUi hides
 * the settings entry in supervisor mode and hides the logout entry in every other mode, then wires
 * the close icon to pop this screen. Logout asks for confirmation and asks SupervisorService to
 * revoke the token. Both callback paths then call logOutSupervisor, which clears supervisor
 * session data and opens the login screen as the new root. The settings entry opens that same
 * login screen with the back stack cleared.
 */
package com.qualevik.daonlab.supervisor;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.qualevik.daonlab.R;
import com.qualevik.daonlab.SessionPreferences;
import com.qualevik.daonlab.api.SupervisorService;
import com.qualevik.daonlab.custom.TextViewDaon;
import com.qualevik.daonlab.tools.DialogTools;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SuperSettingsFragment extends SuperBaseFragment {
    public static final String ID  = "com.qualevik.daonlab.supervisor.SuperSettingsFragment";
    public static String TAG       = "SuperSettingsFragment";

    public static SuperSettingsFragment newInstance(){
        SuperSettingsFragment    fragment = new SuperSettingsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_super_settings, container, false);

        mapUi(view);

        return view;
    }


    void mapUi(View view){
        final TextViewDaon menuTitle     = (TextViewDaon)view.findViewById(R.id.menuTitle);
        final ImageView    menuRigthItem = (ImageView)view.findViewById(R.id.menuRightItem);
        final TextViewDaon logoutView = view.findViewById(R.id.logoutSupervisor);
        final TextViewDaon settings = view.findViewById(R.id.settingsSupervisorScreen);

        String userMode = SessionPreferences.getUserMode();

        // Only an exact match of the supervisor mode string shows logout; any other mode value,
        // multi-user mode included, shows the settings entry instead.
        if(userMode.contentEquals("com.qualevik.daonlab.SUPERVISOR_MODE")){
            settings.setVisibility(View.GONE);
        } else {
            logoutView.setVisibility(View.GONE);
        }

        logoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The revocation is started from the dialog listener passed here, not directly by
                // the tap on the logout entry.
                DialogTools.createDialog(
                        getContext(),
                        getString(R.string.title_log_out_question),
                        getString(R.string.log_out_question),
                        getString(R.string.yes),
                        getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                SupervisorService.revokeSupervisorToken(new Callback<Void>() {
                                    @Override
                                    public void onResponse(Call<Void> call, Response<Void> response) {
                                        // onResponse runs for any HTTP status, error codes
                                        // included, so the local logout happens whether or not the
                                        // server accepted the revocation.
                                        Log.i(TAG, "Response code: " + response.code() + " , Supervisor is log out.");
                                        logOutSupervisor();
                                    }

                                    @Override
                                    public void onFailure(Call<Void> call, Throwable t) {
                                        // A failed request is only logged, and the local logout
                                        // still runs.
                                        Log.w(TAG, "Supervisor token revocation failed.", t );
                                        logOutSupervisor();
                                    }
                                });

                            } // End onClick

                        },
                        null,
                        true).show();
            }
        });

        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyboard();
                // Passing true clears the back stack, so login becomes the root; pressing back
                // there finishes the activity and opens the splash screen.
                mListener.startFragment( "com.qualevik.daonlab.supervisor.SuperLoginFragment", true );
            }
        });

        menuRigthItem.setImageResource( R.drawable.close );

        menuRigthItem.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close icon pops the top back-stack entry.
                getFragmentManager().popBackStack();
            }
        });

        menuTitle.setText( getString(R.string.supervisor_settings_title) );
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Supervisor data is cleared before navigating. startFragment then checks the token and routes
     * to login in any case, and passing true makes login replace the whole back stack.
     */
    public void logOutSupervisor(){
        // Clean session data of supervisor
        SessionPreferences.cleanSupervisorData();

        // Start Supervisor Login Fragment
        mListener.startFragment("com.qualevik.daonlab.supervisor.SuperLoginFragment", true);
    }

}
