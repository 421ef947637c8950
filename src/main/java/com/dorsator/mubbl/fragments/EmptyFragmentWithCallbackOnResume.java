package com.dorsator.mubbl.fragments;

import android.support.v4.app.Fragment;

/**
 * A fragment without a view, added to a parent fragment's child FragmentManager: when it resumes,
 * the child fragments can be added, so it tells its parent.
 */
public class EmptyFragmentWithCallbackOnResume extends Fragment {

	public interface OnFragmentAttachedListener {
		void onFragmentAttached();
	}

	/**
	 * The system needs an empty public constructor to recreate the fragment.
	 */
	public EmptyFragmentWithCallbackOnResume() {
	}

	@Override
	public void onResume() {
		// The cast throws unless the parent fragment implements OnFragmentAttachedListener.
		super.onResume();
		((OnFragmentAttachedListener) getParentFragment()).onFragmentAttached();
	}
}
