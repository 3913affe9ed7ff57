// Stand-in for Google Play services Google+ (com.google.android.gms.plus.model.people): the signed-in person.
package com.google.android.gms.plus.model.people;

public class Person {
	private final String id;
	private final Name name;

	public Person(String id, String givenName, String familyName) {
		this.id = id;
		this.name = new Name(givenName, familyName);
	}

	public String getId() {
		return id;
	}

	public Name getName() {
		return name;
	}

	/**
	 * Joined from given and family name here; Google+ returned the profile's own display name.
	 */
	public String getDisplayName() {
		return ((name.givenName == null ? "" : name.givenName) + " " + (name.familyName == null ? "" : name.familyName)).trim();
	}

	public static class Name {
		private final String givenName;
		private final String familyName;

		Name(String givenName, String familyName) {
			this.givenName = givenName;
			this.familyName = familyName;
		}

		public String getGivenName() {
			return givenName;
		}

		public String getFamilyName() {
			return familyName;
		}
	}
}
