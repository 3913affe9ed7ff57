/*
 * Drives the taxi booking screen: the user fills a start and a destination field, helped by
 * fixed-price deal lists in up to three tabs, bookmarked addresses, voice input and a map pin.
 * isStartActiveBarField decides which field voice text or a chosen bookmark goes to, and
 * selectedAddressInfo keeps the two chosen addresses that the red button hands to BookNowFragment.
 * Deals and bookmarks are read from DataBaseAdapter on background threads, which fill row maps and
 * post to singleSelectedHandler; the handler dismisses the progress dialog and builds the
 * SimpleAdapter. fetchFixedPriceLocations must run before any tab click, because it fills
 * titleKey, the title ids that the tabs load. A call-state listener, registered in onCreateView
 * and removed in onDestroyView, keeps the last non-empty number seen when the phone goes idle.
 */
package com.pribenor.userapp.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.pribenor.userapp.LauncherActivity;
import com.pribenor.userapp.database.DataBaseAdapter;
import com.pribenor.userapp.entity.AddressInfo;
import com.pribenor.userapp.facebook.FacebookConnector;
import com.pribenor.userapp.mapchange.MyMapChangeActivity;
import com.pribenor.userapp.util.Constants;
import com.pribenor.userapp.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import movebee.userapp.R;

public class MainScreenFragment extends CommonBaseFragment implements Constants {

	// to know that if a PERSON is CALLING TO USER while using the APPLICATION
	public static String INCOMING_NUMBER;

	/**
	 * Values of Message.what that singleSelectedHandler switches on; each one selects which list
	 * the handler binds.
	 */
	protected static final int SHOW_FIXED_PRICE_LOCATION_LIST = 0;
	protected static final int SHOW_BOOKMARK_LOCATION_LIST = 1;
	private static final String TAG = MainScreenFragment.class.getSimpleName();
	/**
	 * Keys of each row map: MAINTEXT is the shown text and CHECKED the Boolean bound to the row's
	 * radio button. ADD holds the AddressInfo for bookmark rows and the deal string for
	 * fixed-price rows.
	 */
	private static final String MAINTEXT = "maintext";
	private static final String SUBTEXT = "subtext";
	private static final String ADD = "contact";
	private static final String CHECKED = "checked";
	private TextView startTextView;
	private TextView destinationTextView;
	private TextView startLocationTextView;
	private TextView destLocationTextView;
	/**
	 * True while the start field is active. It is set only by activeEntryField, and it picks the
	 * target field in handleVoiceAddress and setActiveBarField.
	 */
	private boolean isStartActiveBarField = true;
	private View destButtContainer;
	private View startButtContainer;
	private View startDestInfoContainer;
	private ProgressDialog progressMessage = null;
	private TextView tab1, tab2, tab3;
	private ListView locationListView;
	/**
	 * Index 0 holds the start address and index 1 the destination; the red button opens the
	 * booking screen only when both are non-null.
	 */
	public AddressInfo selectedAddressInfo[] = new AddressInfo[2];
	/**
	 * Keys of the first three fixed-price titles in the map's iteration order; tab n loads the
	 * deals of titleKey[n-1].
	 */
	public Integer titleKey[] = new Integer[3];
	private Map<Integer, String> fixedPriceLocationTitles;
	private MyMapChangeActivity myMapActivity;
	private View fixedPriceButtContainer;
	private SimpleAdapter fixedPriceAdapter;
	@SuppressWarnings("rawtypes")
	private List<AddressInfo> bookmarks = new ArrayList<AddressInfo>();
	private ArrayList<HashMap<String, Object>> bookmarksList = new ArrayList<HashMap<String, Object>>();
	/**
	 * The two fixed-price lists are read by position together: a selection at index i takes
	 * MAINTEXT from row i of each list.
	 */
	private ArrayList<HashMap<String, Object>> fixedPriceList = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> fixedPriceListForChinese = new ArrayList<HashMap<String, Object>>();
	private ListView bookmarkLocationListView;
	private View fixedPriceListContainer;
	private View bookmarkLocationsListContainer;
	private View bookmarkLocationTextViewContainer;
	private ImageButton bookMarkButton;
	private ImageButton mapLocatorImageButt;
	private SimpleAdapter bookmarkAdapter;
	private AddressInfo showSelectedBookmarkResult;
	/**
	 * Static, so the last chosen deal texts outlive this fragment's view; selectedDealChinese is
	 * the value passed to Util.setSelectedDeal.
	 */
	public static String selectedDeal;
	public static String selectedDealChinese;
	private ImageView voiceSearchImageView;
	private View view;
	private PhoneStateListener phoneListener;

