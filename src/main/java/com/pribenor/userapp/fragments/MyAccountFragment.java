/*
 * Turns the registration layout into an editable profile screen. It fills the form from cached
 * user details, or asks WebManager to fetch them, and sends edits back through
 * WebManager.updateUserDetails. Server replies arrive in processResponse: a user object fills the
 * form and is cached, and a successful save stores login preferences and pops the fragment. The
 * save listener is attached to the red button only once details are in the form, so the button
 * does nothing before then. The email field is always read-only, and password fields are hidden
 * for social logins.
 */
package com.pribenor.userapp.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.pribenor.userapp.entity.BaseResponse;
import com.pribenor.userapp.entity.CountryCode;
import com.pribenor.userapp.entity.RegUser;
import com.pribenor.userapp.entity.Response;
import com.pribenor.userapp.util.Util;
import com.pribenor.userapp.web.DataManager;
import com.pribenor.userapp.web.WebManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import movebee.userapp.R;

public class MyAccountFragment extends CommonBaseFragment{

private EditText firstNameEditText, lastNameEditText,
		mobileNumberEditTextView, emailAddEditText,
		passwordEditText, confirmPwdEditText;

	/**
	 * Starts as the raw text read from the view, then holds the spanned version that
	 * setTermsConition builds.
	 */
	private CharSequence termsConditonText;
	/**
	 * Last user object received from the server, kept after it is shown and cached.
	 */
	private RegUser regUserResponse;

