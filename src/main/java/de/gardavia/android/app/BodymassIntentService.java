package de.gardavia.android.app;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import de.gardavia.android.app.view.login.LoginActivity;

/**
 * Turns a push message (extras message and view_id) into a notification whose tap starts the app
 * on the page that view_id names.
 */
public class BodymassIntentService extends IntentService {
	public static final int NOTIFICATION_ID = 1;

	public BodymassIntentService() {
		super("BodymassIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String message = intent.getStringExtra("message");
		if (message != null) {
			Intent open = new Intent(this, LoginActivity.class);
			open.putExtra(LoginActivity.EXTRA_NOTIFICATION_VIEW_ID, intent.getStringExtra("view_id"));
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_UPDATE_CURRENT);

			NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle(getString(R.string.notification_title))
					.setContentText(message)
					.setAutoCancel(true)
					.setContentIntent(contentIntent);
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, builder.build());
		}
		BodymassBroadcastReceiver.completeWakefulIntent(intent);
	}
}
