/*
 * Robolectric tests of the push settings screen. Three check boxes (all, diary, weight) mirror
 * numeric flags in user anna's backend record. Each tap sends a change and locks all boxes until
 * the backend answers. openFromSettings is shared with MealSettingsActivityTest to open any
 * settings screen.
 */
package de.gardavia.android.app.view.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;

import de.gardavia.android.app.AppTestSupport;
import de.gardavia.android.app.R;
import de.gardavia.android.app.backend.Backend;
import de.gardavia.android.app.view.BodymassActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushActivityTest {
	private Backend backend;
	private PushActivity push;

	@Before
	public void setUp() throws Exception {
		backend = AppTestSupport.reset();
	}

	/** Signs in and opens the screen through the Settings page's button, as the user does. */
	static <T extends Activity> T openFromSettings(int button, Class<T> screen) throws Exception {
		BodymassActivity main = AppTestSupport.signIn();
		// Drawer position 3 is the Settings page. Its buttons exist only once the page view is
		// built, hence the wait.
		main.onNavigationDrawerItemSelected(3);
		AppTestSupport.waitFor(() -> main.findViewById(button) != null);
		main.findViewById(button).performClick();
		return AppTestSupport.follow(main, screen);
	}

	private CheckBox box(int id) {
		return (CheckBox) push.findViewById(id);
	}

	private String state() {
		StringBuilder s = new StringBuilder();
		for (int id : new int[] { R.id.push_cb_all, R.id.push_cb_diary, R.id.push_cb_weight }) {
			// Each box becomes x or -, plus (off) when disabled, giving for example "- -(off)
			// x(off)".
			s.append(box(id).isChecked() ? "x" : "-").append(box(id).isEnabled() ? "" : "(off)").append(' ');
		}
		return s.toString().trim();
	}

	/** Taps the box: the boxes lock and the spinner shows until the backend has answered. */
	private void tap(int id) throws Exception {
		box(id).performClick();
		// None of the three boxes may accept clicks while the request runs.
		assertFalse(box(R.id.push_cb_all).isClickable() || box(R.id.push_cb_diary).isClickable() || box(R.id.push_cb_weight).isClickable());
		assertEquals(View.VISIBLE, push.findViewById(R.id.push_bodymass_loading).getVisibility());
		AppTestSupport.waitFor(() -> box(R.id.push_cb_all).isClickable());
	}

	@Test
	public void flagsTickTheBoxesAndEachTapSetsOrDeletesItsFlag() throws Exception {
		push = openFromSettings(R.id.settings_btn_push, PushActivity.class);
		AppTestSupport.waitFor(() -> box(R.id.push_cb_all).isClickable());
		assertEquals("x x -", state());

		tap(R.id.push_cb_weight);
		// Traced through the test: 60 is all, 61 is diary and 62 is weight. A tap appends its flag
		// or removes it, which is why all on again yields [62,60].
		assertEquals("[60,61,62]", backend.user("anna").get("flags").toString());
		assertEquals("x x x", state());

		tap(R.id.push_cb_diary);
		assertEquals("[60,62]", backend.user("anna").get("flags").toString());
		assertEquals("x - x", state());

		tap(R.id.push_cb_all);
		assertEquals("[62]", backend.user("anna").get("flags").toString());
		// With all off, the other two boxes are disabled but keep their own ticks.
		assertEquals("- -(off) x(off)", state());

		// "all" on again keeps the unticked diary box unticked
		tap(R.id.push_cb_all);
		assertEquals("[62,60]", backend.user("anna").get("flags").toString());
		assertEquals("x - x", state());
	}
}
