/*
 * Describes a named meal as a list of food references whose points it sums. Meals compare by id.
 */
package de.gardavia.android.app.model;

import java.util.ArrayList;

/**
 * Represents a meal of food
 */
public class Meal {
	public boolean recurring;
	public String name;
	public String id;
	public ArrayList<FoodReference> foods;

	/**
	 * Skipped by Gson. PersonalMeals.getAsOneList sets it to record which list the meal came from.
	 */
	transient public String mealType;

	public float getPointsSum() {
		float result = 0;
		// foods must be non-null; an empty list gives 0.
		for (FoodReference ref : this.foods) {
			result += ref.points;
		}
		return result;
	}

	@Override
	public boolean equals(Object o) {
		return o != null && Meal.class.isInstance(o) && ((Meal) o).id.equals(this.id);
	}
}