	// shows the loaded fixed price deals or bookmarks in their list views
	// once the background thread has filled the lists.
	@SuppressLint("HandlerLeak")
	private Handler singleSelectedHandler = new Handler() {
		// Uses the looper of the thread that built the fragment, so the views and list fields are
		// touched there and not on the loader threads. Each message dismisses the last progress
		// dialog shown.
		public void handleMessage(Message msg) {
			progressMessage.dismiss();
			if (msg.what == SHOW_FIXED_PRICE_LOCATION_LIST) {
				// msg.obj is the Object[] built by loadFixedPriceDeals: index 0 is the displayed
				// deal rows and index 1 the parallel list read on selection.
				fixedPriceList = (ArrayList<HashMap<String, Object>>) ((Object[]) msg.obj)[0];
				fixedPriceListForChinese = (ArrayList<HashMap<String, Object>>) ((Object[]) msg.obj)[1];
				// Puts CHECKED=false on every new row, so each row has the Boolean that the radio
				// button binding and the selection scan read.
				cleanPreviousSelected(true);

				// single_selection_list_item contain the arrangement
				// of each item in the listview.
				fixedPriceAdapter = new SimpleAdapter(getActivity(),
						fixedPriceList, R.layout.single_selection_list_item,
						new String[] { MAINTEXT, SUBTEXT, CHECKED },
						new int[] { R.id.tv_MainText, R.id.tv_SubText,
								R.id.rb_Choice });
				fixedPriceAdapter
						.setViewBinder(new SimpleAdapter.ViewBinder() {
							// A null value hides the bound view; rows carry no SUBTEXT entry, so
							// the subtext view is hidden. Returning false leaves SimpleAdapter's
							// default binding, which sets text on the TextViews and the checked
							// state of the RadioButton from the Boolean.
							public boolean setViewValue(View view, Object data,
									String textRepresentation) {
								if (data == null) {
									view.setVisibility(View.GONE);
									return true;
								}
								view.setVisibility(View.VISIBLE);
								return false;
							}
						});
				locationListView.setAdapter(fixedPriceAdapter);
			} else if (msg.what == SHOW_BOOKMARK_LOCATION_LIST) {
				// Bookmark rows need no payload in the message, because fetchBookmarkLocations'
				// thread has already filled bookmarksList.
				cleanPreviousSelected(false);
				bookmarkAdapter = new SimpleAdapter(getActivity(),
						bookmarksList, R.layout.single_selection_list_item,
						new String[] { MAINTEXT, SUBTEXT, CHECKED },
						new int[] { R.id.tv_MainText, R.id.tv_SubText,
								R.id.rb_Choice });
				bookmarkAdapter
						.setViewBinder(new SimpleAdapter.ViewBinder() {
							public boolean setViewValue(View view, Object data,
									String textRepresentation) {
								if (data == null) {
									view.setVisibility(View.GONE);
									return true;
								}
								view.setVisibility(View.VISIBLE);
								return false;
							}
						});
				bookmarkLocationListView.setAdapter(bookmarkAdapter);
			}
		}
	};
	public static MainScreenFragment mainScreenFragment;

