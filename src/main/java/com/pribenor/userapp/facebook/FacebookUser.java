/*
 * Holds a Facebook profile's id, names and email as read from the reply, with no setters.
 */
package com.pribenor.userapp.facebook;

/**
 * The Graph "me" reply; the field names are those of its JSON.
 */
public class FacebookUser {

	/**
	 * Has no getter of its own; only getPassword returns it.
	 */
	private String id;
	private String first_name;
	private String last_name;
	private String email;

	public String getFirst_name() {
		return first_name;
	}

	public String getLast_name() {
		return last_name;
	}

	public String getEmail() {
		return email;
	}

	/**
	 * A Facebook account has no password of ours, so its account id stands in for it.
	 */
	public String getPassword() {
		return id;
	}
}
