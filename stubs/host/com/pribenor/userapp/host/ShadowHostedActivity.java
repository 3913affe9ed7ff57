// Host fix for Robolectric (not app code): getParent() returns the parent that LocalActivityManager set, as on a device.
package com.pribenor.userapp.host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@Implements(Activity.class)
public class ShadowHostedActivity extends ShadowActivity {

	@RealObject
	private Activity real;

	@Implementation
	protected final Activity getParent() {
		return ReflectionHelpers.getField(real, "mParent");
	}
}
