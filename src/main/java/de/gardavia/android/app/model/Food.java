/*
 * Holds one food item as plain public fields.
 */
package de.gardavia.android.app.model;

import org.joda.time.DateTime;

public class Food {

	public String id;
	public String name;
	public String parent;
	public String portion;
	public String portion_p;
	public String cat_id;
	public String pack_unit;
	public int pack_amount;
	public int count_use;
	public DateTime last_use;
	public float points_pp;
	public float points;
	public String name_sim;
	public String company;
	public String company_sim;
	public boolean is_fav;
	public boolean visible;
	public String match;

	@Override
	public String toString() {
		// toString gives only the name, so anything that prints a Food shows that name, or null
		// when unset.
		return name;
	}
}
