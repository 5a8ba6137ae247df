/*
 * Wraps the food list of one search; BodymassModel keeps the latest one.
 */
package de.gardavia.android.app.model;

import java.util.ArrayList;

public class SearchResult {

	public ArrayList<Food> foods;

}
