// Stand-in for Google Play services Google+ (com.google.android.gms.plus.PlusClient): signs in the one account a run or test sets.
package com.google.android.gms.plus;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.model.people.Person;

public class PlusClient implements GooglePlayServicesClient {
	private static volatile Person account;
	private static volatile String accountEmail;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ConnectionCallbacks callbacks;
	private final OnConnectionFailedListener failedListener;
	private Person person;
	private String accountName;
	private boolean connected;
	private boolean connecting;

	/** Sets the one signed-in account; id null clears it. */
	public static void setAccount(String id, String givenName, String familyName, String email) {
		account = id == null ? null : new Person(id, givenName, familyName);
		accountEmail = id == null ? null : email;
	}

	PlusClient(ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
		this.callbacks = callbacks;
		this.failedListener = failedListener;
	}

	@Override
	public void connect() {
		if (connected || connecting) {
			return;
		}
		connecting = true;
		handler.post(new Runnable() {
			public void run() {
				connecting = false;
				Person signedIn = account;
				if (signedIn == null) {
					// No resolution is attached, unlike Play services, which offers account
					// choice.
					failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, null));
					return;
				}
				person = signedIn;
				accountName = accountEmail;
				connected = true;
				callbacks.onConnected(null);
			}
		});
	}

	@Override
	public void disconnect() {
		connected = false;
		person = null;
		accountName = null;
	}

	@Override
	public boolean isConnected() {
		return connected;
	}

	/**
	 * Keeps the client connected and the static account set, unlike Play services, which clears
	 * the default account so another may be chosen.
	 */
	public void clearDefaultAccount() {
		person = null;
		accountName = null;
	}

	public Person getCurrentPerson() {
		return connected ? person : null;
	}

	public String getAccountName() {
		return connected ? accountName : null;
	}

	public static class Builder {
		private final ConnectionCallbacks callbacks;
		private final OnConnectionFailedListener failedListener;

		public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
			this.callbacks = callbacks;
			this.failedListener = failedListener;
		}

		/**
		 * Actions are ignored.
		 */
		public Builder setActions(String... actions) {
			return this;
		}

		public PlusClient build() {
			return new PlusClient(callbacks, failedListener);
		}
	}
}
