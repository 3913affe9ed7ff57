/*
 * Runs the login screen: plain login by phone or email and password, Facebook or Google login, a
 * remember-me toggle, a sign-up toggle that opens registration, and a forgot-password request.
 * onCreateView wires every clickable view to the same listener and fills the fields from
 * AppPreferences. Server replies all come back into processResponse, which switches on the reply's
 * type. A Facebook or Google reply stores the uid and token, sends a second loginUserCheck and
 * sets a flag. The BaseResponse success branch reads that flag, saves the login method and session
 * data, then pops the back stack and shows MenuFragment.
 */
package com.pribenor.userapp.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.pribenor.userapp.CommonBaseActivity;
import com.pribenor.userapp.LauncherActivity;
import com.pribenor.userapp.entity.BaseResponse;
import com.pribenor.userapp.entity.FacebookResponse;
import com.pribenor.userapp.entity.GoogleResponse;
import com.pribenor.userapp.entity.PasswordResponse;
import com.pribenor.userapp.entity.Response;
import com.pribenor.userapp.util.AppPreferences;
import com.pribenor.userapp.util.Connectivity;
import com.pribenor.userapp.util.Constants;
import com.pribenor.userapp.util.Util;
import com.pribenor.userapp.web.WebManager;

import movebee.userapp.R;
import movebee.userapp.TaxiUserApplication;

public class LoginFragment extends CommonBaseFragment implements Constants {
	public static final String TAG = LoginFragment.class.getSimpleName();

	/**
	 * Both flags are static, so their state is shared by every instance of this fragment and
	 * survives its recreation. onCreateView resets only the sign-up flag; the remember flag is set
	 * from preferences.
	 */
	private static boolean isSignUpChecked = false;
	private static boolean isRememberChecked = false;

	/**
	 * Not read or written anywhere in this class.
	 */
	protected boolean isPasswordForgotCall;

	private ImageView signUpCheckMarkButt;
	private ImageView rememberCheckMarkButt;
	private View signUpCheckBoxContainer;
	private AppPreferences prefs;
	


	/**
	 * Set once a social login's second loginUserCheck has been sent, so the following BaseResponse
	 * success records which provider was used. Nothing in this class clears them.
	 */
	private boolean isLoginWithFacbook=false;
	private boolean isLoginWithGoogle=false;
	/**
	 * Kept so onResume can refill the fields from preferences without a fresh inflate.
	 */
	private View view;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Keeps the soft keyboard hidden when the screen first opens.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		TaxiUserApplication.setActivityContext(getActivity());
		
		view = init(inflater, container, savedInstanceState,
				R.layout.login_screen);
		prefs = new AppPreferences(getActivity());
		Util.enableWifiNetwork(getActivity());
		
		setRedButtonText(getActivity().getString(R.string.login_text));

		signUpCheckBoxContainer = view.findViewById(R.id.signUpCheckBoxContainer);
		signUpCheckMarkButt = (ImageView) view.findViewById(R.id.signUpCheckMarkButt);
		// Reset here so a fresh login screen never starts on the sign-up path, even if a previous
		// instance left the shared static flag set.
		isSignUpChecked = false;
		signUpCheckMarkButt.setOnClickListener(setListener());

		rememberCheckMarkButt = (ImageView) view.findViewById(R.id.rememberCheckMarkButt);
		rememberCheckMarkButt.setOnClickListener(setListener());

		view.findViewById(R.id.redButton).setOnClickListener(setListener());
		view.findViewById(R.id.facebookLoginImageButt).setOnClickListener(setListener());
		
		view.findViewById(R.id.googleLoginImageView).setOnClickListener(setListener());
		view.findViewById(R.id.forgotPasswordTextView).setOnClickListener(setListener());
		
		// Must run after prefs is created, since it reads the saved id, password and remember
		// flag.
		displayLoginInfo(view);

