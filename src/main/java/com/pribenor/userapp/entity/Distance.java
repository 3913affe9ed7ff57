/*
 * The distance part of a Directions route leg, read only as its display text.
 */
package com.pribenor.userapp.entity;

public class Distance {

	/**
	 * "12.3 km" or "850 m".
	 */
	private String text;

	public String getText() {
		return text;
	}

}
