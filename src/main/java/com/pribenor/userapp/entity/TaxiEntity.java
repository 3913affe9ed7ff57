/*
 * Wraps a single TaxiResponse, read and written through getResposne and setResposne.
 */
package com.pribenor.userapp.entity;

public class TaxiEntity {

	private TaxiResponse response;
	
	
	public TaxiResponse getResposne() {
		return response;
	}

	public void setResposne(TaxiResponse response) {
		this.response = response;
	}

}