		return view;

	}
	
	private void checkNetworkStatusTest(){

		boolean isConnectedMobile=Connectivity.isConnectedMobile(TaxiUserApplication.getAppContext());
		boolean isConnectedFast=Connectivity.isConnectedFast(getActivity());
		
		//NETWORK TYPE
		{
			ConnectivityManager cManager;
			NetworkInfo info;
			cManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
			info  = cManager.getActiveNetworkInfo();

			info.getType();
			int netSubtype = info.getSubtype();

			boolean isConnectionFast=Connectivity.isConnectionFast(0,netSubtype);
		}
		
	}
	
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		
	}
	
	@Override
	public void onResume() {
		// Both checks are one-shot: each flag is cleared right after it is acted on, so the
		// refresh or the forced remember-me happens only on the first resume after that event.
		if(Util.isFromRegisterFragment()){
			displayLoginInfo(view);
			Util.setIsUserRegisteredStatus(false);
		}
		
		if(Util.isSplashActivityCall){
			rememberCheckMarkButt.setBackgroundResource(R.drawable.check_mark_active);
			isRememberChecked = true;
			Util.isSplashActivityCall=false;
		}
		super.onResume();
		
	}

	/**
	 * Reads saved login data by position: element 0 of getLastLoginId is the id and element 1 the
	 * password. Element 2 of isLoginRemeberChecked is a Boolean that decides whether the password
	 * field is filled.
	 */
	private void displayLoginInfo(View view) {
		phoneEmailEditText = (EditText) view.findViewById(R.id.phoneEmailEditText);
		passwordEditText = (EditText) view.findViewById(R.id.passwordEditText);
		phoneEmailEditText.setText(prefs.getLastLoginId()[0].toString());
		if((Boolean) prefs.isLoginRemeberChecked()[2]){
			passwordEditText.setText(prefs.getLastLoginId()[1].toString());
		}
		showRemeberCheckStatus();
	}

	private void showRemeberCheckStatus() {
		if((Boolean) prefs.isLoginRemeberChecked()[2]){
			rememberCheckMarkButt.setBackgroundResource(R.drawable.check_mark_active);		
			isRememberChecked=true;
		}else{
			rememberCheckMarkButt
			.setBackgroundResource(R.drawable.check_mark_non_active);
			isRememberChecked=false;
		}
		
	}

	private View.OnClickListener setListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {

				case R.id.googleLoginImageView:
					// The consent dialog opens only when Play services are usable and no Google
					// client exists or is connected; otherwise the tap does nothing.
					if(checkPlayServices())
						if(googlePlusClient == null || !googlePlusClient.isConnected())
						loginWithConnectId(getActivity().getResources().getString(R.string.google));
					break;

				case R.id.redButton:
					
					// If either mobile data or Wi-Fi is off, both are switched on before the
					// availability check below.
					if(!Util.is3GAvailable(getActivity()) || !Util.isWifiEnable(getActivity())){
						Util.enable3GNetwotk(getActivity());
						Util.enableWifiNetwork(getActivity());
					}
					if(Util.isNetAvailable(getActivity()))
					{
						// A login request is sent only after device registration has been flagged;
						// without it a dialog is shown instead.
						if(Util.isGCMRegisterd ){
							loginRequest();
						}
						else{
								Util.showDialog(getActivity(),getResources().getString(R.string.popup_app_title),getResources().getString(R.string.device_not_registerded));
						}
					}
					else if(!Util.isNetAvailable(getActivity()))
					{
						Util.showDialog(getActivity(),getResources().getString(R.string.popup_app_title),getResources().getString(R.string.internet_connection_lost));
					}

					break;

				case R.id.signUpCheckMarkButt:
					if (isSignUpChecked) {
						setRedButtonText(getActivity().getString(R.string.login_text));
						signUpCheckMarkButt
						.setBackgroundResource(R.drawable.check_mark_non_active);						
					}
					else {
						// Checking sign-up clears the button text and swaps in RegisterFragment;
						// unchecking restores the login label. The flag is flipped after either
						// branch.
						setRedButtonText("");
						signUpCheckMarkButt
						.setBackgroundResource(R.drawable.check_mark_active);
							myCallback.changeFragment(R.id.container,new RegisterFragment(),"RegisterFragment");
	
					}
					
					isSignUpChecked = (isSignUpChecked) ? false : true;
					break;

				
				case R.id.forgotPasswordTextView:
					// The request needs an id in the field, because the confirmation dialog sends
					// the field's current text.
					if(!phoneEmailEditText.getText().toString().equals("")){
						showYesNoDialog(getActivity(),getResources().getString(R.string.popup_app_title),getResources().getString(R.string.forgotten_password));
					}
					else{
						showMessage(R.string.email_validation_message);
					}
					break;
					
				case R.id.facebookLoginImageButt:
					// Skips the consent dialog when a Facebook connector already reports a
					// logged-in session.
					if(fbConnector==null || !fbConnector.isLoggedIn()){
						loginWithConnectId(getActivity().getResources().getString(R.string.facebook));
					}
					break;


				case R.id.rememberCheckMarkButt:
					if (isRememberChecked) {
						rememberCheckMarkButt
						.setBackgroundResource(R.drawable.check_mark_non_active);
					} else {
						rememberCheckMarkButt
						.setBackgroundResource(R.drawable.check_mark_active);
					}
					// Only the flag and the image change here; the choice is saved to preferences
					// only when a login succeeds in processResponse.
					isRememberChecked = (isRememberChecked) ? false : true;
					break;
					
				

				default:
					break;
				}
				

			}
		};

	}

	/**
	 * Returns true only for ConnectionResult.SUCCESS. For any other code it shows Google's own
	 * dialog when the error is user-recoverable, or a not-supported message otherwise, and returns
	 * false.
	 */
	private boolean checkPlayServices() {
		int checkGooglePlayServices = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(getActivity());
		if (checkGooglePlayServices != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(checkGooglePlayServices))
				showErrorDialog(checkGooglePlayServices);
			else {
				showMessage(R.string.device_not_supported);
			}
			return false;
		}
		return true;
	}

	void showErrorDialog(int code) {
		GooglePlayServicesUtil.getErrorDialog(code, getActivity(),
				1001).show();
	}

	/**
	 * The title picks the provider: it is compared with the facebook string resource, and any
	 * other title starts the Google login. Choosing No only dismisses the dialog.
	 */
	private void loginWithConnectId(final String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(title);
		builder.setMessage(getActivity().getResources().getString(R.string.facebook_google_login_access_your_details));
		builder.setPositiveButton(getActivity().getResources().getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog, int which) {
						try {
							if(title.equals(getActivity().getResources().getString(R.string.facebook))) ((CommonBaseActivity) getActivity()).connectWithFacebook();
							else ((CommonBaseActivity) getActivity()).loginWithGoogle();
						} catch (Resources.NotFoundException e) {
							showMessage("NotFoundException"+e);
							e.printStackTrace();
						}
					}
				});
		builder.setNegativeButton(getActivity().getResources().getString(R.string.no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.cancel();
					}
				});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	/**
	 * The dialog cannot be dismissed by tapping outside it. Yes sends a forgot-password request
	 * for the id in the field, with this fragment as the receiver; processResponse handles the
	 * reply in its PasswordResponse branch.
	 */
	public void showYesNoDialog(Context context,String title,String message){
		
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message).setCancelable(false)
        .setPositiveButton(context.getResources().getString(R.string.yes),new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog,int id) {
            	  	dialog.cancel();
				WebManager.getInstance().getForgotPassword(getActivity(),LoginFragment.this,phoneEmailEditText.getText().toString());
                      }
              }).setNegativeButton(context.getResources().getString(R.string.no),new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                     
                    }
                });

        // create alert dialog
        AlertDialog alertDialogYesNo = alertDialogBuilder.create();
        // show alert
        alertDialogYesNo.show();
        
    }
	




	/**
	 * Validation returns the literal "SUCCESS" or a user-facing message. On failure it is called a
	 * second time to get the message shown in the dialog. The last argument false marks this as a
	 * plain login; the social branches in processResponse pass true.
	 */
	public void loginRequest() {
		String phoneEmail = phoneEmailEditText.getText().toString();
		String password = passwordEditText.getText().toString();
		if(allLoginInfoFilled().equals("SUCCESS")){
			// A login is sent only when a non-empty GCM registration id is stored; otherwise the
			// not-registered message is shown.
			if(!prefs.getGcmRegistrationId().equals("") && !prefs.getGcmRegistrationId().equals(null) && !prefs.getDeviceId().equals(null)){
				WebManager.getInstance().loginUserCheck(getActivity(), this,phoneEmail,password,prefs.getGcmRegistrationId(),prefs.getDeviceId(),false);
			
			}
			
			else{
				
				showMessage(R.string.device_not_registerded);
			
			}
		}
		else{
			
			Util.showDialog(getActivity(),getResources().getString(R.string.popup_app_title),allLoginInfoFilled());
		}
		

	}

	/**
	 * Checks the id first, so when both fields are empty only the email message is returned.
	 */
	public String allLoginInfoFilled() {
		
		String emailAddress = phoneEmailEditText.getText().toString();

		String password = passwordEditText.getText().toString();

		if (emailAddress == null || "".equals(emailAddress)) {
			return getResources().getString(R.string.email_validation_message);
		}
		else if (password == null || "".equals(password)) {
			return getResources().getString(R.string.password_validation_message);
		} else {
			return "SUCCESS";
		}
	}

	@Override
	public <T> void processResponse(T response) {
		if (response != null && response != "") {
			if (response instanceof BaseResponse) {
				BaseResponse baseResponse = (BaseResponse) response;
				if (baseResponse.getResponse().equals(Response.SUCCESS.name())) {
					
					// The provider flags decide what is recorded. Only a plain login saves the
					// typed id, and saves the password too only when remember-me is checked.
					if(isLoginWithFacbook){
						prefs.setLoginWith("facebook");	
					}
					else if(isLoginWithGoogle){
						prefs.setLoginWith("google");	
					}
					else{
						prefs.setLastLoginId(phoneEmailEditText.getText().toString(), isRememberChecked ? passwordEditText.getText().toString() : "");
						prefs.setLoginWith("");
					}
					prefs.setUserLoginStatus(true);
					prefs.setUserSafeStatus(false);
					// Stores the uid, token and call-center number from the server for later
					// requests. The Facebook and Google branches store uid and token earlier with
					// an empty call-center number, and this overwrites them.
					prefs.saveUidAndToken(baseResponse.getUid(),baseResponse.getToken(),baseResponse.getCall_center_number());
						if(isRememberChecked){
						prefs.rememberUserIdPassword(phoneEmailEditText.getText().toString(),passwordEditText.getText().toString(),true);
						}
					else{
						prefs.rememberUserIdPassword("","",false);
					}
					// The sign-up toggle is hidden and the keyboard closed before leaving the
					// screen.
					signUpCheckBoxContainer.setVisibility(View.INVISIBLE);
										
					InputMethodManager imm =(InputMethodManager)TaxiUserApplication.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(passwordEditText.getWindowToken(), 0);
					
					try{
						// The back stack is popped before MenuFragment is shown; any exception
						// from either step is only printed, which leaves the user on this screen.
						TaxiUserApplication.getActivityContext().getSupportFragmentManager().popBackStack();
						myCallback.changeFragment(R.id.container,new MenuFragment(),"MenuFragment");
					}
							catch(Exception e){
								e.printStackTrace();
							}
				} else if (baseResponse.getResponse().equals(Response.USER_ALREADY_LOGIN_WITH_DIFFERENT_DEVICE.name())) {
					Util.showDialog(getActivity(), getResources()
							.getString(R.string.popup_app_title),
						getResources().getString(
						 R.string.user_already_login));
				} else if (baseResponse.getResponse().equals(Response.NO_DATA_EXIST.name())) {
					Util.showDialog(getActivity(), getResources()
							.getString(R.string.popup_app_title), getResources()
							.getString(R.string.email_mobile_format_message));
				}
								

				else {
					Util.showDialog(getActivity(), getResources()
							.getString(R.string.popup_app_title), getResources()
							.getString(R.string.login_error_message));
				}
			}
			else if (response instanceof PasswordResponse) {
				
				PasswordResponse passwordResponse= (PasswordResponse) response;
				if (passwordResponse.getResponse().equals(Response.EMAIL_SENT.name())) {
					showMessage(R.string.password_popup_message);
				}else {
					// For a status other than EMAIL_SENT, the raw status string itself is shown as
					// the dialog text.
					Util.showDialog(getActivity(), getResources()
							.getString(R.string.popup_app_title), passwordResponse.getResponse());
				}
			}
			else if (response instanceof FacebookResponse) {				
				FacebookResponse facebookResponse = (FacebookResponse) response;
				// An empty uid or token means the provider sign-in did not register, so no second
				// login is sent.
				if(!"".equals(facebookResponse.getUid()) && !"".equals(facebookResponse.getToken())){
					prefs.saveUidAndToken(facebookResponse.getUid(),facebookResponse.getToken(),"");
					// The email and server-issued password are stored either way; only the
					// remembered flag differs with remember-me.
					if(isRememberChecked){
						prefs.rememberUserIdPassword(facebookUser.getEmail(),facebookResponse.getPassword(),true);
					}
					else{
						prefs.rememberUserIdPassword(facebookUser.getEmail(),facebookResponse.getPassword(),false);
					}
					WebManager.getInstance().loginUserCheck(getActivity(), this,facebookUser.getEmail(),facebookResponse.getPassword(),prefs.getGcmRegistrationId(),prefs.getDeviceId(),true);
					isLoginWithFacbook=true;
				}
				else{
					showMessage(R.string.unable_to_register);
				}
			}
			else if (response instanceof GoogleResponse) {				
				GoogleResponse googleResponse = (GoogleResponse) response;
				if(!"".equals(googleResponse.getUid()) && !"".equals(googleResponse.getToken())){
					prefs.saveUidAndToken(googleResponse.getUid(),googleResponse.getToken(),"");
					if(isRememberChecked){
						prefs.rememberUserIdPassword(googleUser.getEmail(),googleResponse.getPassword(),true);
					}
					else{
						prefs.rememberUserIdPassword(googleUser.getEmail(),googleResponse.getPassword(),false);
					}
					// This call uses the activity held by LauncherActivity.wrActivity instead of
					// getActivity().
					WebManager.getInstance().loginUserCheck(LauncherActivity.wrActivity.get(), this,googleUser.getEmail(),googleResponse.getPassword(),prefs.getGcmRegistrationId(),prefs.getDeviceId(),true);
					isLoginWithGoogle=true;
				}
				else{
					showMessage(R.string.unable_to_register);
				}
			}
			
			else {
				// Reached for any non-empty reply of a type not handled above.
				showMessage(R.string.server_not_contacted);
			}
		}

	}

	
	/**
	 * Sets a toggle's image from its current flag without changing the flag.
	 */
	private void showStateOfCheckedButton(int id) {
		switch (id) {

		
		case R.id.signUpCheckMarkButt:
			if (!isSignUpChecked)
				signUpCheckMarkButt
				.setBackgroundResource(R.drawable.check_mark_non_active);
			else
				signUpCheckMarkButt
				.setBackgroundResource(R.drawable.check_mark_active);
			break;

		case R.id.rememberCheckMarkButt:
			if (!isRememberChecked) {
				rememberCheckMarkButt
				.setBackgroundResource(R.drawable.check_mark_non_active);
			} else {
				rememberCheckMarkButt
				.setBackgroundResource(R.drawable.check_mark_active);
			}
			break;
		}
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
}
