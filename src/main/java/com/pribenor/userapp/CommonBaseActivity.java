/*
 * Base activity that gives subclasses toast helpers, red-button header text layout, and Google+
 * and Facebook sign-in that ends by registering the user through WebManager. For Google, onCreate
 * builds a PlusClient with this activity as both callbacks. loginWithGoogle then connects,
 * onConnectionFailed starts a resolution that returns through onActivityResult, and onConnected
 * builds a GoogleUser. For Facebook, connectWithFacebook logs in or asks about a wall post, and
 * fetchFacebookUser loads the user off the main thread. Both flows register the user only if a GCM
 * registration id is stored in prefs. setHeader must be called before setRedButtonText, because
 * every header view is looked up through the stored AppHeader.
 */
package com.pribenor.userapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.model.people.Person;
import com.pribenor.userapp.entity.GoogleUser;
import com.pribenor.userapp.facebook.FacebookConnector;
import com.pribenor.userapp.facebook.FacebookUser;
import com.pribenor.userapp.facebook.SessionEvents;
import com.pribenor.userapp.ui.AppHeader;
import com.pribenor.userapp.util.AppPreferences;
import com.pribenor.userapp.util.Util;
import com.pribenor.userapp.web.WebManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import movebee.userapp.R;
import movebee.userapp.TaxiUserApplication;

	/**
	 * The activity is its own Facebook auth listener and its own Google+ connection and failure
	 * listener, so those callbacks arrive as the methods below.
	 */
	public class CommonBaseActivity extends FragmentActivity implements SessionEvents.AuthListener,GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener{
	private static final String TAG = CommonBaseActivity.class.getSimpleName();
	
	//Facebook Authentication 
	public FacebookConnector fbConnector;
	/**
	 * Set by the wall-post dialog's buttons and read by the background task in fetchFacebookUser,
	 * which resets it to false after a successful post.
	 */
	private boolean isMessagePostOnFbWall;
	public FacebookUser facebookUser;
	public GoogleUser googleUser;
	public AppPreferences prefs;
	//google plus auth
	public PlusClient googlePlusClient;
	/**
	 * Holds the last failure passed to onConnectionFailed. loginWithGoogle reuses it when the
	 * client is already connected, and it is cleared whenever a reconnect follows a resolution.
	 */
	private ConnectionResult mConnectionResult;
	/**
	 * Created by loginWithGoogle. onConnected dismisses it without a null check, so Google
	 * connections are expected to start through loginWithGoogle.
	 */
	public ProgressDialog mConnectionProgressDialog;
	/**
	 * Set only through setHeader; setRedButtonText and textContainerToVisible find every container
	 * and text holder inside it.
	 */
	private AppHeader headerView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// Created before any login callback, because both registration paths read the GCM id and
		// device id from it.
		prefs = new AppPreferences(this);
		// A window feature must be requested before content is set, so subclasses should call
		// super.onCreate before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Fills the static preferences field on Util with the default shared preferences each time
		// any subclass is created.
		Util.app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Built once per activity instance; connecting happens later, in loginWithGoogle or after
		// a resolution result.
		if (googlePlusClient == null) {
			googlePlusClient = new PlusClient.Builder(this,this, 
					this)
					.setActions("http://schemas.google.com/AddActivity",
							"http://schemas.google.com/BuyActivity").build();
		}
	}

	public void showMessage(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();

	}

	public void showMessage(int messageId) {
		Toast.makeText(this, getResources().getString(messageId), Toast.LENGTH_SHORT).show();

	}
	
	public <T> void processResponse(T response){
		// Default handler only logs and ignores the response.
		Log.e("", "Inside commonBase fragment");
	}
	
	/**
	 * Returns true only when Play Services reports SUCCESS. A recoverable error shows the Play
	 * Services dialog, and any other error shows a toast; both cases return false.
	 */
	public boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				showErrorDialog(resultCode);
			} else {
				showMessage(R.string.device_not_supported);
			}
			return false;
		}
		return true;
	}

	void showErrorDialog(int code) {
		// The dialog's result comes back to onActivityResult under request code 1001, which is
		// handled there only if it equals LauncherActivity.REQUEST_CODE_FOR_GOOGLE_AUTHNT.
		GooglePlayServicesUtil.getErrorDialog(code, this, 1001).show();
	}
	
	/**
	 * The title chooses the provider: a title equal to the facebook string resource starts
	 * Facebook, and any other title starts Google sign-in.
	 */
	public void loginWithConnectId(final String title){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(getResources().getString(R.string.facebook_google_login_access_your_details));
		builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				try{
					if(title.equals(getResources().getString(R.string.facebook))) connectWithFacebook();	
					else loginWithGoogle();
				} catch (Resources.NotFoundException e) {
					showMessage("NotFoundException"+e);
					e.printStackTrace();
				}
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.no),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Also closes a progress dialog that an earlier Google attempt may have left open.
				if(mConnectionProgressDialog!=null) mConnectionProgressDialog.dismiss();
				dialog.cancel();
			}
		});
		builder.create().show();
	}
	
	public void setHeader(AppHeader appHeader){
		headerView=appHeader;
	}
	
	public AppHeader getHeaderContext(){
		return headerView;
	}
	
	/**
	 * Shows exactly one of three containers: the dual-row one when the text has whitespace, the
	 * bigger one when it is longer than 4 characters, and the single-row one otherwise. For
	 * example, "Go" gets single-row and "Cancel" gets the bigger one.
	 */
	private void textContainerToVisible(boolean isDualtextVisible,int textLength){
		if(isDualtextVisible){
			getHeaderContext().findViewById(R.id.singleRowRedButtonTextContainer).setVisibility(View.INVISIBLE);
			getHeaderContext().findViewById(R.id.biggerRowRedButtonTextContainer).setVisibility(View.INVISIBLE);
			getHeaderContext().findViewById(R.id.dualRowRedButtonTextContainer).setVisibility(View.VISIBLE);
		}else{
			if(textLength>4){
				getHeaderContext().findViewById(R.id.biggerRowRedButtonTextContainer).setVisibility(View.VISIBLE);
				getHeaderContext().findViewById(R.id.singleRowRedButtonTextContainer).setVisibility(View.INVISIBLE);
				getHeaderContext().findViewById(R.id.dualRowRedButtonTextContainer).setVisibility(View.INVISIBLE);
			}
			else{
				getHeaderContext().findViewById(R.id.singleRowRedButtonTextContainer).setVisibility(View.VISIBLE);
				getHeaderContext().findViewById(R.id.dualRowRedButtonTextContainer).setVisibility(View.INVISIBLE);
				getHeaderContext().findViewById(R.id.biggerRowRedButtonTextContainer).setVisibility(View.INVISIBLE);
			}
		}
	}
	
	public void setRedButtonText(String buttonText){
		Pattern pattern = Pattern.compile("\\s");
		Matcher matcher = pattern.matcher(buttonText);
		// find reports any whitespace character anywhere, including a trailing space.
		boolean isWhitespace = matcher.find();
		
		if(isWhitespace){
			textContainerToVisible(isWhitespace, buttonText.length());
			// "Book Now" splits into "Book" and "Now". "Book a ride" splits into three parts, so
			// both holders are cleared while the dual-row container stays visible.
			String [] split =buttonText.split("\\s");
			if(split != null && split.length == 2){ 
				((TextView)getHeaderContext().findViewById(R.id.firstTextHolder)).setText(split[0]);
				((TextView)getHeaderContext().findViewById(R.id.secondTextHolder)).setText(split[1]);	
			}else{
				((TextView)getHeaderContext().findViewById(R.id.firstTextHolder)).setText("");
				((TextView)getHeaderContext().findViewById(R.id.secondTextHolder)).setText("");	
			}
		}else{
			textContainerToVisible(isWhitespace, buttonText.length());
			// The threshold here is 5, not 4. For "Start", textContainerToVisible first shows the
			// bigger container, then this branch switches back to single-row.
			if(buttonText.length()>5){
				getHeaderContext().findViewById(R.id.singleRowRedButtonTextContainer).setVisibility(View.INVISIBLE);
				getHeaderContext().findViewById(R.id.dualRowRedButtonTextContainer).setVisibility(View.INVISIBLE);
				getHeaderContext().findViewById(R.id.biggerRowRedButtonTextContainer).setVisibility(View.VISIBLE);
				((TextView)getHeaderContext().findViewById(R.id.biggerTextHolder)).setText(buttonText);
			}else{
				getHeaderContext().findViewById(R.id.biggerRowRedButtonTextContainer).setVisibility(View.INVISIBLE);
				getHeaderContext().findViewById(R.id.dualRowRedButtonTextContainer).setVisibility(View.INVISIBLE);
				getHeaderContext().findViewById(R.id.singleRowRedButtonTextContainer).setVisibility(View.VISIBLE);
				((TextView)getHeaderContext().findViewById(R.id.textHolder)).setText(buttonText);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the Google sign-in resolution's result is treated as a Google auth result.
		if (requestCode == LauncherActivity.REQUEST_CODE_FOR_GOOGLE_AUTHNT) onActivityResultForGoogleAuth(requestCode,resultCode);
	}

	/**
	 * The progress dialog stays up until onConnected, onConnectionFailed or the resolution result
	 * dismisses it.
	 */
	public void loginWithGoogle() {
		mConnectionProgressDialog = new ProgressDialog(this);
		mConnectionProgressDialog.setMessage("Signing in...");
		mConnectionProgressDialog.show();

		if (!googlePlusClient.isConnected()) {
			// Completion arrives asynchronously in onConnected or onConnectionFailed.
			googlePlusClient.connect();
		} else {
			try {
				// If no failure was stored, mConnectionResult is null, so this throws; the catch
				// then clears it and connects again.
				mConnectionResult.startResolutionForResult(this,LauncherActivity.REQUEST_CODE_FOR_GOOGLE_AUTHNT);
				googlePlusClient.connect();
			} catch (Exception e) {
				mConnectionResult = null;
				googlePlusClient.connect();
			}
		}
	}

	/**
	 * Dismisses the progress dialog and reconnects the google plus client
	 * unless the resolution was cancelled
	 * 
	 * @param requestCode
	 * @param responseCode
	 */
	public void onActivityResultForGoogleAuth(int requestCode, int responseCode) {
		try {
			if (mConnectionProgressDialog != null) {
				mConnectionProgressDialog.dismiss();
			}
			// Any result other than cancel clears the stored failure and reconnects, which leads
			// back to onConnected or onConnectionFailed. A cancel only dismisses the dialog.
			if (responseCode != RESULT_CANCELED) {
				mConnectionResult = null;
				googlePlusClient.connect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		try {
			// If no person is returned, googleUser keeps whatever an earlier login set, and that
			// user is used below.
			Person user = googlePlusClient.getCurrentPerson();
			String userEmail = googlePlusClient.getAccountName();
			
			// Hands the connected client to the application object.
			TaxiUserApplication.setGooglePlusWeakRef(googlePlusClient);
			if (user != null) {
				googleUser = new GoogleUser(user.getId(), user.getName().getGivenName(), 
									user.getName().getFamilyName(), 
									user.getDisplayName(), userEmail);
			}
			if (googleUser != null) {
				Util.isLoggedViaGoogle = true;
				// Registration needs a stored GCM id. When the id is empty, the user is told the
				// device is not registered, and the current id is saved again together with the
				// ANDROID_ID as the device id.
				if (prefs.getGcmRegistrationId().equals("") 
						|| prefs.getGcmRegistrationId().equals(null)
						|| prefs.getDeviceId().equals(null)){
					mConnectionProgressDialog.dismiss();
					showMessage(R.string.device_not_registerded);
					String device_id = android.provider.Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
					prefs.rememberGcmRegistrationId(prefs.getGcmRegistrationId(), device_id);
				}else{
					// Even with a stored id, registerGoogleUser runs only when Util.isGCMRegisterd
					// is set. On that path the progress dialog is left open.
					if (Util.isGCMRegisterd){
						WebManager.getInstance().registerGoogleUser(CommonBaseActivity.this,null, googleUser, prefs.getGcmRegistrationId(),
								prefs.getDeviceId());
					}else{
						mConnectionProgressDialog.dismiss();
						Util.showDialog(this, getResources().getString(R.string.popup_app_title), 
								getResources().getString(R.string.device_not_registerded));
					}					
				}
			} else {
				mConnectionProgressDialog.dismiss();
				showMessage(R.string.unable_to_fetch_google_user);
			}
		} catch (Resources.NotFoundException e) {
			mConnectionProgressDialog.dismiss();
			showMessage("ecception");
			e.printStackTrace();
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {

		// With a resolution, the sign-in or consent screen is launched and its result returns
		// through onActivityResult with the Google auth request code.
		if (result.hasResolution()) {
			try {
				result.startResolutionForResult(this,LauncherActivity.REQUEST_CODE_FOR_GOOGLE_AUTHNT);
			} catch (IntentSender.SendIntentException e) {
				if (mConnectionProgressDialog != null) {
					mConnectionProgressDialog.dismiss();
				}
				// A failed launch retries the connection, which can call this method again.
				googlePlusClient.connect();
			} catch (Exception exception) {
				if (mConnectionProgressDialog != null) {
					mConnectionProgressDialog.dismiss();
				}
				Log.e(TAG, "exception = " + exception);
			}
		} else {
			if (mConnectionProgressDialog != null) {
				mConnectionProgressDialog.dismiss();
			}
			showMessage(R.string.unable_to_fetch_google_user);
		}
		// Stored in every case, so a later loginWithGoogle on a connected client can restart this
		// resolution.
		mConnectionResult = result;
	}

	@Override
	public void onDisconnected() {
		Toast.makeText(this, "logout  from google", Toast.LENGTH_SHORT).show();

	}

	public void googleLogout() {
		try {
			// clearDefaultAccount needs a connected client, and it makes the next connect ask the
			// user to pick an account again.
			if (googlePlusClient.isConnected()) {
				googlePlusClient.clearDefaultAccount();
				googlePlusClient.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/************************** FACEBOOK **************************/
	
	
	public void connectWithFacebook() {
		// facebook Connection
		if(fbConnector == null) {
			fbConnector = new FacebookConnector("YOUR_FACEBOOK_APP_ID", this
					, this, new String[]
					{"email,user_photos,publish_checkins,publish_actions,publish_stream"}
			);
			// Removing the listener before adding it keeps the activity registered once on this
			// connector.
			fbConnector.removeAuthListener(this);
			fbConnector.addAuthListener(this);
		}
		checkFbRegistary();
	}
	
	private void checkFbRegistary(){
			// When already logged in, the flow goes straight to the wall-post question; otherwise
			// login leads to onAuthSucceed, which asks the same question.
			if (fbConnector.isLoggedIn()) 
				messagePostOnFbWallDialog();
			else 
				fbConnector.login();
	}
	
	/**
	 * Both answers go on to fetchFacebookUser and differ only in the wall-post flag.
	 */
	public void messagePostOnFbWallDialog(){
		try {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle(getResources().getString(R.string.popup_app_title));
			// Not cancelable, so the user must answer, and the user fetch always follows.
			alertDialogBuilder.setMessage(getResources().getString(R.string.can_we_post_on_fb_wall)).setCancelable(false)
					.setPositiveButton(getResources().getString(R.string.yes),new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							isMessagePostOnFbWall = true;
							dialog.cancel();
							fetchFacebookUser();
						}
					}).setNegativeButton(getResources().getString(R.string.no),new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							isMessagePostOnFbWall = false;
							dialog.cancel();
							fetchFacebookUser();
						}
					});		
			alertDialogBuilder.create().show();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}
	protected void fetchFacebookUser() {
    	new AsyncTask<Void, Void, FacebookUser>() {
			
			private ProgressDialog dialog;
			
			@Override
			protected void onPreExecute() {				
				dialog = ProgressDialog.show(CommonBaseActivity.this, "", getString(R.string.connecting_with_facebook), true);
			}
			
			@Override
			protected FacebookUser doInBackground(Void... params) { 
				// The Facebook user fetch and wall post are network calls, so they run here on the
				// AsyncTask's worker thread; the facebookUser field is written from that thread.
				facebookUser = fbConnector.getFacebookUser();
				Bitmap appIcon = BitmapFactory.decodeResource(getResources(), R.drawable.movebee_logo_button_512);
				try  
				{
			        if(isMessagePostOnFbWall){
			        	fbConnector.postMessageOnWall(getString(R.string.fb_wall_message),appIcon);
			        	// If the post throws, this reset is skipped and the flag stays true for
			        	// the next fetch.
			        	isMessagePostOnFbWall = false;
			        }
				}catch( Exception e ) {
			      e.printStackTrace();
				}catch( StackOverflowError e ) {
				      e.printStackTrace();
					}
				return facebookUser;
			}
			
			@Override
			protected void onPostExecute(FacebookUser facebookUser) {
				
				if(this.dialog != null) {
					this.dialog.dismiss();
					if(facebookUser != null) {
						String email = facebookUser.getEmail();

						// An email is required for registration; without one, an email-not-found
						// dialog is shown and nothing is registered.
						if(email != null) {
							FacebookConnector.isLoggedinThrough=true;
							// Same GCM id check as the Google flow, but without the
							// Util.isGCMRegisterd condition before registerFacbookUser.
							if (prefs.getGcmRegistrationId().equals("") 
									|| prefs.getGcmRegistrationId().equals(null)
									|| prefs.getDeviceId().equals(null)){
								showMessage(R.string.device_not_registerded);
								String device_id = android.provider.Settings.Secure.getString(getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
								prefs.rememberGcmRegistrationId(prefs.getGcmRegistrationId(), device_id);
							}else{
								WebManager.getInstance().registerFacbookUser(CommonBaseActivity.this, null,facebookUser, prefs.getGcmRegistrationId(),
										prefs.getDeviceId());
							}
						} else {
							Util.showDialog(CommonBaseActivity.this, getResources().getString(R.string.popup_app_title), 
									getResources().getString(R.string.email_not_found));
						}
					
					} else {
						showMessage(R.string.unable_to_fetch_fbuser);
					}
				}
			}
		}.execute();
	
	}

	
    @Override
	public void onAuthSucceed() {
		Log.e(TAG,"Facebook authentication is success");
		messagePostOnFbWallDialog();
	}

	@Override
	public void onAuthFail(String error) {
		// Shows the error text from the connector as a long toast.
		Toast.makeText(CommonBaseActivity.this, error,Toast.LENGTH_LONG).show();
		Log.e(TAG,"Facebook authentication is failed");
	}


}
