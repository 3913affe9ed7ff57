/*
 * Records one ride's date, pickup, destination and request id, all as strings, on top of
 * BaseResponse.
 */
package com.pribenor.userapp.entity;

public class MyRide extends BaseResponse {

	/**
	 * The date is kept as raw text and never parsed here.
	 */
	private String date;
	private String destination;
	private String pickup;
	private String requestID;
	/**
	 * Static, and returns a fixed constant without touching any instance state.
	 */
	public static long getSerialversionuid() {
		return -5512343556479107331L;
	}
	public String getDate() {
		return date;
	}
	public String getDestination() {
		return destination;
	}
	public String getPickup() {
		return pickup;
	}
	public String getRequestID() {
		return requestID;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public void setDestination(String destination) {
		this.destination = destination;
	}
	public void setPickup(String pickup) {
		this.pickup = pickup;
	}
	public void setRequestID(String requestID) {
		this.requestID = requestID;
	}

	
}