	/**
	 * Lazily creates one shared instance in a static field; later calls return that same object.
	 */
	public static MainScreenFragment getInstance() {
		if (mainScreenFragment == null) {
			mainScreenFragment = new MainScreenFragment();
		}
		return mainScreenFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
		
         // The returned root view is where every later findViewById looks up its widgets.
         view = init(inflater, container, savedInstanceState,R.layout.main_screen);
        
		// get state-info of the android device
		TelephonyManager tm = (TelephonyManager) getActivity()
				.getSystemService(Context.TELEPHONY_SERVICE);
		tm.getSimCountryIso();
		setRedButtonText(getActivity().getString(R.string.taxi_uppercase_text));
		fixedPriceButtContainer = view
				.findViewById(R.id.fixedPriceButtContainer);
		fixedPriceListContainer = view
				.findViewById(R.id.fixedPriceListContainer);
		bookMarkButton = (ImageButton) view.findViewById(R.id.bookMarkButton);
		mapLocatorImageButt = (ImageButton) view
				.findViewById(R.id.mapLocatorImageButt);
		bookmarkLocationsListContainer = view
				.findViewById(R.id.bookmarkLocationsListContainer);
		bookmarkLocationTextViewContainer = view
				.findViewById(R.id.bookmarkLocationTextViewContainer);
		voiceSearchImageView = (ImageView) view
				.findViewById(R.id.voiceSearchImageView);

		// display list view of fixed price & bookmark
		displayFixedPriceListView(view);
		displayBookmarkListView(view);

		// reset the message to show it first time in each fragment
		if (FacebookConnector.isLoggedinThrough) {
			FacebookConnector.loggedInMessage = true;
		}
		if (Util.isLoggedViaGoogle) {
			Util.loggedInMessage = true;
		}

		// click listener
		
		view.findViewById(R.id.fixedPriceListTextViewContainer)
				.setOnClickListener(setListener());

		startTextView = (TextView) view.findViewById(R.id.startTextView);
		destinationTextView = (TextView) view
				.findViewById(R.id.destinationTextView);
		startButtContainer = view.findViewById(R.id.startButtContainer);
		destButtContainer = view.findViewById(R.id.destButtContainer);
		startDestInfoContainer = view.findViewById(R.id.startDestInfoContainer);
		startLocationTextView = (TextView) view
				.findViewById(R.id.startLocationTextView);
		destLocationTextView = (TextView) view
				.findViewById(R.id.destLocationTextView);
		view.findViewById(R.id.redButton).setOnClickListener(setListener());
		fixedPriceButtContainer.setOnClickListener(setListener());
		fixedPriceListContainer.setOnClickListener(setListener());
		startButtContainer.setOnClickListener(setListener());
		destButtContainer.setOnClickListener(setListener());
		startLocationTextView.setOnClickListener(setListener());
		destLocationTextView.setOnClickListener(setListener());
		bookMarkButton.setOnClickListener(setListener());
		mapLocatorImageButt.setOnClickListener(setListener());
		bookmarkLocationTextViewContainer.setOnClickListener(setListener());
		voiceSearchImageView.setOnClickListener(setListener());
		view.findViewById(R.id.tabOneContainer).setOnClickListener(
				fixedPriceTabListener());
		view.findViewById(R.id.tabTwoContainer).setOnClickListener(
				fixedPriceTabListener());
		view.findViewById(R.id.tabThreeContainer).setOnClickListener(
				fixedPriceTabListener());
		tab1 = (TextView) view.findViewById(R.id.tab1);
		tab2 = (TextView) view.findViewById(R.id.tab2);
		tab3 = (TextView) view.findViewById(R.id.tab3);
		// Runs only after every container and text view above has been found, since it changes
		// their visibility and colors.
		initStateOfFragment();

		// switch on 3g and wifi if either of them is off
		if (!Util.is3GAvailable(getActivity())
				|| !Util.isWifiEnable(getActivity())) {
			Util.enable3GNetwotk(getActivity());
			Util.enableWifiNetwork(getActivity());
		}
		// The map reference is fetched with or without a connection; without one a message is shown.
		getMapChangeActivityInstance();
		if (!Util.isNetAvailable(getActivity())) {
			showMessage(R.string.internet_connection_not_found);
		}

		// to get if person is calling while using the app
		phoneListener = new PhoneCallListener();
		TelephonyManager telephonyManager = (TelephonyManager) getActivity()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Registered here for call-state events and unregistered with LISTEN_NONE in
		// onDestroyView.
		telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

		Util.showLoginStatusNotification(
				getActivity(),
				getActivity().getResources().getString(
						R.string.you_are_logged_in), "");
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		// Clears the deal flag on every resume, so the red button sends a null deal unless a deal
		// is tapped again.
		Util.isDealSelected = false;
		super.onResume();
	}

