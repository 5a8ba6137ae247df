/*
 * Holds a day's point figures: quota, cheat points and their validity, points used on food and
 * sin, and points earned by activities.
 */
package de.gardavia.android.app.model;

import org.joda.time.DateTime;

public class Points {
	public double quota;
	public double quota_today;
	public double cheat_points;
	public double cheat_points_today;
	public DateTime cheat_points_valid;
	public double used_food;
	public double earned_activities;
	public double used_sin = 0;
}
