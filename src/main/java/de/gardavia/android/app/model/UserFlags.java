package de.gardavia.android.app.model;

/**
 * Wraps the flag values of a user
 */
public class UserFlags {
	/**
	 * Holds the array that was passed in, not a copy.
	 */
	public int[] flags;

	public UserFlags(int[] flags) {
		this.flags = flags;
	}
}
