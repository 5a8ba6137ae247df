package de.gardavia.android.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import de.gardavia.android.app.view.BodymassActivity;
import de.gardavia.android.app.view.login.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
	@Before
	public void setUp() throws Exception {
		AppTestSupport.reset();
	}

	@Test
	public void pushMessageBecomesANotificationThatOpensTheNamedPage() throws Exception {
		Activity first = AppTestSupport.launch(null);
		AppTestSupport.submitLogin(first, AppTestSupport.EMAIL, AppTestSupport.PASSWORD);
		AppTestSupport.waitFor(() -> shadowOf(first).getNextStartedActivity() != null);
		first.finish();
		Application app = RuntimeEnvironment.getApplication();

		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
		app.sendBroadcast(push.putExtra("message", "Zeit zum Wiegen!").putExtra("view_id", "2"));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(BodymassIntentService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildIntentService(BodymassIntentService.class, started).create().handleIntent();

		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(BodymassIntentService.NOTIFICATION_ID);
		assertEquals(app.getString(R.string.notification_title), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Zeit zum Wiegen!", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		AppTestSupport.restartProcess();
		Activity login = Robolectric.buildActivity(LoginActivity.class, tap).setup().get();
		AppTestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent main = shadowOf(login).getNextStartedActivity();
		assertEquals(BodymassActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("2", main.getStringExtra(LoginActivity.EXTRA_NOTIFICATION_VIEW_ID));
	}
}
