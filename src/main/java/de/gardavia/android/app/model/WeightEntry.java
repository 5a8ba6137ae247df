/*
 * Records one day's body measurements, keyed by entry_date: weight, several girths, body fat and
 * confection.
 */
package de.gardavia.android.app.model;

import org.joda.time.LocalDate;

@SuppressWarnings("unused")
public class WeightEntry {
	public LocalDate entry_date;
	public float weight;
	public float breast;
	public float waist;
	public float hip;
	public float thigh;
	public float upper_arm;
	public float body_fat;
	public int confection;
}
