/*
 * Keeps a food list that Gson fills, plus a map from id to food built from it, so references
 * resolve without scanning the list. buildIndex must run after foods is set and before either
 * lookup.
 */
package de.gardavia.android.app.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Represents a list of food which is indexed for easier searching
 */
public class IndexedFoodList {
	public ArrayList<Food> foods;

	// transient so that Gson ignores this field
	transient public HashMap<String, Food> foodIndex;

	public void buildIndex() {
		// Rebuilds the index from scratch. When two foods share an id, the later one wins.
		this.foodIndex = new HashMap<String, Food>();
		Iterator<Food> foodIterator = this.foods.iterator();
		while (foodIterator.hasNext()) {
			Food currentFood = foodIterator.next();
			this.foodIndex.put(currentFood.id, currentFood);
		}
	}

	public ArrayList<Food> getFoodsByReference(List<FoodReference> foodReferences) {
		ArrayList<Food> result = new ArrayList<Food>();
		for (FoodReference foodReference : foodReferences) {
			// An unknown id adds null, so the result always has one entry per reference, in the
			// same order.
			result.add(this.foodIndex.get(foodReference.id));
		}

		return result;
	}

	public Food getFoodByReference(FoodReference foodReference) {
		return this.foodIndex.get(foodReference.id);
	}
}
