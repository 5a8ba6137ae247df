package de.gardavia.android.app.model;

/**
 * Represents a single food entry of a diary with its name and points
 */
@SuppressWarnings("unused")
public class DummyDiaryFoodEntry {
	/**
	 * Plain holder of a food name and its points.
	 */
	public String foodName;
	public double points;

	public DummyDiaryFoodEntry(String name, double points) {
		this.foodName = name;
		this.points = points;
	}
}
