/*
 * Pairs a place string with a second string stored in the field refrence, using plain getters and
 * setters.
 */
package com.pribenor.userapp.entity;

public class PlaceInfo {
	
	private String place;
	private String refrence;
	public String getPlace() {
		return place;
	}
	public void setPlace(String place) {
		this.place = place;
	}
	public String getRefrence() {
		return refrence;
	}
	public void setRefrence(String refrence) {
		this.refrence = refrence;
	}

}
