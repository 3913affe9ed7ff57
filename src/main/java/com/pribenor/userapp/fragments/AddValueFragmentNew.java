/*
 * Booking screen that adds an amount to a taxi order and lets the user send it now, with a chosen
 * wait in minutes, or schedule it for a picked date and time. onCreateView reads the selected
 * address from the fragment arguments, wires the pickers and radio buttons, requests dynamic
 * pricing for that address and fills both spinners. The radio group listener switches between the
 * now and schedule panels and records the order type in prefs. On book now, the click handler
 * works out an order time and expiry, checks a scheduled time against limits, and calls
 * WebManager.placeOrderRequest; processResponse then stores the taxi response or moves to the
 * countdown or retry screen.
 */
package com.pribenor.userapp.fragments;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.pribenor.userapp.LauncherActivity;
import com.pribenor.userapp.entity.AddressLocations;
import com.pribenor.userapp.entity.OrderRequestStatus;
import com.pribenor.userapp.entity.Response;
import com.pribenor.userapp.entity.TaxiResponse;
import com.pribenor.userapp.util.LocationUtil;
import com.pribenor.userapp.util.Util;
import com.pribenor.userapp.web.WebManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import movebee.userapp.R;

public class AddValueFragmentNew extends CommonBaseFragment implements RadioGroup.OnCheckedChangeListener{

	protected static final String TAG = AddValueFragmentNew.class.getSimpleName();
	private LinearLayout dateTimeContainer;
	private RelativeLayout timeContainerNow;
	private Button datePicker;
	private Button timePicker;
	private Spinner timePicker_now;
	private RadioButton nowRadioButton;
	private RadioButton schduleRadioButton;
	/**
	 * SET_DATE and SET_TIME are compared with the picker buttons' text to tell that no date or
	 * time has been chosen yet.
	 */
	private String SET_DATE = "Set Date";
	private String SET_TIME = "Set Time";
	private Spinner addValueSpinner;
	private boolean insideCity;
	private boolean canPlaceOrder = false;
	private AddressLocations selectedAddressInfo;
	/**
	 * Minutes times 60000 in now mode, or milliseconds until the picked time in schedule mode.
	 */
	private int countDownTimeInterval;
	private String selectedFixedPriceDeal;
	
	
	private String [] addValueAmount = {"+$5","+$10","+$20","+$30","+$50","+$80","+$100",
			"+$150","+$200","+$300","+$400","+$500","+$600","+$700","+$800","+$900"
			,"+$1000"};
	
	/**
	 * Only the first entry carries the " minutes" suffix, which the click handler strips by
	 * splitting on a space; the rest are parsed as whole minutes directly, so each entry must
	 * start with an integer.
	 */
	private String [] post_order_for = {"5 minutes","10","20","30","40","50","60"};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = init(inflater,container, savedInstanceState,R.layout.add_value_screen_now);
		
		Bundle bundle = getArguments();
		if(bundle != null){
			// Must be read before loadDynamicPricing below, which sends this address with the
			// pricing request.
			selectedAddressInfo = (AddressLocations) bundle.getSerializable("selectedAddressInfo");
		}
		
		
		Location location = LocationUtil.getLocation(getActivity());
		if(LocationUtil.getLocation(getActivity())!=null) {
			insideCity = Util.insideCity(location);
		}

		setRedButtonText(getActivity().getString(R.string.booknow_lowercase_text));
		view.findViewById(R.id.redButton).setOnClickListener(setListener());

		selectedFixedPriceDeal = Util.getSelectedDeal();
		datePicker = (Button) view.findViewById(R.id.datePicker);
		timePicker = (Button) view.findViewById(R.id.timePicker);
		datePicker.setOnClickListener(setListener());
		timePicker.setOnClickListener(setListener());

		nowRadioButton = (RadioButton) view.findViewById(R.id.nowRadioButton);
		schduleRadioButton = (RadioButton) view.findViewById(R.id.schduleRadioButton);
		
