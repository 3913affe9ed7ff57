// Host fix for Robolectric (not app code): TabActivity, TabHost and TabSpec run their own code, so tabs start their activities through LocalActivityManager as on a device.
package com.pribenor.userapp.host;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabActivity.class)
public class ShadowRealTabActivity extends ShadowHostedActivity {

	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
