/*
 * A named place with its district, latitude and longitude, filled field by field through its
 * setters.
 */
package com.pribenor.userapp.entity;

public class FixedLocations {

	private long id;
	private double lat;
	private double lng;
	private String name;
	private String district;

	public void setId(long id) {
		this.id = id;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public void setLng(double lng) {
		this.lng = lng;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setDistrict(String district) {
		this.district = district;
	}

}
