/*
 * Lets a support fragment host embedded activities, tying them to this fragment's lifecycle. The
 * manager is created in onCreate and gets each later lifecycle step, so onCreate must run before
 * any other callback uses it.
 */
package com.pribenor.userapp.fragments;

import android.app.LocalActivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Owns a LocalActivityManager whose parent is the host activity and passes this fragment's
 * lifecycle on to the activities it runs.
 */
@SuppressWarnings("deprecation")
public class LocalActivityManagerFragment extends Fragment {

	private LocalActivityManager mLocalActivityManager;

	protected LocalActivityManager getLocalActivityManager() {
		return mLocalActivityManager;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// true runs the manager in single mode, where only one embedded activity is resumed at a
		// time.
		mLocalActivityManager = new LocalActivityManager(getActivity(), true);
		// null means no saved state is restored, so embedded activities start fresh after a
		// recreation.
		mLocalActivityManager.dispatchCreate(null);
	}

	@Override
	public void onResume() {
		super.onResume();
		mLocalActivityManager.dispatchResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// isFinishing tells the manager whether its activities are finishing along with the host.
		mLocalActivityManager.dispatchPause(getActivity().isFinishing());
	}

	@Override
	public void onStop() {
		super.onStop();
		mLocalActivityManager.dispatchStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mLocalActivityManager.dispatchDestroy(getActivity().isFinishing());
	}
}
