/*
 * Runs one HTTP request off the UI thread, parses the reply with Gson and hands the result to the
 * screen or service that started it. A caller builds it with either a plain Context plus a request
 * id or a FragmentActivity, optionally sets a fragment and the post flag, then executes it with a
 * parameter map. onPreExecute may show a progress dialog whose text depends on network speed.
 * doInBackground picks POST or GET through WebService. onPostExecute dismisses the dialog and
 * routes the result by testing the fragment, then the context types, in a fixed order.
 */
package com.pribenor.userapp.web.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.google.gson.Gson;
import com.pribenor.userapp.CommonBaseActivity;
import com.pribenor.userapp.PlacesByDistance;
import com.pribenor.userapp.fragments.CommonBaseFragment;
import com.pribenor.userapp.util.Connectivity;

import java.util.HashMap;
import java.util.Map;

import movebee.userapp.GCMService;
import movebee.userapp.R;
import movebee.userapp.TaxiUserApplication;

public class HttpTask<T> extends AsyncTask<Map<String, Object>, Void, T>
{

	public boolean isPost() {
		return isPost;
	}

	/**
	 * Must be called before execute, because doInBackground reads the flag to choose webInvoke
	 * over webGet; left false, the request is a GET.
	 */
	public void setPost(boolean isPost) {
		this.isPost = isPost;
	}

	/*
	 * Set message while posting to the server
	 */
	protected String message = "Loading...";
	/**
	 * Each constructor fills only one of _context and context, and the other stays null;
	 * onPreExecute and onPostExecute rely on this to tell which kind of caller they serve.
	 */
	String _requestUrl;
	private ProgressDialog _dialog;
	FragmentActivity _context;
	Class<T> _responseType;
	String methodName;
	/**
	 * When set, it takes precedence over both contexts in onPostExecute.
	 */
	private CommonBaseFragment _fragment;
	private boolean isPost;
	private boolean isProgressBarShow;
	Context context;
	Activity mActivity;
	/**
	 * Passed back only to PlacesByDistance.processResponse, together with the result.
	 */
	private int reqId;
	private static final String TAG = HttpTask.class.getSimpleName();

	/**
	 * Leaves _context null, so the dialog and routing go through context.
	 */
	public HttpTask(Context context, String requestUrl, Class<T> responseType, String methodName, boolean isProgressBarShow, int reqId) {
		this.context = context;
		_requestUrl = requestUrl;
		_responseType = responseType;
		this.methodName = methodName;
		this.isProgressBarShow = isProgressBarShow;
		this.reqId = reqId;
	}
	
	/**
	 * Leaves context null and reqId at 0.
	 */
	public HttpTask(FragmentActivity context, String requestUrl,
			Class<T> responseType, String methodName,
			boolean isProgressBarShow)
	{
		this._context = context;
		_requestUrl = requestUrl;
		_responseType = responseType;
		this.methodName = methodName;
		this.isProgressBarShow = isProgressBarShow;
	}

	/**
	 * @param fragment
	 *            the _fragment to set
	 */
	public void setFragment(CommonBaseFragment fragment)
	{
		this._fragment = fragment;
	}

	/**
	 * @param loadingMessage
	 *            the message to set
	 */
	public void setMessage(String loadingMessage)
	{
		this.message = loadingMessage;
	}

	/**
	 * Connected mobile info takes precedence: Wi-Fi is checked when mobile is absent or not connected.
	 * Returns false when neither exists.
	 */
	private boolean isNetworkFast()
	{

		Connectivity
				.isConnectedMobile(TaxiUserApplication.getAppContext());
		Connectivity
				.isConnectedFast(TaxiUserApplication.getAppContext());
		boolean isNetworkAvailable = false;
		ConnectivityManager cm = (ConnectivityManager) TaxiUserApplication
				.getAppContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);

		// getNetworkInfo returns null for a type the device does not support, hence the null
		// checks below.
		NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if (netInfo != null && netInfo.isConnected()) {
			int networkType = netInfo.getType();
			int networkSubType = netInfo.getSubtype();
			isNetworkAvailable = Connectivity.isConnectionFast(
					networkType, networkSubType);
		} else if (wifiInfo != null) { //When Network type is not mobile get WiFi info
			int networkType = wifiInfo.getType();
			int networkSubType = wifiInfo.getSubtype();
			isNetworkAvailable = Connectivity.isConnectionFast(
					networkType, networkSubType);
		}

