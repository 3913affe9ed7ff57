/*
 * Runs the sign-up screen. It binds the form fields, fills a country spinner from a cached list or
 * a server request, and turns two marked parts of the terms text into links to the terms and
 * privacy screens. Pressing the red button validates the form, requires the terms checkbox, checks
 * that the two passwords match and that a push registration ID is stored, then sends a RegUser
 * through WebManager. Both the country list and the registration reply come back through
 * processResponse, which tells them apart by type. The email and password fields are set just
 * before the request, so a successful reply can save them as the remembered login.
 */
package com.pribenor.userapp.fragments;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pribenor.userapp.entity.BaseResponse;
import com.pribenor.userapp.entity.CountryCode;
import com.pribenor.userapp.entity.RegUser;
import com.pribenor.userapp.entity.Response;
import com.pribenor.userapp.util.AppPreferences;
import com.pribenor.userapp.util.Util;
import com.pribenor.userapp.web.WebManager;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import movebee.userapp.R;

public class RegisterFragment extends CommonBaseFragment {
	private AppPreferences prefs;
	private EditText firstNameEditText, lastNameEditText, mobileNumberEditTextView, emailAddEditText, passwordEditText,
			confirmPwdEditText;
	private ImageView checkMarkImageView;
	private boolean isTermsAccepted = false;
	private TextView termsConditionTextView, countryCodeTextView, countryLabelTextView;
	private Spinner countrySpinner;
	private CharSequence termsConditionText;
	/**
	 * Set from the spinner's selected CountryCode in onItemSelected and sent with the user; it
	 * stays null until the spinner has reported a selection.
	 */
	private Integer country_id;

	private Pattern pattern;
	/**
	 * Shared by isAllDataFilled and validate; each call replaces it with a matcher for the string
	 * being checked.
	 */
	private Matcher matcher;
	/**
	 * Captured only when a request is sent, and read by processResponse after a SUCCESS reply to
	 * save the login, so they hold the values from the latest submission.
	 */
	protected String email, password;

	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			myCallback.changeFragment(R.id.container, new TermsConditionFragment(), "TermsConditionFragment");
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = init(inflater, container, savedInstanceState, R.layout.registration_screen);

		pattern = Pattern
				.compile("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");

		prefs = new AppPreferences(getActivity());

		setRedButtonText(getActivity().getString(R.string.save_info_text));
		view.findViewById(R.id.redButton).setOnClickListener(setListener());

		checkMarkImageView = (ImageView) view.findViewById(R.id.checkMarkImageView);
		checkMarkImageView.setOnClickListener(setListener());

		firstNameEditText = (EditText) view.findViewById(R.id.firstNameEditText);
		lastNameEditText = (EditText) view.findViewById(R.id.lastNameEditText);

		countryLabelTextView = (TextView) view.findViewById(R.id.countryLabelTextView);
		countryLabelTextView.setText(getResources().getString(R.string.select_country_text));

		countryCodeTextView = (TextView) view.findViewById(R.id.mobileNumberContainer).findViewById(
				R.id.countryCodeTextView);
		mobileNumberEditTextView = (EditText) view.findViewById(R.id.mobileNumberContainer).findViewById(
				R.id.mobileNumberEditTextView);

		emailAddEditText = (EditText) view.findViewById(R.id.emailAddEditText);
		passwordEditText = (EditText) view.findViewById(R.id.passwordEditText);
		confirmPwdEditText = (EditText) view.findViewById(R.id.confirmPwdEditText);

		countrySpinner = (Spinner) view.findViewById(R.id.countrySpinner);
		termsConditionTextView = (TextView) view.findViewById(R.id.termsConditionTextView);
		termsConditionText = termsConditionTextView.getText().toString();

		// Starts GCM registration if Util reports none, because the submit handler will not send a
		// request while no registration ID is stored.
		if (!Util.isGCMregistered(getActivity())) {
			Util.registerGCM(getActivity().getApplicationContext());
		}

