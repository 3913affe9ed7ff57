/*
 * Runs the login screen. onCreate opens the database adapter, registers a call-log content
 * observer, offers to turn on GPS, attaches one shared click dispatcher to every control and then
 * fills the fields from saved preferences. Clicks lead to a typed-credential login, a
 * forgotten-password request or the Facebook/Google helpers, and WebManager calls pass this
 * activity in; processResponse then branches on the reply's type. A Facebook or Google reply
 * triggers a second loginUserCheck and sets a flag, so the following successful BaseResponse is
 * saved as a social login. On success LauncherActivity starts and this screen finishes; onDestroy
 * releases the observer and the database.
 */
package com.pribenor.userapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.SQLException;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pribenor.userapp.database.DataBaseAdapter;
import com.pribenor.userapp.entity.BaseResponse;
import com.pribenor.userapp.entity.FacebookResponse;
import com.pribenor.userapp.entity.GoogleResponse;
import com.pribenor.userapp.entity.PasswordResponse;
import com.pribenor.userapp.entity.Response;
import com.pribenor.userapp.fragments.CommonBaseFragment;
import com.pribenor.userapp.ui.AppHeader;
import com.pribenor.userapp.ui.RatedCallsContentObserver;
import com.pribenor.userapp.util.Util;
import com.pribenor.userapp.web.WebManager;

import java.io.IOException;

import movebee.userapp.R;
import movebee.userapp.TaxiUserApplication;

