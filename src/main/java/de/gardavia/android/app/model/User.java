/*
 * Holds the signed-in user's profile as public fields. BodymassModel stores it as JSON.
 */
package de.gardavia.android.app.model;

import org.joda.time.DateTime;

public class User {
	public WeightTarget[] weight_targets;
	public String[] roles;
	public String header_image;
	public String profile_image;
	public String username;
	public DateTime birthday;
	public boolean locked;
	public String cancellation;
	public String email;
	public String[] android_device_identifiers;
	public long id;
	public DateTime inserted_at;
	public int height;
	public String gender;

	public int[] flags;

	/**
	 * Builds a new UserFlags on each call, around this same flags array rather than a copy.
	 */
	public UserFlags getUserFlags() {
		return new UserFlags(this.flags);
	}
}
