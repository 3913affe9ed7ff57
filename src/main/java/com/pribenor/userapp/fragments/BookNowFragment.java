/*
 * Shows the distance and three taxi fares between a chosen start and destination, and lets the
 * user toggle a bookmark on each end before booking. onCreateView reads both AddressInfo entries
 * from the arguments, seeds their bookmark flags from the database and asks WebManager for the
 * distance. processResponse takes the first route's distance text and fills the distance and fare
 * views. The click listener flips each end's flag and icon, and the red button writes the bookmark
 * choices to the database and opens AddValueFragmentNew. Every method shares selectedAddressInfo,
 * with index 0 for the start and 1 for the destination.
 */
package com.pribenor.userapp.fragments;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.pribenor.userapp.database.DataBaseAdapter;
import com.pribenor.userapp.entity.AddressInfo;
import com.pribenor.userapp.entity.AddressLocations;
import com.pribenor.userapp.entity.BaseResponse;
import com.pribenor.userapp.entity.Distance;
import com.pribenor.userapp.entity.DistanceInfo;
import com.pribenor.userapp.entity.Response;
import com.pribenor.userapp.entity.Routes;
import com.pribenor.userapp.util.Util;
import com.pribenor.userapp.web.DataManager;
import com.pribenor.userapp.web.WebManager;

import movebee.userapp.R;

public class BookNowFragment extends CommonBaseFragment{

	private static final String TAG = BookNowFragment.class.getSimpleName();
	
