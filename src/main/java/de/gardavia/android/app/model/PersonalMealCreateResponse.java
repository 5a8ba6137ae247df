package de.gardavia.android.app.model;

/**
 * Represents the response of a personal meal POST/create
 */
public class PersonalMealCreateResponse {
	/**
	 * Id assigned by the server to the newly created meal.
	 */
	public String id;
}
