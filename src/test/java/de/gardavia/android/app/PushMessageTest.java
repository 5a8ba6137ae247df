package de.gardavia.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import de.gardavia.android.app.view.BodymassActivity;
import de.gardavia.android.app.view.login.LoginActivity;
import de.gardavia.android.app.view.weight.WeightFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
	@Before
	public void setUp() throws Exception {
		AppTestSupport.reset();
	}

	@Test
	public void pushMessageBecomesANotificationThatOpensTheNamedPage() throws Exception {
		AppTestSupport.signIn().finish();
		Application app = RuntimeEnvironment.getApplication();

		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
		app.sendBroadcast(push.putExtra("message", "Zeit zum Wiegen!").putExtra("view_id", "2"));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(BodymassIntentService.class.getName(), started.getComponent().getClassName());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		Robolectric.buildIntentService(BodymassIntentService.class, started).create().handleIntent();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(BodymassIntentService.NOTIFICATION_ID);
		assertEquals(app.getString(R.string.notification_title), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Zeit zum Wiegen!", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		AppTestSupport.restartProcess();
		Activity login = Robolectric.buildActivity(LoginActivity.class, tap).setup().get();
		assertEquals(View.GONE, login.findViewById(R.id.login_form).getVisibility());
		BodymassActivity main = AppTestSupport.follow(login, BodymassActivity.class);
		assertEquals(2, ((ViewPager) main.findViewById(R.id.bodymass_viewpager)).getCurrentItem());
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.bodymass_viewpager + ":2")
				instanceof WeightFragment);
	}
}
