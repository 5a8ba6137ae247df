package de.gardavia.android.app.model;

/**
 * Static strings related to the different meal types
 */
public enum MealType {
	/**
	 * Constant names match the meal type strings used in the switches.
	 */
	breakfast,
	lunch,
	dinner,
	snack,
	sin
}
