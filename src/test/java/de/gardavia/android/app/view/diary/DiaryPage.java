package de.gardavia.android.app.view.diary;

import static de.gardavia.android.app.AppTestSupport.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.gardavia.android.app.R;
import de.gardavia.android.app.backend.Backend;
import de.gardavia.android.app.view.BodymassActivity;
import de.gardavia.android.app.view.common.MealList;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

/** The diary page of the signed-in app, and days put into anna's diary as another device would. */
class DiaryPage {
	/**
	 * Fixed when the class loads, so every test and helper counts days from the same today.
	 */
	static final LocalDate TODAY = LocalDate.now();

	/** POSTs to the backend with anna's token; quotes may be written as '. */
	static void post(Backend backend, String path, String json) throws Exception {
		HttpsURLConnection c = (HttpsURLConnection) new URL("https://api.diet-tracker.example/api/v0/" + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Authorization", "Bearer " + backend.token(USERNAME));
		// Every ' becomes ", so names and ids passed in must not contain an apostrophe.
		c.getOutputStream().write(json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
		// A write the backend refuses fails the test at once.
		assertEquals(200, c.getResponseCode());
	}

	/** A food reference of that many portions. */
	static String portions(String id, int amount) {
		// portions("104", 2) gives {'id':'104','food_packing':2,'food_packing_unit':'portion'}.
		return "{'id':'" + id + "','food_packing':" + amount + ",'food_packing_unit':'portion'}";
	}

	static void addFood(Backend backend, LocalDate day, String type, String id, int portions) throws Exception {
		post(backend, "diaries/" + day + "/" + type + "/food", portions(id, portions));
	}

	static void addMeal(Backend backend, LocalDate day, String type, String name, String... ids) throws Exception {
		List<String> foods = new ArrayList<>();
		for (String id : ids) {
			foods.add(portions(id, 1));
		}
		// The name is inserted as is, without escaping.
		post(backend, "diaries/" + day + "/" + type + "/meal", "{'name':'" + name + "','foods':[" + String.join(",", foods) + "]}");
	}

	/** Signs in, shows the diary page and waits until it shows the day. */
	static BodymassActivity open() throws Exception {
		BodymassActivity main = signIn();
		main.onNavigationDrawerItemSelected(1);
		// The quota is empty until the day has loaded.
		waitFor(() -> main.findViewById(R.id.points_quota_today) != null && text(main, R.id.points_quota_today).length() > 0);
		return main;
	}

	static DiaryFragment fragment(BodymassActivity main) {
		// The tag FragmentPagerAdapter gives the page at position 1, the same position the drawer
		// selects.
		return (DiaryFragment) main.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.bodymass_viewpager + ":1");
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The rows of a meal group's or meal's list: a meal by its name, a food as "name points". */
	static List<String> rows(View list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
			View row = ((ViewGroup) list).getChildAt(i);
			// Checked before foodLabel because a meal row holds food rows, and findViewById would
			// find their labels.
			if (row instanceof MealList) {
				rows.add(text(row, R.id.listHeadline));
			} else if (row.findViewById(R.id.foodLabel) != null) {
				rows.add(text(row, R.id.foodLabel) + " " + text(row, R.id.pointLabel));
			} else {
				// Neither a meal nor a food: the plain placeholder text, such as "Noch keine
				// Einträge".
				rows.add(((TextView) row).getText().toString());
			}
		}
		return rows;
	}

	static View groupList(Activity main, int groupId) {
		return main.findViewById(groupId).findViewById(R.id.mealgroupcontentlist);
	}
}
