/*
 * Profile of a Google account signed in through the app: its id, first and last name, and email.
 * The id stands in as the password.
 */
package com.pribenor.userapp.entity;

public class GoogleUser {

	private String id;
	private String firstName;
	private String lastName;
	private String email;

	public GoogleUser(String id, String firstName, String lastName, String displayName, String email) {
		this.id = id;
		this.firstName = firstName;
		this.lastName = lastName;
		this.email = email;
	}

	public String getFirstName() {
		return firstName;
	}
	public String getLastName() {
		return lastName;
	}
	public String getEmail() {
		return email;
	}
	/**
	 * A Google account has no password here; the ride service gets the account id instead.
	 */
	public String getPassword() {
		return id;
	}

}
