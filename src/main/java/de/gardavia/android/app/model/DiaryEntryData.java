package de.gardavia.android.app.model;

/**
 * Represents a diary entry which contains a number of food reference for each Meal Type
 */
public class DiaryEntryData {
	public MealSection breakfast;
	public MealSection lunch;
	public MealSection dinner;
	public MealSection snack;
	public MealSection sin;

	/**
	 * Returns null for an unknown type; a null mealType throws in the switch.
	 */
	public MealSection getByMealType(String mealType) {
		switch (mealType) {
			case "breakfast": {
				return this.breakfast;
			}
			case "lunch": {
				return this.lunch;
			}
			case "dinner": {
				return this.dinner;
			}
			case "snack": {
				return this.snack;
			}
			case "sin": {
				return this.sin;
			}
		}

		return null;
	}
}
