// Stand-in for the push service client: no push service can be had here. register() hands out a
// registration id made from the sender ids and the package, the same for the same app and sender.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;

public class GoogleCloudMessaging {
	private final String mPackageName;

	private GoogleCloudMessaging(Context context) {
		mPackageName = context.getPackageName();
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	public String register(String... senderIds) throws IOException {
		if (senderIds.length == 0) {
			throw new IOException("INVALID_SENDER");
		}
		// Made locally; the library's register() asks the push server.
		return "reg-" + String.join("-", senderIds) + "-" + mPackageName;
	}
}
