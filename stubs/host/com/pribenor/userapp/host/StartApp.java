// The app's start on this machine (not app code): starts the stub server, points the app at it with webservice.host,
// launches the manifest's launcher activity in Robolectric, lets the splash run out and writes a PNG of each screen reached to target/screens/.
package com.pribenor.userapp.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start(0);
		System.setProperty("webservice.host", "http://127.0.0.1:" + server.port());
		try {
			Application app = RuntimeEnvironment.getApplication();
			Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			// Stops after five screens, or when no new activity starts within 40 idle rounds of
			// 100 ms, unlike a device, where the app keeps running.
			for (int screen = 0; intent != null && screen < 5; screen++) {
				Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				Activity activity = Robolectric.buildActivity(type, intent).setup().get();
				shadowOf(Looper.getMainLooper()).idle();
				System.out.println("screen: " + Screens.save(activity, screen + "-" + type.getSimpleName()));
				intent = null;
				for (int waited = 0; intent == null && waited < 40; waited++) {
					Thread.sleep(100);
					shadowOf(Looper.getMainLooper()).idle();
					intent = shadowOf(activity).getNextStartedActivity();
				}
			}
		} finally {
			server.stop();
		}
	}
}
