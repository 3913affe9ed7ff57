/*
 * Holds a user's names, mobile, email, password and country id together with BaseResponse's uid
 * and token. Every field has a setter as well as a getter, so the object can be filled in by the
 * app and also read from a reply.
 */
package com.pribenor.userapp.entity;

public class RegUser extends BaseResponse {

	private String first_name;
	private String last_name;
	/**
	 * "<country code>-<number>", e.g. "852-91234567".
	 */
	private String mobile;
	private String customer_email;
	private String password;
	/**
	 * Integer rather than int, so it can stay null when no country is set.
	 */
	private Integer country_id;

	public String getFirst_name() {
		return first_name;
	}
	public void setFirst_name(String first_name) {
		this.first_name = first_name;
	}
	public String getLast_name() {
		return last_name;
	}
	public void setLast_name(String last_name) {
		this.last_name = last_name;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getCustomer_email() {
		return customer_email;
	}
	public void setCustomer_email(String customer_email) {
		this.customer_email = customer_email;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public Integer getCountry_id() {
		return country_id;
	}
	public void setCountry_id(Integer country_id) {
		this.country_id = country_id;
	}

}
