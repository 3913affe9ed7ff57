/*
 * Shows the signed-in user's ride history as a list, with the red button acting as a back button.
 * onCreateView builds the screen and immediately asks DataManager to load the history, passing
 * this fragment as the receiver. processResponse takes the reply: it logs the user out on an
 * invalid-user status, shows a message when the reply is empty or has no records, and on success
 * binds the ride array to ListsAdapter. The adapter fills each row with a formatted date, pickup
 * and destination.
 */
package com.pribenor.userapp.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pribenor.userapp.entity.MyRide;
import com.pribenor.userapp.entity.Response;
import com.pribenor.userapp.web.DataManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import movebee.userapp.R;

public class HistoryRidesFragment extends CommonBaseFragment {
	/**
	 * Assigned in onCreateView before loadHistoryRides is called, so processResponse can set its
	 * adapter on it.
	 */
	private ListView historyRideListView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = init(inflater, container, savedInstanceState, R.layout.history_rides_screen);
		setRedButtonText(getActivity().getString(R.string.back_lowercase_text));
		view.findViewById(R.id.redButton).setOnClickListener(setListener());

		historyRideListView=(ListView) view.findViewById(R.id.historyRideListView);
		
		// The request is sent every time the view is created, so returning to this screen reloads
		// the list.
		loadHistoryRides();


		return view;

	}

	private void loadHistoryRides() {
		DataManager.getInstance(getActivity()).loadHistoryRides(getActivity(),this);
	}

	/**
	 * The status for the whole reply is read from the first element only. Only INVALID_USER is
	 * acted on here; any other status is left to processResponse.
	 */
	public void checkValidityOfuser(MyRide[] response) {
		if(response instanceof MyRide[])
			if(response[0].getResponse().equals(Response.INVALID_USER.name()))
			{
				userLogout(getActivity());
			} 
	}	
	

	@SuppressWarnings("unchecked")
	@Override
	public <T> void processResponse(T response) {
		// The logout check runs before the null check; the instanceof test keeps a null reply out
		// of it. After a logout, processing of the same reply still continues below.
		if (response instanceof MyRide[])
			checkValidityOfuser((MyRide[])response);
		if (response == null || response == "") {
			showMessage(R.string.server_not_contacted);
		} else {
			if (response instanceof MyRide[]){
				MyRide[] historyRidesResponse = ((MyRide[]) response);
				// SUCCESS binds the whole array, NO_RECORD_FOUND shows a message, and any other
				// status leaves the list unchanged with no message.
				if (historyRidesResponse[0].getResponse().equals(Response.SUCCESS.name())) {
					ListsAdapter listsAdapter=new ListsAdapter(getActivity(), R.layout.history_ride_list_item, historyRidesResponse);
					historyRideListView.setAdapter(listsAdapter);
					historyRideListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View itemView,
								int position, long id) {
						}
					});
					
				}else if (historyRidesResponse[0].getResponse().toString().equals(Response.NO_RECORD_FOUND.name())) {
					showMessage(R.string.no_record_found);
				}

			}
		}

	}

	private View.OnClickListener setListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the red button is handled; clicks from any other view fall through and do
				// nothing.
				switch (v.getId()) {

				case R.id.redButton:
					removeCurrentFragementFromStack();
					break;
					
				}
			}
		};

	}
	
	/**
	 * Holds its own reference to the ride array so getView can index rides by row position.
	 */
	class ListsAdapter extends ArrayAdapter<MyRide> {
		private MyRide[] myyRides;
		
		public ListsAdapter(FragmentActivity activity, int itemLayoutId,
				MyRide[] myRides) {
			super(getActivity(), itemLayoutId,myRides);
			myyRides=myRides;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as is; a new row is inflated only when none is given, and
			// the same field lookups then fill it.
			LinearLayout v = (LinearLayout) convertView;

			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = (LinearLayout) inflater.inflate(R.layout.history_ride_list_item, null);
			}
			MyRide myRide= myyRides[position];
			
			TextView dateTextView=(TextView)v.findViewById(R.id.dateTextView);
			// The date arrives as a string of seconds since the epoch; a non-numeric value makes
			// Long.parseLong throw NumberFormatException.
			String currentDate=getFormatedDate(Long.parseLong(myRide.getDate()));
			dateTextView.setText(currentDate);
			
			TextView pickUptextView=(TextView)v.findViewById(R.id.pickUptextView);
			pickUptextView.setText(myRide.getPickup());
			
			TextView destinationTextView=(TextView)v.findViewById(R.id.destinationTextView);
			destinationTextView.setText(myRide.getDestination());
			
			return v;
		}
		
		// Timestamp is in seconds
		@SuppressLint("SimpleDateFormat")
		private String getFormatedDate(long timestampSeconds){
			// Converts seconds to milliseconds for Date, for example 86400 becomes 86400000,
			// exactly one day after the epoch.
			long timeInMilesecond = timestampSeconds * 1000;
			Date date = new Date(timeInMilesecond);
			// A new formatter is built on each call and uses the device's default time zone, so
			// the shown day can differ between zones.
			String timeStamp = new SimpleDateFormat("yyyy/MM/dd").format(date);
			return timeStamp;
		}
	}


}
