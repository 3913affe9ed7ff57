/*
 * Pairs two country name strings with a Locale. The constructor sets all three, and each can be
 * replaced later through its setter; nothing ties the names to the locale.
 */
package com.pribenor.userapp.entity;

import java.util.Locale;

public class CountryInfo {

	private String countryName;
	private String realCountryName;
	private Locale locale;
	/**
	 * Stores the arguments as given, with no null checks.
	 */
	public CountryInfo( String countryName,String realCountryName,Locale locale ) {
		super();
		this.countryName = countryName;
		this.realCountryName = realCountryName;
		this.locale = locale;
	}
	public String getCountryName() {
		return countryName;
	}
	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}
	public Locale getLocale() {
		return locale;
	}
	public void setLocale(Locale locale) {
		this.locale = locale;
	}
	
	public String getRealCountryName() {
		return realCountryName;
	}
	public void setRealCountryName(String realCountryName) {
		this.realCountryName = realCountryName;
	}
	
	
}
