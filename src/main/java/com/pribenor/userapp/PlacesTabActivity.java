/*
 * Hosts a tabbed places screen with a search field above the tabs. onCreate builds five tabs: a
 * "distance" and an "alphabet" tab that both run PlacesByDistance, a "map" tab that runs
 * MapViewActivity, and two text-less tabs between them that also run PlacesByDistance. Touching
 * the search field's right compound drawable starts speech recognition. The recognised text comes
 * back through onActivityResult, which writes it into the field and calls performSearch. Touching
 * the left drawable, or pressing the keyboard's search action, calls performSearch directly, and
 * performSearch hands the text to a PlacesByDistance tab. The class also keeps a result list and a
 * latitude/longitude pair that other code reads and writes through getters and setters.
 */
package com.pribenor.userapp;

import android.app.Activity;
import android.app.TabActivity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.pribenor.userapp.entity.WikiPage;
import com.pribenor.userapp.ui.AppHeader;
import com.pribenor.userapp.util.AppPreferences;

import java.util.ArrayList;

import movebee.userapp.R;

/**
 * @Description This is the container activity which will embed PlacesByDistance
 *              and MapViewActivity activities as tab in it.
 * 
 */
public class PlacesTabActivity extends TabActivity {

	/**
	 * Set only through setInstance, which onCreate does not call, so getInstance returns null
	 * until some caller stores an instance.
	 */
	static PlacesTabActivity placesTabActivity;
	/**
	 * Starts as an empty list; setTotalResults replaces the reference rather than copying into it.
	 */
	private ArrayList<WikiPage> totalResults = new ArrayList<WikiPage>();
	/**
	 * Both stay 0.0 until their setters are called.
	 */
	private double longitude, latitude;

	private AppPreferences prefs;

	public static void setInstance(PlacesTabActivity placesTabActivitys) {
		placesTabActivity = placesTabActivitys;
	}

