/*
 * Groups a response string, a remaining time and two dates, all kept as text, into a
 * Java-serializable object.
 */
package com.pribenor.userapp.entity;

import java.io.Serializable;

public class VpnInfo implements Serializable {
	
	/**
	 * A fixed serialization id with package access. Keeping it unchanged lets instances serialized
	 * earlier still load after compatible edits.
	 */
	static final long serialVersionUID = -4064533391522094089L;
	
	private String response;
	private String remaining_time;
	private String previous_date;
	/**
	 * Dates are stored as unparsed strings.
	 */
	private String currentDate;
	
	
	public String getRemaining_time() {
		return remaining_time;
	}
	public void setRemaining_time(String remaining_time) {
		this.remaining_time = remaining_time;
	}
	public String getPrevious_date() {
		return previous_date;
	}
	public void setPrevious_date(String previous_date) {
		this.previous_date = previous_date;
	}
	public String getResponse() {
		return response;
	}
	public void setResponse(String response) {
		this.response = response;
	}
	public String getCurrentDate() {
		return currentDate;
	}
	public void setCurrentDate(String currentDate) {
		this.currentDate = currentDate;
	}

}
