/*
 * Refers to a food by id, together with its points and packing amount and unit.
 */
package de.gardavia.android.app.model;

/**
 * Represents a reference to a food
 */
public class FoodReference {
	public String id;
	public float points;
	public float food_packing;
	public String food_packing_unit;

	@Override
	public boolean equals(Object o) {
		// Compares ids only, so references with different points are equal. This object's id must
		// be non-null.
		return o != null && FoodReference.class.isInstance(o) && ((FoodReference) o).id.equals(this.id);
	}
}
