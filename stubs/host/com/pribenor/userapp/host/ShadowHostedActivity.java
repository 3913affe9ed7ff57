// Host fix for Robolectric (not app code): getParent() returns the parent that LocalActivityManager set, as on a device; a hosted activity shares its parent's LocationManager, whose fixes Robolectric keeps per instance.
package com.pribenor.userapp.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(Activity.class)
public class ShadowHostedActivity extends ShadowActivity {

	@RealObject
	private Activity real;

	@Implementation
	protected final Activity getParent() {
		return ReflectionHelpers.getField(real, "mParent");
	}

	@Implementation
	protected Object getSystemService(String name) {
		Activity parent = getParent();
		if (parent != null && Context.LOCATION_SERVICE.equals(name)) {
			return parent.getSystemService(name);
		}
		return reflector(Real.class, real).getSystemService(name);
	}

	@ForType(Activity.class)
	interface Real {
		@Direct
		Object getSystemService(String name);
	}
}
