/*
 * Pairs an operating system name with a device token, with OS_ANDROID as a ready value for os.
 */
package de.gardavia.android.app.model;

public class DeviceIdentifier {
	public static final String OS_ANDROID = "android";

	public String os;
	public String device_token;
}
