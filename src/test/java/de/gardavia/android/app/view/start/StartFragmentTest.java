/*
 * Robolectric tests of the start page. With user anna signed in, the page fills a greeting,
 * today's points and two profile images. It also shows a weight chart loaded from a local asset,
 * whose data comes from the fragment registered as webConnector. Tests seed anna's backend record
 * and wait until every asynchronous part has arrived before checking views and backend JSON. They
 * also cover taps that switch pager pages, a failing points request, and chart and points
 * reloading when the page is shown again.
 */
package de.gardavia.android.app.view.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.gardavia.android.app.AppTestSupport;
import de.gardavia.android.app.R;
import de.gardavia.android.app.backend.Backend;
import de.gardavia.android.app.util.TypefaceCache;
import de.gardavia.android.app.view.BodymassActivity;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartFragmentTest {
	/**
	 * Asset of the start page chart; the weight page loads content.html instead.
	 */
	private static final String CHART = "file:///android_asset/chartwebview/content_wot.html";
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = AppTestSupport.reset();
	}

	private static String text(BodymassActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void startScreenIsFilledFromTheBackend() throws Exception {
		// Today: 6 points of bread at lunch and 5 cheat points of chocolate.
		String today = LocalDate.now().toString(), empty = "{'foods':[],'meals':[]}";
		// Seeds today's diary with empty breakfast, dinner and snack, 6 points under lunch and 5
		// under sin.
		backend.user("anna").getAsJsonObject("diaries").add(today, JsonParser.parseString("{'breakfast':" + empty
				+ ",'dinner':" + empty + ",'snack':" + empty
				+ ",'lunch':{'foods':[{'id':'101','points':6,'food_packing':100,'food_packing_unit':'packing'}],'meals':[]}"
				+ ",'sin':{'foods':[{'id':'116','points':5,'food_packing':1,'food_packing_unit':'portion'}],'meals':[]}}"));

		BodymassActivity activity = AppTestSupport.signIn();
		WebView chart = (WebView) activity.findViewById(R.id.start_weight_graph);
		ImageView header = (ImageView) activity.findViewById(R.id.userProfileBG);
		ImageView profile = (ImageView) activity.findViewById(R.id.userProfilePic);
		// Chart URL, both images and the points arrive separately, so one wait covers all of them.
		AppTestSupport.waitFor(() -> CHART.equals(shadowOf(chart).getLastLoadedUrl())
				&& header.getDrawable() != null && profile.getDrawable().getIntrinsicWidth() > 0
				&& !text(activity, R.id.leftPointBoxHeadline).isEmpty());

		TextView hello = (TextView) activity.findViewById(R.id.heroHeadline);
		assertEquals("Hallo anna!", hello.getText().toString());
		assertSame(TypefaceCache.getFont(activity, "fonts/Raleway-ExtraLight.ttf"), hello.getTypeface());
		assertEquals("Deine Punkte am " + LocalDate.now().format(DateTimeFormatter.ofPattern("dd.MM.")),
				text(activity, R.id.pointheadline1));
		// The left box must equal the quota_today the backend computes for today's diary, 24 here.
		assertEquals("24", text(activity, R.id.leftPointBoxHeadline));
		assertEquals("15", text(activity, R.id.rightPointBoxHeadline));
		assertEquals(24, backend.diary("anna", today).getAsJsonObject("points").get("quota_today").getAsInt());

		// The images are the backend's PNGs, which it serves only to Basic authorization.
		assertEquals(32, header.getDrawable().getIntrinsicWidth());
		assertEquals(32, profile.getDrawable().getIntrinsicWidth());

		// The page reads the backend's graph of the five weeks up to this Sunday through webConnector.load().
		JsonObject graph = JsonParser.parseString(((StartFragment) shadowOf(chart).getJavascriptInterface("webConnector")).load())
				.getAsJsonObject();
		assertEquals(LocalDate.now().with(DayOfWeek.MONDAY).minusWeeks(4).toString(), graph.get("from").getAsString());
		assertEquals(LocalDate.now().with(DayOfWeek.SUNDAY).toString(), graph.get("to").getAsString());
		assertEquals(65.5, graph.get("target").getAsDouble(), 0);
		JsonArray weights = graph.getAsJsonArray("weights");
		// Five weight points are expected, the first dated 28 days before today at 71.8.
		assertEquals(5, weights.size());
		assertEquals(LocalDate.now().minusDays(28).toString(), weights.get(0).getAsJsonObject().get("date").getAsString());
		assertEquals(71.8, weights.get(0).getAsJsonObject().get("weight").getAsDouble(), 0);
		assertNotNull(activity.getAssets().open("chartwebview/content_wot.html"));
	}

	@Test
	public void tapsOnPointsAndWeightOpenDiaryAndWeightPages() throws Exception {
		BodymassActivity activity = AppTestSupport.signIn();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.bodymass_viewpager);
		// pointArea leads to pager item 1, the diary. weightArea leads to item 2, whose chart then
		// loads content.html.
		activity.findViewById(R.id.pointArea).performClick();
		assertEquals(1, pager.getCurrentItem());

		activity.findViewById(R.id.weightArea).performClick();
		assertEquals(2, pager.getCurrentItem());
		WebView chart = (WebView) activity.findViewById(R.id.weight_graph);
		AppTestSupport.waitFor(() -> "file:///android_asset/chartwebview/content.html".equals(shadowOf(chart).getLastLoadedUrl()));
		assertNotNull(activity.getAssets().open("chartwebview/content.html"));
	}

	@Test
	public void pointsThatFailToLoadShowTheErrorAndHideTheProgress() throws Exception {
		// Without a quota the backend cannot compute points and answers 400.
		backend.user("anna").remove("quota");
		BodymassActivity activity = AppTestSupport.signIn();
		String error = activity.getString(R.string.error_points);
		View loading = activity.findViewById(R.id.bodymass_loading);
		// Passes only when the spinner is hidden and some shown dialog's dialog_text equals
		// error_points.
		AppTestSupport.waitFor(() -> loading.getVisibility() == View.GONE && ShadowDialog.getShownDialogs().stream()
				.anyMatch(d -> error.equals(((TextView) d.findViewById(R.id.dialog_text)).getText().toString())));
		assertEquals("", text(activity, R.id.leftPointBoxHeadline));
	}

	@Test
	public void backOnTheStartPageTheChartIsReloadedAndThePointsComeFromTheModel() throws Exception {
		BodymassActivity activity = AppTestSupport.signIn();
		WebView chart = (WebView) activity.findViewById(R.id.start_weight_graph);
		AppTestSupport.waitFor(() -> CHART.equals(shadowOf(chart).getLastLoadedUrl()) && !text(activity, R.id.leftPointBoxHeadline).isEmpty());
		StartFragment start = (StartFragment) shadowOf(chart).getJavascriptInterface("webConnector");
		// The backend changes after the first load: a new weight for today and quota 25.
		backend.user("anna").getAsJsonObject("weights").addProperty(LocalDate.now().toString(), 69.2);
		backend.user("anna").addProperty("quota", 25);

		// Leaving for the diary and returning to page 0 must first blank the chart with
		// about:blank, then reload the asset. The reloaded data must contain today's 69.2.
		activity.onNavigationDrawerItemSelected(1);
		activity.onNavigationDrawerItemSelected(0);
		assertEquals("about:blank", shadowOf(chart).getLastLoadedUrl());
		AppTestSupport.waitFor(() -> CHART.equals(shadowOf(chart).getLastLoadedUrl()));
		assertTrue(start.load().contains("{\"date\":\"" + LocalDate.now() + "\",\"weight\":69.2}"));
		assertEquals("30", text(activity, R.id.leftPointBoxHeadline));
	}
}
