/*
 * Holds the callback through which sign-in reports success or an error text.
 */
package com.pribenor.userapp.facebook;

public class SessionEvents {

	public interface AuthListener {
		void onAuthSucceed();

		void onAuthFail(String error);
	}
}
