/*
 * A taxi's position as numeric latitude and longitude, with the common reply fields.
 */
package com.pribenor.userapp.entity;

public class TaxiLocationResponse extends BaseResponse {

	private double lat;
	private double lng;

	public double getLat() {
		return lat;
	}
	public double getLng() {
		return lng;
	}

}
