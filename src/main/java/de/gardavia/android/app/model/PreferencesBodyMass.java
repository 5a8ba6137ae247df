/*
 * Collects app-wide constants. These are the website and image base addresses and pages built from
 * them, the service timeout, client credentials, font asset paths, the push sender id and user
 * flag numbers.
 */
package de.gardavia.android.app.model;

public class PreferencesBodyMass {
	public static final String URL_WEBSITE = "https://www.fitdiary.example";
	public static final String BASE_IMAGE_URL = "https://api.fitdiary.example";
	/**
	 * Built from URL_WEBSITE, so changing that base moves all four pages with it.
	 */
	public static final String URL_IMPRINT = URL_WEBSITE + "/imprint";
	public static final String URL_PRIVACY = URL_WEBSITE + "/terms#privacy";
	public static final String LINK_REGISTER = URL_WEBSITE + "/registration";
	public static final String LINK_PASSWORD = URL_WEBSITE + "/lost-password/request";

	/**
	 * 30 * 1000 = 30000.
	 */
	public static final int SERVICE_TIMEOUT = 30 * 1000;

	public static final String CLIENT_ID = "YOUR_CLIENT_ID";
	public static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";

	public static final String FONT_RALEWAY_LIGHT = "fonts/Raleway-ExtraLight.ttf";
	public static final String FONT_RALEWAY_EXTRALIGHT = "fonts/Raleway-ExtraLight.ttf";

	// device push notification
	public static final String GCM_SENDER = "YOUR_GCM_SENDER_ID";

	public static final int FLAG_PUSH_ENABLED = 60;
	public static final int FLAG_PUSH_DIARY_ENABLED = 61;
	public static final int FLAG_PUSH_WEIGHT_ENABLED = 62;
}
