/*
 * Names TaxiLocatorMapActivity as the activity embedded by ActivityHostFragment, giving
 * TaxiLocatorFragment the map it draws routes on.
 */
package com.pribenor.userapp.fragments;

import android.app.Activity;

import com.pribenor.userapp.mapchange.TaxiLocatorMapActivity;
import com.pribenor.userapp.ui.ActivityHostFragment;

public class TaxiLocatorMapFragment extends ActivityHostFragment {
	@Override
	protected Class<? extends Activity> getActivityClass() {
		return TaxiLocatorMapActivity.class;
	}
}
