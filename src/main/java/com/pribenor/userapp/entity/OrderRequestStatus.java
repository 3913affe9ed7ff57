/*
 * Status reply for a taxi order request. It carries a message, the request id, a cancelled flag,
 * the taxi's coordinates as strings, its number and a mobile number, plus the common BaseResponse
 * fields.
 */
package com.pribenor.userapp.entity;

public class OrderRequestStatus extends BaseResponse {

	private String message;
	private String order_request_id;
	private String isCancelled;
	private String lat;
	private String lng;
	private String taxiNumber;
	private String mobile;

	public String getMessage() {
		return message;
	}
	public String getOrder_request_id() {
		return order_request_id;
	}
	public String getIsCancelled() {
		return isCancelled;
	}
	public String getLat() {
		return lat;
	}
	public String getLng() {
		return lng;
	}
	public String getTaxiNumber() {
		return taxiNumber;
	}
	public String getMobile() {
		return mobile;
	}

}
