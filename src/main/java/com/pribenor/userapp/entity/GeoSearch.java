/*
 * Wraps a list of WikiPage items held in a field named geosearch; Results reaches it through its
 * query field.
 */
package com.pribenor.userapp.entity;

import java.util.List;

public class GeoSearch {

	private List<WikiPage> geosearch;

	public List<WikiPage> getGeosearch() {
		return geosearch;
	}

	public void setGeosearch(List<WikiPage> geosearch) {
		this.geosearch = geosearch;
	}
	
}