		timeContainerNow = (RelativeLayout) view.findViewById(R.id.TimeContainer_now);
		
		dateTimeContainer = (LinearLayout)view.findViewById(R.id.dateTimeContainer);
		RadioGroup radioGroup = (RadioGroup)view.findViewById(R.id.chooseOrderRadioGroup);
		// The listener is registered before the default check below, so checking Now fires
		// onCheckedChanged, which shows the now panel and stores order type 0.
		radioGroup.setOnCheckedChangeListener(this);
		if(!nowRadioButton.isChecked()){
			if(schduleRadioButton.isChecked()){
				dateTimeContainer.setVisibility(View.VISIBLE);
			}else{
				nowRadioButton.setChecked(true);
			}
		}
		
		addValueSpinner = (Spinner) view.findViewById(R.id.addValueSpinner);
		timePicker_now = (Spinner) view.findViewById(R.id.timePicker_now);
		TextView priceText = (TextView) view.findViewById(R.id.priceText);
		priceText.setText(getResources().getString(R.string.add_value_text));
		
		// In fixed-price mode the amount spinner and its label are hidden.
		if(selectedFixedPriceDeal!=null && !selectedFixedPriceDeal.equals("")){
			addValueSpinner.setVisibility(View.GONE);
			priceText.setVisibility(View.GONE);
		}
		
