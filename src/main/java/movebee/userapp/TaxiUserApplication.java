/*
 * Holds process-wide state in statics: the application context set in onCreate, a weak reference
 * to the current FragmentActivity, and whether the countdown fragment is visible. onCreate also
 * sets up the image loader with default settings once per process. The static getters return null
 * or false until the matching setter or onCreate has run.
 */
package movebee.userapp;

import android.app.Application;
import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.plus.PlusClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.lang.ref.WeakReference;

public class TaxiUserApplication extends Application {

	private static Context appContext;
	/**
	 * Weak references let the activity or client be garbage collected; holding them here does not
	 * keep them alive.
	 */
	private static WeakReference<FragmentActivity> activityContext;
	private static WeakReference<PlusClient> googlePlusWeakRef;
	private static boolean countDownFragmentVisible;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
		// Image loading elsewhere depends on this one-time init.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static Context getAppContext() {
		return appContext;
	}

	public static void setActivityContext(FragmentActivity activity) {
		activityContext = new WeakReference<FragmentActivity>(activity);
	}

	public static FragmentActivity getActivityContext() {
		// null if it was never set or has already been collected.
		return activityContext != null ? activityContext.get() : null;
	}

	public static void setGooglePlusWeakRef(PlusClient plusClient) {
		googlePlusWeakRef = new WeakReference<PlusClient>(plusClient);
	}

	public static boolean isCountDownFragmnetVisible() {
		// GCMService reads this; the value reflects whichever of fragmentResumed and
		// fragmentPaused ran last.
		return countDownFragmentVisible;
	}

	public static void fragmentResumed() {
		countDownFragmentVisible = true;
	}

	public static void fragmentPaused() {
		countDownFragmentVisible = false;
	}
}
