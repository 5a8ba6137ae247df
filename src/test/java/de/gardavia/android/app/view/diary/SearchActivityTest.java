/*
 * Opens the food search from the diary page and checks what it shows and what it saves.
 * Robolectric does not run started screens on its own, so each test builds the started
 * SearchActivity from its intent, waits for the expected rows, works in a row's expanded area and,
 * where needed, hands the result back to the main screen. The backend is read directly to check
 * which day and meal section a food lands in, and the autocomplete field's adapter is watched
 * through DataSetObserver flags.
 */
package de.gardavia.android.app.view.diary;

import static de.gardavia.android.app.AppTestSupport.*;
import static de.gardavia.android.app.view.diary.DiaryPage.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import de.gardavia.android.app.R;
import de.gardavia.android.app.backend.Backend;
import de.gardavia.android.app.view.BodymassActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowListPopupWindow;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = reset();
	}

	/** The search screen that the diary started, once its list shows that many rows. */
	private static SearchActivity search(ShadowActivity.IntentForResult request, int rows) throws Exception {
		// Fails early if the diary started a screen other than the search.
		assertEquals(SearchActivity.class.getName(), request.intent.getComponent().getClassName());
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, request.intent).setup().get();
		ListView list = (ListView) search.findViewById(R.id.search_food_list);
		// The ListView's child count is the number of rows on screen, so callers pass the row
		// count they expect from the backend's answer.
		waitFor(() -> list.getChildCount() == rows);
		return search;
	}

	private static View row(SearchActivity search, int position) {
		return ((ListView) search.findViewById(R.id.search_food_list)).getChildAt(position);
	}

	@Test
	public void searchedFoodIsAddedToTheShownDayAndMeal() throws Exception {
		// Yesterday's breakfast food lets the test tell when yesterday has loaded, by its 3 P sum.
		addFood(backend, TODAY.minusDays(1), "breakfast", "106", 1);
		BodymassActivity main = open();
		// The search is started while yesterday is shown, so the food must land on that day, not
		// on today.
		main.findViewById(R.id.diary_past_button).performClick();
		waitFor(() -> text(main.findViewById(R.id.meal_breakfast), R.id.mealGroupSum_points).equals("3 P"));
		((EditText) main.findViewById(R.id.diary_tv_autocomplete)).setText("brot");
		main.findViewById(R.id.diary_btn_autocomplete).performClick();
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		SearchActivity search = search(request, 2);
		assertEquals("Vollkornbrot", text(row(search, 0), R.id.text));
		assertEquals("Brot & Butter", text(row(search, 1), R.id.text));

		View row = row(search, 0);
		assertEquals(View.GONE, row.findViewById(R.id.expandable).getVisibility());
		row.findViewById(R.id.expandable_toggle_button).performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.expandable).getVisibility());
		// Before any input the row shows 3 P; 150 of the second size, put into the second meal
		// label, then makes 9 P.
		assertEquals("3 P", text(row, R.id.food_row_points));
		((EditText) row.findViewById(R.id.food_row_amount_edittext)).setText("150");
		((Spinner) row.findViewById(R.id.food_row_size_spinner)).setSelection(1);
		((Spinner) row.findViewById(R.id.food_row_spinner_meal)).setSelection(1);
		waitFor(() -> text(row, R.id.food_row_calculated_points).equals("9 P"));
		// The keyboard hides: the list shrinks and binds its rows again, which keeps what was entered.
		ListView list = (ListView) search.findViewById(R.id.search_food_list);
		// Shrinking the list by 100 pixels and growing it back forces a new layout; the same row
		// view must still come first and keep "150".
		list.layout(0, 0, list.getWidth(), list.getHeight() - 100);
		list.layout(0, 0, list.getWidth(), list.getHeight());
		assertEquals(row, row(search, 0));
		assertEquals("150", text(row, R.id.food_row_amount_edittext));
		row.findViewById(R.id.food_row_btn_add).performClick();

		// Adding finishes the search with RESULT_OK once the backend holds the food, which is
		// checked next.
		waitFor(search::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
		// The second size saves as the "packing" unit with amount 150.0 and 9 points, under
		// yesterday's lunch, the second meal label.
		assertEquals("[{\"id\":\"101\",\"points\":9,\"food_packing\":150.0,\"food_packing_unit\":\"packing\"}]",
				backend.diary(USERNAME, TODAY.minusDays(1).toString()).getAsJsonObject("entry_data").getAsJsonObject("lunch").getAsJsonArray("foods").toString());
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
		assertEquals(Arrays.asList("Vollkornbrot 9 P"), rows(groupList(main, R.id.meal_lunch)));
		assertEquals("9 P", text(main.findViewById(R.id.meal_lunch), R.id.mealGroupSum_points));
		// 12 points used is yesterday's 3 P breakfast plus the new 9 P.
		assertEquals("12", text(main, R.id.points_used_food));
	}

	@Test
	public void autocompletedFoodOpensSearchWithJustThatFood() throws Exception {
		BodymassActivity main = open();
		AutoCompleteTextView field = (AutoCompleteTextView) main.findViewById(R.id.diary_tv_autocomplete);
		// A one-element array lets the anonymous observer set a flag that the lambda below reads.
		boolean[] listed = new boolean[1];
		field.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				listed[0] = true;
			}
		});
		// After "gu" is typed, waitFor holds until the adapter reports new data.
		field.setText("gu");
		waitFor(() -> listed[0]);
		// Robolectric's window is not visible to the field, so the drop-down is shown here as the
		// field shows it on a device once the results are in.
		field.showDropDown();
		ListView list = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Gurke", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
		View picked = list.getAdapter().getView(1, null, list);
		assertEquals("Gummibärchen", ((TextView) picked).getText().toString());
		// Clicking the second suggestion opens the search for just that food: one row, the search
		// field filled with its name, and the row expanded without a tap.
		list.performItemClick(picked, 1, 1);

		SearchActivity search = search(shadowOf(main).getNextStartedActivityForResult(), 1);
		assertEquals("Gummibärchen", text(row(search, 0), R.id.text));
		assertEquals("Gummibärchen", text(search, R.id.search_foods_et_search));
		waitFor(() -> row(search, 0).findViewById(R.id.expandable).getVisibility() == View.VISIBLE);
	}

	@Test
	public void autocompleteThatGetsNoAnswerListsNothing() throws Exception {
		BodymassActivity main = open();
		AutoCompleteTextView field = (AutoCompleteTextView) main.findViewById(R.id.diary_tv_autocomplete);
		// Only onInvalidated counts here, the signal the adapter sends when its data is no longer
		// valid.
		boolean[] invalidated = new boolean[1];
		field.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onInvalidated() {
				invalidated[0] = true;
			}
		});
		// The backend forgets the sign-in, so the search is refused.
		backend.reset();
		field.setText("gu");
		waitFor(() -> invalidated[0]);
		// The refused search leaves the suggestion list empty.
		assertEquals(0, field.getAdapter().getCount());
	}

	/** Searches from the diary page and expands the first row of the answer. */
	private static SearchActivity searchFromDiary(BodymassActivity main, String term, int rows) throws Exception {
		((EditText) main.findViewById(R.id.diary_tv_autocomplete)).setText(term);
		main.findViewById(R.id.diary_btn_autocomplete).performClick();
		SearchActivity search = search(shadowOf(main).getNextStartedActivityForResult(), rows);
		// Only the first row is expanded, which is where the tests enter amounts.
		row(search, 0).findViewById(R.id.expandable_toggle_button).performClick();
		return search;
	}

	private static void amount(View row, String amount) {
		EditText field = (EditText) row.findViewById(R.id.food_row_amount_edittext);
		field.setText(amount);
		// The done action makes the row take the typed amount, so the points can be checked right
		// after without waiting.
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
	}

	@Test
	public void rowPointsFollowAmountAndSizeAndBadInputSavesNothing() throws Exception {
		BodymassActivity main = open();
		((EditText) main.findViewById(R.id.diary_tv_autocomplete)).setText("");
		// An empty term starts no search.
		main.findViewById(R.id.diary_btn_autocomplete).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());

		SearchActivity search = searchFromDiary(main, "apfel", 2);
		View row = row(search, 0);
		Spinner size = (Spinner) row.findViewById(R.id.food_row_size_spinner);
		// The first size of the first "apfel" row; 1 P is its points for the default amount.
		assertEquals("1 Stück (125g)", size.getItemAtPosition(0));
		waitFor(() -> text(row, R.id.food_row_calculated_points).equals("1 P"));
		amount(row, "2.5");
		// 2.5 of that size gives 3 P.
		assertEquals("3 P", text(row, R.id.food_row_calculated_points));
		size.setSelection(1);
		// The second size with the same amount shows 0 P, and 250 of it 2 P.
		waitFor(() -> text(row, R.id.food_row_calculated_points).equals("0 P"));
		amount(row, "250");
		assertEquals("2 P", text(row, R.id.food_row_calculated_points));
		amount(row, "0.5");
		// An amount of 0.5 is replaced by 1 in the field and shown as 0 P.
		assertEquals("1", text(row, R.id.food_row_amount_edittext));
		assertEquals("0 P", text(row, R.id.food_row_calculated_points));

		((EditText) search.findViewById(R.id.search_foods_et_search)).setText("");
		// An empty search term does not start loading, so the indicator stays hidden.
		search.findViewById(R.id.search_foods_btn).performClick();
		assertEquals(View.GONE, search.findViewById(R.id.search_bodymass_loading).getVisibility());
		((EditText) row.findViewById(R.id.food_row_amount_edittext)).setText("");
		// Adding with an empty amount keeps the screen open and writes no diary to the backend.
		row.findViewById(R.id.food_row_btn_add).performClick();
		waitFor(() -> true);
		assertFalse(search.isFinishing());
		assertEquals("{}", backend.user(USERNAME).getAsJsonObject("diaries").toString());
	}

	@Test
	public void mealLabelsSaveUnderTheirDiaryKeys() throws Exception {
		BodymassActivity main = open();
		// The meal spinner's labels, in order, map to these five section keys; each round adds
		// food 114 from a fresh search with label i.
		String[] keys = { "breakfast", "lunch", "dinner", "snack", "sin" };
		for (int i = 0; i < keys.length; i++) {
			SearchActivity search = searchFromDiary(main, "gurke", 1);
			((Spinner) row(search, 0).findViewById(R.id.food_row_spinner_meal)).setSelection(i);
			row(search, 0).findViewById(R.id.food_row_btn_add).performClick();
			waitFor(search::isFinishing);
		}
		for (String key : keys) {
			// The key is the failure message, so a wrong mapping names the section.
			assertEquals(key, "114", backend.diary(USERNAME, TODAY.toString()).getAsJsonObject("entry_data")
					.getAsJsonObject(key).getAsJsonArray("foods").get(0).getAsJsonObject().get("id").getAsString());
		}
	}
}
