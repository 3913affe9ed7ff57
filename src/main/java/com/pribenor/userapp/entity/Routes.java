/*
 * One route of a Directions reply, made of legs.
 */
package com.pribenor.userapp.entity;

public class Routes {

	private Legs[] legs;

	public Legs[] getLegs() {
		return legs;
	}

}