		android.text.method.MovementMethod m = termsConditionTextView.getMovementMethod();
		// ClickableSpan taps are only delivered when the TextView uses a LinkMovementMethod, so
		// one is installed unless it is already present.
		if ((m == null) || !(m instanceof LinkMovementMethod)) {
			termsConditionTextView.setMovementMethod(LinkMovementMethod.getInstance());
		}
		// The output of this first span pass is the input of the second, so the final text carries
		// both the "%%" terms link and the "@@" privacy link, each with the same colour and
		// underline.
		termsConditionText = Util.setSpanBetweenTokens(termsConditionText, "%%", new ForegroundColorSpan(0xFFFF6600),
				new UnderlineSpan(), new ClickableSpan() {
					@Override
					public void onClick(View view) {
						myCallback.changeFragment(R.id.container, new TermsConditionFragment(), "TermsConditionFragment");
					}
				});
		termsConditionTextView.setText(termsConditionText);

		termsConditionText = Util.setSpanBetweenTokens(termsConditionText, "@@", new ForegroundColorSpan(0xFFFF6600),
				new UnderlineSpan(), new ClickableSpan() {
					@Override
					public void onClick(View view) {
						myCallback.changeFragment(R.id.container, new PrivacyPolicyFragment(), "PrivacyPolicyFragment");
					}
				});
		termsConditionTextView.setText(termsConditionText);

		// Util.countryList is a static cache. When it already exists the spinner is filled at
		// once; otherwise the list is requested and the spinner is filled later in
		// processResponse. Position 93 is the default selection in both paths.
		if (Util.countryList == null) {
			loadCountryCodes();
		} else {
			countrySpinner.setAdapter(new ArrayAdapter(getActivity(), R.layout.spinner_text, Util.countryList));
			countrySpinner.setSelection(93);
		}

		// Spinner on item click listener
		countrySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				CountryCode countryInfo = (CountryCode) countrySpinner.getSelectedItem();
				String countrycode = countryInfo.getCountrycode();

				country_id = countryInfo.getCountry_id();

