/*
 * Robolectric tests of the Settings page, drawer position 3. Its buttons must start the meal and
 * push screens or open the website, imprint and privacy pages. Logout must clear the stored
 * session, so that a second user can sign in within the same run and a later start shows the login
 * form again.
 */
package de.gardavia.android.app.view.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import de.gardavia.android.app.AppTestSupport;
import de.gardavia.android.app.R;
import de.gardavia.android.app.model.BodymassModel;
import de.gardavia.android.app.model.PreferencesBodyMass;
import de.gardavia.android.app.view.BodymassActivity;
import de.gardavia.android.app.view.login.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
	@Before
	public void setUp() throws Exception {
		AppTestSupport.reset();
	}

	/**
	 * Returns the next intent the activity started, or null. Robolectric removes it from its
	 * queue, so each click reads only its own intent.
	 */
	private static Intent click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Text of the start page's left point box; it stays empty until the points have loaded.
	 */
	private static String points(Activity main) {
		return ((TextView) main.findViewById(R.id.leftPointBoxHeadline)).getText().toString();
	}

	@Test
	public void buttonsOpenTheirScreensAndPages() throws Exception {
		BodymassActivity activity = AppTestSupport.signIn();
		activity.onNavigationDrawerItemSelected(3);

		assertEquals(MealSettingsActivity.class.getName(), click(activity, R.id.settings_btn_meals).getComponent().getClassName());
		assertEquals(PushActivity.class.getName(), click(activity, R.id.settings_btn_push).getComponent().getClassName());
		int[] links = { R.id.settings_btn_website, R.id.settings_btn_imprint, R.id.settings_btn_privacy };
		// urls[i] belongs to links[i]; each link must fire ACTION_VIEW with exactly that URL as
		// its data.
		String[] urls = { PreferencesBodyMass.URL_WEBSITE, PreferencesBodyMass.URL_IMPRINT, PreferencesBodyMass.URL_PRIVACY };
		for (int i = 0; i < links.length; i++) {
			Intent intent = click(activity, links[i]);
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(urls[i], intent.getDataString());
		}
	}

	@Test
	public void logoutForgetsTokensUserAndDataSoTheNextStartShowsTheForm() throws Exception {
		BodymassActivity activity = AppTestSupport.signIn();
		// Waits until anna's points have loaded, so logout has loaded data to clear.
		AppTestSupport.waitFor(() -> points(activity).length() > 0);
		activity.onNavigationDrawerItemSelected(3);

		Intent next = click(activity, R.id.settings_btn_logout);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());

		// The next user who signs in in the same run sees his own points, then logs out too.
		Activity form = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		AppTestSupport.submitLogin(form, "ben@example.org", "secret2");
		BodymassActivity ben = AppTestSupport.follow(form, BodymassActivity.class);
		AppTestSupport.waitFor(() -> points(ben).length() > 0);
		assertEquals("36", points(ben));
		ben.onNavigationDrawerItemSelected(3);
		click(ben, R.id.settings_btn_logout);

		// After the restart the model must hold empty tokens and no user. The launch must then
		// show the form, with no progress spinner.
		AppTestSupport.restartProcess();
		BodymassModel model = BodymassModel.getInstance(activity);
		assertEquals("", model.getAccessToken());
		assertEquals("", model.getRefreshToken());
		assertNull(model.getUser());
		Activity login = AppTestSupport.launch(null);
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_form).getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.login_progress).getVisibility());
	}
}
