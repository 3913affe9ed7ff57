/*
 * Holds a list of WikiPage items.
 */
package com.pribenor.userapp.entity;

import java.util.List;

public class ImageSearch {

	/**
	 * Stored under the name prefixsearch, although getPages and setPages read and write it.
	 */
	private List<WikiPage> prefixsearch;

	public List<WikiPage> getPages() {
		return prefixsearch;
	}

	public void setPages(List<WikiPage> pages) {
		this.prefixsearch = pages;
	}
	
	
}
