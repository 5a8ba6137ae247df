/*
 * Builds HTTP requests for a REST server's user, diary, search and weight resources and sends them
 * asynchronously. Each public request method joins the REST_ and METHOD_ segment constants into a
 * relative path, serializes any body model to JSON with the shared mGson, and passes the result to
 * the private get, post, put or delete helper. Those helpers prefix BASE_URL, create a fresh
 * client and attach the bearer headers from createBodymassHeader. The request methods return
 * nothing, and responses arrive on the caller's handler. login and refresh instead target
 * OAUTH_URL with caller-supplied headers, and searchAutocomplete performs a blocking HTTPS GET
 * that returns the raw response text.
 */
package de.gardavia.android.app.service;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.gardavia.android.app.model.BodymassModel;
import de.gardavia.android.app.model.DeviceIdentifier;
import de.gardavia.android.app.model.FoodReference;
import de.gardavia.android.app.model.Meal;
import de.gardavia.android.app.model.PreferencesBodyMass;
import de.gardavia.android.app.model.UserFlags;
import de.gardavia.android.app.model.WeightEntry;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * The only per-instance state is mGson, which is shared by every body-building method; each
 * request gets its own client from newClient.
 */
public class ServiceRestApi {
	
	private static final String TAG = "ServiceRestAPI";

	// Rest params
	private static final String REST_OAUTH = "oauth/v2/token";
	/**
	 * Resource segments that open a relative path, for example diaries/<yyyy-MM-dd>/points; they
	 * carry no leading or trailing slash, and callers insert the '/' between segments.
	 */
	private static final String REST_USERS = "users";
	private static final String REST_DIARIES = "diaries";
	private static final String REST_SEARCH = "search";
	private static final String REST_WEIGHT = "weight";

	/**
	 * Sub-resource segments that follow a resource and an id or date, as in users/<id>/flags or
	 * diaries/<yyyy-MM-dd>/<timespan>/food.
	 */
	private static final String METHOD_USERS_FLAGS = "flags";
	private static final String METHOD_USERS_DEVICES = "devices";
	private static final String METHODS_WEIGHT_GRAPH = "graph_data";
	private static final String METHOD_SEARCH_FOODS = "foods";
	private static final String METHOD_USERS_PERSONAL_MEALS = "personal_meals";
	private static final String METHOD_DIARIES_POINTS = "points";
	private static final String METHOD_DIARIES_FOOD = "food";
	private static final String METHOD_DIARIES_MEAL = "meal";

	/**
	 * OAUTH_URL serves only the token endpoint used by login and refresh, while BASE_URL prefixes
	 * every other path; both end in '/' so relative paths must not start with one.
	 */
	private static String OAUTH_URL = "https://api.diet-tracker.example/";
	private static String BASE_URL = "https://api.diet-tracker.example/api/v0/";

	/**
	 * The registered converters decide how Joda DateTime and LocalDate fields are written into
	 * request bodies; the date format applies only to java.util.Date fields.
	 */
	private Gson mGson = new GsonBuilder()
			.registerTypeAdapter(DateTime.class, new ServiceManager.DateTimeTypeConverter())
			.registerTypeAdapter(LocalDate.class, new ServiceManager.LocalDateTypeConverter())
			.setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();

	// login and oauth
	public void login(Context context, Header[] bodymassHeaders, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		// Uses the caller's headers rather than createBodymassHeader, so no stored access token is
		// attached to this request.
		AsyncHttpClient c = newClient();
		c.get(context, OAUTH_URL + REST_OAUTH, bodymassHeaders, params, responseHandler);
	}

	/**
	 * Sends the identical GET to the token endpoint; any difference from login lies only in the
	 * headers and params the caller passes.
	 */
	public void refresh(Context context, Header[] bodymassHeaders, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		AsyncHttpClient c = newClient();
		c.get(context, OAUTH_URL + REST_OAUTH, bodymassHeaders, params, responseHandler);
	}

	// get user information
	public void getUserByName(Context context, String username, AsyncHttpResponseHandler responseHandler) {
		// The username goes into the path as is, without URL encoding, so it must already be
		// path-safe; for example "anna" gives users/anna.
		String restRequest = REST_USERS + "/" + username;
		get(context, restRequest, createBodymassHeader(context), null, responseHandler);
	}

