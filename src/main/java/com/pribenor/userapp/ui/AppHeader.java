/*
 * Builds the app's top header bar by inflating app_header into itself and inserting itself at
 * index 0 of a given container. It then shows or hides header parts to suit the fragment currently
 * in R.id.container. The first constructor wires up the menu button and renders per-fragment
 * state. The login variant only hides the bookmark area and the menu list. The Context variant
 * hides most parts and makes the menu button return to LauncherActivity. Fragments are switched
 * through the activity's support FragmentManager, either via the ChangeFragmentListener callback
 * or via changeFragment.
 */
package com.pribenor.userapp.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pribenor.userapp.LauncherActivity;
import com.pribenor.userapp.fragments.BookNowFragment;
import com.pribenor.userapp.fragments.CommonBaseFragment;
import com.pribenor.userapp.fragments.HistoryRidesFragment;
import com.pribenor.userapp.fragments.LoginFragment;
import com.pribenor.userapp.fragments.MainScreenFragment;
import com.pribenor.userapp.fragments.MenuFragment;
import com.pribenor.userapp.fragments.MyAccountFragment;
import com.pribenor.userapp.fragments.RegisterFragment;
import com.pribenor.userapp.fragments.ShareMyLocationFragment;
import com.pribenor.userapp.fragments.TaxiLocatorFragment;
import com.pribenor.userapp.util.AppPreferences;

import movebee.userapp.R;

public class AppHeader extends LinearLayout {

	private static final String TAG = AppHeader.class.getSimpleName();
	private View headerRootViewContainer;
	private FragmentActivity context;
	/**
	 * Index passed to addView so the header becomes the first child of the root container.
	 */
	private static final int ON_TOP = 0;
	private CommonBaseFragment.ChangeFragmentListener myCallback;
	private Fragment fragment;
	
	private AppPreferences prefs;
	

	public AppHeader(FragmentActivity fragmentActivity,
			LinearLayout rootContainer) {
		super(fragmentActivity);
		this.context = fragmentActivity;

		prefs = new AppPreferences(context);
		
		// The activity has to implement ChangeFragmentListener, or this cast throws
		// ClassCastException.
		myCallback = (CommonBaseFragment.ChangeFragmentListener) fragmentActivity;

		headerRootViewContainer = inflate(context, R.layout.app_header, this);

		if (rootContainer != null) {
			rootContainer.addView(this, ON_TOP);

			// menuHandler runs before renderHeader, so renderHeader's visibility choices override
			// the bookmark button that menuHandler shows.
			menuHandler();
			renderHeader();
		}
	}
	
	//This contructor to be used for LoginFragment header handling
	
	public AppHeader(FragmentActivity fragmentActivity,
			LinearLayout rootContainer, boolean isLoginHeader) {
		super(fragmentActivity);
		this.context = fragmentActivity;

		prefs = new AppPreferences(context);

		// A local view is used here and passed to renderHeaderForLogin; the field is set only by
		// the first constructor.
		View headerRootViewContainer = inflate(context, R.layout.app_header, this);

		if (rootContainer != null) {
			rootContainer.addView(this, ON_TOP);

			renderHeaderForLogin(headerRootViewContainer);
		}
	}

	private void renderHeaderForLogin(View headerRootViewContainer) {
		headerRootViewContainer.findViewById(R.id.bookmarkButtContainer)
		.setVisibility(View.GONE);
		headerRootViewContainer.findViewById(R.id.menuListView)
		.setVisibility(View.GONE);
	}

