/*
 * Drives the diary page of the signed-in app under Robolectric against the backend handed back by
 * reset(). Each test seeds foods or meals for a day through DiaryPage's helpers, opens the page,
 * then taps or long-clicks rows and checks both what the views show and what the backend holds
 * afterwards. Row deletions change the views at once, while the backend is reached asynchronously,
 * so backend checks go through waitFor and most view checks do not. Private helpers find views by
 * content description and turn JSON food references into id lists for comparison.
 */
package de.gardavia.android.app.view.diary;

import static de.gardavia.android.app.AppTestSupport.*;
import static de.gardavia.android.app.view.diary.DiaryPage.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.gardavia.android.app.R;
import de.gardavia.android.app.backend.Backend;
import de.gardavia.android.app.model.BodymassModel;
import de.gardavia.android.app.view.BodymassActivity;
import de.gardavia.android.app.view.common.MealList;
import de.gardavia.android.app.view.settings.MealSettingsActivity;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.Arrays;
import java.util.Locale;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class DiaryFragmentTest {
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		// The backend handed back here is what every helper below seeds and queries.
		backend = reset();
	}

	/**
	 * Builds the expected headline from the German weekday, ", den ", the unpadded day of month
	 * and the month padded to two digits, e.g. 5 March 2018 gives "Montag, den 5.03.".
	 */
	private static String headline(LocalDate d) {
		return d.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.GERMAN) + ", den " + d.getDayOfMonth()
				+ String.format(".%02d.", d.getMonthValue());
	}

	/** Taps "Löschen" in the contextual action bar. */
	private static void tapDelete(BodymassActivity main) {
		// Searches from the decor view so that views outside the activity's content, such as the
		// contextual action bar, are included; a missing button ends in a NullPointerException
		// here.
		find(main.getWindow().getDecorView(), "Löschen").performClick();
	}

	/**
	 * Depth-first search by content description: the view itself first, then each child in order,
	 * returning the first match or null when nothing in the subtree carries it.
	 */
	private static View find(View view, String description) {
		if (description.equals(view.getContentDescription())) {
			return view;
		}
		// The instanceof test in the loop condition keeps plain views from being cast, so leaves
		// end the recursion.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), description);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private JsonObject section(String type) {
		// Today's diary for the test user, narrowed to one meal type's section with its "foods"
		// and "meals" arrays; it is fetched anew on every call, so waitFor conditions see the
		// latest backend state.
		return backend.diary(USERNAME, TODAY.toString()).getAsJsonObject("entry_data").getAsJsonObject(type);
	}

	@Test
	public void dayShowsGroupsAndPointsAndStepsBackAndForth() throws Exception {
		// Breakfast gets one food and one two-food meal, the sin section one food, and yesterday's
		// lunch one food, so stepping back shows a visibly different day.
		addFood(backend, TODAY, "breakfast", "101", 1);
		addMeal(backend, TODAY, "breakfast", "Müsli", "108", "105");
		addFood(backend, TODAY, "sin", "116", 1);
		addFood(backend, TODAY.minusDays(1), "lunch", "110", 1);
		BodymassActivity main = open();
		View diary = fragment(main).getView();

		assertEquals(headline(TODAY), text(main, R.id.date_pick_headline));
		// A meal row shows only its name and a food row its name and points; the group sum of 9 P
		// is Vollkornbrot's 3 P plus 6 P for the Müsli meal.
		assertEquals(Arrays.asList("Müsli", "Vollkornbrot 3 P"), rows(groupList(main, R.id.meal_breakfast)));
		assertEquals("9 P", text(main.findViewById(R.id.meal_breakfast), R.id.mealGroupSum_points));
		assertEquals(Arrays.asList("Vollmilchschokolade 4 P"), rows(groupList(main, R.id.meal_sweets)));
		// The "sin" section is shown under the headline "Süßes".
		assertEquals("Süßes", text(main.findViewById(R.id.meal_sweets), R.id.groupHeadline));
		// An empty group shows one placeholder row.
		assertEquals(Arrays.asList("Noch keine Einträge"), rows(groupList(main, R.id.meal_lunch)));
		assertEquals("0 P", text(main.findViewById(R.id.meal_dinner), R.id.mealGroupSum_points));
		assertEquals("30", text(main, R.id.points_quota_today));
		// Points used is 9, the breakfast sum, without the 4 P from sweets; the left box's 21 fits
		// the quota of 30 minus those 9.
		assertEquals("9", text(main, R.id.points_used_food));
		assertEquals("0", text(main, R.id.points_earned_activities));
		assertEquals("21", text(diary, R.id.leftPointBoxHeadline));
		assertEquals("Punkte heute", text(diary, R.id.leftPointBoxText));
		// The right box's date is the Sunday that ends the current ISO week, as
		// with(DayOfWeek.SUNDAY) picks it.
		assertEquals("16", text(diary, R.id.rightPointBoxHeadline));
		assertEquals("Schummelpunkte bis " + TODAY.with(DayOfWeek.SUNDAY).format(DateTimeFormatter.ofPattern("dd.MM.")),
				text(diary, R.id.rightPointBoxText));
		// Today has no later day to step to, so the forward button stays invisible.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.diary_future_button).getVisibility());

		// A second tap while the day loads is ignored.
		main.findViewById(R.id.diary_past_button).performClick();
		main.findViewById(R.id.diary_past_button).performClick();
		// Waits until the lunch sum reads 3 P, that is until yesterday has loaded; the headline
		// check below then proves the page went one day back, not two.
		waitFor(() -> text(main.findViewById(R.id.meal_lunch), R.id.mealGroupSum_points).equals("3 P"));
		assertEquals(headline(TODAY.minusDays(1)), text(main, R.id.date_pick_headline));
		assertEquals(Arrays.asList("Tomatensoße 3 P"), rows(groupList(main, R.id.meal_lunch)));
		assertEquals("0 P", text(main.findViewById(R.id.meal_breakfast), R.id.mealGroupSum_points));
		assertEquals("3", text(main, R.id.points_used_food));
		// On a past day the left box labels its points with that day's date instead of "Punkte
		// heute".
		assertEquals("Punkte " + TODAY.minusDays(1).format(DateTimeFormatter.ofPattern("dd.MM.")), text(diary, R.id.leftPointBoxText));
		assertEquals(View.VISIBLE, main.findViewById(R.id.diary_future_button).getVisibility());

		// Stepping forward returns to today and hides the forward button again.
		main.findViewById(R.id.diary_future_button).performClick();
		waitFor(() -> text(main.findViewById(R.id.meal_breakfast), R.id.mealGroupSum_points).equals("9 P"));
		assertEquals(headline(TODAY), text(main, R.id.date_pick_headline));
		assertEquals(View.INVISIBLE, main.findViewById(R.id.diary_future_button).getVisibility());
	}

	@Test
	public void leavingTheMainScreenWhileADayLoads() throws Exception {
		// Signs in through the login screen and keeps a controller, so the main screen's lifecycle
		// can be driven by hand.
		Activity login = launch(null);
		submitLogin(login, EMAIL, PASSWORD);
		ActivityController<BodymassActivity> controller = followWithController(login, BodymassActivity.class);
		BodymassActivity main = controller.get();
		// Item 1 of the navigation drawer is the diary page, the same index DiaryPage.open uses.
		main.onNavigationDrawerItemSelected(1);
		waitFor(() -> main.findViewById(R.id.points_quota_today) != null && text(main, R.id.points_quota_today).length() > 0);
		main.findViewById(R.id.diary_past_button).performClick();
		// The activity is paused, stopped and destroyed while yesterday is still being fetched.
		controller.pause().stop().destroy();
		BodymassModel model = BodymassModel.getInstance(main);
		waitFor(() -> model.getDiaryEntry(new DateTime().minusDays(1).toLocalDate()) != null);
		// The day is in the model; its callback reaches the main looper right after.
		long end = System.currentTimeMillis() + 500;
		// The test has no assertion: it holds on for half a second after the model has the day, so
		// the late callback reaches the destroyed activity inside the test and any exception it
		// throws fails it.
		waitFor(() -> System.currentTimeMillis() > end);
	}

	@Test
	public void headlinePadsTheMonthAndAPastDayOffersTheFutureButton() throws Exception {
		BodymassActivity main = open();
		// 5 March 2018 was a Monday, and a day before today makes the forward button visible.
		fragment(main).setDate(new DateTime(2018, 3, 5, 12, 0));
		assertEquals("Montag, den 5.03.", text(main, R.id.date_pick_headline));
		assertEquals(View.VISIBLE, main.findViewById(R.id.diary_future_button).getVisibility());
	}

	@Test
	public void groupOpensClosesAndDeletesSelectedRows() throws Exception {
		addFood(backend, TODAY, "breakfast", "101", 1);
		addFood(backend, TODAY, "breakfast", "106", 1);
		addMeal(backend, TODAY, "breakfast", "Müsli", "108", "105");
		BodymassActivity main = open();
		View group = main.findViewById(R.id.meal_breakfast);
		ImageView arrow = (ImageView) group.findViewById(R.id.meal_group_arrow);
		group.findViewById(R.id.mealgrouphead).performClick();
		// Each tap on the group head flips the arrow: down after the first, right after the
		// second.
		assertEquals(R.drawable.icon_full_arrow_white_down, shadowOf(arrow.getDrawable()).getCreatedFromResId());
		group.findViewById(R.id.mealgrouphead).performClick();
		assertEquals(R.drawable.icon_full_arrow_white_right, shadowOf(arrow.getDrawable()).getCreatedFromResId());

		View list = groupList(main, R.id.meal_breakfast);
		// "Müsli" is the meal row, followed by the two foods with their points.
		assertEquals(Arrays.asList("Müsli", "Vollkornbrot 3 P", "Naturjoghurt 3,5 % 3 P"), rows(list));
		((ViewGroup) list).getChildAt(1).performLongClick();
		((ViewGroup) list).getChildAt(0).findViewById(R.id.meallisthead).performClick();
		// The long click starts selection with Vollkornbrot, the tap on the meal's head adds
		// Müsli, and delete removes both.
		tapDelete(main);
		// Rows and sum update before the backend is checked; only then does waitFor wait for
		// breakfast to hold no meals and the single food 106.
		assertEquals(Arrays.asList("Naturjoghurt 3,5 % 3 P"), rows(list));
		assertEquals("3 P", text(group, R.id.mealGroupSum_points));
		waitFor(() -> section("breakfast").getAsJsonArray("meals").size() == 0
				&& section("breakfast").getAsJsonArray("foods").size() == 1);
		assertEquals("106", section("breakfast").getAsJsonArray("foods").get(0).getAsJsonObject().get("id").getAsString());
	}

	@Test
	public void selectedFoodsBecomeAPersonalMeal() throws Exception {
		addFood(backend, TODAY, "snack", "101", 1);
		addFood(backend, TODAY, "snack", "106", 1);
		addFood(backend, TODAY, "snack", "104", 2);
		BodymassActivity main = open();
		View group = main.findViewById(R.id.meal_snack);
		ViewGroup list = (ViewGroup) groupList(main, R.id.meal_snack);
		// The create button shows the meal creator and a check box on each row.
		group.findViewById(R.id.create_meal).performClick();
		assertEquals(View.VISIBLE, group.findViewById(R.id.meal_group_creator).getVisibility());
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.selectChecker).getVisibility());
		// Taps on rows 0 and 2 pick two of the three foods; the saved meal turns out to hold 104
		// and 101, while 106 stays a plain food.
		list.getChildAt(0).performClick();
		list.getChildAt(2).performClick();
		((EditText) group.findViewById(R.id.new_meal_name)).setText("Pausenbrot Бутерброд");
		// The Cyrillic part of the name checks that non-ASCII text reaches the backend unchanged.
		group.findViewById(R.id.save_new_meal).performClick();

		waitFor(() -> section("snack").getAsJsonArray("foods").size() == 1);
		// The new meal is stored twice, among the user's personal meals under "snack" and in
		// today's snack section, with the same id in both.
		JsonArray personal = backend.user(USERNAME).getAsJsonObject("personal_meals").getAsJsonArray("snack");
		assertEquals(1, personal.size());
		JsonObject meal = personal.get(0).getAsJsonObject();
		assertEquals("Pausenbrot Бутерброд", meal.get("name").getAsString());
		// ids compares as a JSON string, so the order of the food ids matters.
		assertEquals("[\"104\",\"101\"]", ids(meal.getAsJsonArray("foods")));
		JsonObject inDiary = section("snack").getAsJsonArray("meals").get(0).getAsJsonObject();
		assertEquals(meal.get("id"), inDiary.get("id"));
		assertEquals("[\"104\",\"101\"]", ids(inDiary.getAsJsonArray("foods")));
		assertEquals("[\"106\"]", ids(section("snack").getAsJsonArray("foods")));
		// Afterwards the group lists the new meal by name and the remaining food, and the creator
		// is hidden again.
		assertEquals(Arrays.asList("Pausenbrot Бутерброд", "Naturjoghurt 3,5 % 3 P"), rows(list));
		assertEquals(View.GONE, group.findViewById(R.id.meal_group_creator).getVisibility());
	}

	@Test
	public void mealInTheDayLosesSomeFoodsThenLeavesTheDay() throws Exception {
		// One dinner meal of three foods, whose food rows are then removed one by one.
		addMeal(backend, TODAY, "dinner", "Fisch", "112", "113", "114");
		BodymassActivity main = open();
		MealList meal = (MealList) ((ViewGroup) groupList(main, R.id.meal_dinner)).getChildAt(0);
		// Tapping the meal's head expands it, turning its arrow down and showing its foods.
		meal.findViewById(R.id.meallisthead).performClick();
		ImageView arrow = (ImageView) meal.findViewById(R.id.meal_list_arrow);
		assertEquals(R.drawable.icon_arrow_black_down, shadowOf(arrow.getDrawable()).getCreatedFromResId());
		ViewGroup foods = (ViewGroup) meal.findViewById(R.id.meallistcontentlist);
		assertEquals(Arrays.asList("Lachsfilet 8 P", "Salzkartoffeln 4 P", "Gurke 0 P"), rows(foods));

		// Gurke, the last row, goes first; the backend must drop 114 before the next deletion
		// starts.
		foods.getChildAt(2).performLongClick();
		tapDelete(main);
		waitFor(() -> ids(dinnerMeal().getAsJsonArray("foods")).equals("[\"112\",\"113\"]"));
		// After that deletion Lachsfilet sits at index 0.
		foods.getChildAt(0).performLongClick();
		tapDelete(main);
		assertEquals(Arrays.asList("Salzkartoffeln 4 P"), rows(foods));
		waitFor(() -> ids(dinnerMeal().getAsJsonArray("foods")).equals("[\"113\"]"));

		// Deleting the meal's last food removes the meal from the day: the group is left with no
		// rows at all, not even a placeholder, and a sum of 0 P.
		foods.getChildAt(0).performLongClick();
		tapDelete(main);
		waitFor(() -> section("dinner").getAsJsonArray("meals").size() == 0);
		assertEquals(0, ((ViewGroup) groupList(main, R.id.meal_dinner)).getChildCount());
		assertEquals("0 P", text(main.findViewById(R.id.meal_dinner), R.id.mealGroupSum_points));
	}

	@Test
	public void pickedPersonalMealJoinsTheGroupAndTheDay() throws Exception {
		// Breakfast starts with one food of 3 P, so the picked meal's points show up in the new
		// sum.
		addFood(backend, TODAY, "breakfast", "106", 1);
		BodymassActivity main = open();
		View group = main.findViewById(R.id.meal_breakfast);
		group.findViewById(R.id.add_meal).performClick();
		// The add button starts an activity for a result with ACTION_PICK; Robolectric does not
		// run it, so the test builds the picker from that intent and hands its result back to the
		// main screen by hand.
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, request.intent.getAction());
		MealSettingsActivity picker = Robolectric.buildActivity(MealSettingsActivity.class, request.intent).setup().get();
		waitFor(() -> picker.findViewById(R.id.pick_meal_button) != null);
		picker.findViewById(R.id.pick_meal_button).performClick();
		// Picking a meal finishes the picker, with the chosen meal in its result intent.
		assertTrue(picker.isFinishing());
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

		ViewGroup list = (ViewGroup) groupList(main, R.id.meal_breakfast);
		assertEquals(Arrays.asList("Haferfrühstück", "Naturjoghurt 3,5 % 3 P"), rows(list));
		// 12 P is the meal's 4 + 2 + 3 points plus Naturjoghurt's 3.
		assertEquals("12 P", text(group, R.id.mealGroupSum_points));
		waitFor(() -> section("breakfast").getAsJsonArray("meals").size() == 1);
		assertEquals("[\"108\",\"105\",\"107\"]", ids(section("breakfast").getAsJsonArray("meals").get(0).getAsJsonObject().getAsJsonArray("foods")));

		// The new row can leave the day again: all its foods deleted.
		ViewGroup foods = (ViewGroup) list.getChildAt(0).findViewById(R.id.meallistcontentlist);
		assertEquals(Arrays.asList("Haferflocken 4 P", "Banane 2 P", "Milch 1,5 % 3 P"), rows(foods));
		// The long click starts selection and the plain clicks add the other two foods, so all
		// three go in one deletion.
		foods.getChildAt(0).performLongClick();
		foods.getChildAt(1).performClick();
		foods.getChildAt(2).performClick();
		tapDelete(main);
		assertEquals(Arrays.asList("Naturjoghurt 3,5 % 3 P"), rows(list));
		// With all its foods gone the meal leaves the backend's breakfast as well.
		waitFor(() -> section("breakfast").getAsJsonArray("meals").size() == 0);
	}

	private JsonObject dinnerMeal() {
		// The first meal of today's dinner; called only while one exists.
		return section("dinner").getAsJsonArray("meals").get(0).getAsJsonObject();
	}

	/**
	 * Turns food references into a JSON array of just their ids, e.g. ["112","113"], for string
	 * comparison.
	 */
	private static String ids(JsonArray refs) {
		JsonArray ids = new JsonArray();
		refs.forEach(r -> ids.add(r.getAsJsonObject().get("id")));
		return ids.toString();
	}
}
