package com.landalio.mobilesdk;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Implemented by fragments that collect behaviour data; the delegate calls initFragment() in
 * place of the fragment's own onCreateView.
 */
public interface IBehavioFragmentExtension {

	/** Builds and returns the fragment's root view. */
	View initFragment(LayoutInflater inflater, ViewGroup container);
}
