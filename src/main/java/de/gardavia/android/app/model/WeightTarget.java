package de.gardavia.android.app.model;

import org.joda.time.DateTime;

/**
 * Represents weight targets as part of the User object
 */
@SuppressWarnings("unused")
public class WeightTarget {
	/**
	 * One diet target with its start and end dates.
	 */
	public DateTime target_end;
	public DateTime target_start;
	public DateTime success_date;
	public String diet_type;
	public float weight_target;
}
