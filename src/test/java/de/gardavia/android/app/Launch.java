package de.gardavia.android.app;

import static de.gardavia.android.app.AppTestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start of the app: the backend replacement, then the manifest's launcher activity; with
 * -Demail=.. -Dpassword=.. it signs in through the form. Writes target/launch.png of the top window
 * and prints which activity shows. Run: mvn -q test -Dtest=Launch [-Demail=.. -Dpassword=..]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
	@Test
	public void start() throws Exception {
		reset();
		Activity shown = launch(null);
		String email = System.getProperty("email");
		if (email != null) {
			submitLogin(shown, email, System.getProperty("password", ""));
		}
		long end = System.currentTimeMillis() + 8000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(shown).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
						.asSubclass(Activity.class), next).setup().get();
			}
			Thread.sleep(50);
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		View top = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : shown.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(top.getWidth(), top.getHeight(), Bitmap.Config.ARGB_8888);
		top.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Showing: " + shown.getClass().getName() + (top != shown.getWindow().getDecorView() ? " with a dialog" : ""));
	}
}