	// sets up the list view of the fixed price deals
	private void displayFixedPriceListView(View view) {
		locationListView = (ListView) view.findViewById(R.id.locationListView);

		// set the listview as a single selection mode.
		locationListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Tapping a row marks it checked in the data and refreshes the list, then records the deal
		// texts. Tapping an already checked row skips the refresh but still records the deal.
		locationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

						RadioButton rb1 = (RadioButton) v.findViewById(R.id.rb_Choice);
						if (!rb1.isChecked()) {
							cleanPreviousSelected(true);
							// The literal key equals CHECKED; the adapter rebinds this Boolean to
							// the row's radio button on notifyDataSetChanged.
							fixedPriceList.get(position)
									.put("checked", true);
							// update the view and show the selected
							// item
							// as radio button at right.
							fixedPriceAdapter.notifyDataSetChanged();
						}
						// For example, tapping row 2 of 5 clears all five flags and sets row 2
						// true; the scan then finds index 2 and reads MAINTEXT from row 2 of both
						// fixed-price lists.
						showSelectedFixedPriceResult();
						Util.isDealSelected = true;
						Util.setSelectedDeal(selectedDealChinese);
					}
				});
	}

	// sets up the list view of the bookmarked locations
	private void displayBookmarkListView(View view) {
		bookmarkLocationListView = (ListView) view
				.findViewById(R.id.bookmarkLocationListView);

		// set the bookmarkLocationListView in single selection mode.
		bookmarkLocationListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		bookmarkLocationListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View v,
							int pos, long id) {
						// Same flow as the fixed-price list, but against bookmarksList and
						// bookmarkAdapter.
						RadioButton rb = (RadioButton) v
								.findViewById(R.id.rb_Choice);
						if (!rb.isChecked()) {
							cleanPreviousSelected(false);
							bookmarksList.get(pos)
									.put("checked", true);
							// update and show the selected item as
							// radio button at right.
							bookmarkAdapter.notifyDataSetChanged();
						}
						 // Returns the AddressInfo stored under ADD in the checked row.
						 showSelectedBookmarkResult =
						 showSelectedBookmarkResult();

						// mark the address as a bookmark and move the
						// map pin to it
						 showSelectedBookmarkResult.setBookmark(true);
						 // Uses the map reference set by getMapChangeActivityInstance to move the
						 // pin to the bookmark's coordinates.
						 myMapActivity.changePinLocation(showSelectedBookmarkResult.getLat(),
								 showSelectedBookmarkResult.getLng());
					}
				});
	}

	/**
	 * myMapActivity is only set when this class is the fragment shown in R.id.container. The map
	 * locator and bookmark taps use it.
	 */
	private void getMapChangeActivityInstance() {
		Fragment currentFrgment = getActivity().getSupportFragmentManager()
				.findFragmentById(R.id.container);
		// Compares exact classes, so a subclass shown in the container does not match. When
		// another fragment is shown, myMapActivity keeps its previous value.
		if (currentFrgment.getClass() == MainScreenFragment.class) {
			MainScreenFragment currentfragment1 = (MainScreenFragment) currentFrgment;

			// to get the access of the MapFragment
			MapFragment mapFragment = (MapFragment) currentfragment1
					.getFragmentManager().findFragmentById(R.id.myMapFragment);
			myMapActivity = (MyMapChangeActivity) mapFragment
					.getHostedActivity();
		}
	}

	/**
	 * The starting layout: the fixed-price button is shown, both lists are hidden, and the start
	 * field is active.
	 */
	private void initStateOfFragment() {
		fixedPriceButtContainer.setVisibility(View.VISIBLE);
		fixedPriceListContainer.setVisibility(View.GONE);
		bookmarkLocationsListContainer.setVisibility(View.GONE);
		activeEntryField(R.id.startButtContainer);
	}

	/**
	 * Sets CHECKED false on every row of the chosen list; an empty list is left as is.
	 */
	private void cleanPreviousSelected(boolean isFixedPrice) {
		if (isFixedPrice) {
			for (HashMap<String, Object> m : fixedPriceList) {
				m.put("checked", false);
			}
		} else {
			for (HashMap<String, Object> m : bookmarksList) {
				m.put("checked", false);
			}
		}

	}

	/**
	 * A linear scan for the first row whose CHECKED is true. It returns that row's AddressInfo, or
	 * null when no row is checked.
	 */
	private AddressInfo showSelectedBookmarkResult() {
		int pos;
		int selectedItemPos = -1;
		for (pos = 0; pos < bookmarksList.size(); pos++) {
			Boolean x = (Boolean) bookmarksList.get(pos).get(CHECKED);
			if (x == true) {
				selectedItemPos = pos;
				break;
			}
		}
		String s = null;
		AddressInfo info = null;
		if (selectedItemPos != -1) {
			HashMap<String, Object> hashMap = bookmarksList.get(selectedItemPos);
			s = (String) hashMap.get(MAINTEXT);
			Log.e(TAG, "you selected: " + s);
			info = (AddressInfo) hashMap.get(ADD);
		}
		return info;
	}

	/**
	 * Returns the deal string under ADD, which equals MAINTEXT for these rows, and fills both
	 * static deal fields. fixedPriceListForChinese must have a row at the selected index.
	 */
	private String showSelectedFixedPriceResult() {
		int pos;
		int selectedItemPos = -1;
		for (pos = 0; pos < fixedPriceList.size(); pos++) {
			Boolean x = (Boolean) fixedPriceList.get(pos).get(CHECKED);
			if (x == true) {
				selectedItemPos = pos;
				break;
			}
		}
		String s = null;
		if (selectedItemPos != -1) {
			HashMap<String, Object> hashMap = fixedPriceList.get(selectedItemPos);
			HashMap<String, Object> hashMapForChinese = fixedPriceListForChinese.get(selectedItemPos);
			selectedDeal = (String) hashMap.get(MAINTEXT);
			selectedDealChinese = (String) hashMapForChinese.get(MAINTEXT);
			s = (String) hashMap.get(ADD);
		}
		return s;
	}

	public OnClickListener setListener() {
		return new OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.mapLocatorImageButt: {
					// move the map to the current location.
					if (Util.isNetAvailable(getActivity())) {
						myMapActivity.setCurrentLocation();
					} else {
						showMessage(R.string.internet_connection_not_found);
					}
					break;
				}
				case R.id.bookMarkButton: {
					fetchBookmarkLocations();
					break;
				}
				// Requires non-empty text in both fields and an AddressInfo in both slots. With
				// both texts filled but a slot empty, nothing happens and no message is shown.
				case R.id.redButton: {
					if (startLocationTextView.getText() != null
							&& !startLocationTextView.getText().toString().equals("")
							&& destLocationTextView.getText() != null
							&& !destLocationTextView.getText().toString().equals("")) {
						if (selectedAddressInfo[0] != null
								&& selectedAddressInfo[1] != null) {

							if (!Util.isDealSelected) {
								Util.setSelectedDeal(null);
							}
							BookNowFragment bookNowFragment = new BookNowFragment();
							Bundle args = new Bundle();
							// The two-element array goes to the booking fragment under
							// "locations", start first and destination second.
							args.putSerializable("locations",
									selectedAddressInfo);
							bookNowFragment.setArguments(args);
							myCallback.changeFragment(R.id.container,
									bookNowFragment, "bookNowFragment");
						}
					} else {
						showMessage(R.string.please_enter_both_locations);
					}
					break;
				}
				case R.id.voiceSearchImageView: {
					startVoiceRecognizer();
					break;
				}
				case R.id.fixedPriceButtContainer: {
					fetchFixedPriceLocations();
					break;
				}
				case R.id.fixedPriceListTextViewContainer: {
					// Here the list closes and the fixed price button shows again.
					fixedPriceButtContainer.setVisibility(View.VISIBLE);
					fixedPriceListContainer.setVisibility(View.GONE);
					// falls through to activate the start field
				}
				case R.id.startButtContainer: {
					activeEntryField(R.id.startButtContainer);
					break;
				}
				// Closes the bookmark list and shows the bookmark and fixed-price buttons again.
				case R.id.bookmarkLocationTextViewContainer: {
					bookMarkButton.setVisibility(View.VISIBLE);
					fixedPriceButtContainer.setVisibility(View.VISIBLE);
					fixedPriceListContainer.setVisibility(View.GONE);
					bookmarkLocationsListContainer.setVisibility(View.GONE);
					break;
				}
				case R.id.startLocationTextView: {
					activeEntryField(R.id.startButtContainer);
					break;
				}
				case R.id.destButtContainer: {
					activeEntryField(R.id.destButtContainer);
					break;
				}
				case R.id.destLocationTextView: {
					activeEntryField(R.id.destButtContainer);
					break;
				}
				}
			}
		};
	}

	/**
	 * Asks for free-form recognition in US English.
	 */
	private void startVoiceRecognizer() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");
		try {
			// The request goes through the activity, so the result and its request code reach the
			// activity's onActivityResult, not this fragment. The activity passes the recognized
			// text to handleVoiceAddress.
			getActivity().startActivityForResult(intent, LauncherActivity.REQUEST_CODE_VOICE);
		} catch (ActivityNotFoundException e) {
			showMessage(R.string.device_doesn_t_support_speech_to_text);
		}
	}

	/**
	 * Only the text of the active field changes; selectedAddressInfo is untouched, so the red
	 * button still needs an AddressInfo for that side. A null result shows "location not found".
	 */
	public void handleVoiceAddress(String string) {
		if (string != null) {
			if (isStartActiveBarField) {
				startLocationTextView.setText(string);
			} else {
				destLocationTextView.setText(string);
			}
		} else {
			showMessage(R.string.location_not_found);
		}
	}

	/**
	 * Shows a modal progress dialog that cannot be cancelled and swaps in the bookmark list.
	 * bookmarksList is replaced before the thread starts, so rows from an earlier fetch are
	 * dropped.
	 */
	private void fetchBookmarkLocations() {
		bookMarkButton.setVisibility(View.INVISIBLE);
		progressMessage = ProgressDialog
				.show(getActivity(), getResources().getString(R.string.app_name),
						getActivity().getResources().getString(
								R.string.fetching_bookmark), true, false);
		fixedPriceButtContainer.setVisibility(View.GONE);
		fixedPriceListContainer.setVisibility(View.GONE);
		bookmarkLocationsListContainer
				.setVisibility(View.VISIBLE);
		bookmarksList = new ArrayList<HashMap<String, Object>>();
		// If the database read throws, the rows added so far are kept. The message is still sent,
		// so the dialog is dismissed either way.
		new Thread() {
			public void run() {
				try {
					// get bookmarks from database and fill the bookmarklist
					bookmarks = DataBaseAdapter.getBookmarks();
					for (AddressInfo bookmark : bookmarks) {
						HashMap<String, Object> bookmarkMap = new HashMap<String, Object>();
						bookmarkMap.put(MAINTEXT, bookmark.getAddress());
						bookmarkMap.put(ADD, bookmark);
						bookmarksList.add(bookmarkMap);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				singleSelectedHandler
						.sendEmptyMessage(SHOW_BOOKMARK_LOCATION_LIST);
			};
		}.start();
	}

	/**
	 * Reads the titles on the calling thread, fills up to three tabs and then loads the first
	 * tab's deals in the background.
	 */
	private void fetchFixedPriceLocations() {
		progressMessage = ProgressDialog
				.show(getActivity(), getResources().getString(R.string.app_name),
						getActivity().getResources().getString(
								R.string.fetching_locations), true, false);
		fixedPriceButtContainer.setVisibility(View.GONE);
		fixedPriceListContainer.setVisibility(View.VISIBLE);
		// choose the language of the titles from the default locale of the device.
		if (Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE)){// chinese simplified
			
			fixedPriceLocationTitles = DataBaseAdapter
					.getFixedPriceLocationTitles(Constants.REGIONS.SIMPLIFIED_CHINESE);
			
		}else if(Locale.getDefault().equals(Locale.TRADITIONAL_CHINESE)){// chinese traditional
		
		fixedPriceLocationTitles = DataBaseAdapter
				.getFixedPriceLocationTitles(Constants.REGIONS.TRADITIONAL_CHINESE);
		}else if(Locale.getDefault().toString().equals("zh_HK")||Locale.getDefault().toString().equals("zh_hk")){// zh_HK is shown in traditional chinese too
			
			fixedPriceLocationTitles = DataBaseAdapter
					.getFixedPriceLocationTitles(Constants.REGIONS.TRADITIONAL_CHINESE);
		
		}else{
			
			fixedPriceLocationTitles = DataBaseAdapter
				.getFixedPriceLocationTitles(Constants.REGIONS.ENGLISH);
				}
		// Only the first three entries are used and later ones are skipped. With fewer than three,
		// the unused tabs keep their earlier text and titleKey slots.
		if (!fixedPriceLocationTitles.isEmpty()) {
			int index = 0;
			Set<Entry<Integer, String>> entrySet = fixedPriceLocationTitles
					.entrySet();
			Iterator<Entry<Integer, String>> iterator = entrySet.iterator();
			while (iterator.hasNext()) {
				Entry<Integer, String> next = iterator.next();
				if (index == 0) {
					titleKey[(index)] = next.getKey();
					tab1.setText(next.getValue());
				} else if (index == 1) {
					titleKey[(index)] = next.getKey();
					tab2.setText(next.getValue());
				} else if (index == 2) {
					titleKey[(index)] = next.getKey();
					tab3.setText(next.getValue());
				}
				index++;
			}
		}
		// Highlights tab1 and loads the deals of the first title key.
		loadFixedPriceDeals(R.id.tab1, Integer.valueOf(titleKey[0]));
	}

	/**
	 * Resets all three tabs to white, then marks the matching one yellow; any other id leaves all
	 * three white.
	 */
	private void showEnabledColor(int textResourceViewId) {
		tab1.setTextColor(Color.WHITE);
		tab2.setTextColor(Color.WHITE);
		tab3.setTextColor(Color.WHITE);
		if (textResourceViewId == R.id.tab1)
			tab1.setTextColor(Color.YELLOW);
		else if (textResourceViewId == R.id.tab2)
			tab2.setTextColor(Color.YELLOW);
		else if (textResourceViewId == R.id.tab3)
			tab3.setTextColor(Color.YELLOW);

	}

	// loads the fixed price deals of a title; called for the first tab and
	// when switching between the tabs (tab1, tab2 or tab3)
	private void loadFixedPriceDeals(int tabTextViewId, final int titleId) {
		showEnabledColor(tabTextViewId);
		// Each load fills its own new lists, and the handler hands them to the fields on the UI
		// thread. Rows from another tab's load are never mixed in, and the handler builds the
		// adapter from these lists.
		final ArrayList<HashMap<String, Object>> dealList = new ArrayList<HashMap<String, Object>>();
		final ArrayList<HashMap<String, Object>> dealListForChinese = new ArrayList<HashMap<String, Object>>();
		new Thread() {
			@Override
			public void run() {
				try {
					List<String> fixedPriceLocationDeals = DataBaseAdapter
							.getFixedPriceLocationDeals(titleId);
					List<String> fixedPriceLocationDealsForChinese = DataBaseAdapter
							.getFixedPriceLocationDeals(titleId);

					// The second list is loaded from a paired id: titleId 1 or 7 reads id 4, 2 or
					// 8 reads id 5, and 3 or 9 reads id 6. For example, titleId 8 shows the deals
					// of 8, but a selection reads its second text from the deals of 5; other ids
					// use their own deals for both lists.
					if (titleId == 1 || titleId == 7) {
						fixedPriceLocationDealsForChinese = DataBaseAdapter
								.getFixedPriceLocationDeals(4);
					} else if (titleId == 2 || titleId == 8) {
						fixedPriceLocationDealsForChinese = DataBaseAdapter
								.getFixedPriceLocationDeals(5);
					} else if (titleId == 3 || titleId == 9) {
						fixedPriceLocationDealsForChinese = DataBaseAdapter
								.getFixedPriceLocationDeals(6);
					}

					// Each row stores the deal text under both MAINTEXT and ADD.
					for (String deal : fixedPriceLocationDeals) {
						HashMap<String, Object> fixedPriceLocationMap = new HashMap<String, Object>();
						fixedPriceLocationMap.put(MAINTEXT, deal);
						fixedPriceLocationMap.put(ADD, deal);
						dealList.add(fixedPriceLocationMap);
					}

					for (String deal : fixedPriceLocationDealsForChinese) {
						HashMap<String, Object> fixedPriceLocationMap = new HashMap<String, Object>();
						fixedPriceLocationMap.put(MAINTEXT, deal);
						fixedPriceLocationMap.put(ADD, deal);
						dealListForChinese.add(fixedPriceLocationMap);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent even after an exception, carrying whatever rows were built, so the handler
				// still dismisses the dialog and binds the lists.
				singleSelectedHandler.obtainMessage(SHOW_FIXED_PRICE_LOCATION_LIST,
						new Object[] { dealList, dealListForChinese }).sendToTarget();
			};
		}.start();
	}

	/**
	 * Sets the active-field flag and shows it through the container background and the yellow
	 * label; ids other than the two containers are ignored.
	 */
	@SuppressLint("ResourceAsColor")
	private void activeEntryField(int selectedIdContainer) {
		switch (selectedIdContainer) {
		case R.id.startButtContainer: {
			isStartActiveBarField = true;
			startDestInfoContainer
					.setBackgroundResource(R.drawable.start_tab_dark);
			startTextView.setTextColor(android.graphics.Color.YELLOW);
			destinationTextView.setTextColor(Color.WHITE);
			break;
		}
		case R.id.destButtContainer: {
			isStartActiveBarField = false;
			startDestInfoContainer
					.setBackgroundResource(R.drawable.dest_tab_dark);
			startTextView.setTextColor(android.graphics.Color.WHITE);
			destinationTextView.setTextColor(Color.YELLOW);
			break;
		}
		}

	}

	@Override
	public void onDestroyView() {
		// Removes the nested map fragment and stops call-state updates before the base class tears
		// down the view.
		removeNestedMapFragment(R.id.myMapFragment);
		((TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener,
				PhoneStateListener.LISTEN_NONE);
		super.onDestroyView();
	}

	/**
	 * Stores the address in the active slot, 0 for start and 1 for destination, and shows its
	 * text; bookmark must be non-null because getAddress is called on it.
	 */
	public void setActiveBarField(AddressInfo bookmark) {
		if (isStartActiveBarField) {
			selectedAddressInfo[0] = bookmark;
			startLocationTextView.setText(bookmark.getAddress());
		} else {
			selectedAddressInfo[1] = bookmark;
			destLocationTextView.setText(bookmark.getAddress());
		}
	}

	private OnClickListener fixedPriceTabListener() {
		return new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Tab n loads the deals of titleKey[n-1], so titleKey must already be filled by
				// fetchFixedPriceLocations.
				switch (view.getId()) {
				case R.id.tabOneContainer: {
					loadFixedPriceDeals(R.id.tab1, Integer.valueOf(titleKey[0]));
					break;
				}
				case R.id.tabTwoContainer:
					loadFixedPriceDeals(R.id.tab2, Integer.valueOf(titleKey[1]));
					break;
				case R.id.tabThreeContainer:
					loadFixedPriceDeals(R.id.tab3, Integer.valueOf(titleKey[2]));
					break;
				}
			}
		};
	}
	
	/**
	 * Logs ringing and marks off-hook. On idle it copies a non-empty incomingNumber into the
	 * static INCOMING_NUMBER; a null or empty number leaves the previous value.
	 */
	private class PhoneCallListener extends PhoneStateListener {

		private boolean isPhoneCalling = false;

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {

			if (TelephonyManager.CALL_STATE_RINGING == state) {
				// phone ringing
				Log.d(TAG, "RINGING, number: " + incomingNumber);
			}

			if (TelephonyManager.CALL_STATE_OFFHOOK == state) {
				// active
				Log.d(TAG, "sxx");
				isPhoneCalling = true;
			}

			if (TelephonyManager.CALL_STATE_IDLE == state) {
				// run when class initial and phone call ended
				Log.d(TAG, "CALL_STATE_IDLE");
				if (incomingNumber != null) {
					try {
						// An empty number, as idle events can report, would overwrite a number
						// already stored; it is skipped here.
						if (!incomingNumber.equals("")) {
							INCOMING_NUMBER = incomingNumber;
						}
					} catch (Exception e) {
						Log.d(TAG,
								"MainScreenFragment on onCallStateChanged catch block called");
						e.printStackTrace();
					}
				}

			}

		}
	}

}
