/*
 * Reply to a password request, carrying only a response status.
 */
package com.pribenor.userapp.entity;

/**
 * Not a BaseResponse: the login screens test BaseResponse first.
 */
public class PasswordResponse {

	private String response;

	public String getResponse() {
		return response;
	}

}
