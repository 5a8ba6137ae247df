package de.gardavia.android.app.model;

import java.util.ArrayList;

/**
 * Represents the foods and meals of one meal type, e.g. breakfast, lunch
 */
public class MealSection {
	public ArrayList<FoodReference> foods;
	public ArrayList<Meal> meals;

	/**
	 * Both sums throw when their list is null.
	 */
	public float getFoodPointsSum() {
		float result = 0;
		for (FoodReference ref : this.foods) {
			result += ref.points;
		}
		return result;
	}

	public float getMealsPointsSum() {
		float result = 0;
		for (Meal ref : this.meals) {
			result += ref.getPointsSum();
		}
		return result;
	}

	public float getPointsSum() {
		return this.getFoodPointsSum() + this.getMealsPointsSum();
	}
}
