package de.gardavia.android.app.model;

import java.util.ArrayList;

/**
 * Represents search results which are grouped by id returning food names
 */
public class SearchGrouping {
	/**
	 * One group id together with the names of its foods.
	 */
	public String id;
	public ArrayList<String> foods;
}
