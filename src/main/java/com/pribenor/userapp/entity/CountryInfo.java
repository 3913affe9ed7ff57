package com.pribenor.userapp.entity;

import java.util.Locale;

public class CountryInfo {

	private String countryName;
	private String realCountryName;
	private Locale Locale;
	public CountryInfo( String countryName,String realCountryName,Locale locale ) {
		super();
		this.countryName = countryName;
		this.realCountryName = realCountryName;
		this.Locale = locale;
	}
	public String getCountryName() {
		return countryName;
	}
	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}
	public Locale getLocale() {
		return Locale;
	}
	/**
	 * Here the bare name Locale means the field, not java.util.Locale, because a variable wins
	 * over a type name in an expression.
	 */
	public void setLocale(Locale locale) {
		Locale = locale;
	}
	
	public String getRealCountryName() {
		return realCountryName;
	}
	public void setRealCountryName(String realCountryName) {
		this.realCountryName = realCountryName;
	}
	
	
}