		return isNetworkAvailable;
	}

	public void responseReceiveWithinTenSecond(Context context)
	{
		new CountDownTimer(10000, 1000) {
			public void onTick(long millisUntilFinished) {

			}

			public void onFinish() {

			}

		}.start();

	}
	
	@Override
	public void onPreExecute()
	{
		// instanceof is false for null, so this chain prefers _context, falls back to context, and
		// shows nothing when neither is set.
		if (isProgressBarShow) {
			if (_context instanceof FragmentActivity) {
				showProgressBar(_context);
			} else if (context instanceof PlacesByDistance) {
				showProgressBar(context);
			} else if (context instanceof Context) {
				showProgressBar(context);
			}
		}
	}

	private void showProgressBar(Context context)
	{
		// The dialog is indeterminate and shows R.string.loading on a fast network,
		// R.string.loading_slow_speed otherwise; this runs on the UI thread, as
		// ProgressDialog.show requires.
		if (isNetworkFast()) {
			responseReceiveWithinTenSecond(context);
			_dialog = ProgressDialog.show(context, "", context.getResources()
					.getString(R.string.loading), true);
		} else {
			_dialog = ProgressDialog.show(context, "", context.getResources()
					.getString(R.string.loading_slow_speed), true);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected T doInBackground(@SuppressWarnings("unchecked") Map<String, Object>... params)
	{
		String responseText = "";
		T obj = null;
		try
		{
			WebService service = WebService.getInstance(_requestUrl);
			Map<String, Object> param = null;
			// Only the first map passed to execute is used; a null array falls back to an empty
			// map.
			if (params != null)
			{
				param = params[0];
			}
			else
				param = new HashMap<String, Object>();

			if (isPost) {
				responseText = service.webInvoke(methodName, param, null,false);
			} else {
			
				responseText = service.webGet(methodName, param);
			}
			// Prints the raw body to stderr before parsing, so it is visible even when parsing
			// fails.
			System.err.println("HTTP Response" + responseText);
				
			Gson gson = new Gson();
			// Gson returns null for an empty body, so a successful call can still deliver null.
			obj = gson.fromJson(responseText, _responseType);
		}
		catch (Exception e)
		{
			Log.d(TAG, "URL '" + _requestUrl + "'");
			e.printStackTrace();
			// On parse failure the raw response text is handed back instead
			obj = (T) responseText;
		}
		// AsyncTask passes this value to onPostExecute on the UI thread.
		return obj;
	}

	@Override
	protected void onPostExecute(T result)
	{
		try
		{

			// Each of the three blocks nulls _dialog after dismissing it, so later blocks see null
			// and skip it. The dialog is never dismissed twice.
			if (isProgressBarShow && _dialog != null && _dialog.isShowing()) {
				_dialog.dismiss();
				_dialog = null;
			}

			if (_context != null && _context instanceof FragmentActivity
					&& isProgressBarShow && _dialog != null
					&& _dialog.isShowing()) {
				_dialog.dismiss();
				_dialog = null;
			}

			if (context != null && _dialog != null
					&& _dialog.isShowing()) {

				_dialog.dismiss();
				_dialog = null;

			}

			// The order decides the receiver: the fragment first, then PlacesByDistance with
			// reqId, then GCMService, then _context as CommonBaseActivity, then context as
			// CommonBaseActivity. A result that matches none is dropped.
			if (_fragment instanceof CommonBaseFragment)
			{
				_fragment.processResponse(result);
			} 
			else if (context != null 
					&& context instanceof PlacesByDistance) 
			{
				((PlacesByDistance) context).processResponse(result, reqId);
			}
			else if (context != null 
					&& context instanceof GCMService) 
			{
				((GCMService) context).processResponse(result);
			}
			else if (_context != null 
					&& _context instanceof CommonBaseActivity) 
			{
				((CommonBaseActivity) _context).processResponse(result);
			}
			else if (context != null 
					&& context instanceof CommonBaseActivity) 
			{
				((CommonBaseActivity) context).processResponse(result);
			}
		}
		catch (Exception e)
		{
			// Exceptions from dismissing the dialog or from any processResponse are printed and
			// swallowed here, so they never reach the UI thread.
			e.printStackTrace();
		}
	}
}
