/*
 * Holds the fields common to the ride service's replies: a response status, the user's uid and
 * token, and a call-centre number. Many reply types extend it, so an instanceof BaseResponse test
 * matches all of them.
 */
package com.pribenor.userapp.entity;

import java.io.Serializable;

public class BaseResponse implements Serializable {

	private String response;
	private String uid;
	private String token;
	private String call_center_number;

	public String getResponse() {
		return response;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getCall_center_number() {
		return call_center_number;
	}

}
