/*
 * Holds one ImageSearch under the field query, the outer layer above its WikiPage list.
 */
package com.pribenor.userapp.entity;

public class ImageResults {

	private ImageSearch query;

	public ImageSearch getQuery() {
		return query;
	}

	public void setQuery(ImageSearch query) {
		this.query = query;
	}

	
}