		loadDynamicPricing();	
		populateAddValueAmountType(addValueAmount);
		populatePostOrderTime(post_order_for);
		// The order-receive flag in prefs is cleared each time this view is created.
		prefs.setOrderReceiveStatus(false); 
		return view;
	}
	
	@Override
    public void onAttach(Activity activity) 
    {
        super.onAttach(activity);
    }
	
	/**
	 * Treats monthOfYear as zero-based, matching the Month-1 passed to the picker, and pads month
	 * and day to two digits: month index 2 and day 7 give "...-03-07".
	 */
	public void onDateSelected(int year, int monthOfYear, int dayOfMonth) {
	    monthOfYear = monthOfYear + 1;
        String day = "";

        if(dayOfMonth < 10){
            day = "0".concat(Integer.toString(dayOfMonth));
        }else{
            day = ""+dayOfMonth;
        }
        if(monthOfYear < 10){
            datePicker.setText(year+"-"+ "0"+monthOfYear +"-"+day);
        }else{       
	     datePicker.setText(year+"-"+monthOfYear+"-"+day);
        }
	}
	
	private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        	String hour = "";
        	String minutes = "";
        	
            // Pads both parts to two digits, so 9 and 5 give "09:05".
            hour = hourOfDay < 10 ? "0" + hourOfDay : ""+ hourOfDay;
            minutes = minute < 10 ? "0" + minute : ""+minute;
            timePicker.setText(new StringBuilder().append(hour).append(":")
                    .append(minutes));

        }
    };
	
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
	 * Same pattern as the amount spinner; the first entry, "5 minutes", is selected by default.
	 */
	public void populatePostOrderTime(String[] postOrderTimes){
		if(postOrderTimes!=null){
			String[] timesWithBlank=new  String[postOrderTimes.length+1];
			timesWithBlank[0]=new String();
			System.arraycopy(postOrderTimes, 0, timesWithBlank, 1, postOrderTimes.length);
			timePicker_now.setAdapter(new ArrayAdapter<String>(getActivity(),
					R.layout.spinner_text, postOrderTimes));
		}else{
			timePicker_now.setAdapter(null);
		}
	}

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
		if(!Util.is3GAvailable(getActivity()) || !Util.isWifiEnable(getActivity())){
			Util.enable3GNetwotk(getActivity());
			Util.enableWifiNetwork(getActivity());
		}
		// With a network, asks WebManager.dynamicPriceModification for prices for the selected
		// address, passing this fragment; otherwise shows the connection-lost message.
		if(Util.isNetAvailable(getActivity())){
			WebManager.getInstance().dynamicPriceModification(getActivity(), this, selectedAddressInfo);
		}else{
			showMessage(getResources().getString(R.string.internet_connection_lost));
		}

	}
	
	@Override
	public <T> void processResponse(T response) {
		// A null or empty-string reply only shows the server-not-contacted message.
		if (response != null && response != "") {
			if (response instanceof TaxiResponse[]) {
				TaxiResponse[] taxiResponse = (TaxiResponse[]) response;
				if (taxiResponse[0].getResponse().equals(
						Response.SUCCESS.name())) {
					canPlaceOrder = true;
					((LauncherActivity) getActivity()).setTaxiResponse(taxiResponse[0]);
				}
			} else if (response instanceof OrderRequestStatus) {
				OrderRequestStatus orderRequestResponse = (OrderRequestStatus) response;
				if (orderRequestResponse.getResponse().equals(Response.SUCCESS.name()) && 
						orderRequestResponse.getMessage().equals(Response.NOTIFICATION_SENT.name())) {
					Util.IS_ORDER_RECEIVE_IN_BACKGROUND = false;
					// The countdown fragment is created without arguments, so the order id is
					// passed only through prefs, and the order-process flag is set before
					// switching.
					prefs.saveOrderRequestId(orderRequestResponse.getOrder_request_id());
					
					prefs.setOrderProcessStatus(true);
					myCallback.changeFragment(R.id.container, new CountDownTimerFragmentNew(), "CountDownTimerFragmentNew");
				}else{
					myCallback.changeFragment(R.id.container, new RetryTaxiRequestFragment(), "RetryTaxiRequestFragment");
				}
			}
		} else {
			showMessage(getResources().getString(R.string.server_not_contacted));
		}
	}
	
	private View.OnClickListener setListener(){
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.datePicker:
					Bundle b = new Bundle();
					
					// Today's date is formatted and split into integers; the month is reduced by
					// one for the picker's zero-based month.
					String pattern = "yyyy-MM-dd";
					DateFormat df = new SimpleDateFormat(pattern);
					Date today = new Date();
					String todaysDate = df.format(today);
					String[] dateAndTime = todaysDate.split("-");
					int currentYear = Integer.parseInt(dateAndTime[0]);
					int currentMonth = Integer.parseInt(dateAndTime[1]);
					int currentDay = Integer.parseInt(dateAndTime[2]);
					
					b.putInt("Year", currentYear);
					b.putInt("Month", currentMonth-1);
					b.putInt("Day", currentDay);
					DialogFragment picker = new DatePickerDialogFragment();
			        
					picker.setArguments(b);
			        picker.show(getActivity().getSupportFragmentManager(), "frag_date_picker");
					break;
				case R.id.timePicker:
					Calendar c = Calendar.getInstance();
					// The final true opens the dialog in 24-hour mode, starting at the current
					// hour and minute.
					TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), timeSetListener, c.get(Calendar.HOUR_OF_DAY),c.get(Calendar.MINUTE), true);
					timePickerDialog.show();
					break;
		
					case R.id.redButton:
						String tipAmount = addValueSpinner.getSelectedItem().toString();
						String[] tempTipAmount = tipAmount.split("\\$");
						// "+$100" splits into ["+", "100"], so index 1 is the amount sent.
						String addvalueAmount = tempTipAmount[1];
						TaxiResponse taxiResponse = ((LauncherActivity) getActivity()).getTaxiResponse();
						
						if (taxiResponse != null) {
							// Unlike the pricing request, only 3G is checked and enabled here.
							if(!Util.is3GAvailable(getActivity())){
								Util.enable3GNetwotk(getActivity());
							}
							if (Util.isNetAvailable(getActivity())) {
								boolean scheduleRequest = false;
								Date date = null;
								String tempDate = "";
								String expiryDate = "";
								Calendar cw = Calendar.getInstance();
								Date dt1 = cw.getTime();
								// order_time is the current moment in both modes.
								String order_time = Util.ORDER_DATE_FORMAT.format(dt1);
								if(nowRadioButton.isChecked()){
									String order_time_space =  timePicker_now.getSelectedItem().toString();
									
									String[] timer = order_time_space.split(" ");
									String minute ="";
									// "5 minutes" becomes "5" via the split; "20" is used as is,
									// so the expiry becomes now plus 20 minutes and
									// countDownTimeInterval is 1200000.
									if(order_time_space.equals("5 minutes")){
										minute = timer[0];
									}else{
										minute = order_time_space;
									}

									cw.add(Calendar.MINUTE, Integer.valueOf(minute));
									Date dt2 = cw.getTime();
									expiryDate = Util.ORDER_DATE_FORMAT.format(dt2);
									prefs.setScheduleOrderExpiryTime(cw.getTime().getTime()); 
									countDownTimeInterval = 1000 * 60 * Integer.valueOf(minute);
								}else{
									// Stops without sending while either button still shows its
									// placeholder text.
									if(datePicker.getText().equals(SET_DATE) || timePicker.getText().equals(SET_TIME)){
										showMessage(getResources().getString(R.string.please_select_date_time));
										return;
									}
									String year = datePicker.getText().toString();
									String time = timePicker.getText().toString();
									String second ="00";
									
									// The expiry is built as date text, ':', time text and ":00",
									// for example "yyyy-03-07:09:05:00", and is then parsed with
									// Util.ORDER_DATE_FORMAT, so that format has to match this
									// layout.
									expiryDate = year+":"+time+":"+second.toString();
									tempDate = expiryDate;
									
									try {
										date = Util.ORDER_DATE_FORMAT.parse(tempDate);
										long milliSeconds= date.getTime();
										long currentTime = System.currentTimeMillis();
										// Milliseconds from now until the picked time, cast to
										// int.
										long numberOfHoursLeft = milliSeconds-currentTime;
										countDownTimeInterval = (int) numberOfHoursLeft;
									} catch (ParseException e) {
										e.printStackTrace();
									}
									scheduleRequest = true;
								}
								
								if(scheduleRequest == true){
									Integer[] difference = Util.getTimeDifference(date.getTime());
									
									prefs.setScheduleOrderExpiryTime(date.getTime()); 
									
									// Uses the array from Util.getTimeDifference: element 1 above
									// 7 shows the exceeded-time dialog, while element 1 at zero,
									// element 0 below 1 and element 2 at most 60 shows the
									// too-soon dialog; each returns without sending.
									if(difference[1]>7){
										Util.showDialog(getActivity(), getActivity().getResources().getString(R.string.popup_app_title), getActivity().getResources().getString(R.string.order_place_time_exceed));
										return;
									} 
									if(difference[1]==0&&difference[0]<1){
										if(difference[2]<=60){
											Util.showDialog(getActivity(), getActivity().getResources().getString(R.string.popup_app_title), getActivity().getResources().getString(R.string.order_place_time_is_lesser));
											return;
										}
									}
								}
								
								// The last argument is 1 for a scheduled order and 0 for an
								// immediate one; expiryDate is sent as formatted above.
								WebManager.getInstance().placeOrderRequest(
										getActivity(), AddValueFragmentNew.this,
										taxiResponse, addvalueAmount, selectedFixedPriceDeal,
										order_time,expiryDate,scheduleRequest==true?1:0);
							} else {
								showMessage(getResources().getString(R.string.internet_connection_lost));
							}
						}
						break;
					default:
						break;
				}
			}
		};
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Two separate checks; any other id leaves the panels and stored order type unchanged.
		if(checkedId==R.id.schduleRadioButton){
			timeContainerNow.setVisibility(View.GONE);
			dateTimeContainer.setVisibility(View.VISIBLE);
			prefs.setOrderTypeStatus(1);
		}
		if(checkedId==R.id.nowRadioButton){
			dateTimeContainer.setVisibility(View.GONE);
			timeContainerNow.setVisibility(View.VISIBLE);
			prefs.setOrderTypeStatus(0);
		}
	}
}
