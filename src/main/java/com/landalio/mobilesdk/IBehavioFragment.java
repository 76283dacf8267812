package com.landalio.mobilesdk;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * An interface implemented by behave fragment delegates.
 */
public interface IBehavioFragment {

	/** Builds the fragment's view through the extension, then starts collection. */
	View onCreateView(LayoutInflater inflater, ViewGroup container, IBehavioFragmentExtension fragment);
}
