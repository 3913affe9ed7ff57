/*
 * Reply to a location-sharing request: a response status and a message.
 */
package com.pribenor.userapp.entity;

/**
 * Not a BaseResponse: MenuFragment would take a "SUCCESS" stop-sharing reply for its logout reply.
 */
public class ShareLocationResponse {

	private String response;
	private String message;

	public String getResponse() {
		return response;
	}
	public String getMessage() {
		return message;
	}

}