				countryCodeTextView.setText(countrycode);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				countrySpinner.setSelection(93);
			}
		});

		return view;
	}

	@Override
	public void onResume() {
		// Every resume clears all six text fields, so anything typed before leaving the screen is
		// gone when it returns; the spinner and the checkbox state are not reset.
		firstNameEditText.setText("");
		lastNameEditText.setText("");
		mobileNumberEditTextView.setText("");
		emailAddEditText.setText("");
		passwordEditText.setText("");
		confirmPwdEditText.setText("");
		super.onResume();
	}

	@Override
	public <T> void processResponse(T response) {
		if (response != null && response != "") {
			// Two reply types are handled: a BaseResponse for registration and a CountryCode[] for
			// the country list; any other type is ignored.
			if (response instanceof BaseResponse) {
				BaseResponse baseResponse = ((BaseResponse) response);
				if (baseResponse.getResponse().equals(Response.SUCCESS.name())) {

					// A SUCCESS reply only counts as a registration when both uid and token are
					// non-empty. The login is then remembered, the status flags are set, and the
					// uid, token and call-centre number are stored. The screen is replaced by
					// MenuFragment without adding a back-stack entry.
					if (!"".equals(baseResponse.getUid()) && !"".equals(baseResponse.getToken())) {
						prefs.rememberUserIdPassword(email, password, true);
						prefs.setLastLoginId(email, password);
						prefs.setLoginWith("");
						Util.setIsUserRegisteredStatus(true);
						prefs.setUserLoginStatus(true);
						prefs.setUserSafeStatus(false);

						prefs.saveUidAndToken(baseResponse.getUid(), baseResponse.getToken(),
								baseResponse.getCall_center_number());

						prefs.isAlarmStarted();

						getActivity().getSupportFragmentManager().beginTransaction()
								.replace(R.id.container, new MenuFragment()).commit();
					} else {
						showMessage(R.string.unable_to_register);
					}
				} else if (baseResponse.getResponse().equals(Response.EMAIL_ALREADY_EXIST.name())) {
					// EMAIL_ALREADY_EXIST and MOBILE_ALREADY_EXIST each show a dialog; any other
					// non-success code gets no feedback.
					Util.showDialog(getActivity(), getResources().getString(R.string.popup_app_title), getResources()
							.getString(R.string.email_already_exist));
				} else if (baseResponse.getResponse().equals(Response.MOBILE_ALREADY_EXIST.name())) {
					Util.showDialog(getActivity(), getResources().getString(R.string.popup_app_title), getResources()
							.getString(R.string.mobile_already_exist));
				}
			} else if (response instanceof CountryCode[]) {
				CountryCode[] countryCodeList = (CountryCode[]) response;
				if (countryCodeList != null) {

					// The server list is copied one place to the right, behind an empty
					// CountryCode at index 0. For 200 server entries the cache holds 201, and
					// server entry k sits at position k+1, so position 93 shows server entry 92.
					Util.countryList = new CountryCode[countryCodeList.length + 1];

					Util.countryList[0] = new CountryCode();
					System.arraycopy(countryCodeList, 0, Util.countryList, 1, countryCodeList.length);

					countrySpinner.setAdapter(new ArrayAdapter(getActivity(), R.layout.spinner_text, Util.countryList));
					countrySpinner.setSelection(93);
				} else {
					countrySpinner.setAdapter(null);
				}
			}
		}
	}

	/** Load country codes */
	private void loadCountryCodes() {

		// Picks the language name sent with the request from the default locale: simplified
		// Chinese, traditional Chinese (also used for zh_HK, matched by the locale string),
		// otherwise English. The result arrives in processResponse as a CountryCode[].
		if (Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE)) {
			WebManager.getInstance().loadCountryCodes(getActivity(), RegisterFragment.this, "chinese_simplified");

		} else if (Locale.getDefault().equals(Locale.TRADITIONAL_CHINESE)) {
			WebManager.getInstance().loadCountryCodes(getActivity(), RegisterFragment.this, "chinese_traditional");

		} else if (Locale.getDefault().toString().equals("zh_HK") || Locale.getDefault().toString().equals("zh_hk")) {

			WebManager.getInstance().loadCountryCodes(getActivity(), RegisterFragment.this, "chinese_traditional");
		} else {
			WebManager.getInstance().loadCountryCodes(getActivity(), RegisterFragment.this, "english");
		}
	}

	/** Set on Click Listener */
	private OnClickListener setListener() {
		// One listener serves both the red submit button and the terms checkbox, dispatching on
		// the view ID.
		return new OnClickListener() {

			@Override
			public void onClick(View view) {
				switch (view.getId()) {
					case R.id.redButton:

						// isAllDataFilled returns the literal "true" when every check passes, and
						// otherwise the first error message, which is shown as-is in the dialog.
						String validateMessage = isAllDataFilled();

						if (validateMessage.equals("true")) {

							if (isTermsAccepted) {
								RegUser user = new RegUser();
								user.setFirst_name(firstNameEditText.getText().toString());
								user.setLast_name(lastNameEditText.getText().toString());

								String countryCode = countryCodeTextView.getText().toString();
								String mobileNumber = mobileNumberEditTextView.getText().toString();

								// The mobile number is sent as code, hyphen, number; for example
								// "91" and "98765" give "91-98765".
								user.setMobile(countryCode + "-" + mobileNumber);
								user.setCountry_id(country_id);
								user.setCustomer_email(emailAddEditText.getText().toString());
								user.setPassword(passwordEditText.getText().toString());

								// check for password and confirm
								// password
								if (!passwordEditText.getText().toString()
										.equals(confirmPwdEditText.getText().toString())) {
									// Validation only checks the confirm field's length, so
									// equality with the password field is checked here, after the
									// user object is built.
									Util.showDialog(getActivity(), getResources().getString(R.string.popup_app_title),
											getResources().getString(R.string.password_not_match));
								} else {
									// get registration id from
									// shared pref
									if (prefs.getGcmRegistrationId().equals("")
											|| prefs.getGcmRegistrationId().equals(null)
											|| prefs.getDeviceId().equals(null)) {
										// store GCM
										// registration id
										showMessage(R.string.device_not_registerded);
										// When no registration ID is stored, the request is not
										// sent. A message is shown and the device's ANDROID_ID is
										// saved with the current registration ID, so a later press
										// is needed to submit.
										String device_id = android.provider.Settings.Secure.getString(getActivity()
												.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
										prefs.rememberGcmRegistrationId(prefs.getGcmRegistrationId(), device_id);
									} else {

										// Saved before sending so processResponse can store them
										// as the remembered login. The password comes from the
										// confirm field, which equals the password field at this
										// point.
										email = emailAddEditText.getText().toString();
										password = confirmPwdEditText.getText().toString();

										WebManager.getInstance().registerUser(getActivity(), RegisterFragment.this,
												user, prefs.getGcmRegistrationId(), prefs.getDeviceId());
									}
								}

							} else {
								Util.showDialog(getActivity(),
										getResources().getString(R.string.popup_app_title),
										getResources().getString(R.string.please_accept_terms_condition));
							}
						} else {
							Util.showDialog(getActivity(), getResources().getString(R.string.popup_app_title),
									validateMessage);
						}

						break;

					case R.id.checkMarkImageView:

						// The background is chosen from the old state and then the flag is
						// flipped, so tapping an unchecked box shows the active image and sets
						// isTermsAccepted to true.
						if (isTermsAccepted) {
							checkMarkImageView.setBackgroundResource(R.drawable.check_mark_non_active);
						} else {
							checkMarkImageView.setBackgroundResource(R.drawable.check_mark_active);
						}

						isTermsAccepted = !isTermsAccepted;
						break;

					default:
						break;
				}
			}
		};
	}

	/** check all data filled or not. */
	private String isAllDataFilled() {
		String firstName = firstNameEditText.getText().toString();
		String lastName = lastNameEditText.getText().toString();
		String mobileNumber = mobileNumberEditTextView.getText().toString();
		String emailAddress = emailAddEditText.getText().toString();
		String password = passwordEditText.getText().toString();
		String confirmPwd = confirmPwdEditText.getText().toString();

		matcher = pattern.matcher(emailAddress);

		// Checks run in a fixed order and the first failure wins: first name, last name, empty
		// mobile, mobile shorter than 4 characters, empty email, email format, empty password,
		// empty confirm, confirm shorter than 6. For example, mobile "123" stops at the too-small
		// message even if the email is also empty, and a 5-character confirm gives the length
		// message.
		return firstName.equals("") && firstName != null ? getResources().getString(R.string.please_enter_first_name)
				: lastName.equals("") && lastName != null ? getResources().getString(R.string.please_enter_last_name)
						: mobileNumber.equals("") && mobileNumber != null ? getResources().getString(
								R.string.please_enter_mobile_number)
								: mobileNumber.length() < 4 ? getResources().getString(R.string.mobile_number_too_small)
										: emailAddress.equals("") && emailAddress != null ? getResources().getString(
												R.string.email_validation_message) : !matcher.matches() ? getResources()
												.getString(R.string.please_enter_in_correct_fromat) : password
												.equals("") && password != null ? getResources().getString(
												R.string.password_validation_message)
												: confirmPwd.equals("") && confirmPwd != null ? getResources()
														.getString(R.string.please_confirm_password)
														: confirmPwd.length() < 6 ? getResources().getString(
																R.string.password_length) : "true";
	}

	/**
	 * Validate email id.
	 * 
	 * @param email
	 *            email to validate
	 * @return "true" for a valid email, an error message otherwise
	 */
	public String validate(String email) {
		// Uses the same pattern as the form check, but returns a fixed English message instead of
		// a string resource.
		matcher = pattern.matcher(email);
		return !matcher.matches() ? "Please enter email in correct format" : "true";
	}

}