	private TextView greenTaxiFareTextView;
	private TextView redTaxiFareTextView;
	private TextView blueTaxiFareTextView;
	private TextView meterDistanceTextView;
	public String startAddress;
	public String destAddress;
	private View bookmarkStartImageView;
	private View bookmarkDestImageView;
	/**
	 * Filled from the "locations" argument and read only at START_LOCATION_POS and
	 * DEST_LOCATION_POS; the listeners and label methods use it, so they need onCreateView to have
	 * received arguments.
	 */
	private AddressInfo[] selectedAddressInfo;
	/**
	 * Whether each address was already in the bookmark table when the screen opened;
	 * saveBookMarkLocations checks these so it does not add an address that is already stored.
	 */
	private boolean isStartBookMarkExist;
	private boolean isDestBookMarkExist;
	private static final int START_LOCATION_POS = 0;
	private static final int DEST_LOCATION_POS = 1;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Keeps the soft keyboard hidden when this screen opens.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		View view=init(inflater, container, savedInstanceState,R.layout.book_now_screen);
		DataManager.getInstance().userLoginStatus(getActivity(), this);
		Bundle bundle = getArguments();
		// All view lookups, listeners and the distance request sit inside this check; without
		// arguments the bare layout is returned and every view field stays null.
		if (bundle!=null) {
			selectedAddressInfo = (AddressInfo[]) bundle.getSerializable("locations");
			setRedButtonText(getActivity().getString(R.string.booknow_lowercase_text));
			
			bookmarkStartImageView = view.findViewById(R.id.bookmarkStartImageView);
			bookmarkDestImageView = view.findViewById(R.id.bookmarkDestImageView);
			
			TextView bookmarkStartAddTextView = (TextView) view.findViewById(R.id.bookmarkStartAddTextView);
			TextView bookmarkDestAddTextView = (TextView) view.findViewById(R.id.bookmarkDestAddTextView);
			
			startAddress = selectedAddressInfo[START_LOCATION_POS].getAddress();
			destAddress = selectedAddressInfo[DEST_LOCATION_POS].getAddress();
			bookmarkStartAddTextView.setText(startAddress);
			bookmarkDestAddTextView.setText(destAddress);
			// Each AddressInfo's bookmark flag starts as "already stored";
			// showDefaultBookMarkLocation below flips it once.
			isStartBookMarkExist = DataBaseAdapter.isBookMarkExist(startAddress);
			selectedAddressInfo[START_LOCATION_POS].setBookmark(isStartBookMarkExist);
			isDestBookMarkExist = DataBaseAdapter.isBookMarkExist(destAddress);
			selectedAddressInfo[DEST_LOCATION_POS].setBookmark(isDestBookMarkExist);
			
			bookmarkStartImageView.setOnClickListener(setListener());
			bookmarkDestImageView.setOnClickListener(setListener());
			
			View redButton = view.findViewById(R.id.redButton);
			redButton.setOnClickListener(setListener());
			
			meterDistanceTextView = (TextView) view.findViewById(R.id.meterDistanceTextView);
			redTaxiFareTextView=(TextView) view.findViewById(R.id.redTaxiFareTextView);
			greenTaxiFareTextView= (TextView) view.findViewById(R.id.greenTaxiFareTextView);
			blueTaxiFareTextView= (TextView) view.findViewById(R.id.blueTaxiFareTextView);
			
			// Each show*Label call flips the flag it reads. A stored address (true) ends with a
			// yellow icon and false, and a new address (false) ends with a white icon and true.
			// From here on false means yellow, which saveBookMarkLocations treats as keep.
			showDefaultBookMarkLocation();
			// If either mobile data or Wi-Fi is off, both are switched on before connectivity is
			// checked.
			if (!Util.is3GAvailable(getActivity()) || !Util.isWifiEnable(getActivity())) {
				Util.enable3GNetwotk(getActivity());
				Util.enableWifiNetwork(getActivity());
			}
			// Without a connection only a toast is shown, and the distance and fare views keep
			// their layout text.
			if (Util.isNetAvailable(getActivity())) {
			getDistance(startAddress,destAddress);
			}else {
				 Toast.makeText(getActivity(), getResources().getString(R.string.internet_connection_lost), Toast.LENGTH_SHORT).show();	
			}	
			
		}
		return view;
	}
	private void getDistance(String startAddress,String destAddress) {
		WebManager.getInstance().getDistance(getActivity(),this, startAddress, destAddress);
	}
	@Override
	public <T> void processResponse(T response) {
		// A null or empty-string reply shows the server-unreachable toast. Replies of any type
		// other than DistanceInfo or BaseResponse are ignored.
		if (response!=null && response!="") {
			if (response instanceof DistanceInfo) {
					try {
						DistanceInfo distanceInfo = (DistanceInfo) response;
						// Only the first route and the first leg of that route are used.
						int length = distanceInfo.getRoutes().length;
						if (length > 0) {
							Routes firstRoute = distanceInfo.getRoutes()[0];

							Distance distance = firstRoute.getLegs()[0]
									.getDistance();
							String text = distance.getText();
							double meterDistance = 0;
							if (text != "" && text != null) {
								// "km" is tested before "m" because "km" also contains "m". "12.3
								// km" splits to "12.3 ", parses to 12.3 and gives 12300 m. "850 m"
								// gives 850. Thousands separators are dropped, so "1,204 km" parses.
								if (text.contains("km")) {
									String kmText = text.split("km")[0].replace(",", "");
									Float distanceInKM = Float.parseFloat(kmText);
									meterDistance = distanceInKM * 1000;
								} else if (text.contains("m")) {
									String meterText = text.split("m")[0].replace(",", "");
									meterDistance = Float.parseFloat(meterText);
								}
								// The fare calculator gets whole meters, with the fraction cut
								// off. Its result is read at 0 for red, 1 for green and 2 for
								// blue.
								Double[] taxiFares = Util
										.fareCalculator((int) meterDistance);
								float km = (float) (meterDistance / 1000);
								if (taxiFares!=null) {
									// For 850 m, Double.toString gives "850.0" and the split on
									// the dot shows "850 meters". For 12300 m, km is 12.3 and
									// "12.3 km" is shown.
									if (meterDistance<1000) {
										String dist = Double.toString(meterDistance);
										String[] split = dist.split("\\.");
										meterDistanceTextView.setText(split[0]+" meters");
									} else {
										meterDistanceTextView.setText(km + " km");
									}
										// Fares get two decimals, so 7.5 shows as "$7.50".
										redTaxiFareTextView.setText("$"+String.format("%.2f",(taxiFares[0])));
										redTaxiFareTextView.setTextColor(Color.RED);
										
										greenTaxiFareTextView.setText("$"+String.format("%.2f",(taxiFares[1])));
										greenTaxiFareTextView.setTextColor(Color.GREEN);
										
										blueTaxiFareTextView.setText("$"+String.format("%.2f",(taxiFares[2])));
										blueTaxiFareTextView.setTextColor(getActivity().getResources().getColor(R.color.light_blue));
								
								}
							}
						}
					} catch (NumberFormatException e) {
						// A distance text that does not parse fails before any setText, so the
						// views are left as they were and the error is only printed.
						e.printStackTrace();
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					}
								
	        }else if (response instanceof BaseResponse) {
	        	// The reply's response string is compared with the enum constant's name. A match
	        	// logs the user out.
	        	if (((BaseResponse)response).getResponse().equals(Response.INVALID_USER.name())) {
					userLogout(getActivity());
				}
			}
		}else {
            Toast.makeText(getActivity(), getResources().getString(R.string.server_not_contacted),Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Builds the booking payload from the stored uid and token and from both ends' address and
	 * coordinates; each call returns a new object.
	 */
	private AddressLocations loadUserDetails() {
		AddressLocations addressLocations = new AddressLocations();
		addressLocations.setUid(prefs.getUid());
		addressLocations.setToken(prefs.getToken());
		addressLocations.setPickuplocation(selectedAddressInfo[START_LOCATION_POS].getAddress());
		addressLocations.setPickup_title_lat(selectedAddressInfo[START_LOCATION_POS].getLat());
		addressLocations.setPickup_title_long(selectedAddressInfo[START_LOCATION_POS].getLng());
		addressLocations.setDestination_address(selectedAddressInfo[DEST_LOCATION_POS].getAddress());
		addressLocations.setDest_title_lat(selectedAddressInfo[DEST_LOCATION_POS].getLat());
		addressLocations.setDest_title_long(selectedAddressInfo[DEST_LOCATION_POS].getLng());
		return addressLocations;
	}
	private void showDefaultBookMarkLocation() {	
		showStartBookmarkLabel();
		showDestBookmarkLabel();
	}
	
	/**
	 * Each call returns a new listener, so the three views get separate instances that dispatch on
	 * the clicked view's id.
	 */
	public OnClickListener setListener(){
		
		return new OnClickListener() {
			
			@Override
		public void onClick(View v) {
				switch (v.getId()) {
				case R.id.redButton:
					
					// Bookmarks are written before navigating, so they persist whether or not the
					// booking is completed.
					saveBookMarkLocations();
					
					AddValueFragmentNew addValueFragmentNew = new AddValueFragmentNew();
					Bundle args = new Bundle();
					// loadUserDetails runs again for the argument, so the object passed on is a
					// second freshly built one.
					if (loadUserDetails()!=null) {
						args.putSerializable("selectedAddressInfo" , loadUserDetails());
						addValueFragmentNew.setArguments(args );
						// The tag lets later code find this fragment with
						// getCurrentfragment(String).
						myCallback.changeFragment( R.id.container, addValueFragmentNew , "AddValueFragmentNew");

					}else {
						showMessage(R.string.unable_process_request);

					}
					
					
				
					break;
				case R.id.bookmarkStartImageView:
					showStartBookmarkLabel();
					break;
				case R.id.bookmarkDestImageView:
					showDestBookmarkLabel();
					break;
				default:
					break;
				}
			}
		};
	}
	
	/**
	 * Flips the destination flag and its icon: false becomes white with true, and true becomes
	 * yellow with false.
	 */
	private void showDestBookmarkLabel(){
		if (!selectedAddressInfo[DEST_LOCATION_POS].isBookmark()) { 
				bookmarkDestImageView.setBackgroundResource(R.drawable.bookmark_icon_white);
				selectedAddressInfo[DEST_LOCATION_POS].setBookmark(true);
		    
		} else {
				bookmarkDestImageView.setBackgroundResource(R.drawable.bookmark_icon_yellow);
				selectedAddressInfo[DEST_LOCATION_POS].setBookmark(false);
		    
		}
	}
	
	private void showStartBookmarkLabel(){
		if (!selectedAddressInfo[START_LOCATION_POS].isBookmark()) { 
				bookmarkStartImageView.setBackgroundResource(R.drawable.bookmark_icon_white);
				selectedAddressInfo[START_LOCATION_POS].setBookmark(true);
		    
		} else {
				bookmarkStartImageView.setBackgroundResource(R.drawable.bookmark_icon_yellow);
				selectedAddressInfo[START_LOCATION_POS].setBookmark(false);
		    
		}
	}
	
	/**
	 * A false flag (yellow) adds the address unless it was stored when the screen opened. A true
	 * flag (white) deletes it in every case. For example, a stored address left yellow is
	 * untouched, and one toggled to white is deleted.
	 */
	private void saveBookMarkLocations() {
		
		if (!selectedAddressInfo[START_LOCATION_POS].isBookmark()) { 
			
			if (!isStartBookMarkExist) {
				DataBaseAdapter.addBookmark(selectedAddressInfo[START_LOCATION_POS]);
			}
		    
		} else {
			DataBaseAdapter.deleteBookmark(selectedAddressInfo[START_LOCATION_POS]);
		   
		}
		
		if (!selectedAddressInfo[DEST_LOCATION_POS].isBookmark()) { 
			if (!isDestBookMarkExist) {
				DataBaseAdapter.addBookmark(selectedAddressInfo[DEST_LOCATION_POS]);
			}
		    
		} else {
			DataBaseAdapter.deleteBookmark(selectedAddressInfo[DEST_LOCATION_POS]);
			
		}
		
	}
	@Override
	public void onDestroyView() {
		// Removes the map fragment with this id from the activity's fragment manager before the
		// base teardown runs.
		removeNestedMapFragment(R.id.bookmarkMapFragment);
		super.onDestroyView();
	}

	

}
