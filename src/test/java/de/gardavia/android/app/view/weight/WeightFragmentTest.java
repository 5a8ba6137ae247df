/*
 * Robolectric tests of the weight page, pager position 2. They cover an entry date that steps day
 * by day between the target start and today, saving typed weights written with a comma or a dot,
 * and a five-week chart window. The window moves with the week buttons or jumps to a date after a
 * save. open() signs in and finds the page view by its pager tag. chart() waits until the
 * connector's JSON covers the expected weeks, then checks the asset URL and the week headline.
 */
package de.gardavia.android.app.view.weight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.gardavia.android.app.AppTestSupport;
import de.gardavia.android.app.R;
import de.gardavia.android.app.backend.Backend;
import de.gardavia.android.app.view.BodymassActivity;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.WeekFields;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeightFragmentTest {
	private static final LocalDate TODAY = LocalDate.now();
	private Backend backend;
	private BodymassActivity main;
	private View page;

	@Before
	public void setUp() throws Exception {
		backend = AppTestSupport.reset();
	}

	private void open() throws Exception {
		main = AppTestSupport.signIn();
		main.onNavigationDrawerItemSelected(2);
		AppTestSupport.waitFor(() -> main.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.bodymass_viewpager + ":2") != null);
		// The root view of the fragment at pager position 2; every lookup in text() and tap() goes
		// through it.
		page = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.bodymass_viewpager + ":2").getView();
	}

	private String text(int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	private void tap(int id) {
		page.findViewById(id).performClick();
	}

	private static String day(LocalDate d) {
		// EEEE gives the full German weekday, d the unpadded day and MM the two-digit month,
		// matching the date headline.
		return d.format(DateTimeFormatter.ofPattern("EEEE, 'den' d.MM.", Locale.GERMAN));
	}

	private static String week(LocalDate d) {
		// Builds "KW <ISO week>/<year>" as the week headline shows it.
		return "KW " + d.get(WeekFields.ISO.weekOfWeekBasedYear()) + "/" + d.getYear();
	}

	/** The chart page and the JSON that webConnector.load() hands it, once it covers these weeks. */
	private JsonObject chart(LocalDate max) throws Exception {
		WebView graph = (WebView) page.findViewById(R.id.weight_graph);
		// For max, the window runs from the Monday of the week four weeks earlier through the
		// Sunday of max's own week: five full weeks.
		String from = max.minusWeeks(4).with(DayOfWeek.MONDAY).toString(), to = max.with(DayOfWeek.SUNDAY).toString();
		// A one-element array lets the lambda pass the parsed JSON out, since a lambda cannot
		// assign a local variable.
		JsonObject[] json = new JsonObject[1];
		AppTestSupport.waitFor(() -> {
			WeightFragment connector = (WeightFragment) shadowOf(graph).getJavascriptInterface("webConnector");
			// A missing connector or a null load() means the data has not arrived yet; both count
			// as not ready rather than failing.
			json[0] = connector == null || connector.load() == null ? null : JsonParser.parseString(connector.load()).getAsJsonObject();
			return json[0] != null && from.equals(json[0].get("from").getAsString()) && to.equals(json[0].get("to").getAsString());
		});
		assertEquals("file:///android_asset/chartwebview/content.html", shadowOf(graph).getLastLoadedUrl());
		assertEquals(week(max.minusWeeks(4)) + " - " + week(max), text(R.id.weight_kw_headline));
		return json[0];
	}

	@Test
	public void entryDateStepsBackToTheTargetStartAndNotPastToday() throws Exception {
		// The target started two days ago, so the entry date may step back at most two days.
		backend.user("anna").getAsJsonArray("weight_targets").add(JsonParser.parseString("{target_start:'"
				+ TODAY.minusDays(2) + "T00:00:00+0000',target_end:'2030-06-30T00:00:00+0000',weight_target:60}"));
		open();
		assertEquals(day(TODAY), text(R.id.weight_date_headline));
		// At today the right arrow is invisible; at the target start the left arrow is.
		assertEquals(View.INVISIBLE, page.findViewById(R.id.weight_date_right).getVisibility());
		tap(R.id.weight_date_left);
		assertEquals(day(TODAY.minusDays(1)), text(R.id.weight_date_headline));
		assertEquals(View.VISIBLE, page.findViewById(R.id.weight_date_right).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.weight_date_left).getVisibility());
		tap(R.id.weight_date_left);
		assertEquals(day(TODAY.minusDays(2)), text(R.id.weight_date_headline));
		assertEquals(View.INVISIBLE, page.findViewById(R.id.weight_date_left).getVisibility());
		tap(R.id.weight_date_right);
		tap(R.id.weight_date_right);
		assertEquals(day(TODAY), text(R.id.weight_date_headline));
		assertEquals(View.INVISIBLE, page.findViewById(R.id.weight_date_right).getVisibility());
	}

	/** Types the weight and saves it; the spinner shows until the chart of the new window has arrived. */
	private void save(String weight) throws Exception {
		((EditText) page.findViewById(R.id.weight_et_weight)).setText(weight);
		tap(R.id.weight_btn_save);
		// The spinner must show right after the tap and hide once the new chart arrives; the input
		// field is then cleared.
		assertEquals(View.VISIBLE, main.findViewById(R.id.bodymass_loading).getVisibility());
		AppTestSupport.waitFor(() -> main.findViewById(R.id.bodymass_loading).getVisibility() == View.GONE);
		assertEquals("", text(R.id.weight_et_weight));
	}

	@Test
	public void weightWithCommaOrDotIsSavedAndTheChartMovesToItsDate() throws Exception {
		open();
		chart(TODAY);
		tap(R.id.weight_date_left);
		// "72,5" with a comma is stored as 72.5 for yesterday. The window then ends two weeks
		// after that date, and the new entry is the last point in the chart data.
		save("72,5");
		JsonObject json = chart(TODAY.minusDays(1).plusWeeks(2));
		assertEquals(72.5, backend.user("anna").getAsJsonObject("weights").get(TODAY.minusDays(1).toString()).getAsDouble(), 0);
		JsonArray weights = json.getAsJsonArray("weights");
		assertEquals("{\"date\":\"" + TODAY.minusDays(1) + "\",\"weight\":72.5}", weights.get(weights.size() - 1).toString());

		// "71.9" with a dot is saved for today, and the window moves to end two weeks after today.
		tap(R.id.weight_date_right);
		save("71.9");
		chart(TODAY.plusWeeks(2));
		assertEquals(71.9, backend.user("anna").getAsJsonObject("weights").get(TODAY.toString()).getAsDouble(), 0.001);
	}

	@Test
	public void textThatIsNoNumberShowsError() throws Exception {
		open();
		((EditText) page.findViewById(R.id.weight_et_weight)).setText("zwei");
		tap(R.id.weight_btn_save);
		// Text that is not a number shows error_weight_incorrect, and nothing is stored for today.
		assertEquals(main.getString(R.string.error_weight_incorrect), AppTestSupport.dialogText());
		assertNull(backend.user("anna").getAsJsonObject("weights").get(TODAY.toString()));
	}

	@Test
	public void weekButtonsMoveTheFiveWeekWindow() throws Exception {
		open();
		chart(TODAY);
		// Each week button shifts the window by five weeks; left then right returns it to today's
		// window.
		tap(R.id.weight_kw_left);
		chart(TODAY.minusWeeks(5));
		tap(R.id.weight_kw_right);
		chart(TODAY);
		tap(R.id.weight_kw_right);
		chart(TODAY.plusWeeks(5));
	}
}
