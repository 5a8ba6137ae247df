package de.gardavia.android.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * This {@code WakefulBroadcastReceiver} passes the received intent on to
 * {@code BodymassIntentService}, holding a partial wake lock so that the
 * device does not go back to sleep while the service is being started.
 */
public class BodymassBroadcastReceiver extends WakefulBroadcastReceiver {
	/**
	 * The intent is retargeted explicitly at BodymassIntentService, so any component set by the
	 * sender is replaced.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		String packageName = context.getPackageName();
		ComponentName comp = new ComponentName(packageName, BodymassIntentService.class.getName());

		// Start the service, keeping the device awake while it is launching.
		startWakefulService(context, (intent.setComponent(comp)));
		// Reports success to an ordered broadcast; for an unordered broadcast the result code has
		// no effect.
		setResultCode(Activity.RESULT_OK);
	}
}