	private TextView termsConditionTextView, countryCodeTextView;
	private Matcher matcher;
	private Pattern pattern;
	private Spinner countrySpinner;
	/**
	 * Set by the spinner listener from the selected CountryCode and sent with the update; null
	 * until the spinner reports a selection.
	 */
	protected Integer country_id;
	/**
	 * Set in onCreateView from the stored login type; it decides password visibility, whether
	 * passwords are validated and whether the last login id is saved.
	 */
	private boolean isLoginWithFaceBookorGoogle;
	private View redButton;
	


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = init(inflater, container, savedInstanceState, R.layout.registration_screen);
		DataManager.getInstance().userLoginStatus(getActivity(), this);
		pattern = Pattern.compile("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
		
		setRedButtonText(getActivity().getString(R.string.save_info_text));
		view.findViewById(R.id.checkMarkImageView).setBackgroundResource(R.drawable.check_mark_active);

		firstNameEditText = (EditText) view.findViewById(R.id.firstNameEditText);
		lastNameEditText = (EditText) view.findViewById(R.id.lastNameEditText);
		countryCodeTextView = (TextView) view
				.findViewById(R.id.mobileNumberContainer).findViewById(
						(R.id.countryCodeTextView));
		mobileNumberEditTextView = (EditText) view.findViewById(
				R.id.mobileNumberContainer).findViewById(
				(R.id.mobileNumberEditTextView));

		emailAddEditText = (EditText) view.findViewById(R.id.emailAddEditText);
		countrySpinner = (Spinner) view.findViewById(R.id.countrySpinner);
		passwordEditText = (EditText) view.findViewById(R.id.passwordEditText);
		confirmPwdEditText = (EditText) view
				.findViewById(R.id.confirmPwdEditText);
		redButton = view.findViewById(R.id.redButton);
		
		
		termsConditionTextView = (TextView) view.findViewById(R.id.termsConditionTextView);
		// Captured before any spans are added, so setTermsConition starts from the plain text with
		// its tokens.
		termsConditonText = termsConditionTextView.getText().toString();

		// The adapter must be in place before populateDetails calls setSelection on the spinner.
		pupulateCountryList();
		setTermsConition();

		countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent,
					View view, int position, long id) {
				// Keeps country_id and the shown dial code in step with whatever entry is
				// selected.
				CountryCode countryInfo = (CountryCode) countrySpinner
						.getSelectedItem();
				String countrycode = countryInfo.getCountrycode();
				country_id = countryInfo.getCountry_id();
				countryCodeTextView.setText(countrycode);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		String loginWith = prefs.getLoginWith();
		// Only the exact values "facebook" and "google" count as social logins; any other value is
		// treated as an email login.
		if (loginWith.equals("facebook") || loginWith.equals("google")) {
			isLoginWithFaceBookorGoogle = true;
		} else {
			isLoginWithFaceBookorGoogle = false;
		}
		RegUser userDetails = Util.getUserDetails();
		// Cached details are used unless the last visit saved the profile; in that case the flag
		// is cleared here and fresh details are fetched, and the reply refreshes the cache.
		if (userDetails != null && !prefs.isUserProfileUpdated()) {
			populateDetails(userDetails);
			redButton.setOnClickListener(setListener());
		} else {
			prefs.setProfileUpdateStatus(false);
			WebManager.getInstance().getUserDetails(getActivity(),
					this);
		}

		emailAddEditText.setEnabled(false);
		if (isLoginWithFaceBookorGoogle) {
			// INVISIBLE rather than GONE keeps the layout spacing unchanged.
			view.findViewById(R.id.confirmPasswordContainer).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.passwordFieldContainer).setVisibility(View.INVISIBLE);
		} else {
			view.findViewById(R.id.confirmPasswordContainer).setVisibility(View.VISIBLE);
			view.findViewById(R.id.passwordFieldContainer).setVisibility(View.VISIBLE);
		}
		return view;

	}
	
	private void setTermsConition() {
		MovementMethod m = termsConditionTextView.getMovementMethod();
		// ClickableSpans only react to taps when the TextView has a LinkMovementMethod.
		if ((m == null) || !(m instanceof LinkMovementMethod)) {
			termsConditionTextView.setMovementMethod(LinkMovementMethod.getInstance());
		}

		termsConditonText = Util.setSpanBetweenTokens(termsConditonText, "%%",
				new ForegroundColorSpan(Color.rgb(255, 102, 0)),
				new UnderlineSpan(), new ClickableSpan() {
					@Override
					public void onClick(View view) {

						myCallback.changeFragment(R.id.container,
								new TermsConditionFragment(),
								"TermsConditionFragment");

					}
				});
		termsConditionTextView.setText(termsConditonText);
		// Works on the text returned by the first call, so the terms link and the privacy link
		// both survive in the final text.
		termsConditonText = Util.setSpanBetweenTokens(termsConditonText, "@@",
				new ForegroundColorSpan(Color.rgb(255, 102, 0)),
				new UnderlineSpan(), new ClickableSpan() {
					@Override
					public void onClick(View view) {
						myCallback.changeFragment(R.id.container,
								new PrivacyPolicyFragment(),
								"PrivacyPolicyFragment");
					}
				});
		termsConditionTextView.setText(termsConditonText);
	}
	
	private void pupulateCountryList() {
		// With no country list the spinner gets no adapter, so it has no items to select.
		if (Util.countryList != null) {
			countrySpinner.setAdapter(new ArrayAdapter(getActivity(),
					R.layout.spinner_text, Util.countryList));
		} else {
			countrySpinner.setAdapter(null);
		}

	}

	private View.OnClickListener setListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.redButton:
					// A result of the literal "true" means every check passed; any other value is
					// the error message to show.
					String validateMessage = isAllDataFilled();
					if (validateMessage.equals("true")) {
						RegUser user = new RegUser();
						user.setFirst_name(firstNameEditText.getText().toString());
						user.setLast_name(lastNameEditText.getText().toString());
						String countryCode = countryCodeTextView.getText().toString();
						String mobileNumber = mobileNumberEditTextView.getText().toString();
						// Stores the mobile as "<code>-<number>", for example "+44" and "7700"
						// give "+44-7700", the form populateDetails splits again.
						user.setMobile(countryCode + "-" + mobileNumber);
						user.setCountry_id(country_id);
						user.setCustomer_email(emailAddEditText.getText().toString());
						user.setPassword(passwordEditText.getText().toString());
						// On a mismatch a dialog is shown and no request is sent; for social
						// logins both hidden fields hold the same server password, so this check
						// passes.
						if(passwordEditText.getText().toString().equals(confirmPwdEditText.getText().toString())){
						WebManager.getInstance().updateUserDetails(getActivity(), MyAccountFragment.this,
								user,isLoginWithFaceBookorGoogle); 
						}else{
							Util.showDialog(getActivity(),getResources().getString(R.string.popup_app_title),
									getResources().getString(R.string.password_not_match));
						}
					} else {
						Util.showDialog(getActivity(),getResources().getString(R.string.popup_app_title), validateMessage);
					}
					break;
				default:
					break;
				}

			}
		};
	}

	
	public void checkValidityOfuser(BaseResponse response){
		if (response instanceof BaseResponse) {
			// Logs out when the response value equals the INVALID_USER name.
			if (response.getResponse().equals(Response.INVALID_USER.name())) {
				userLogout(getActivity());
			}
		}
	}
	
	@Override
	public <T> void processResponse(T response) {
		// a plain BaseResponse's INVALID_USER logs out below
		if (response instanceof RegUser)
			checkValidityOfuser((BaseResponse)response);
		// A null or empty reply means the server was not reached.
		if (response == null || response == "") {
			showMessage(R.string.server_not_contacted);
		}else {
			
			if (response instanceof RegUser) {
				regUserResponse = (RegUser) response;
				populateDetails(regUserResponse);
				Util.setUserDetails(regUserResponse);
				redButton.setOnClickListener(setListener());
			} else if(response instanceof BaseResponse) {
				BaseResponse baseResponse = (BaseResponse) response;
				if (baseResponse.getResponse().equals(
						Response.SUCCESS.name())) {

					// Index 0 holds the user id and index 2 the remember flag; the password is
					// stored only when remember is on, and otherwise an empty string is stored.
					Object[] loginRemeberChecked = prefs
							.isLoginRemeberChecked();
					boolean isRemembered = (Boolean) loginRemeberChecked[2];
					prefs.rememberUserIdPassword(loginRemeberChecked[0].toString(),
							isRemembered ? passwordEditText.getText().toString() : "", isRemembered);
					// The last login id is saved only for email logins.
					if (!isLoginWithFaceBookorGoogle) {
						prefs.setLastLoginId(emailAddEditText.getText().toString(),
								isRemembered ? passwordEditText.getText().toString() : "");
					}
					// Makes the next visit skip the cache and fetch fresh details.
					prefs.setProfileUpdateStatus(true);
					showMessage(R.string.profile_updated);
					removeCurrentFragementFromStack();
				}else if(baseResponse.getResponse().equals(Response.INVALID_USER.name())){ 
					userLogout(getActivity());
				}
			}
		}

	}

	private void populateDetails(RegUser regUserResponse) {
		if (regUserResponse != null) {
			// A null first name is shown as an empty field.
			String first_name = (regUserResponse.getFirst_name() == null) ? ""
					: regUserResponse.getFirst_name().toString();
			firstNameEditText.setText((first_name));
			lastNameEditText.setText(regUserResponse.getLast_name());

			// stored mobile number has the form "<country code>-<number>"
			String[] split = regUserResponse.getMobile().split("-");

			// A country id of 89 selects the first spinner entry; any other id is used directly as
			// the spinner position.
			if (regUserResponse.getCountry_id() == 89) {
				countrySpinner.setSelection(0);
			} else {
				countrySpinner
						.setSelection(regUserResponse.getCountry_id());
			}

			// Social logins get both password fields filled with the server password, so the
			// confirm check in the click handler passes.
			if (isLoginWithFaceBookorGoogle) {
				passwordEditText.setText(regUserResponse.getPassword());
				confirmPwdEditText.setText(regUserResponse.getPassword());
			}
			// The first part of the split is the dial code and the second is the local number, for
			// example "+44-7700" gives "+44" and "7700".
			countryCodeTextView.setText(split[0]);
			mobileNumberEditTextView.setText(split[1]);
			emailAddEditText.setText(regUserResponse.getCustomer_email());
		}
	}

	/**
	 * Checks run in a fixed order and the first failure's message is returned: names, a mobile of
	 * at least 4 characters, then email presence and format. For email logins both passwords must
	 * be present and the confirmation at least 6 characters; whether the two match is checked
	 * later by the click handler.
	 */
	private String isAllDataFilled() {

		String firstName = firstNameEditText.getText().toString();
		String lastName = lastNameEditText.getText().toString();
		String mobileNumber = mobileNumberEditTextView.getText().toString();
		String emailAddress = emailAddEditText.getText().toString();
		String password = passwordEditText.getText().toString();
		String confirmPwd = confirmPwdEditText.getText().toString();
		// The matcher is built up front but is consulted only if the earlier checks pass.
		matcher = pattern.matcher(emailAddress);

		if (firstName.equals("") && firstName != null) {
			return getResources().getString(
					R.string.please_enter_first_name);
		} else if (lastName.equals("") && lastName != null) {
			return getResources().getString(
					R.string.please_enter_last_name);
		} else if (mobileNumber.equals("") && mobileNumber != null) {
			return getResources().getString(R.string.please_enter_mobile_number);
		}else if (mobileNumber.length() < 4) {
			return getResources().getString(R.string.mobile_number_too_small);
		} else if (emailAddress.equals("") && emailAddress != null) {
			return getResources().getString(
					R.string.email_validation_message);
		} else if (!matcher.matches()) {
			return getResources().getString(
					R.string.please_enter_in_correct_fromat);
		}else if(!isLoginWithFaceBookorGoogle){
			//for facebook and google no password is entered
			if (password.equals("") && password != null) {
				return getResources().getString(R.string.password_validation_message);
			}else if(confirmPwd.equals("") && confirmPwd != null){
				return getResources().getString(R.string.please_confirm_password);
			}else if(confirmPwd.length() < 6){
				return getResources().getString(R.string.password_length);
			}else {
				return "true";
			}
		}
		
		return "true";
	}

}
