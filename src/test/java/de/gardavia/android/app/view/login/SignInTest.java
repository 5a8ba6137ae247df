/*
 * Robolectric tests of the sign-in flow. Each test launches the login screen, then submits the
 * form or skips it, and checks three things: the visible views, the BodymassModel singleton and
 * the user record held by the Backend. All interaction goes through the AppTestSupport helpers.
 * Where a test calls restartProcess() between two launches, it checks what outlives one start,
 * such as stored tokens. The last test walks the navigation drawer over all four pages.
 */
package de.gardavia.android.app.view.login;

import static de.gardavia.android.app.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import de.gardavia.android.app.R;
import de.gardavia.android.app.backend.Backend;
import de.gardavia.android.app.model.BodymassModel;
import de.gardavia.android.app.view.BodymassActivity;
import de.gardavia.android.app.view.diary.DiaryFragment;
import de.gardavia.android.app.view.settings.SettingsFragment;
import de.gardavia.android.app.view.start.StartFragment;
import de.gardavia.android.app.view.weight.WeightFragment;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	/**
	 * Returned by reset() before every test. Tests read and edit its per-user JSON records, and
	 * the app sees those edits: the height set in storedTokenSignsInWithoutTheForm reaches the
	 * model.
	 */
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = reset();
	}

	/**
	 * Looks the model up on every call instead of holding it in a field, so code after
	 * restartProcess() reads whatever instance getInstance returns at that point.
	 */
	private static BodymassModel model() {
		return BodymassModel.getInstance(RuntimeEnvironment.getApplication());
	}

	@Test
	public void signInStoresTokenAndUserAndRegistersDevice() throws Exception {
		Activity login = launch(null);
		submitLogin(login, EMAIL, PASSWORD);
		follow(login, BodymassActivity.class);
		// The login activity must be finishing once the main screen has been started.
		assertTrue(login.isFinishing());

		assertEquals(USERNAME, model().getUser().username);
		assertEquals(USERNAME, backend.user(USERNAME).get("username").getAsString());
		assertFalse(model().getAccessToken().isEmpty());
		assertTrue(model().getExpiresAt() > System.currentTimeMillis());
		// The registration id stored in the model must be the first entry of the user's
		// android_device_identifiers on the backend.
		assertEquals(model().getGcmRegId(),
				backend.user(USERNAME).getAsJsonArray("android_device_identifiers").get(0).getAsString());
	}

	@Test
	public void wrongPasswordShowsOauthErrorAndTheFormAgain() throws Exception {
		Activity login = launch(null);
		submitLogin(login, EMAIL, "wrong");
		// The error dialog appears asynchronously, so the test polls until its text equals
		// error_oauth instead of asserting at once.
		waitFor(() -> login.getString(R.string.error_oauth).equals(dialogText()));
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_form).getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.login_progress).getVisibility());
		// A rejected password must leave no access token in the model.
		assertTrue(model().getAccessToken().isEmpty());
	}

	@Test
	public void noNetworkShowsNetworkError() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline. The error is then asserted without
		// waitFor, so the submit itself must show the dialog.
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity login = launch(null);
		submitLogin(login, EMAIL, PASSWORD);
		assertEquals(login.getString(R.string.error_general_network), dialogText());
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_form).getVisibility());
	}

	@Test
	public void storedTokenSignsInWithoutTheForm() throws Exception {
		signIn();
		String token = model().getAccessToken();
		// Editing the backend user before the restart proves the stored-token path fetches the
		// user again: height 170 must reach the model while the token stays the same.
		backend.user(USERNAME).addProperty("height", 170);
		restartProcess();

		Activity login = launch(null);
		assertEquals(View.GONE, login.findViewById(R.id.login_form).getVisibility());
		follow(login, BodymassActivity.class);
		assertEquals(170, model().getUser().height);
		assertEquals(token, model().getAccessToken());
	}

	@Test
	public void tokenNearExpiryIsRefreshed() throws Exception {
		signIn();
		String access = model().getAccessToken();
		String refresh = model().getRefreshToken();
		// Expiry only seven days ahead (7 * 24 * 3600 * 1000 = 604800000 ms) must trigger a
		// refresh. Afterwards both tokens differ and the expiry lies more than 21 days ahead.
		model().setExpiresAt(System.currentTimeMillis() + 7L * 24 * 3600 * 1000);
		restartProcess();

		follow(launch(null), BodymassActivity.class);
		// The refresh completes after the main screen is up, hence the wait for a changed access
		// token.
		waitFor(() -> !access.equals(model().getAccessToken()));
		assertNotEquals(refresh, model().getRefreshToken());
		assertTrue(model().getExpiresAt() > System.currentTimeMillis() + 21L * 24 * 3600 * 1000);
	}

	@Test
	public void drawerShowsEachPageAndProgressFollowsThePages() throws Exception {
		BodymassActivity main = signIn();
		View loading = main.findViewById(R.id.bodymass_loading);

		ListView drawer = (ListView) main.findViewById(R.id.navigation_drawer);
		ViewPager pager = (ViewPager) main.findViewById(R.id.bodymass_viewpager);
		// The array index equals both the drawer position and the pager item of that page.
		Class<?>[] pages = { StartFragment.class, DiaryFragment.class, WeightFragment.class, SettingsFragment.class };
		// Walks from the last page down to the first. Each iteration waits for the loading spinner
		// to hide before checking the pager.
		for (int i = pages.length - 1; i >= 0; i--) {
			drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
			waitFor(() -> loading.getVisibility() == View.GONE);
			// On the diary page (index 1) the past button starts another load: the spinner must
			// show at once and then hide again.
			if (i == 1) {
				main.findViewById(R.id.diary_past_button).performClick();
				assertEquals(View.VISIBLE, loading.getVisibility());
				waitFor(() -> loading.getVisibility() == View.GONE);
			}
			assertEquals(i, pager.getCurrentItem());
			// FragmentPagerAdapter tags its fragments as android:switcher:<pager id>:<position>,
			// which finds the fragment at position i.
			Fragment shown = main.getSupportFragmentManager()
					.findFragmentByTag("android:switcher:" + R.id.bodymass_viewpager + ":" + i);
			assertTrue(pages[i].isInstance(shown));
			assertTrue(shown.getUserVisibleHint());
		}
		// No dialog may have been shown during the whole walk.
		assertNull(dialogText());
	}
}
