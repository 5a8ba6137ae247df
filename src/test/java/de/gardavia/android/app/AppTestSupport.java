package de.gardavia.android.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import de.gardavia.android.app.backend.Backend;
import de.gardavia.android.app.model.BodymassModel;
import de.gardavia.android.app.service.ServiceManager;
import de.gardavia.android.app.view.BodymassActivity;
import de.gardavia.android.app.view.login.LoginActivity;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as its launcher does, against the backend replacement, and waits for the answers
 * that arrive on other threads.
 */
public class AppTestSupport {
	public static final String EMAIL = "anna@example.org";
	public static final String USERNAME = "anna";
	public static final String PASSWORD = "secret1";

	/** Fresh backend data and fresh app singletons, as after a new install. */
	public static Backend reset() throws Exception {
		Backend backend = Backend.start();
		backend.reset();
		restartProcess();
		return backend;
	}

	private static void clearStatic(Class<?> cls, String name) throws Exception {
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	/** Forgets the app singletons, as a new process would; stored preferences stay. */
	public static void restartProcess() throws Exception {
		clearStatic(BodymassModel.class, "sBodymassModel");
		clearStatic(ServiceManager.class, "sServiceManager");
	}

	/** Starts the manifest's launcher activity. */
	public static Activity launch(Intent intent) throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		if (intent != null) {
			launcher.putExtras(intent);
		}
		Class<? extends Activity> cls = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, launcher).setup().get();
	}

	/** Runs the main looper until the condition holds, for at most 20 seconds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			Thread.sleep(20);
		}
	}

	/** Types the credentials into the login form and signs in. */
	public static void submitLogin(Activity login, String email, String password) {
		((EditText) login.findViewById(R.id.email)).setText(email);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.email_sign_in_button).performClick();
	}

	/** Follows the start activity that the given activity asked for, once it asks. */
	public static <T extends Activity> T follow(Activity from, Class<T> expected) throws InterruptedException {
		return followWithController(from, expected).get();
	}

	/** As follow, keeping the controller that takes the activity through the rest of its life. */
	public static <T extends Activity> ActivityController<T> followWithController(Activity from, Class<T> expected)
			throws InterruptedException {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(expected.getName(), next[0].getComponent().getClassName());
		return Robolectric.buildActivity(expected, next[0]).setup();
	}

	/** Signs in through the login form and returns the main screen that opens. */
	public static BodymassActivity signIn() throws Exception {
		Activity login = launch(null);
		submitLogin(login, EMAIL, PASSWORD);
		return follow(login, BodymassActivity.class);
	}

	/** The text of the info dialog shown last, or null. */
	public static String dialogText() {
		if (ShadowDialog.getLatestDialog() == null) {
			return null;
		}
		TextView text = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text);
		return text == null ? null : text.getText().toString();
	}
}
