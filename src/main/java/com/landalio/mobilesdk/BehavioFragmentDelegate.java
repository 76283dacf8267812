package com.landalio.mobilesdk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * An implementation of the behave fragment.
 */
final class BehavioFragmentDelegate extends BehavioActivityDelegate implements IBehavioFragment {

    /** Context constructor. */
    public BehavioFragmentDelegate(Context context) {
        super(context);
    }

    /** @see IBehavioFragment#onCreateView(LayoutInflater, ViewGroup, IBehavioFragmentExtension) */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, IBehavioFragmentExtension fragment) {
        LogBridge.i("BehavioFragment", "onCreateView() fragment: " + fragment);

        View rootView = null;
        // A null fragment yields a null root view, but initialization still runs.
        if (fragment != null) {
            // Call the fragment's callback method
            rootView = fragment.initFragment(inflater, container);
        }

        // Initialize as for activities, without an activity extension
        onCreate(null);

        return rootView;
    }

    /** @see IBehavioActivity#onCreate(IBehavioActivityExtension) */
    @Override
    public final void onCreate(IBehavioActivityExtension activity) {

        // Fragments do not use the gesture listener
        BehavioTimings.setUseGestureListener(false);

        // The flag is set before delegating so it is already in effect during the parent's
        // initialization.
        super.onCreate(activity);
    }

    /** Log tag of this delegate. */
    @Override
    protected final String getLogTag() {
        return "BehavioFragment";
    }
}
