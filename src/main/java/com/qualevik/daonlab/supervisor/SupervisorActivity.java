/*
 * Hosts the supervisor screens in the single R.id.fragment container and is the listener those
 * fragments call back into. startFragment is the navigation path: it checks the stored token,
 * optionally empties the back stack, and replaces the container with the fragment chosen by id. It
 * pushes an entry only when the stack is not being cleared. Entry names and fragment tags both use
 * the id, which getCurrentFragment relies on to forward results and back presses. The selected
 * project name is kept here and passed to fragments as they are created.
 */
package com.qualevik.daonlab.supervisor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.qualevik.daonlab.R;
import com.qualevik.daonlab.SessionPreferences;
import com.qualevik.daonlab.SplashActivity;

import java.util.Date;

public class SupervisorActivity extends AppCompatActivity implements SuperBaseFragment.OnFragmentInteractionListener {

    private FragmentManager mFragmentManager = getSupportFragmentManager();
    /**
     * This is set through storeProjectName and stays empty until then; it is passed to the
     * user-search and new-subject fragments when they are created.
     */
    private String mSelectedProjectName = "";
    /**
     * Records the id actually shown by the last startFragment call, after any redirect to login;
     * onBackPressed reads it.
     */
    private String mCurrentFragmentId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supervisor);

        String userMode = SessionPreferences.getUserMode();

        // Multi-user mode opens the subject list as root and any other mode opens the user search;
        // either may still be redirected to login by startFragment.
        if( userMode.contentEquals("com.qualevik.daonlab.MULTI_USER_MODE") ) {

            startFragment("com.qualevik.daonlab.supervisor.SubjectListFragment", true);
        } else {
            startFragment("com.qualevik.daonlab.supervisor.UserSearchFragment", true);
        }

    }

    private SuperBaseFragment getCurrentFragment(){
        int count = mFragmentManager.getBackStackEntryCount();

        if (count > 0) {
            // The top entry's name was set by addToBackStack(id), and the fragment was tagged with
            // the same id, so the name finds the fragment. Null is returned on an empty stack.
            String previousId = mFragmentManager.getBackStackEntryAt(count-1).getName();
            return (SuperBaseFragment) mFragmentManager.findFragmentByTag(previousId);
        }

        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        SuperBaseFragment fragment = getCurrentFragment();
        if(fragment != null){
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        boolean allowBackPress = true;
        SuperBaseFragment fragment = getCurrentFragment();

        // A fragment returns false to consume the press itself.
        if(fragment != null)
            allowBackPress = fragment.onBackPressedFragment();

        if( allowBackPress ) {
            int count = mFragmentManager.getBackStackEntryCount();

            // One entry is popped at once, showing the root again. With no entries only the root
            // is left, so the activity finishes, after first opening the splash screen if that
            // root is login. Deeper stacks use default handling.
            switch (count) {
                case 1:
                    mFragmentManager.popBackStackImmediate();
                    break;
                case 0:
                    if (mCurrentFragmentId.contentEquals( "com.qualevik.daonlab.supervisor.SuperLoginFragment" )) {
                        startActivity( SplashActivity.getIntent(this, 0) );
                    }

                    finish();
                    break;
                default:
                    super.onBackPressed();
            }
        }
    }

    @Override
    public void startFragment(String id, boolean isClearBackStack){
        FragmentTransaction transaction = mFragmentManager.beginTransaction();

        //Check user is logged and the app knows it.
        if( !isAuthValid() ){
            SessionPreferences.cleanSupervisorData();
            id = "com.qualevik.daonlab.supervisor.SuperLoginFragment";
        }

        // Popping inclusively from the first entry empties the stack, and executing at once
        // finishes that pop before the replace below is committed. With entries
        // ProjectListFragment then SuperNewSubjectFragment, both go and the new fragment becomes
        // the root.
        if( isClearBackStack && mFragmentManager.getBackStackEntryCount() > 0 ) {
            int firstEntry = getSupportFragmentManager().getBackStackEntryAt(0).getId();
            getSupportFragmentManager().popBackStack(firstEntry, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            getSupportFragmentManager().executePendingTransactions();
        }

        switch( id ){
            case "com.qualevik.daonlab.supervisor.SubjectListFragment":
                transaction.replace(R.id.fragment, SubjectListFragment.newInstance("", ""), "com.qualevik.daonlab.supervisor.SubjectListFragment");
                break;
            case "com.qualevik.daonlab.supervisor.ProjectListFragment":
                transaction.replace(R.id.fragment, ProjectListFragment.newInstance("", ""), "com.qualevik.daonlab.supervisor.ProjectListFragment");
                break;
            case "com.qualevik.daonlab.supervisor.UserSearchFragment":
                transaction.replace(R.id.fragment, UserSearchFragment.newInstance(mSelectedProjectName), "com.qualevik.daonlab.supervisor.UserSearchFragment");
                break;
            case "com.qualevik.daonlab.supervisor.SuperLoginFragment":
                transaction.replace(R.id.fragment, SuperLoginFragment.newInstance(), "com.qualevik.daonlab.supervisor.SuperLoginFragment");
                break;
            case SuperNewSubjectFragment.ID:
                transaction.replace(R.id.fragment, SuperNewSubjectFragment.newInstance(mSelectedProjectName), SuperNewSubjectFragment.ID);
                break;
            case SuperSettingsFragment.ID:
                transaction.replace(R.id.fragment, SuperSettingsFragment.newInstance(), SuperSettingsFragment.ID);
                break;
        }

        if( !isClearBackStack )
            transaction.addToBackStack(id);

        mCurrentFragmentId = id;
        transaction.commit();
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    @Override
    public void logIn() {
        // The login fragment is removed explicitly before user search is started as the new root.
        Fragment loginFrag = getSupportFragmentManager().findFragmentByTag( "com.qualevik.daonlab.supervisor.SuperLoginFragment" );

        if( loginFrag != null )
            getSupportFragmentManager().beginTransaction().remove( loginFrag ).commit();

        startFragment( "com.qualevik.daonlab.supervisor.UserSearchFragment", true );
    }

    @Override
    public void storeProjectName(String name) {
        mSelectedProjectName = name;
    }

    @Override
    public String getProjectName(){
        return mSelectedProjectName;
    }

    private boolean isAuthValid() {
        // Check user is logged and the app knows it.
        String accessToken = SessionPreferences.getOauthToken();
        Date now = new Date();
        // The stored expiry is parsed as milliseconds since the epoch and compared with the
        // current time; a value below now, or an empty token, fails the check.
        long expireDate = Long.valueOf( SessionPreferences.getTokenExpireDate() );

        if( accessToken.isEmpty() || expireDate < now.getTime() )
            return false;

        return true;
    }

}
