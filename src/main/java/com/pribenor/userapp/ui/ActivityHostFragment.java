/*
 * Embeds a whole Activity inside a fragment. onCreateView starts the activity class chosen by the
 * subclass through the fragment's LocalActivityManager, under one fixed tag, and returns that
 * activity's window decor view as the fragment's view. getHostedActivity looks up the same
 * activity by that tag.
 */
package com.pribenor.userapp.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;

import com.pribenor.userapp.fragments.LocalActivityManagerFragment;

@SuppressWarnings("deprecation")
public abstract class ActivityHostFragment extends LocalActivityManagerFragment {

	private static final String ACTIVITY_TAG = "hosted";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Intent intent = new Intent(getActivity(), getActivityClass());
		Window w = getLocalActivityManager().startActivity(ACTIVITY_TAG,
				intent);
		View wd = w != null ? w.getDecorView() : null;
		if (wd != null) {
			// A view can have only one parent, so the decor view is detached from any earlier
			// container before it is returned.
			ViewParent parent = wd.getParent();
			if (parent != null) {
				ViewGroup v = (ViewGroup) parent;
				v.removeView(wd);
			}
			wd.setVisibility(View.VISIBLE);
			wd.setFocusableInTouchMode(true);
			// Lets child views take focus before the decor view itself.
			if (wd instanceof ViewGroup)
				((ViewGroup) wd)
						.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		}
		return wd;
	}

	public Activity getHostedActivity() {
		return getLocalActivityManager().getActivity(ACTIVITY_TAG);
	}

	protected abstract Class<? extends Activity> getActivityClass();

}
