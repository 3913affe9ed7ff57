/*
 * Lets the user add an extra amount to a taxi booking and sends the order when the book-now button
 * is pressed. onCreateView reads the chosen fixed-price deal and shows either that deal's location
 * or the amount spinner, then checks connectivity and fills the spinner. processResponse handles
 * two reply types. A successful TaxiResponse array sets canPlaceOrder and stores the response on
 * LauncherActivity. An OrderRequestStatus moves to the countdown or retry screen. The click
 * handler needs both canPlaceOrder and that stored response, so a successful TaxiResponse reply
 * must arrive before a click can send anything.
 */
package com.pribenor.userapp.fragments;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pribenor.userapp.LauncherActivity;
import com.pribenor.userapp.entity.OrderRequestStatus;
import com.pribenor.userapp.entity.Response;
import com.pribenor.userapp.entity.TaxiResponse;
import com.pribenor.userapp.util.LocationUtil;
import com.pribenor.userapp.util.Util;
import com.pribenor.userapp.web.WebManager;

import movebee.userapp.R;

public class AddValueFragment extends CommonBaseFragment {

	protected static final String TAG = AddValueFragment.class.getSimpleName();
	private LinearLayout addIncentiveContainer,addIncentiveContainerMessage;
	private Spinner addValueSpinner;
	private boolean insideCity;
	/**
	 * Starts false and is set true only by a successful TaxiResponse reply in processResponse; the
	 * click handler refuses to order while it is false.
	 */
	private boolean canPlaceOrder = false;
	private TextView fixedPriceLocationTextView;
	/**
	 * Read once from Util.getSelectedDeal in onCreateView; a non-empty value means fixed-price
	 * mode, and it is passed unchanged to placeOrderRequest.
	 */
	private String selectedFixedPriceDeal;
	private LinearLayout fixedPriceLocationContainer;
	
	/**
	 * Every entry has the form "+$N"; the click handler keeps the text after the '$', so "+$20" is
	 * sent as "20", and each entry needs exactly one '$' before its number.
	 */
	String [] addValueAmount = {"+$5","+$10","+$20","+$30","+$50","+$80","+$100",
			"+$150","+$200","+$300","+$400","+$500","+$600","+$700","+$800","+$900"
			,"+$1000"};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = init(inflater,container, savedInstanceState,R.layout.add_value_screen);
		
		Location location = LocationUtil.getLocation(getActivity());
		if(location!=null) {
			insideCity = Util.insideCity(location);
		}

		setRedButtonText(getActivity().getString(R.string.booknow_lowercase_text));
		view.findViewById(R.id.redButton).setOnClickListener(setListener());

		selectedFixedPriceDeal = Util.getSelectedDeal();
		addIncentiveContainer = (LinearLayout)view.findViewById(R.id.addIncentiveContainer);
		addIncentiveContainerMessage = (LinearLayout)view.findViewById(R.id.addIncentiveContainerMessage);
		addValueSpinner = (Spinner) view.findViewById(R.id.addValueSpinner);
		TextView priceText = (TextView) view.findViewById(R.id.priceText);
		TextView messageTextView = (TextView)view.findViewById(R.id.messageTextView);
		fixedPriceLocationTextView = (TextView)view.findViewById(R.id.fixedPriceLocationTextView);
		fixedPriceLocationContainer =   (LinearLayout)view.findViewById(R.id.fixedPriceLocationContainer);
		priceText.setText(getResources().getString(R.string.add_value_text));
		messageTextView.setText(getResources().getString(R.string.advalue_request_text));
		// A non-null, non-empty deal switches to the fixed-price layout: the deal location from
		// MainScreenFragment.selectedDeal is shown and both incentive containers are hidden;
		// otherwise the reverse.
		if(selectedFixedPriceDeal!=null && !selectedFixedPriceDeal.equals("")){
			fixedPriceLocationContainer.setVisibility(View.VISIBLE);
			fixedPriceLocationTextView.setText(MainScreenFragment.selectedDeal);
			addIncentiveContainer.setVisibility(View.GONE);
			addIncentiveContainerMessage.setVisibility(View.GONE);
		}else{
			fixedPriceLocationContainer.setVisibility(View.GONE);
			addIncentiveContainer.setVisibility(View.VISIBLE);
			addIncentiveContainerMessage.setVisibility(View.VISIBLE);
		}
		
		loadDynamicPricing();	
		populateAddValueAmountType(addValueAmount);
		
