/*
 * Holds one GeoSearch under the field query, the outer layer above its WikiPage list.
 */
package com.pribenor.userapp.entity;

public class Results {

	private GeoSearch query;

	public GeoSearch getQuery() {
		return query;
	}

	public void setQuery(GeoSearch query) {
		this.query = query;
	}

	
}
