/*
 * Holds a pickup and a destination on top of BaseResponse. Each one is an address string plus
 * latitude and longitude doubles, and the object can be Java-serialized.
 */
package com.pribenor.userapp.entity;

import java.io.Serializable;

public class AddressLocations extends BaseResponse implements Serializable{
	/**
	 * A fixed serialization id. Without it the JVM derives one from the class shape, so any edit
	 * would make previously serialized objects fail to load.
	 */
	private static final long serialVersionUID = -9097621420962321831L;
	private String pickuplocation;
	/**
	 * Coordinates are primitive doubles, so an unset point reads as 0.0, 0.0 instead of null. That
	 * cannot be told apart from a real point at 0, 0.
	 */
	private double pickup_title_lat;
	private double pickup_title_long;
	private String destination_address;
	private double dest_title_lat;
	private double dest_title_long;

	
	public String getPickuplocation() {
		return pickuplocation;
	}
	public void setPickuplocation(String pickuplocation) {
		this.pickuplocation = pickuplocation;
	}
	public double getPickup_title_lat() {
		return pickup_title_lat;
	}
	public void setPickup_title_lat(double pickup_title_lat) {
		this.pickup_title_lat = pickup_title_lat;
	}
	public double getPickup_title_long() {
		return pickup_title_long;
	}
	public void setPickup_title_long(double pickup_title_long) {
		this.pickup_title_long = pickup_title_long;
	}
	public String getDestination_address() {
		return destination_address;
	}
	public void setDestination_address(String destination_address) {
		this.destination_address = destination_address;
	}
	public double getDest_title_lat() {
		return dest_title_lat;
	}
	public void setDest_title_lat(double dest_title_lat) {
		this.dest_title_lat = dest_title_lat;
	}
	public double getDest_title_long() {
		return dest_title_long;
	}
	public void setDest_title_long(double dest_title_long) {
		this.dest_title_long = dest_title_long;
	}

}
