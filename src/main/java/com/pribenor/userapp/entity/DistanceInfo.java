/*
 * Top of the routes, then legs, then distance chain in the reply.
 */
package com.pribenor.userapp.entity;

/**
 * Google Directions reply; only the route distance is read.
 */
public class DistanceInfo {

	private Routes[] routes;

	public Routes[] getRoutes() {
		return routes;
	}

}
