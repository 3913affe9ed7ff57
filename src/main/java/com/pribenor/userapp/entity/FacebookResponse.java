/*
 * Reply to a Facebook-based sign-in, carrying the account's uid, token and password.
 * LauncherActivity passes it on to LoginFragment.
 */
package com.pribenor.userapp.entity;

/**
 * Not a BaseResponse: the login screens test BaseResponse first.
 */
public class FacebookResponse {

	private String uid;
	private String token;
	private String password;

	public String getUid() {
		return uid;
	}
	public String getToken() {
		return token;
	}
	public String getPassword() {
		return password;
	}

}
