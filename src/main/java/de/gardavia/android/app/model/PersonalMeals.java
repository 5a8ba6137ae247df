/*
 * Groups personal meals into five lists, one per meal type, and inherits a food list with its
 * index. getAsOneList flattens the lists in a fixed order and tags each meal with its type.
 * setFromOneList routes each meal back by that tag, replacing a meal with an equal id or appending
 * it. Meals that did not come from getAsOneList need mealType set before being passed in.
 */
package de.gardavia.android.app.model;

import java.util.ArrayList;

/**
 * Represents a collection of personal meals
 */
public class PersonalMeals extends IndexedFoodList {
	public ArrayList<Meal> breakfast;
	public ArrayList<Meal> lunch;
	public ArrayList<Meal> dinner;
	public ArrayList<Meal> snack;
	public ArrayList<Meal> sin;

	/**
	 * Starting with empty lists lets addPersonalMeal and getAllCount work before any meals arrive.
	 */
	public PersonalMeals() {
		this.breakfast = new ArrayList<Meal>();
		this.lunch = new ArrayList<Meal>();
		this.dinner = new ArrayList<Meal>();
		this.snack = new ArrayList<Meal>();
		this.sin = new ArrayList<Meal>();
	}

	/**
	 * Counts meals only, not the inherited foods.
	 */
	public int getAllCount() {
		return (
			this.breakfast.size() +
			this.lunch.size() +
			this.dinner.size() +
			this.snack.size() +
			this.sin.size()
		);
	}

	/**
	 * The order is breakfast, lunch, dinner, snack, sin. For example, two breakfast meals and one
	 * sin meal land at indexes 0, 1 and 2.
	 */
	public ArrayList<Meal> getAsOneList() {
		ArrayList<Meal> result = new ArrayList<Meal>();

		for (Meal item : this.breakfast) {
			// The tag is written onto the same Meal objects held in the per-type lists.
			item.mealType = "breakfast";
			result.add(item);
		}
		for (Meal item : this.lunch) {
			item.mealType = "lunch";
			result.add(item);
		}
		for (Meal item : this.dinner) {
			item.mealType = "dinner";
			result.add(item);
		}
		for (Meal item : this.snack) {
			item.mealType = "snack";
			result.add(item);
		}
		for (Meal item : this.sin) {
			item.mealType = "sin";
			result.add(item);
		}

		return result;
	}

	public void setFromOneList(ArrayList<Meal> list, boolean resetList) {
		// Without reset, meals are merged into the existing lists. With reset, every earlier meal
		// is dropped first.
		if (resetList) {
			this.breakfast = new ArrayList<Meal>();
			this.lunch = new ArrayList<Meal>();
			this.dinner = new ArrayList<Meal>();
			this.snack = new ArrayList<Meal>();
			this.sin = new ArrayList<Meal>();
		}

		for (Meal item : list) {
			int itemIndex;
			// mealType must be non-null or the switch throws. Unknown types are skipped.
			switch (item.mealType) {
				case "breakfast": {
					// indexOf uses Meal.equals, so a meal whose id is already present is replaced
					// in place. For example, [A, B] plus a new B gives [A, B'], not [A, B, B'].
					itemIndex = this.breakfast.indexOf(item);
					if (itemIndex != -1) {
						this.breakfast.set(itemIndex, item);
					}
					else {
						this.breakfast.add(item);
					}
					break;
				}
				case "lunch": {
					itemIndex = this.lunch.indexOf(item);
					if (itemIndex != -1) {
						this.lunch.set(itemIndex, item);
					}
					else {
						this.lunch.add(item);
					}
					break;
				}
				case "dinner": {
					itemIndex = this.dinner.indexOf(item);
					if (itemIndex != -1) {
						this.dinner.set(itemIndex, item);
					}
					else {
						this.dinner.add(item);
					}
					break;
				}
				case "snack": {
					itemIndex = this.snack.indexOf(item);
					if (itemIndex != -1) {
						this.snack.set(itemIndex, item);
					}
					else {
						this.snack.add(item);
					}
					break;
				}
				case "sin": {
					itemIndex = this.sin.indexOf(item);
					if (itemIndex != -1) {
						this.sin.set(itemIndex, item);
					}
					else {
						this.sin.add(item);
					}
					break;
				}
			}
		}
	}
}
