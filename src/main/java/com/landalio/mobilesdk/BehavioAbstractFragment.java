/*
 * A Fragment base that forwards lifecycle callbacks to a BehavioFragmentDelegate and hands view
 * creation to it. The delegate is built in onCreate from the host activity. It is null until then,
 * so onCreateView and every other callback depend on the normal lifecycle order.
 */
package com.landalio.mobilesdk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public abstract class BehavioAbstractFragment extends Fragment implements IBehavioFragmentExtension {

    private BehavioFragmentDelegate delegate = null;


    @Override // androidx.fragment.app.Fragment
    public void onCreate(Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        LogBridge.i("BehavioAbstractFragment", "onCreate()  activity: " + activity);
        this.delegate = new BehavioFragmentDelegate(activity);
        super.onCreate(savedInstanceState);
    }


    @Override // androidx.fragment.app.Fragment
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogBridge.i("BehavioAbstractFragment", "onCreateView() ");

        // Final, so subclasses cannot supply their own view; the layout comes from the delegate,
        // which receives this fragment.
        return this.delegate.onCreateView(inflater, container, this);
    }


    @Override // androidx.fragment.app.Fragment
    public final void onDestroyView() {
        LogBridge.i("BehavioAbstractFragment", "onDestroy() ");
        // Tearing down the view, not the fragment, triggers the delegate's onDestroy.
        this.delegate.onDestroy();
        super.onDestroyView();
    }


    @Override // androidx.fragment.app.Fragment
    public void onPause() {
        LogBridge.i("BehavioAbstractFragment", "onPause() ");
        this.delegate.onPause();
        super.onPause();
    }


    @Override // androidx.fragment.app.Fragment
    public void onResume() {
        LogBridge.i("BehavioAbstractFragment", "onResume() ");
        super.onResume();
        this.delegate.onResume();
    }


    @Override // androidx.fragment.app.Fragment
    public void onStop() {
        LogBridge.i("BehavioAbstractFragment", "onStop() ");
        this.delegate.onStop();
        super.onStop();
    }


    @Override // androidx.fragment.app.Fragment
    public void onStart() {
        LogBridge.i("BehavioAbstractFragment", "onStart() ");
        super.onStart();
        // onStart maps to the delegate's onRestart, so that work runs on every start, including
        // the first.
        this.delegate.onRestart();
    }

}
