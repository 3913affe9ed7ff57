/*
 * One leg of a Directions route, holding only its distance.
 */
package com.pribenor.userapp.entity;

public class Legs {

	private Distance distance;

	public Distance getDistance() {
		return distance;
	}

}
