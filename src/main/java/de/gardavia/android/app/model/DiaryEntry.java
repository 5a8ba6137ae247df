package de.gardavia.android.app.model;

import org.joda.time.DateTime;

/**
 * Represents a diary entry which contains a number of food/meal references a Meal Type
 */
public class DiaryEntry extends IndexedFoodList {
	/**
	 * The local date of this value is the key in the model's diary map.
	 */
	public DateTime date;
	public Points points;
	public DiaryEntryData entry_data;
}