	// get user points for one day
	public void getUserPoints(Context context, DateTime date, AsyncHttpResponseHandler responseHandler) {

		// format date to string format
		DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd");
		// Printing a DateTime uses its own zone, so the path carries that zone's calendar day and
		// the time of day is dropped.
		String datestring = formatter.print(date);

		// create full request with date
		String restRequest = REST_DIARIES + "/" + datestring + "/" + METHOD_DIARIES_POINTS;

		// get info from server now
		Log.d("Callback", "getting points from server now: " + restRequest);
		get(context, restRequest, createBodymassHeader(context), null, responseHandler);
	}

	// get weight graph data points from server
	public void getWeightGraph(Context context, AsyncHttpResponseHandler responseHandler, DateTime datefrom, DateTime dateto) {
		String restRequest = REST_WEIGHT + "/" + METHODS_WEIGHT_GRAPH;
		// get unix time stamps from datefrom and dateto
		long unixTimestampFrom = datefrom.getMillis() / 1000;
		// Both bounds become Unix seconds by integer division, which truncates sub-second parts;
		// for example 1500 ms becomes 1.
		long unixTimestampTo = dateto.getMillis() / 1000;

		// The range travels as the df and dt query parameters of a GET, and RequestParams appends
		// them to the URL.
		RequestParams requestParams = new RequestParams();
		requestParams.add("df", String.valueOf(unixTimestampFrom));
		requestParams.add("dt", String.valueOf(unixTimestampTo));
		get(context, restRequest, createBodymassHeader(context), requestParams, responseHandler);

	}

	// get diary data by a specific date
	public void getDiaryByDate(Context context, LocalDate date, AsyncHttpResponseHandler responseHandler) {
		DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd");
		// LocalDate has no zone, so the printed day is exactly the given date and unaffected by
		// the device zone.
		String urlDate = formatter.print(date);

		String diaryRequest = REST_DIARIES + "/" + urlDate;
		get(context, diaryRequest, createBodymassHeader(context), null, responseHandler);

	}

	// search foods from server with keyword unsplitted
	public void searchFoods(Context context, String fullSearchText,
			AsyncHttpResponseHandler asyncHttpResponseHandler) {
		String searchRequest = REST_SEARCH + "/" + METHOD_SEARCH_FOODS;
		RequestParams params = new RequestParams();
		// The whole search text goes out as one q value, which RequestParams encodes;
		// searchAutocomplete builds the same path but encodes by hand and adds limit=20.
		params.add("q", fullSearchText);
		get(context, searchRequest, createBodymassHeader(context), params, asyncHttpResponseHandler);
	}

