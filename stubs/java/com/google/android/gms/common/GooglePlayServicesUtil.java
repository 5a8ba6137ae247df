// Stand-in for Play Services' availability check: there is no Play Services APK on this host, the
// push stand-in (GoogleCloudMessaging) takes its place, so it is reported as available.
package com.google.android.gms.common;

import android.content.Context;

/**
 * Always reports SUCCESS here; Play Services reports the device's real state.
 */
public class GooglePlayServicesUtil {
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
