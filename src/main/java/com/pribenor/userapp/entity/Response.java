/*
 * Lists the status values a response can carry. Enum order fixes each constant's ordinal, so
 * inserting or reordering constants changes ordinal() results.
 */
package com.pribenor.userapp.entity;

public enum Response {

	SUCCESS,
	FAILURE,
	NO_DATA_EXIST,
	POST_DATA_EMPTY,
	NO_DATA,
	ALREADY_USED,
	INVALID_USER,
	ALREADY_LOGIN,
	TAXI_NOT_EXIST,
	PAYMENT_UNSUCCESSFULL,
	ORDER_NOT_PLACED,
	INVALID_TOKEN,
	ACCEPTED,
	NOTIFICATION_SENT,
	EMAIL_SENT,
	EMAIL_ALREADY_EXIST,
	MOBILE_ALREADY_EXIST, 
	USER_ALREADY_LOGIN_WITH_DIFFERENT_DEVICE,
	NO_RECORD_FOUND,
	ORDER_NOT_ACCEPTED,
	START, 
	STOP
	
}
