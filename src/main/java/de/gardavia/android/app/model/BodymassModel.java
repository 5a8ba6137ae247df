/*
 * Keeps the app's single data model. Login tokens, the push registration id with its app version,
 * and the user profile are cached in fields and persisted through SecurePreferences. Points, diary
 * entries, personal meals, the autocompleted food and the last search result live only in memory.
 * Each persisted getter reads its preference only while the field still holds its "not loaded"
 * value. Each setter updates the field and commits the preference in one step, so the cache and
 * storage stay in agreement. The user is stored as JSON written and read by one Gson instance.
 */
package de.gardavia.android.app.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.gardavia.android.app.service.ServiceManager;
import de.gardavia.android.app.util.SecurePreferences;

import java.util.HashMap;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public class BodymassModel {
	/**
	 * Keys under which values are stored in SecurePreferences. Renaming one leaves data already
	 * saved under the old key unreachable.
	 */
	public static final String PREF_REG_ID = "reg_id";
	public static final String PREF_REG_ID_APP_VERSION = "reg_id_app_version";

	public static final String PREF_USER = "user";
	public static final String PREF_ACCESS_TOKEN = "access_token";
	public static final String PREF_REFRESH_TOKEN = "refresh_token";
	public static final String PREF_VALID_UNTIL = "valid_until";
	public static final String PREF_TOKEN_TYPE = "token_type";
	public static final String PREF_TOKEN_SCOPE = "token_scope";

	/**
	 * Created lazily by getInstance and kept for the life of the process.
	 */
	private static BodymassModel sBodymassModel;

	private final SecurePreferences mSharedPreferences;

	/**
	 * Per-day caches keyed by calendar date. A date never set yields null from the getters.
	 */
	private HashMap<LocalDate, Points> points = new HashMap<LocalDate, Points>();
	private HashMap<LocalDate, DiaryEntry> diaryMap = new HashMap<LocalDate, DiaryEntry>();

	private String accessToken;
	private String refreshToken;
	private String scope;
	/**
	 * 0 doubles as "not loaded", so a stored expiry of 0 is looked up again on every call.
	 */
	private long expiresAt;
	private String tokenType;
	private String gcmRegId;
	/**
	 * Integer rather than int so that null can mean "not loaded yet".
	 */
	private Integer gcmRegIdAppVersion;
	private User user;
	private Food autocompletedFood;
	private PersonalMeals personalMeals;
	private final Gson mGson;
	private final Context mContext;
	private SearchResult mSearchResult;

	/**
	 * Private Constructor
	 */
	private BodymassModel(Context context) {
		mContext = context;
		// Uses the application context so the model keeps no reference to a shorter-lived context.
		mSharedPreferences = new SecurePreferences(context.getApplicationContext());
		// setDateFormat affects java.util.Date fields. DateTime fields go through the registered
		// ServiceManager converter instead.
		mGson = new GsonBuilder()
				.registerTypeAdapter(
						DateTime.class,
						new ServiceManager.DateTimeTypeConverter()
				)
				.setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
				.create();
	}

	/**
	 * Returns the shared instance of BodymassModel, creating it on first use.
	 */
	public static BodymassModel getInstance(Context context) {
		// Only the first caller's context is used; contexts passed on later calls are ignored.
		if (sBodymassModel == null) {
			sBodymassModel = new BodymassModel(context.getApplicationContext());
		}
		return sBodymassModel;
	}

	public String getAccessToken() {
		// null means not read yet. The stored value, or the default when absent, is cached so
		// later calls skip the preference lookup.
		if (accessToken == null) {
			accessToken = getPreferenceString(PREF_ACCESS_TOKEN, "");
		}
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
		savePreferenceString(PREF_ACCESS_TOKEN, accessToken);
	}

	public String getRefreshToken() {
		if (refreshToken == null) {
			refreshToken = getPreferenceString(PREF_REFRESH_TOKEN, "");
		}
		return refreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
		savePreferenceString(PREF_REFRESH_TOKEN, refreshToken);
	}

	public long getExpiresAt() {
		if (expiresAt == 0) {
			expiresAt = getPreferenceLong(PREF_VALID_UNTIL, 0);
		}
		return expiresAt;
	}

	public void setExpiresAt(long expiresAt) {
		this.expiresAt = expiresAt;
		savePreferenceLong(PREF_VALID_UNTIL, expiresAt);
	}

	public String getTokenType() {
		if (tokenType == null) {
			tokenType = getPreferenceString(PREF_TOKEN_TYPE, "");
		}
		return tokenType;
	}

	public void setTokenType(String tokenType) {
		this.tokenType = tokenType;
		savePreferenceString(PREF_TOKEN_TYPE, tokenType);
	}

	public String getScope() {
		if (scope == null) {
			scope = getPreferenceString(PREF_TOKEN_SCOPE, "");
		}
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
		savePreferenceString(PREF_TOKEN_SCOPE, scope);
	}

	public String getGcmRegId() {
		if (gcmRegId == null) {
			gcmRegId = getPreferenceString(PREF_REG_ID, "");
		}
		return gcmRegId;
	}

	public void setGcmRegId(String regid) {
		gcmRegId = regid;
		savePreferenceString(PREF_REG_ID, regid);
	}

	public int getGcmRegIdAppVersion() {
		if (gcmRegIdAppVersion == null) {
			// Integer.MIN_VALUE comes back when no version was stored, so it differs from any real
			// version number stored here.
			gcmRegIdAppVersion = getPreferenceInt(PREF_REG_ID_APP_VERSION, Integer.MIN_VALUE);
		}
		return gcmRegIdAppVersion;
	}

	public void setGcmRegIdAppVersion(int version) {
		gcmRegIdAppVersion = new Integer(version);
		savePreferenceInt(PREF_REG_ID_APP_VERSION, version);
	}

	public User getUser() {
		if (user == null) {
			// With nothing stored, Gson returns null for the empty string. user then stays null
			// and the preference is read again on the next call.
			String userJson = getPreferenceString(PREF_USER, "");

			user = mGson.fromJson(userJson, User.class);
		}
		return user;
	}

	public void setUser(User user) {
		this.user = user;
		// Written with the same Gson that getUser reads with, so DateTime fields round-trip
		// through the same converter.
		String userJson = mGson.toJson(this.user, User.class);
		savePreferenceString(PREF_USER, userJson);
	}

	public Food getAutocompletedFood() {
		return autocompletedFood;
	}

	public void setAutocompletedFood(Food food) {
		autocompletedFood = food;
	}

	public Points getPoints(LocalDate date) {
		return points.containsKey(date) ? points.get(date) : null;
	}

	public void setPoints(Points points, LocalDate date) {
		// Takes the value first and the date second. A later call for the same date replaces the
		// earlier Points.
		this.points.put(date, points);
	}

	public DiaryEntry getDiaryEntry(LocalDate date) {
		return diaryMap.containsKey(date) ? diaryMap.get(date) : null;
	}

	public void setDiaryEntry(DiaryEntry diaryEntry) {
		// The key is the entry's own date reduced to a calendar day, so two entries on the same
		// day overwrite each other. diaryEntry.date must be non-null.
		diaryMap.put(diaryEntry.date.toLocalDate(), diaryEntry);
	}

	public PersonalMeals getPersonalMeals() {
		return personalMeals;
	}

	public void setPersonalMeals(PersonalMeals personalMeals) {
		this.personalMeals = personalMeals;
	}

	public void addPersonalMeal(Meal meal, String mealType) {
		// Creates the container on demand so a meal can be added before any meals were loaded.
		if(this.personalMeals == null) {
			this.personalMeals = new PersonalMeals();
		}
		// Any other string is ignored without effect. A null mealType makes the String switch
		// throw a NullPointerException.
		switch(mealType) {
			case "breakfast":
				this.personalMeals.breakfast.add(meal);
				break;
			case "lunch":
				this.personalMeals.lunch.add(meal);
				break;
			case "dinner":
				this.personalMeals.dinner.add(meal);
				break;
			case "snack":
				this.personalMeals.snack.add(meal);
				break;
			case "sin":
				this.personalMeals.sin.add(meal);
				break;
		}
	}

	public void setSearchResult(SearchResult searchResult) {
		mSearchResult = searchResult;
	}

	public SearchResult getSearchResult() {
		return mSearchResult;
	}

	/**
	 * Forgets the in-memory data of the signed-out user, as a new start of the app would find it.
	 */
	public void clearUserData() {
		// Tokens, push registration data and the stored user are left in place.
		points.clear();
		diaryMap.clear();
		personalMeals = null;
		autocompletedFood = null;
		mSearchResult = null;
	}

	private String getPreferenceString(String id, String def) {
		return mSharedPreferences.getString(id, def);
	}

	private void savePreferenceString(String id, String value) {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString(id, value);
		editor.commit();
	}

	private int getPreferenceInt(String id, int def) {
		return mSharedPreferences.getInt(id, def);
	}

	private void savePreferenceInt(String id, int value) {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putInt(id, value);
		editor.commit();
	}

	/**
	 * The default is an int widened to long, which covers the 0 passed by getExpiresAt.
	 */
	private long getPreferenceLong(String id, int def) {
		return mSharedPreferences.getLong(id, def);
	}

	private void savePreferenceLong(String id, long value) {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putLong(id, value);
		editor.commit();
	}
}
