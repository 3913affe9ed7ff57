/*
 * Supplies MyMapChangeActivity as the activity class that the ActivityHostFragment base requests
 * through getActivityClass.
 */
package com.pribenor.userapp.fragments;

import android.app.Activity;

import com.pribenor.userapp.mapchange.MyMapChangeActivity;
import com.pribenor.userapp.ui.ActivityHostFragment;

public class MapFragment extends ActivityHostFragment {

	@Override
	protected Class<? extends Activity> getActivityClass() {
		return MyMapChangeActivity.class;
	}
}
