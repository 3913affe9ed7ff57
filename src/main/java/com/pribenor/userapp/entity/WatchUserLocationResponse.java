/*
 * Position of a user whose shared location is being watched, with a status telling whether sharing
 * is still on.
 */
package com.pribenor.userapp.entity;

public class WatchUserLocationResponse extends BaseResponse {

	/**
	 * "1" while the other party is sharing, "0" after it stopped.
	 */
	private String token_status;
	private double latitude;
	private double longitude;

	public String getToken_status() {
		return token_status;
	}
	public double getLatitude() {
		return latitude;
	}
	public double getLongitude() {
		return longitude;
	}

}
