/*
 * Robolectric tests of the meal settings screen. Personal meals are seeded into user anna's
 * backend record, and the screen is opened through the Settings page. Tests then drive long
 * clicks, clicks and action-mode menu items, and compare the rows (via shown()) and the backend
 * JSON. Rows are addressed by position: meal i is child i of mealgroupcontentlist, and its foods
 * are the children of that meal's meallistcontentlist. Row changes are asserted at once, but
 * backend changes are awaited with waitFor. The last test starts the screen with ACTION_PICK and
 * reads the result intent.
 */
package de.gardavia.android.app.view.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.gardavia.android.app.AppTestSupport;
import de.gardavia.android.app.R;
import de.gardavia.android.app.backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MealSettingsActivityTest {
	private Backend backend;
	/**
	 * Set by each test before any row helper runs; list(), head(), food(), shown() and tapMenu()
	 * all read it.
	 */
	private MealSettingsActivity meals;

	@Before
	public void setUp() throws Exception {
		backend = AppTestSupport.reset();
	}

	/** Adds a personal meal of the type to anna's meals on the backend, foods as "id:points,..." */
	private void seed(String type, String id, String name, String foods) {
		// "112:8,110:3" yields two references, {id:'112',points:8,...} and
		// {id:'110',points:3,...}, each packed as one portion. Every entry needs exactly one
		// colon, and the text goes into the JSON unescaped, so ids and names must not contain
		// single quotes.
		JsonArray refs = new JsonArray();
		for (String f : foods.split(",")) {
			refs.add(JsonParser.parseString("{id:'" + f.split(":")[0] + "',points:" + f.split(":")[1]
					+ ",food_packing:1,food_packing_unit:'portion'}"));
		}
		JsonObject meal = JsonParser.parseString("{id:'" + id + "',name:'" + name + "',recurring:false}").getAsJsonObject();
		meal.add("foods", refs);
		// Appends to the array of that meal type on the backend, after any meals already there.
		meals(type).add(meal);
	}

	private JsonArray meals(String type) {
		// Reads the backend record on each call, so waitFor lambdas see renames and deletions as
		// they land.
		return backend.user("anna").getAsJsonObject("personal_meals").getAsJsonArray(type);
	}

	private MealSettingsActivity open() throws Exception {
		// The spinner hiding marks the end of the meal list load; row helpers assume that load is
		// done.
		MealSettingsActivity a = PushActivityTest.openFromSettings(R.id.settings_btn_meals, MealSettingsActivity.class);
		AppTestSupport.waitFor(() -> a.findViewById(R.id.bodymass_loading).getVisibility() == View.GONE);
		return a;
	}

	private ViewGroup list() {
		return (ViewGroup) meals.findViewById(R.id.mealgroupcontentlist);
	}

	private View head(int meal) {
		return list().getChildAt(meal).findViewById(R.id.meallisthead);
	}

	private View food(int meal, int food) {
		// food(m, f) is the f-th food row inside meal m's own content list.
		return ((ViewGroup) list().getChildAt(meal).findViewById(R.id.meallistcontentlist)).getChildAt(food);
	}

	/** Each meal as "name: food points, ...". */
	private String shown() {
		// For one breakfast it yields "Haferfrühstück: Haferflocken 4 P, Banane 2 P"; meals are
		// joined with " | ", and an empty list yields "".
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list().getChildCount(); i++) {
			View meal = list().getChildAt(i);
			s.append(i > 0 ? " | " : "").append(((TextView) meal.findViewById(R.id.listHeadline)).getText()).append(':');
			ViewGroup foods = (ViewGroup) meal.findViewById(R.id.meallistcontentlist);
			for (int j = 0; j < foods.getChildCount(); j++) {
				s.append(j > 0 ? ", " : " ").append(((TextView) foods.getChildAt(j).findViewById(R.id.foodLabel)).getText())
						.append(' ').append(((TextView) foods.getChildAt(j).findViewById(R.id.pointLabel)).getText());
			}
		}
		return s.toString();
	}

	/**
	 * Depth-first search for the first view whose content description or TextView text equals
	 * text. Views that are not shown never match, and since isShown also checks ancestors, nothing
	 * under a hidden parent matches either.
	 */
	private static View find(View v, String text) {
		if (v.isShown() && (text.equals(String.valueOf(v.getContentDescription()))
				|| v instanceof TextView && text.equals(((TextView) v).getText().toString()))) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the action mode's menu item with this title. */
	private void tapMenu(String title) {
		// Idling before the search lets the action-mode menu be laid out. Idling after the click
		// applies its effect before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
		View item = find(meals.getWindow().getDecorView(), title);
		assertNotNull(item);
		item.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void renameMeal() throws Exception {
		meals = open();
		assertEquals("Haferfrühstück: Haferflocken 4 P, Banane 2 P, Milch 1,5 % 3 P", shown());
		// A long click on meal 0's head starts selection. Its rename item opens a dialog holding
		// the new_meal_input field.
		head(0).performLongClick();
		tapMenu("Umbenennen");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.new_meal_input)).setText("Müsli mit Obst");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.waitFor(() -> "Müsli mit Obst".equals(meals("breakfast").get(0).getAsJsonObject().get("name").getAsString()));
		assertEquals("Müsli mit Obst: Haferflocken 4 P, Banane 2 P, Milch 1,5 % 3 P", shown());
	}

	@Test
	public void deleteSelectedMeals() throws Exception {
		seed("dinner", "8", "Lachs", "112:8,110:3");
		seed("lunch", "7", "Nudeln", "109:10,114:0");
		meals = open();
		assertEquals("Haferfrühstück: Haferflocken 4 P, Banane 2 P, Milch 1,5 % 3 P | Nudeln: Spaghetti, gekocht 10 P, "
				+ "Gurke 0 P | Lachs: Lachsfilet 8 P, Tomatensoße 3 P", shown());
		// Before any selection, the head of meal 1 has a plain ColorDrawable background in
		// accord_orange_2.
		assertEquals(meals.getResources().getColor(R.color.accord_orange_2), ((ColorDrawable) head(1).getBackground()).getColor());
		// The long click selects meal 0, and the plain click then adds meal 2. With two meals
		// selected the rename item must not be shown.
		head(0).performLongClick();
		head(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(find(meals.getWindow().getDecorView(), "Umbenennen"));
		tapMenu("Löschen");
		// The rows update immediately; the backend deletes are awaited after that, and only lunch
		// meal 7 must remain.
		assertEquals("Nudeln: Spaghetti, gekocht 10 P, Gurke 0 P", shown());
		AppTestSupport.waitFor(() -> meals("breakfast").size() == 0 && meals("dinner").size() == 0);
		assertEquals("7", meals("lunch").get(0).getAsJsonObject().get("id").getAsString());
	}

	@Test
	public void deleteFoodsOfAMealThenAllOfThem() throws Exception {
		meals = open();
		head(0).performClick();
		// A long click on food 1 starts selection and a click adds food 2. Deleting both leaves
		// Haferflocken, whose backend id is 108.
		food(0, 1).performLongClick();
		food(0, 2).performClick();
		tapMenu("Löschen");
		assertEquals("Haferfrühstück: Haferflocken 4 P", shown());
		AppTestSupport.waitFor(() -> meals("breakfast").get(0).getAsJsonObject().getAsJsonArray("foods").size() == 1);
		assertEquals("108", meals("breakfast").get(0).getAsJsonObject().getAsJsonArray("foods").get(0).getAsJsonObject().get("id").getAsString());

		// Deleting the meal's only remaining food must remove the whole meal, on screen and on the
		// backend.
		food(0, 0).performLongClick();
		tapMenu("Löschen");
		assertEquals("", shown());
		AppTestSupport.waitFor(() -> meals("breakfast").size() == 0);
	}

	@Test
	public void rowsRebuiltAfterAChangeStillDeleteTheMealWithItsLastFood() throws Exception {
		seed("lunch", "7", "Nudeln", "109:10");
		meals = open();
		// Deleting breakfast moves Nudeln to position 0. A long click on its only food there must
		// still delete the meal along with it.
		head(0).performLongClick();
		tapMenu("Löschen");
		food(0, 0).performLongClick();
		tapMenu("Löschen");
		assertEquals("", shown());
		AppTestSupport.waitFor(() -> meals("breakfast").size() == 0 && meals("lunch").size() == 0);
	}

	@Test
	public void pickModeReturnsTheTappedMealAsJson() throws Exception {
		AppTestSupport.signIn();
		// Built directly after signIn rather than through Settings. The ACTION_PICK intent
		// switches the screen into pick mode with its own title.
		meals = Robolectric.buildActivity(MealSettingsActivity.class, new Intent(Intent.ACTION_PICK)).setup().get();
		AppTestSupport.waitFor(() -> list().getChildCount() == 1);
		assertEquals(meals.getString(R.string.title_meal_pick), meals.getTitle().toString());
		// The pick button must finish the activity with RESULT_OK and put the meal as a JSON
		// string into the meal extra.
		list().getChildAt(0).findViewById(R.id.pick_meal_button).performClick();
		assertTrue(meals.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(meals).getResultCode());
		JsonObject meal = JsonParser.parseString(shadowOf(meals).getResultIntent().getStringExtra("meal")).getAsJsonObject();
		assertEquals("Haferfrühstück", meal.get("name").getAsString());
		assertEquals("1", meal.get("id").getAsString());
		assertEquals(3, meal.getAsJsonArray("foods").size());
	}
}
