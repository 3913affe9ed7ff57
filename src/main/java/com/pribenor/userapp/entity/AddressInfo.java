/*
 * Serializable value object for an address with its latitude, longitude and a bookmark flag.
 * TranslateAddressActivity lists these from the database and moves the map to a tapped one's
 * coordinates, copying its text into the search field.
 */
package com.pribenor.userapp.entity;

import java.io.Serializable;

/**
 * A bookmarked or selected address.
 */
public class AddressInfo implements Serializable {

	private long id;
	private double lat;
	private double lng;
	private String address;
	private boolean bookmark;

	public void setId(long id) {
		this.id = id;
	}
	public double getLat() {
		return lat;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public double getLng() {
		return lng;
	}
	public void setLng(double lng) {
		this.lng = lng;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public boolean isBookmark() {
		return bookmark;
	}
	public void setBookmark(boolean bookmark) {
		this.bookmark = bookmark;
	}

}