	public static PlacesTabActivity getInstance() {
		return placesTabActivity;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		prefs = new AppPreferences(this);
		// Keeps the keyboard from opening on launch even though the layout contains an EditText.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.bottom_tabs);

		// A failure while building the header is only printed, so the tabs below are still
		// created.
		try {
			LinearLayout rootContainer = (LinearLayout) findViewById(R.id.topHeaderContainer);
			new AppHeader(PlacesTabActivity.this, rootContainer);
		} catch (Exception e) {
			e.printStackTrace();
		}

		final EditText searchText = (EditText) findViewById(R.id.search_text);
		getTabHost();
		// Tab indices are 0 distance, 1 unnamed, 2 alphabet, 3 unnamed, 4 map; the string ids are
		// what the getActivity lookups below depend on.
		addBasicTab(PlacesByDistance.class, getResources().getString(R.string.by_distance), "distance");
		addDrawableTab(PlacesByDistance.class, "");
		addBasicTab(PlacesByDistance.class, getResources().getString(R.string.by_atoz), "alphabet");
		addDrawableTab(PlacesByDistance.class, "");
		addBasicTab(MapViewActivity.class, getResources().getString(R.string.mapview), "map");

		// Right drawable means voice input and left drawable means a text search; the hit testing
		// is done in RightDrawableOnTouchListener.onTouch.
		searchText.setOnTouchListener(new RightDrawableOnTouchListener(searchText) {
			@Override
			public boolean onDrawableTouch(final MotionEvent event) {
				return onClickSearch(searchText);
			}

			private boolean onClickSearch(View view) {
				// Request code 1; onActivityResult reads the first entry of EXTRA_RESULTS from the
				// reply.
				Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
				String language = "en-US";
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
				try {
					startActivityForResult(intent, 1);
				} catch (ActivityNotFoundException a) {

					// Reached when no installed app handles ACTION_RECOGNIZE_SPEECH; the touch is
					// still reported as consumed.
					Toast t = Toast.makeText(PlacesTabActivity.this, R.string.device_doesn_t_support_speech_to_text,
							Toast.LENGTH_SHORT);
					t.show();
				}
				return true;
			}

			private boolean onLeftClickSearch(View view) {
				performSearch(searchText.getText().toString());
				return true;
			}

			@Override
			public boolean onLeftDrawableTouch(MotionEvent event) {
				hidekeyboard();
				return onLeftClickSearch(searchText);
			}
		});

		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning false for any other action, such as Done or Next, leaves it to the
				// default editor handling.
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					performSearch(searchText.getText().toString());
					handled = true;
				}
				return handled;
			}
		});
	}

	/**
	 * Uses the current tab if it is a PlacesByDistance (the distance, alphabet or unnamed tabs);
	 * when the map tab is showing, it falls back to the "distance" tab. The search flag is stored
	 * before the text is delivered. Any exception during the lookup or the call is caught and the
	 * search has no effect.
	 */
	public void performSearch(String place) {
		hidekeyboard();
		try {
			PlacesByDistance activity = null;
			if (getLocalActivityManager().getCurrentActivity() instanceof PlacesByDistance) {
				activity = (PlacesByDistance) getLocalActivityManager().getCurrentActivity();

			} else {
				activity = (PlacesByDistance) getLocalActivityManager().getActivity("distance");

			}
			prefs.setPlaceSearchStatus(true);
			activity.getPlaceFromMainTabActivity(place);
		} catch (Exception e) {
		}
	}

	/**
	 * LocalActivityManager only returns a tab's activity once that tab has been started, so this
	 * can be null for a tab that has not yet been shown.
	 */
	public PlacesByDistance getPlacesByDistanseActivity() {
		final PlacesByDistance activity = (PlacesByDistance) getLocalActivityManager().getActivity("distance");
		return activity;
	}

	public PlacesByDistance getPlacesByAlphabetActivity() {
		final PlacesByDistance activity = (PlacesByDistance) getLocalActivityManager().getActivity("alphabet");
		return activity;
	}

	public MapViewActivity getMapViewActivity() {
		final MapViewActivity activity = (MapViewActivity) getLocalActivityManager().getActivity("map");
		return activity;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		final EditText searchText = (EditText) findViewById(R.id.search_text);
		if (data != null) {
			ArrayList<String> returnedMatchesList = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			String results = returnedMatchesList.get(0);
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				searchText.setText(results + " ");
				searchText.setSelection(results.length() + 1);
			} else {
				searchText.setText(results + " ");
				searchText.setSelection(results.length() + 1);
			}
			performSearch(searchText.getText().toString());
		}
	}

	/**
	 * Clears focus, hides the keyboard using the field's window token, and reapplies the
	 * always-hidden soft input mode so the keyboard does not reopen.
	 */
	private void hidekeyboard() {
		findViewById(R.id.search_text).clearFocus();
		final InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		m.hideSoftInputFromWindow(findViewById(R.id.search_text).getWindowToken(), 0);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * @Description : Method to initialize Tab.
	 */
	protected void addBasicTab(Class<? extends Activity> activityClass, String text, String tabId) {
		// Each tab gets its own Intent for the class, so two tabs naming the same class run
		// separate activity instances under their own ids.
		final TabHost tabHost = getTabHost();
		final Intent intent = new Intent(this, activityClass);
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabId);
		tabSpec.setIndicator(upperTabView(text));
		tabSpec.setContent(intent);
		tabHost.addTab(tabSpec);
	}

	/**
	 * Both callers pass "" as the id, so these tabs cannot be told apart by getActivity.
	 */
	protected void addDrawableTab(Class<? extends Activity> activityClass, String tabId) {
		final TabHost tabHost = getTabHost();
		final Intent intent = new Intent(this, activityClass);
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabId);
		tabSpec.setIndicator(upperTabView());
		tabSpec.setContent(intent);
		tabHost.addTab(tabSpec);
	}

	/**
	 * @Description : Method to initialize view tab.
	 */
	private View upperTabView() {

		View tabFooterContainer = LayoutInflater.from(this).inflate(R.layout.upper_drwable_tab_page, null);
		// A fixed width of 2 pixels makes this indicator a thin strip with no text.
		tabFooterContainer.setLayoutParams(new LinearLayout.LayoutParams(2, LinearLayout.LayoutParams.WRAP_CONTENT));
		return tabFooterContainer;
	}

	private View upperTabView(String text) {

		View tabFooterContainer = LayoutInflater.from(this).inflate(R.layout.upper_tab_page, null);
		TextView tv = (TextView) tabFooterContainer.findViewById(R.id.tabTextView);
		tv.setText(text);
		return tabFooterContainer;
	}

	/**
	 * Maps a touch-down on an EditText's right or left compound drawable to the matching abstract
	 * callback. getCompoundDrawables returns them in left, top, right, bottom order, so index 2 is
	 * the right drawable and index 0 is the left one.
	 */
	public abstract class RightDrawableOnTouchListener implements View.OnTouchListener {
		Drawable drawableRight;
		Drawable drawableLeft;
		/**
		 * Pixel tolerance added around each drawable's hit area.
		 */
		private int fuzz = 10;

		public RightDrawableOnTouchListener(TextView ketText) {
			super();
			final Drawable[] drawables = ketText.getCompoundDrawables();
			if (drawables != null && drawables.length == 4)
				this.drawableRight = drawables[2];
			this.drawableLeft = drawables[0];
		}

		/*
		 * (non-Javadoc)
		 * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Runs on every touch event, not only on hits on a drawable.
			hidekeyboard();
			if (event.getAction() == MotionEvent.ACTION_DOWN && drawableRight != null) {
				final int x = (int) event.getX();
				final int y = (int) event.getY();
				final Rect bounds = drawableRight.getBounds();

				// Right hit box: x from width minus drawable width minus 10, up to width minus
				// right padding plus 10; y within the vertical padding band plus or minus 10. With
				// width 300, right padding 8 and a 40 px drawable, x must be between 250 and 302.
				if (x >= (v.getWidth() - bounds.width() - fuzz) && x <= (v.getWidth() - v.getPaddingRight() + fuzz)
						&& y >= (v.getPaddingTop() - fuzz) && y <= ((v.getHeight() - v.getPaddingBottom()) + fuzz)) {
					// The right drawable is tested first, so a down event that falls in both zones
					// goes to onDrawableTouch.
					return onDrawableTouch(event);
				}
			}

			if (event.getAction() == MotionEvent.ACTION_DOWN && drawableLeft != null) {
				final int x = (int) event.getX();
				final int y = (int) event.getY();
				final Rect bounds = drawableLeft.getBounds();

				// Left hit box: x from left padding minus 10 to left padding plus drawable width
				// plus 10. With padding 8 and a 40 px drawable, that is -2 to 58.
				if (x <= (v.getPaddingLeft() + bounds.width() + fuzz) && x >= v.getPaddingLeft() - fuzz
						&& y >= (v.getPaddingTop() - fuzz) && y <= ((v.getHeight() - v.getPaddingBottom()) + fuzz)) {
					return onLeftDrawableTouch(event);
				}
			}

			// Moves, ups and touches outside both drawables return false, so the EditText still
			// handles them itself.
			return false;
		}

		public abstract boolean onDrawableTouch(final MotionEvent event);

		public abstract boolean onLeftDrawableTouch(MotionEvent event);

	}

	/**
	 * Returns the stored list itself, so changes made by the caller are visible here.
	 */
	public ArrayList<WikiPage> getTotalResults() {
		return totalResults;
	}

	public void setTotalResults(ArrayList<WikiPage> totalResults) {
		this.totalResults = totalResults;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
