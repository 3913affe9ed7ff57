/*
 * Carries one country's numeric id, code and name as a BaseResponse subtype.
 */
package com.pribenor.userapp.entity;

public class CountryCode extends BaseResponse{

	/**
	 * A boxed Integer, so the id is null rather than 0 when never set.
	 */
	private Integer country_id;
	private String countrycode;
	private String country_name;
	
	public Integer getCountry_id() {
		return country_id;
	}
	public String getCountry_name() {
		return country_name;
	}
	public String getCountrycode() {
		return countrycode;
	}
	public void setCountry_id(Integer country_id) {
		this.country_id = country_id;
	}
	public void setCountry_name(String country_name) {
		this.country_name = country_name;
	}
	public void setCountrycode(String countrycode) {
		this.countrycode = countrycode;
	}
	/**
	 * Renders only the country name, and returns null if that was never set.
	 */
	@Override
	public String toString() {
		return country_name;
	}
	
}