	/**
	 * Sets neither the context field nor the callback; the click listener uses this constructor's
	 * Context parameter.
	 */
	public AppHeader(Context context, LinearLayout rootContainer) {
		super(context);

		View headerRootViewContainer = inflate(context, R.layout.app_header, this);

		headerRootViewContainer.findViewById(R.id.myframeLayout).setVisibility(
				View.GONE);
		headerRootViewContainer.findViewById(R.id.bookmarkButtContainer)
				.setVisibility(View.GONE);
		headerRootViewContainer.findViewById(R.id.menuListView).setVisibility(
				View.GONE);
		headerRootViewContainer.findViewById(R.id.underlineLayout)
				.setVisibility(View.GONE);
		headerRootViewContainer.findViewById(R.id.menuButtContainer)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								LauncherActivity.class);
						// FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing
						// LauncherActivity in the task and returns to it, instead of stacking a
						// new one.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(intent);
					}
				});

		if (rootContainer != null) {
			rootContainer.addView(this, ON_TOP);
		}

	}
	
	/**
	 * Needs a fragment in R.id.container, because its class is read straight away.
	 */
	private void menuHandler() {
		fragment = currentFragment();
		if (fragment.getClass() != MenuFragment.class) {
			showMyView(R.id.bookMarkButton);
			headerRootViewContainer.findViewById(R.id.menuButtContainer)
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// When the app was opened with ACTION_VIEW and no user is logged in,
							// the menu button closes the activity instead of opening the menu.
							if(Intent.ACTION_VIEW.equals(prefs.getAction()) && !prefs.isUserLoggedIn())
							{
								context.finish();
							}
							else
							{
								Fragment fragment = currentFragment();
								// The menu is not opened from the login screen.
								if (fragment != null
										&& fragment.getClass() != LoginFragment.class)
									myCallback.changeFragment(R.id.container,
											new MenuFragment(), "MenuFragment");
							}
						}
					});
		}
	}

	/**
	 * Any exception from the lookup, the removal or the commit is logged, and the removal is
	 * abandoned.
	 */
	public void removeNestedMapFragment(int mapfragment) {
		try {
			FragmentTransaction fragTransaction = context
					.getSupportFragmentManager().beginTransaction();
			fragTransaction.remove(context.getSupportFragmentManager()
					.findFragmentById(mapfragment));
			fragTransaction.commit();
		} catch (Exception e) {
			Log.e(TAG, " App Header Error while removing nested map fragment");
		}

	}

	

	/**
	 * Replaces whatever is in the container and records the step on the back stack, so Back
	 * returns to the previous fragment.
	 */
	public void changeFragment(int container, Fragment fragment,
			String fragmentName) {
		context.getSupportFragmentManager().beginTransaction()
				.replace(container, fragment, fragmentName).addToBackStack(null)
				.commit();
	}

	/**
	 * First hides the bookmark, the map locator, the menu list and the underline, then reveals the
	 * parts for the current fragment. Classes are compared exactly, so a subclass of a listed
	 * fragment matches no branch.
	 */
	private void renderHeader() {
		hideHeaderBookmarkIcon();
		headerRootViewContainer.findViewById(R.id.mapLocatorImageButt)
				.setVisibility(View.GONE);
		headerRootViewContainer.findViewById(R.id.menuListView).setVisibility(
				View.GONE);
		headerRootViewContainer.findViewById(R.id.underlineLayout)
				.setVisibility(View.GONE);
		Fragment fragment = currentFragment();

		if (fragment.getClass() == MainScreenFragment.class) {

			showMyView(R.id.bookMarkButton);
			headerRootViewContainer.findViewById(R.id.mapLocatorImageButt)
					.setVisibility(View.VISIBLE);

		} else if (fragment.getClass() == MenuFragment.class) {

			showMyView(R.id.menuHeaderContainer);
			headerRootViewContainer.findViewById(R.id.underlineLayout)
					.setVisibility(View.VISIBLE);
			headerRootViewContainer.findViewById(R.id.menuListView)
					.setVisibility(View.VISIBLE);
		} else if (fragment.getClass() == RegisterFragment.class) {

			showMyView(R.id.termConditionContainer);
		} else if (fragment.getClass() == HistoryRidesFragment.class) {

			showMyView(R.id.historyRideContainer);
		} else if (fragment.getClass() == BookNowFragment.class
				|| fragment.getClass() == TaxiLocatorFragment.class) {

			// map screens keep the header as it is
		} else if (fragment.getClass() == MyAccountFragment.class) {
			showMyView(R.id.termConditionContainer);
		} else if (fragment.getClass() == ShareMyLocationFragment.class) {

			// Passing an id outside showMyView's four managed views hides all four and reveals
			// only the locator image.
			showMyView(R.id.mapLocatorImageButt);

			ImageView mapLocatorImageButt = (ImageView) headerRootViewContainer
					.findViewById(R.id.mapLocatorImageButt);
			RelativeLayout.LayoutParams imagePramas = (RelativeLayout.LayoutParams) mapLocatorImageButt
					.getLayoutParams();

			// Pins the locator image to the right edge with a right margin of 8; setMargins takes
			// pixels, not dp.
			imagePramas.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			imagePramas.setMargins(0, 0, 8, 0);
		}

	}

	private void hideHeaderBookmarkIcon() {
		headerRootViewContainer.findViewById(R.id.bookMarkButton).setVisibility(
				View.GONE);
	}

	/**
	 * Returns the fragment in R.id.container; the log line calls getClass on it, so a fragment has
	 * to be present.
	 */
	public Fragment currentFragment() {
		Fragment fragment = context.getSupportFragmentManager()
				.findFragmentById(R.id.container);
		Log.i("fragmentChanged", " " + fragment.getClass());

		return fragment;
	}

	/**
	 * Treats the bookmark, menu header, ride history and terms containers as mutually exclusive:
	 * it hides all four, then shows the requested id.
	 */
	private void showMyView(int displayViewId) {

		headerRootViewContainer.findViewById(R.id.bookMarkButton).setVisibility(
				View.GONE);
		headerRootViewContainer.findViewById(R.id.menuHeaderContainer)
				.setVisibility(View.GONE);
		headerRootViewContainer.findViewById(R.id.historyRideContainer)
				.setVisibility(View.GONE);
		headerRootViewContainer.findViewById(R.id.termConditionContainer)
				.setVisibility(View.GONE);
		headerRootViewContainer.findViewById(displayViewId).setVisibility(
				View.VISIBLE);

	}

}