	// save food to specific diary and time
	public void saveFoodtoDiary(Context context, FoodReference foodReference, LocalDate date, String timespan,
			AsyncHttpResponseHandler asyncHttpResponseHandler) {
		DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd");
		String dateFormated = formatter.print(date);
		// create full request with date
		String saveRequest = REST_DIARIES + "/" + dateFormated + "/" + timespan + "/" + METHOD_DIARIES_FOOD;
		String json = mGson.toJson(foodReference);
		StringEntity foodEntry = null;
		try {
			// JSON goes out in UTF-8; the library's default, ISO-8859-1, would lose other scripts.
			foodEntry = new StringEntity(json, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// This method POSTs a new entry; changeFoodToDiary sends the same path and the same JSON
		// body, differing only in using PUT.
		post(context, saveRequest, createBodymassHeader(context), foodEntry, asyncHttpResponseHandler);
	}

	/**
	 * This method is identical to saveFoodtoDiary except that put is called instead of post.
	 */
	public void changeFoodToDiary(Context context, FoodReference foodReference, LocalDate date, String timespan,
			AsyncHttpResponseHandler asyncHttpResponseHandler) {
		DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd");
		String dateFormated = formatter.print(date);
		// create full request with date
		String changeRequest = REST_DIARIES + "/" + dateFormated + "/" + timespan + "/" + METHOD_DIARIES_FOOD;
		String json = mGson.toJson(foodReference);
		StringEntity foodEntry = null;
		try {
			foodEntry = new StringEntity(json, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		put(context, changeRequest, createBodymassHeader(context), foodEntry, asyncHttpResponseHandler);
	}

	public void deleteFoodFromDiary(Context context, String foodid, LocalDate date, String timespan,
			AsyncHttpResponseHandler asyncHttpResponseHandler) {
		DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd");
		String dateFormated = formatter.print(date);
		// create full request with date
		String deleteRequest = REST_DIARIES + "/" + dateFormated + "/" + timespan + "/" + METHOD_DIARIES_FOOD + "/"
				+ foodid;
		delete(context, deleteRequest, createBodymassHeader(context), null, asyncHttpResponseHandler);
	}

	public void saveMealToDiary(Context context, Meal meal, LocalDate date, String timespan,
			AsyncHttpResponseHandler asyncHttpResponseHandler) {
		DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd");
		String dateFormated = formatter.print(date);
		// create full request with date
		String saveRequest = REST_DIARIES + "/" + dateFormated + "/" + timespan + "/" + METHOD_DIARIES_MEAL;
		String json = mGson.toJson(meal);
		StringEntity mealEntry = null;
		try {
			mealEntry = new StringEntity(json, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		post(context, saveRequest, createBodymassHeader(context), mealEntry, asyncHttpResponseHandler);
	}

	/**
	 * Same path and body as saveMealToDiary, sent by PUT.
	 */
	public void changeMealToDiary(Context context, Meal meal, LocalDate date, String timespan,
			AsyncHttpResponseHandler asyncHttpResponseHandler) {
		DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd");
		String dateFormated = formatter.print(date);
		// create full request with date
		String changeRequest = REST_DIARIES + "/" + dateFormated + "/" + timespan + "/" + METHOD_DIARIES_MEAL;
		String json = mGson.toJson(meal);
		StringEntity mealEntry = null;
		try {
			mealEntry = new StringEntity(json, "UTF-8");
			// Only this builder also sets the encoding and content type on the entity itself; the
			// other bodies rely on the application/json type passed in post and put.
			mealEntry.setContentEncoding("UTF-8");
			mealEntry.setContentType("application/json");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		put(context, changeRequest, createBodymassHeader(context), mealEntry, asyncHttpResponseHandler);
	}

	public void deleteMealFromDiary(Context context, String mealid, LocalDate date, String timespan,
			AsyncHttpResponseHandler asyncHttpResponseHandler) {
		DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd");
		String dateFormated = formatter.print(date);
		// create full request with date
		String deleteRequest = REST_DIARIES + "/" + dateFormated + "/" + timespan + "/" + METHOD_DIARIES_MEAL + "/"
				+ mealid;
		delete(context, deleteRequest, createBodymassHeader(context), null, asyncHttpResponseHandler);
	}

	// get user personal meals
	public void getUserMeals(Context context, String userID, AsyncHttpResponseHandler asyncHttpResponseHandler) {
		// userID is placed in the path unencoded, giving users/<userID>/personal_meals.
		String requestUrl = REST_USERS + "/" + userID + "/" + METHOD_USERS_PERSONAL_MEALS;
		get(context, requestUrl, createBodymassHeader(context), null, asyncHttpResponseHandler);
	}

	public void saveUserMeal(Context context, String userID, String timespan, Meal mealEntry,
			AsyncHttpResponseHandler asyncHttpResponseHandler) {
		// Here timespan follows the personal_meals segment instead of a date, giving
		// users/<userID>/personal_meals/<timespan>.
		String requestUrl = REST_USERS + "/" + userID + "/" + METHOD_USERS_PERSONAL_MEALS + "/" + timespan;
		String json = mGson.toJson(mealEntry);
		StringEntity mealJson = null;
		try {
			mealJson = new StringEntity(json, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		post(context, requestUrl, createBodymassHeader(context), mealJson, asyncHttpResponseHandler);
	}

	public void changeUserMeal(Context context, String userID, String timespan, Meal mealEntry,
			AsyncHttpResponseHandler asyncHttpResponseHandler) {
		// The path is the same as in saveUserMeal; only the HTTP method differs, PUT instead of
		// POST.
		String requestUrl = REST_USERS + "/" + userID + "/" + METHOD_USERS_PERSONAL_MEALS + "/" + timespan;
		String json = mGson.toJson(mealEntry);
		StringEntity mealJson = null;
		try {
			mealJson = new StringEntity(json, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		put(context, requestUrl, createBodymassHeader(context), mealJson, asyncHttpResponseHandler);
	}

	// delete personal meal from user
	public void deleteUserMeal(Context context, String user, String id, AsyncHttpResponseHandler asyncHttpResponseHandler) {
		// The last segment is the meal id rather than a timespan, so this path does not match the
		// save and change paths.
		String requestUrl = REST_USERS + "/" + user + "/" + METHOD_USERS_PERSONAL_MEALS + "/" + id;
		delete(context, requestUrl, createBodymassHeader(context), null, asyncHttpResponseHandler);
	}

	// save weight to server
	public void saveWeight(Context context, WeightEntry weightEntry, JsonHttpResponseHandler responseHandler) {
		// The request uses the bare weight resource with no id or date in the path, so all data
		// travels in the serialized WeightEntry.
		String saveRequest = REST_WEIGHT;
		String json = mGson.toJson(weightEntry);
		StringEntity weightJson = null;
		try {
			// The one-argument StringEntity uses the library's default charset instead of the
			// explicit UTF-8 used for the diary and meal bodies.
			weightJson = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		post(context, saveRequest, createBodymassHeader(context), weightJson, responseHandler);
	}

	public void getUserFlags(Context context, String userId,
			AsyncHttpResponseHandler asyncHttpResponseHandler) {
		String requestUrl = REST_USERS + "/" + userId + "/" + METHOD_USERS_FLAGS;
		get(context, requestUrl, createBodymassHeader(context), null, asyncHttpResponseHandler);
	}

	public void setUserFlags(Context context, String userId, int[] flags,
			AsyncHttpResponseHandler asyncHttpResponseHandler) {
		String requestUrl = REST_USERS + "/" + userId + "/" + METHOD_USERS_FLAGS;
		// The int array is wrapped in a UserFlags object so Gson writes that object's fields
		// rather than a bare JSON array.
		UserFlags userFlags = new UserFlags(flags);
		String json = mGson.toJson(userFlags);
		StringEntity flagsJson = null;
		try {
			flagsJson = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		post(context, requestUrl, createBodymassHeader(context), flagsJson, asyncHttpResponseHandler);
	}

	public void deleteUserFlag(Context context, String userId, int flaguid,
			AsyncHttpResponseHandler asyncHttpResponseHandler) {
		// flaguid is appended in decimal, so 7 gives users/<userId>/flags/7.
		String requestUrl = REST_USERS + "/" + userId + "/" + METHOD_USERS_FLAGS + "/" + flaguid;
		delete(context, requestUrl, createBodymassHeader(context), null, asyncHttpResponseHandler);
	}

	public void saveDeviceIdentifier(Context context, String userId, String registrationId,
			AsyncHttpResponseHandler asyncHttpResponseHandler) {
		String requestUrl = REST_USERS + "/" + userId + "/" + METHOD_USERS_DEVICES;
		// The body pairs registrationId as device_token with the DeviceIdentifier.OS_ANDROID
		// constant, and it is posted to users/<userId>/devices.
		DeviceIdentifier deviceIdentifier = new DeviceIdentifier();
		deviceIdentifier.os = DeviceIdentifier.OS_ANDROID;
		deviceIdentifier.device_token = registrationId;
		
		String json = mGson.toJson(deviceIdentifier);
		StringEntity deviceJson = null;
		try {
			deviceJson = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		post(context, requestUrl, createBodymassHeader(context), deviceJson, asyncHttpResponseHandler);
	}

	/**
	 * Every request gets a new client with the shared timeout from PreferencesBodyMass, so no
	 * client settings carry over from one call to the next.
	 */
	private AsyncHttpClient newClient() {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(PreferencesBodyMass.SERVICE_TIMEOUT);
		Log.d("Callback", "preparing new http request client.");
		return client;
	}

	/**
	 * GET request to server
	 */
	private void get(Context context, String url, Header[] headers, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		Log.d("Callback", "now making get request");

		AsyncHttpClient c = newClient();
		// The relative url gets BASE_URL prepended, and any non-null params are appended by the
		// client as the query string.
		c.get(context, getAbsoluteUrl(url), headers, params, responseHandler);
	}

	/**
	 * POST request to server
	 */
	private void post(Context context, String url, Header[] headers, StringEntity params,
			AsyncHttpResponseHandler responseHandler) {
		String fullurl = getAbsoluteUrl(url);
		AsyncHttpClient c = newClient();
		// The JSON entity is the body and application/json its declared content type;
		// createBodymassHeader also supplies a Content-Type header.
		c.post(context, fullurl, headers, params, "application/json", responseHandler);
	}

	/**
	 * PUT request to server
	 */
	private void put(Context context, String url, Header[] headers, StringEntity params,
			AsyncHttpResponseHandler responseHandler) {
		String fullurl = getAbsoluteUrl(url);
		AsyncHttpClient c = newClient();
		// This method mirrors post, issuing a PUT with the same headers, entity and content type.
		c.put(context, fullurl, headers, params, "application/json", responseHandler);
	}

	/**
	 * DELETE request to server
	 */
	private void delete(Context context, String url, Header[] headers, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		String fullurl = getAbsoluteUrl(url);
		AsyncHttpClient c = newClient();
		// Every caller in this class passes null params, so only the path identifies what is
		// deleted.
		c.delete(context, fullurl, headers, params, responseHandler);
	}

	/**
	 * Build absolute URL.
	 * 
	 * @param relativeUrl
	 * @return built URL
	 */
	public static String getAbsoluteUrl(String relativeUrl) {
		// Plain concatenation with no slash handling, so "users/x" becomes BASE_URL followed by
		// users/x, and a leading '/' would yield a double slash.
		return BASE_URL + relativeUrl;
	}

	/**
	 * Create header for server requests.
	 * 
	 * @param context
	 * @return header array
	 */
	private Header[] createBodymassHeader(Context context) {
		// The token is read afresh on each request, so a changed token applies from the next call;
		// a null token would be sent as the text "Bearer null".
		return new Header[] {
				new BasicHeader("Authorization", "Bearer "
						+ BodymassModel.getInstance(context).getAccessToken()),
				new BasicHeader("Content-Type", "application/json") };
	}

	// -----------------------------------
	// Menu search foods
	// -----------------------------------

	// server auto complete search
	public static StringBuilder searchAutocomplete(Context context, String input) {

		// Unlike the other requests, this one runs synchronously on the calling thread and returns
		// the body instead of using a handler.
		HttpsURLConnection conn = null;
		StringBuilder jsonResults = new StringBuilder();
		try {

			StringBuilder sb = new StringBuilder(BASE_URL + REST_SEARCH + "/"
					+ METHOD_SEARCH_FOODS);

			// encode string to UTF 8
			String input_enc = URLEncoder.encode(input, "UTF-8");

			// search for key word
			sb.append("?q=" + input_enc);
			// Results are capped at 20; because q was encoded with URLEncoder above, a space in
			// the input becomes '+'.
			sb.append("&limit=20");

			URL url = new URL(sb.toString());
			// The cast holds only while BASE_URL uses https; an http root would make
			// openConnection return a plain connection and the cast would throw
			// ClassCastException.
			conn = (HttpsURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Authorization", "Bearer "
					+ BodymassModel.getInstance(context).getAccessToken());
			conn.setRequestProperty("Content-Type", "application/json");

			// getInputStream throws an IOException on HTTP error statuses, which lands in the
			// IOException branch; the reader decodes with the platform default charset.
			InputStreamReader in = new InputStreamReader(conn.getInputStream());

			char[] buff = new char[1024];
			int read;
			// Reading works in 1024-char chunks, and each pass appends only the count actually
			// read, so a short final chunk adds no stale characters.
			while ((read = in.read(buff)) != -1) {
				jsonResults.append(buff, 0, read);
			}

		} catch (MalformedURLException e) {
			// Failures are only logged and never rethrown; the caller still receives whatever text
			// was read before the failure.
			Log.e(TAG, "Error in API URL", e);
		} catch (IOException e) {
			Log.e(TAG, "Error connecting to API", e);
		} finally {

			// conn stays null if the failure came before openConnection, for example during
			// encoding or URL parsing, so disconnect runs only for an opened connection.
			if (conn != null) {
				conn.disconnect();
			}
		}

		// An empty builder is returned both for an empty response and after a logged error.
		return jsonResults;
	}
}