		return view;
	}
	
	/**
	 * A null array clears the adapter; otherwise the spinner lists the given amounts in order, so
	 * its default selection is the first amount.
	 */
	public void populateAddValueAmountType(String[] addValueAmount){
		if(addValueAmount!=null){
			String[] amountsWithBlank=new  String[addValueAmount.length+1];
			amountsWithBlank[0]=new String();
			System.arraycopy(addValueAmount, 0, amountsWithBlank, 1, addValueAmount.length);
			addValueSpinner.setAdapter(new ArrayAdapter<String>(getActivity(),
					R.layout.spinner_text, addValueAmount));
		}else{
			addValueSpinner.setAdapter(null);
		}
	}

	/**
	 * Builds a notification with the given title and empty content text that opens
	 * LauncherActivity when tapped; posting under Util.LOGIN_STATUS_NOTIFICATION_ID replaces any
	 * notification already shown with that ID.
	 */
	private void showLoginStatusNotification(String notificationTitle,String notificationMessage) {

		int icon = R.drawable.ic_launcher;
		NotificationManager notificationManager = (NotificationManager) getActivity()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(icon, "", System.currentTimeMillis());
		Intent notificationIntent = new Intent(getActivity(),
				LauncherActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(),
				0, notificationIntent, 1234);

		notification = new Notification.Builder(getActivity()).setSmallIcon(icon).setContentTitle(notificationTitle)
				.setContentText("").setContentIntent(pendingIntent).build();
		notificationManager.notify(Util.LOGIN_STATUS_NOTIFICATION_ID, notification);
	}

	private void loadDynamicPricing(){
		// If either 3G or Wi-Fi reports off, both enable calls are made, and a toast is shown if
		// the network is still unavailable afterwards; nothing is requested from the server here.
		if(!Util.is3GAvailable(getActivity()) || !Util.isWifiEnable(getActivity())){
			Util.enable3GNetwotk(getActivity());
			Util.enableWifiNetwork(getActivity());
		}
		if(!Util.isNetAvailable(getActivity())){
			Toast.makeText(getActivity(),
					getResources().getString(R.string.internet_connection_lost), Toast.LENGTH_SHORT).show();
		}

	}
	
	@Override
	public <T> void processResponse(T response) {
		// A null or empty-string reply is treated as a failed server call and only shows a toast.
		if (response != null && response != "") {
			if (response instanceof TaxiResponse[]) {
				TaxiResponse[] taxiResponse = (TaxiResponse[]) response;
				// Only the first element of the array is examined.
				if (taxiResponse[0].getResponse().equals(
						Response.SUCCESS.name())) {
					canPlaceOrder = true;
					((LauncherActivity) getActivity()).setTaxiResponse(taxiResponse[0]);
				}
			} else if (response instanceof OrderRequestStatus) {
				OrderRequestStatus orderRequestResponse = (OrderRequestStatus) response;
				// Both SUCCESS as the response and NOTIFICATION_SENT as the message are required;
				// any other combination leads to RetryTaxiRequestFragment.
				if (orderRequestResponse.getResponse().equals(Response.SUCCESS.name()) && 
						orderRequestResponse.getMessage().equals(Response.NOTIFICATION_SENT.name())) {
					Util.IS_ORDER_RECEIVE_IN_BACKGROUND = false;
					

					Bundle args = new Bundle();
					CountDownTimerFragment countDownTimerFragment = new CountDownTimerFragment();
					// The order request id is handed to the countdown screen as an argument and is
					// also saved in prefs.
					args.putString("orderRequestId",
							orderRequestResponse.getOrder_request_id());
					countDownTimerFragment.setArguments(args);
					prefs.saveOrderRequestId(orderRequestResponse.getOrder_request_id());
					myCallback.changeFragment(R.id.container, countDownTimerFragment, "CountDownTimerFragment");
				}else{
					myCallback.changeFragment(R.id.container, new RetryTaxiRequestFragment(), "RetryTaxiRequestFragment");
				}
			}
		} else {
			Toast.makeText(getActivity(),	getResources().getString(R.string.server_not_contacted), Toast.LENGTH_SHORT).show();
		}
	}
	
	private View.OnClickListener setListener(){
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.redButton:
						// Splitting on '$' turns "+$50" into ["+", "50"], so index 1 is the bare
						// number.
						String addvalueAmount = addValueSpinner.getSelectedItem().toString().split("\\$")[1];
						TaxiResponse taxiResponse = ((LauncherActivity) getActivity()).getTaxiResponse();
	
						// When canPlaceOrder is true but no taxi response is stored, nothing is
						// sent and no message is shown.
						if(canPlaceOrder && !"".equals(addvalueAmount)){
							
							if (taxiResponse != null) {
								if(!Util.is3GAvailable(getActivity()) || !Util.isWifiEnable(getActivity())){
									Util.enable3GNetwotk(getActivity());
									Util.enableWifiNetwork(getActivity());
								}
								if (Util.isNetAvailable(getActivity())) {
									WebManager.getInstance().placeOrderRequest(
											getActivity(), AddValueFragment.this,
											taxiResponse, addvalueAmount, selectedFixedPriceDeal);
								} else {
									Toast.makeText(
											getActivity(),
											getResources()
													.getString(R.string.internet_connection_lost),
											Toast.LENGTH_SHORT).show();
								}
							}
						}else{
							Toast.makeText(getActivity(),getResources().getString(R.string.unable_to_place_order), Toast.LENGTH_SHORT).show();	
						}
						break;
					default:
						break;
				}
			}
		};
	}
	
}
