/*
 * Starts the app with no intent and checks the login screen it opens: the application class, the
 * visible form with its SVG logo and two link texts, the dialogs for an empty email or password,
 * and the two links that open web pages through ACTION_VIEW intents.
 */
package de.gardavia.android.app.view.login;

import static de.gardavia.android.app.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.caverock.androidsvg.SVGImageView;

import de.gardavia.android.app.BodymassApplication;
import de.gardavia.android.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void setUp() throws Exception {
		// reset() runs before each test as in the other screen tests; its return value is not
		// needed here.
		reset();
	}

	@Test
	public void launcherShowsLoginFormAndRejectsEmptyFields() throws Exception {
		// launch(null) starts the launcher screen, which must be LoginActivity.
		Activity activity = launch(null);
		assertTrue(RuntimeEnvironment.getApplication() instanceof BodymassApplication);
		assertTrue(activity instanceof LoginActivity);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.login_form).getVisibility());
		// The container's first child must be an SVG image view holding the logo.
		assertTrue(((FrameLayout) activity.findViewById(R.id.login_logo_container)).getChildAt(0) instanceof SVGImageView);
		assertEquals(activity.getString(R.string.login_forgot_password),
				((TextView) activity.findViewById(R.id.login_password_link)).getText().toString());
		assertEquals(activity.getString(R.string.login_register_link),
				((TextView) activity.findViewById(R.id.login_register_link)).getText().toString());

		((EditText) activity.findViewById(R.id.password)).setText("secret");
		// With a password but no email, sign-in is refused with the empty-email message in a
		// dialog.
		activity.findViewById(R.id.email_sign_in_button).performClick();
		assertEquals(activity.getString(R.string.error_empty_email), dialogText());

		((EditText) activity.findViewById(R.id.email)).setText("someone@example.org");
		((EditText) activity.findViewById(R.id.password)).setText("");
		// With an email but an empty password, the empty-password message follows.
		activity.findViewById(R.id.email_sign_in_button).performClick();
		assertEquals(activity.getString(R.string.error_empty_password), dialogText());

		// Neither refusal shows the progress indicator or starts another screen.
		assertEquals(View.GONE, activity.findViewById(R.id.login_progress).getVisibility());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void linksOpenTheirPagesInTheBrowser() throws Exception {
		Activity activity = launch(null);
		activity.findViewById(R.id.login_password_link).performClick();
		// Each link starts a VIEW intent whose data is its web page; getNextStartedActivity takes
		// started intents in order, so each check sees only its own link's intent.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://www.nutrition-portal.example/lost-password/request", intent.getDataString());

		activity.findViewById(R.id.login_register_link).performClick();
		intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://www.nutrition-portal.example/registration", intent.getDataString());
	}
}