public class LoginActivity extends CommonBaseActivity implements
		CommonBaseFragment.ChangeFragmentListener {
	private AppHeader headerView;
	private DataBaseAdapter mDbAdapter;
	private EditText phoneEmailEditText, passwordEditText;
	private View signUpCheckBoxContainer;
	private ImageView signUpCheckMarkButt, rememberCheckMarkButt;
	/**
	 * Sign-up checkmark state, flipped on each click after the branch has read the old value.
	 */
	private boolean isSignUpChecked;
	/**
	 * Mirrors the remember checkmark. It starts from prefs in showRemeberCheckStatus and decides,
	 * on a successful login, whether the typed password is stored.
	 */
	private boolean isRememberChecked;

	/**
	 * Passed to startActivityForResult when LauncherActivity is launched after a successful login.
	 */
	private int requestCode = 10;
	private RatedCallsContentObserver ratedCallsContentObserver;
	/**
	 * Set only after a Facebook or Google reply has sent its follow-up loginUserCheck. It is read
	 * when the next successful BaseResponse arrives, to choose what setLoginWith records.
	 */
	private boolean isLoginWithFacbook = false;
	private boolean isLoginWithGoogle = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the keyboard hidden when the screen opens, even though the first field could take
		// focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		setContentView(R.layout.login_screen);
		// If building the header fails, the error is only logged, so headerView may stay null for
		// the rest of the activity.
		try {
			LinearLayout rootContainer = (LinearLayout) findViewById(R.id.headerRootContainer);
			headerView = new AppHeader(this, rootContainer, false);
			setHeader(headerView);
		} catch (Exception e) {
			e.printStackTrace();
		}

		setRedButtonText(getString(R.string.login_text));

		// The adapter opened here is closed in onDestroy, so these two calls must stay paired.
		connectWithDB();

		Util.enable3GNetwotk(this);

		Util.enableWifiNetwork(this);

		// The observer is registered with descendants included, so changes anywhere under the
		// call-log URI reach it. onDestroy must unregister this same instance.
		ratedCallsContentObserver = RatedCallsContentObserver.getInstance(this);
		getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI,
				true, ratedCallsContentObserver);

		// Check if gps is enable or not ,if not enable then enable it.
		if (!Util.isGpsEnable(this)) {
			enableGPS();
		}

		signUpCheckBoxContainer = findViewById(R.id.signUpCheckBoxContainer);
		signUpCheckMarkButt = (ImageView) findViewById(R.id.signUpCheckMarkButt);
		// Each setListener call builds a new listener, but they all share one switch on the
		// clicked view's id.
		signUpCheckMarkButt.setOnClickListener(setListener());

		rememberCheckMarkButt = (ImageView) findViewById(R.id.rememberCheckMarkButt);
		rememberCheckMarkButt.setOnClickListener(setListener());

		findViewById(R.id.redButton).setOnClickListener(setListener());

		findViewById(R.id.facebookLoginImageButt).setOnClickListener(
				setListener());

		findViewById(R.id.googleLoginImageView).setOnClickListener(
				setListener());

		findViewById(R.id.forgotPasswordTextView).setOnClickListener(
				setListener());

		// Must run after rememberCheckMarkButt is looked up, because showRemeberCheckStatus sets
		// that view's background.
		displayLoginInfo();
	}

	private void displayLoginInfo() {
		// Set login id and password if user has already logged in.
		phoneEmailEditText = (EditText) findViewById(R.id.phoneEmailEditText);
		passwordEditText = (EditText) findViewById(R.id.passwordEditText);
		// Index 0 of getLastLoginId holds the id and index 1 the password. Index 2 of
		// isLoginRemeberChecked holds the remember flag, so the password is only restored when
		// that flag is true.
		phoneEmailEditText.setText(prefs.getLastLoginId()[0].toString());
		if ((Boolean) prefs.isLoginRemeberChecked()[2]) {
			passwordEditText.setText(prefs.getLastLoginId()[1].toString());
		}
		showRemeberCheckStatus();
	}

	/**
	 * Shows remember check status.
	 */
	private void showRemeberCheckStatus() {
		// Copies the saved remember flag into both the checkmark image and isRememberChecked, so
		// the image and the field start out matching.
		if ((Boolean) prefs.isLoginRemeberChecked()[2]) {
			rememberCheckMarkButt.setBackgroundResource(R.drawable.check_mark_active);
			isRememberChecked = true;
		} else {
			rememberCheckMarkButt.setBackgroundResource(R.drawable.check_mark_non_active);
			isRememberChecked = false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shows the signed-in-elsewhere dialog only when the launching intent carries
		// "invalid_user_logout" with that same value. Pressing the login button overwrites the
		// extra with "clear", so later resumes do not show the dialog again.
		if (getIntent().getExtras() != null) {
			if ((getIntent().getExtras().getCharSequence(
					"invalid_user_logout"))
					.equals("invalid_user_logout")) {
				Util.showDialog(LoginActivity.this, "",
						getString(R.string.signin_other_device));
			}
		}
	}

	public void connectWithDB() {
		// Open failures are only logged, so mDbAdapter is never null afterwards but may be
		// unopened.
		mDbAdapter = new DataBaseAdapter(this);
		try {
			mDbAdapter.open();
		} catch (SQLException ex) {
			ex.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Enabling GPS
	 * */
	private void enableGPS() {
		LocationManager service = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Checks the provider again here. Yes opens the system location settings, while No
		// finishes the activity, so turning GPS down closes the login screen.
		if (!service.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(TaxiUserApplication.getAppContext()
					.getResources()
					.getString(R.string.location_manager_pop_up_title));
			builder.setMessage(TaxiUserApplication.getAppContext()
					.getResources().getString(R.string.enable_gps));
			builder.setPositiveButton(TaxiUserApplication.getAppContext()
					.getResources().getString(R.string.yes),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface d, int id) {
							Intent i = new Intent(
									Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							startActivity(i);
						}
					});
			builder.setNegativeButton(TaxiUserApplication.getAppContext()
					.getResources().getString(R.string.no),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface d, int id) {
							finish();
						}
					});

			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in onCreate; skipping it would leave the observer attached
		// after the activity is gone.
		getContentResolver().unregisterContentObserver(ratedCallsContentObserver);
		mDbAdapter.close();
	}

	/**
	 * Left empty, so this screen ignores requests to swap fragments without the back stack.
	 */
	@Override
	public void changeFragmentWithoutStack(int container, Fragment fragment,
			String fragmentTag) {
	}
	
	@Override
	public void onLogout(){
		
	}

	@Override
	public void changeFragment(int container, Fragment fragment,
			String fragmentTag) {
		try {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			// Replaces the container's content and adds the step to the back stack, so Back
			// returns to the previous fragment. Any failure is only logged.
			ft.replace(container, fragment, fragmentTag).addToBackStack(null)
					.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void popBackStack() {
	}

	/**
	 * The single dispatcher for all clickable views on this screen, chosen by view id.
	 */
	private View.OnClickListener setListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.redButton: {
						// Clears the logout marker so onResume will not show the
						// signed-in-elsewhere dialog again.
						getIntent().putExtra("invalid_user_logout",
								"clear");
						// If either mobile data or Wi-Fi is off, it tries to turn both on before
						// checking whether a connection exists.
						if (!Util.is3GAvailable(LoginActivity.this)
								|| !Util.isWifiEnable(LoginActivity.this)) {
							Util.enable3GNetwotk(LoginActivity.this);
							Util.enableWifiNetwork(LoginActivity.this);
						}

						if (Util.isNetAvailable(LoginActivity.this)) {
							// Login is only sent once GCM registration exists; otherwise the user
							// sees the not-registered dialog.
							if (Util.isGCMregistered(LoginActivity.this)) {
								loginRequest();
							} else {
								Util.showDialog(LoginActivity.this, getResources().getString(R.string.popup_app_title), getResources().getString(
										R.string.device_not_registerded));
							}
						} else {
							if (!Util.isNetAvailable(LoginActivity.this))
								Util.showDialog(LoginActivity.this, LoginActivity
										.this.getResources().getString(
												R.string.popup_app_title),
										LoginActivity.this
												.getResources().getString(
														R.string.internet_connection_lost));
						}
						break;
					}

					case R.id.signUpCheckMarkButt:
						// Checking the box blanks the button label, starts LauncherActivity and
						// finishes this screen. Unchecking restores the login label.
						if (isSignUpChecked) {
							setRedButtonText(getString(R.string.login_text));
							signUpCheckMarkButt
									.setBackgroundResource(R.drawable.check_mark_non_active);
						} else {
							setRedButtonText("");

							signUpCheckMarkButt
									.setBackgroundResource(R.drawable.check_mark_active);

							Intent intent = new Intent(LoginActivity.this,
									LauncherActivity.class);
							startActivity(intent);
							finish();
						}

						isSignUpChecked = isSignUpChecked ? false : true;
						break;
					case R.id.forgotPasswordTextView:
						// A forgotten-password request needs a non-empty id field. It is then
						// confirmed in showYesNoDialog before anything is sent.
						if (!phoneEmailEditText.getText().toString().equals("")) {
							showYesNoDialog(
									LoginActivity.this,
									getResources().getString(
											R.string.popup_app_title),
									getResources().getString(
											R.string.forgotten_password));
						} else {
							showMessage(R.string.email_validation_message);
						}
						break;
					case R.id.facebookLoginImageButt:
						// An existing, logged-in fbConnector goes straight to connectWithFacebook.
						// Otherwise loginWithConnectId gets the facebook string resource.
						if (fbConnector != null && fbConnector.isLoggedIn()) {
							connectWithFacebook();
						} else {
							loginWithConnectId(getResources().getString(R.string.facebook));
						}
						break;
					case R.id.googleLoginImageView:
						// Nothing happens unless checkPlayServices returns true. A connected
						// googlePlusClient then goes to loginWithGoogle, and otherwise to
						// loginWithConnectId.
						if (checkPlayServices()) {
							if (googlePlusClient != null && googlePlusClient.isConnected()) {
								loginWithGoogle();
							} else {
								loginWithConnectId(getResources().getString(R.string.google));
							}
						}
						break;
					case R.id.rememberCheckMarkButt:
						// Only the image and the flag change here; the preferences are written
						// when a login succeeds.
						if (isRememberChecked) {
							rememberCheckMarkButt
									.setBackgroundResource(R.drawable.check_mark_non_active);
						} else {
							rememberCheckMarkButt
									.setBackgroundResource(R.drawable.check_mark_active);
						}
						isRememberChecked = isRememberChecked ? false : true;
						break;
				}
			}
		};

	}

	@Override
	public <T> void processResponse(T response) {
		// The progress dialog is dismissed first, so every reply, failures included, closes it.
		if ((mConnectionProgressDialog != null)
				&& mConnectionProgressDialog.isShowing()) {
			mConnectionProgressDialog.dismiss();
		}

		if (response != null && response != "") {
			if (response instanceof BaseResponse) {
				BaseResponse baseResponse = (BaseResponse) response;
				// Reply codes are plain strings compared with Response enum names. For example, a
				// "SUCCESS" reply takes this branch.
				if (baseResponse.getResponse().equals(Response.SUCCESS.name())) {
					
					
					//Without connect user will be simply login.
					//For connect user we need to check before set this value.
					if(isLoginWithFacbook) {
						prefs.setLoginWith("facebook");
					} else if (isLoginWithGoogle) {
						prefs.setLoginWith("google");
					} else {
						// A plain login saves the typed id, plus the password only when remember
						// is checked; otherwise the password is saved as an empty string.
						prefs.setLastLoginId(phoneEmailEditText.getText()
								.toString(),
								isRememberChecked ? passwordEditText.getText()
										.toString() : "");

						prefs.setLoginWith("");
					}
					
					
					prefs.setUserLoginStatus(true);
					prefs.setUserSafeStatus(false);

					// Stores the uid, the token and the call-centre number from the reply.
					prefs.saveUidAndToken(baseResponse.getUid(),
							baseResponse.getToken(),
							baseResponse.getCall_center_number());

					// Remember checked saves the typed id and password with true. Unchecked clears
					// both and saves false.
					if (isRememberChecked) {
						prefs.rememberUserIdPassword(phoneEmailEditText
								.getText().toString(), passwordEditText
								.getText().toString(), true);
					} else {
						prefs.rememberUserIdPassword("", "", false);
					}

					// Hides the checkbox container and the keyboard before leaving the screen.
					signUpCheckBoxContainer.setVisibility(View.INVISIBLE);
					InputMethodManager imm = (InputMethodManager) TaxiUserApplication
							.getAppContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							passwordEditText.getWindowToken(), 0);

					// Order: pop the fragment stack, start LauncherActivity, log out of Google,
					// then finish. An exception anywhere here is only logged, which can leave the
					// user on this screen.
					try {
						getSupportFragmentManager().popBackStack();
						prefs.setUserLoginStatus(true);
						Intent intent = new Intent(this, LauncherActivity.class);
						startActivityForResult(intent, requestCode);
						
						//Logging out from google plus account.
						googleLogout();
						
						finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (baseResponse.getResponse().equals(
						Response.USER_ALREADY_LOGIN_WITH_DIFFERENT_DEVICE
								.name())) {
					// The Google session is dropped before the already-logged-in dialog appears.
					googleLogout();
					Util.showDialog(
							this,
							getResources()
									.getString(R.string.popup_app_title),
							getResources().getString(
									R.string.user_already_login));

				} else if (baseResponse.getResponse().equals(
						Response.NO_DATA_EXIST.name())) {
					// NO_DATA_EXIST gets the id-format message; any other code falls through to
					// the generic login error below.
					Util.showDialog(
							this,
							getResources()
									.getString(R.string.popup_app_title),
							getResources().getString(
									R.string.email_mobile_format_message));

				} else {

					Util.showDialog(
							this,
							getResources()
									.getString(R.string.popup_app_title),
							getResources().getString(
									R.string.login_error_message));
				}
			} else if (response instanceof PasswordResponse) {
				PasswordResponse passwordResponse = (PasswordResponse) response;
				// On EMAIL_SENT a confirmation is shown. Any other code shows the server's
				// response text itself in the dialog.
				if (passwordResponse.getResponse().equals(
						Response.EMAIL_SENT.name())) {
					showMessage(R.string.password_popup_message);
				} else {
					Util.showDialog(
							this,
							getResources()
									.getString(R.string.popup_app_title),
							passwordResponse.getResponse());
				}
			} else if (response instanceof FacebookResponse) {
				FacebookResponse facebookResponse = (FacebookResponse) response;
				// Goes ahead only when both uid and token are non-empty. They are saved with an
				// empty call-centre number, before the follow-up login whose BaseResponse then
				// lands in the success branch above.
				if (!"".equals(facebookResponse.getUid())
						&& !"".equals(facebookResponse.getToken())) {
					prefs.saveUidAndToken(facebookResponse.getUid(),
							facebookResponse.getToken(), "");

					// Both branches store the Facebook email and the returned password; only the
					// remember flag passed in differs.
					if (isRememberChecked) {
						prefs.rememberUserIdPassword(facebookUser.getEmail(),
								facebookResponse.getPassword(), true);
					} else {
						prefs.rememberUserIdPassword(facebookUser.getEmail(),
								facebookResponse.getPassword(), false);
					}

					// The final argument is true here, unlike a typed-credential login in
					// loginRequest, which passes false.
					WebManager.getInstance().loginUserCheck(
							LoginActivity.this, null, facebookUser.getEmail(),
							facebookResponse.getPassword(),
							prefs.getGcmRegistrationId(), prefs.getDeviceId(),
							true);
					isLoginWithFacbook=true;
				} else {
					showMessage(R.string.unable_to_register);
				}
			} else if(response instanceof GoogleResponse){
				GoogleResponse googleResponse = (GoogleResponse) response;
				// Same steps as the Facebook branch, but using googleUser's email and the Google
				// reply's password.
				if (!"".equals(googleResponse.getUid())
						&& !"".equals(googleResponse.getToken())) {
					prefs.saveUidAndToken(googleResponse.getUid(),
							googleResponse.getToken(), "");

					if (isRememberChecked) {
						prefs.rememberUserIdPassword(googleUser.getEmail(),
								googleResponse.getPassword(), true);
					} else {
						prefs.rememberUserIdPassword(googleUser.getEmail(),
								googleResponse.getPassword(), false);
					}

					WebManager.getInstance().loginUserCheck(
							LoginActivity.this, null, googleUser.getEmail(),
							googleResponse.getPassword(),
							prefs.getGcmRegistrationId(), prefs.getDeviceId(),
							true);
					// Set after the request is sent; the success handler reads it to record
					// "google" as the login type.
					isLoginWithGoogle=true;
				} else {
					showMessage(R.string.unable_to_register);
				}
			} else {
				// Any other reply type, or a null reply, shows the server-not-contacted message.
				showMessage(R.string.server_not_contacted);
			}
		} else {
			showMessage(R.string.server_not_contacted);
		}

	}

	public String allLoginInfoFilled() {
		// Returns the literal "SUCCESS" when both fields have text; otherwise it returns the
		// message to show. The id is checked first, so with both fields empty the id message is
		// returned.
		String emailAddress = phoneEmailEditText.getText().toString();
		String password = passwordEditText.getText().toString();
		if (emailAddress == null || "".equals(emailAddress)) {
			return getResources().getString(R.string.email_validation_message);
		} else if (password == null || "".equals(password)) {
			return getResources().getString(
					R.string.password_validation_message);
		}
		return "SUCCESS";
	}

	/**
	 * Initialized user login process.
	 */
	public void loginRequest() {
		// The texts are read once, before validation, and are the values sent.
		String phoneEmail = phoneEmailEditText.getText().toString();
		String password = passwordEditText.getText().toString();
		if (allLoginInfoFilled().equals("SUCCESS")) {

			// The request is sent only when a non-empty GCM registration id is stored in prefs;
			// otherwise the not-registered message is shown.
			if (!prefs.getGcmRegistrationId().equals("")
					&& !prefs.getGcmRegistrationId().equals(null)
					&& !prefs.getDeviceId().equals(null)) {
				WebManager.getInstance().loginUserCheck(LoginActivity.this,
						null, phoneEmail, password,
						prefs.getGcmRegistrationId(), prefs.getDeviceId(),
						false);
			} else {
				showMessage(R.string.device_not_registerded);
			}
		} else {

			// Calls allLoginInfoFilled a second time to get the message text for the dialog.
			Util.showDialog(LoginActivity.this, getResources().getString(R.string.popup_app_title), allLoginInfoFilled());
		}

	}

	public void showYesNoDialog(Context context, String title, String message) {
		// The dialog cannot be cancelled with Back, so the user must choose Yes or No.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context);

		// set title
		alertDialogBuilder.setTitle(title);

		// set dialog message
		alertDialogBuilder
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(
						context.getResources().getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Yes closes the dialog, then sends the id field's current text,
								// read at click time, to getForgotPassword.
								dialog.cancel();

								WebManager
										.getInstance()
										.getForgotPassword(
												LoginActivity.this,
												null,
												phoneEmailEditText.getText()
														.toString());
							}
						})
				.setNegativeButton(
						context.getResources().getString(R.string.no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

		// create alert dialog
		AlertDialog alertDialogYesNo = alertDialogBuilder.create();

		// show alert
		alertDialogYesNo.show();
	}

}
