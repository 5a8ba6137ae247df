/*
 * Gives the app one shared entry point to its backend: getInstance lazily builds a singleton
 * together with a static ServiceRestApi, and each public operation hands a request to that API and
 * answers through a callback interface the caller supplies. Every method that takes a callback
 * first checks hasInternetConnection and, when offline, calls callbackNoNetwork without sending
 * anything. Most success handlers parse the body on a new worker thread with one Gson set up for
 * Joda LocalDate and DateTime, store the result in the BodymassModel singleton, and post the
 * callback back through activity.runOnUiThread. login and refresh keep OAuth tokens and their
 * expiry in BodymassModel, and isTokenValid reads that expiry to decide whether to refresh.
 */
package de.gardavia.android.app.service;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.gardavia.android.app.R;
import de.gardavia.android.app.model.BodymassModel;
import de.gardavia.android.app.model.DiaryEntry;
import de.gardavia.android.app.model.Food;
import de.gardavia.android.app.model.FoodReference;
import de.gardavia.android.app.model.Meal;
import de.gardavia.android.app.model.PersonalMealCreateResponse;
import de.gardavia.android.app.model.PersonalMeals;
import de.gardavia.android.app.model.Points;
import de.gardavia.android.app.model.SearchResult;
import de.gardavia.android.app.model.User;
import de.gardavia.android.app.model.WeightEntry;
import de.gardavia.android.app.util.SecurePreferences;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.http.Header;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceManager {

    private static final String TAG = "ServiceManager";

    /**
     * Holds the application context, because getInstance passes context.getApplicationContext();
     * it is used for system services, string resources and BodymassModel lookups, and it outlives
     * any Activity passed to the network methods.
     */
    private Context mContext;

    private SharedPreferences mSharedPreferences;

    /**
     * Static and assigned in getInstance, right after the first ServiceManager is built; every
     * network method except searchAutocomplete, which calls a static ServiceRestApi method, sends
     * its request through this one object.
     */
    private static ServiceRestApi mServiceRestApi;

    /**
     * Built once in the constructor with the two Joda converters and a Date pattern, then reused
     * by every worker thread that parses a response below.
     */
    private Gson mGson;

    /**
     * Writes LocalDate as a plain yyyy-MM-dd string and reads several wire forms back: epoch
     * milliseconds, a second-precision timestamp with a numeric offset, a full ISO timestamp with
     * milliseconds, and whatever this Gson's Date adapter accepts.
     */
    public static class LocalDateTypeConverter implements JsonSerializer<LocalDate>, JsonDeserializer<LocalDate> {

        @Override
        public JsonElement serialize(LocalDate src, Type srcType, JsonSerializationContext context) {
            // Only the calendar date is written, since a LocalDate has no time or zone; month and
            // day are zero-padded, so month 5 and day 3 end in -05-03.
            DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy-MM-dd");
            return new JsonPrimitive(fmt.print(src));
        }

        /**
         * Tries the forms in a fixed order and returns the first that parses. Java picks the first
         * matching catch clause, and an exception thrown inside one catch block is not caught by
         * its sibling clauses, so a failure deep in the NumberFormatException branch leaves this
         * method rather than falling through to the later branches.
         */
        @Override
        public LocalDate deserialize(JsonElement json, Type type, JsonDeserializationContext context)
                throws JsonParseException {
            try {
                // A JSON number, or a string of digits only, succeeds here; any other string makes
                // getAsLong throw NumberFormatException. The long goes through LocalDate's
                // constructor in the default time zone, so the date depends on the device: an
                // instant at 23:30 UTC becomes the next day on a device at +02:00.
                Long dateMilliseconds = json.getAsLong();
                return new LocalDate(dateMilliseconds);
            } catch (NumberFormatException e) {
                // try parsing another date format
                try {
                    // Matches timestamps with whole seconds and an offset without a colon, the
                    // same shape DateTimeTypeConverter writes, such as ...T10:15:30+0200; only the
                    // date part is kept.
                    DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZ");
                    return new LocalDate(fmt.parseLocalDate(json.getAsString()));
                } catch (Exception e1) {
                    // Otherwise a full ISO date-time with milliseconds, then Gson's own date
                    // parsing; its failure is a JsonParseException, so Gson aborts the whole
                    // fromJson call and the caller's catch block handles it.
                    try {
                        return new LocalDate(ISODateTimeFormat.dateTime().parseLocalDate(json.getAsString()));
                    } catch (Exception e2) {
                        return new LocalDate((Date) context.deserialize(json, Date.class));
                    }
                }
            } catch (ClassCastException e) {
                // there might be something like date and time in here as well
                try {
                    // This branch handles a ClassCastException from getAsLong and, unlike the
                    // NumberFormatException branch, tries only the ISO form with milliseconds,
                    // yyyy-MM-dd'T'HH:mm:ss.SSSZZ.
                    return new LocalDate(ISODateTimeFormat.dateTime().parseLocalDate(json.getAsString()));
                } catch (Exception e1) {
                    // Turning the failure into a JsonParseException makes Gson's fromJson fail as
                    // a whole, so the worker thread's catch block reports the error callback.
                    throw new JsonParseException(e1.getMessage());
                }
            } catch (IllegalArgumentException e) {
                // parsing date with a real json parser
                Date date = context.deserialize(json, Date.class);
                // NumberFormatException extends IllegalArgumentException but is caught first, so
                // this branch only sees other IllegalArgumentExceptions from the try block. The
                // Date comes from this Gson's Date adapter, which carries the pattern set with
                // setDateFormat in the constructor.
                return new LocalDate(date);
            }
        }

    }

    /**
     * Mirrors LocalDateTypeConverter for DateTime, except that each successful parse is moved to a
     * fixed +02:00 offset with toDateTime. That keeps the instant and changes only the fields it
     * is read in: 22:30 UTC comes out as 00:30 of the following day at +02:00.
     */
    public static class DateTimeTypeConverter implements JsonSerializer<DateTime>, JsonDeserializer<DateTime> {

        @Override
        public JsonElement serialize(DateTime src, Type srcType, JsonSerializationContext context) {
            // Writes whole seconds plus the value's own offset without a colon, so 10:15:30.750 at
            // +01:00 becomes ...T10:15:30+0100; milliseconds are dropped, and a round trip through
            // JSON loses them.
            DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZ");
            return new JsonPrimitive(fmt.print(src));
        }

        @Override
        public DateTime deserialize(JsonElement json, Type type, JsonDeserializationContext context)
                throws JsonParseException {
            try {
                Long dateMilliseconds = json.getAsLong();
                // Epoch milliseconds are first read in the default zone and then shifted to +02:00
                // without changing the instant, so unlike the LocalDate case the device zone has
                // no effect on the result.
                return new DateTime(dateMilliseconds).toDateTime(DateTimeZone.forOffsetHours(2));
            } catch (NumberFormatException e) {
                // try parsing another date format
                try {
                    DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZ");
                    // parseDateTime honours the offset in the text, so ...T10:00:00+0000 is the
                    // instant 10:00 UTC and reads as 12:00 after the move to +02:00.
                    return new DateTime(fmt.parseDateTime(json.getAsString())).toDateTime(DateTimeZone
                            .forOffsetHours(2));
                } catch (Exception e1) {
                    // Otherwise a full ISO date-time with milliseconds, then Gson's own date
                    // parsing, as in LocalDateTypeConverter.
                    try {
                        return new DateTime(ISODateTimeFormat.dateTime().parseDateTime(json.getAsString()))
                                .toDateTime(DateTimeZone.forOffsetHours(2));
                    } catch (Exception e2) {
                        return new DateTime((Date) context.deserialize(json, Date.class))
                                .toDateTime(DateTimeZone.forOffsetHours(2));
                    }
                }
            } catch (ClassCastException e) {
                // there might be something like date and time in here
                try {
                    // As in LocalDateTypeConverter, the ClassCastException path tries only the ISO
                    // form with milliseconds and turns a failure into a JsonParseException
                    // carrying that parser's message.
                    return new DateTime(ISODateTimeFormat.dateTime().parseDateTime(json.getAsString()))
                            .toDateTime(DateTimeZone
                                    .forOffsetHours(2));
                } catch (Exception e1) {
                    throw new JsonParseException(e1.getMessage());
                }
            } catch (IllegalArgumentException e) {
                // parsing date with a real json parser
                Date date = context.deserialize(json, Date.class);
                // Reached only for IllegalArgumentExceptions other than NumberFormatException; the
                // Date from this Gson's Date adapter is placed at +02:00 like every other branch,
                // so callers always get that offset back.
                return new DateTime(date).toDateTime(DateTimeZone.forOffsetHours(2));
            }
        }

    }

    /**
     * Created on the first getInstance call and never replaced or cleared, so every later caller
     * shares the same context, Gson and ConnectivityManager.
     */
    private static ServiceManager sServiceManager;

    /**
     * Looked up lazily on the first hasInternetConnection call and kept for the life of the
     * singleton.
     */
    private ConnectivityManager mConnectivityManager;

    /**
     * Private, so instances come only from getInstance, which also creates the static
     * ServiceRestApi right after this constructor returns; the network methods depend on that
     * second step.
     */
    private ServiceManager(Context context) {
        mContext = context;
        mSharedPreferences = new SecurePreferences(context.getApplicationContext());
        // The adapters registered here apply to every DateTime and LocalDate field of the models
        // parsed below; setDateFormat governs java.util.Date, which the converters' last-resort
        // branches also reach through context.deserialize.
        mGson = new GsonBuilder().registerTypeAdapter(DateTime.class, new DateTimeTypeConverter())
                .registerTypeAdapter(LocalDate.class, new LocalDateTypeConverter())
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                .create();
    }

    /**
     * Returns the one shared instance. The context argument is used only on the very first call
     * and ignored afterwards, and even then only its application context is kept, so passing an
     * Activity does not tie the singleton to that screen.
     */
    public static ServiceManager getInstance(Context context) {
        if (sServiceManager == null) {

            // use the application context to avoid leaking resources
            sServiceManager = new ServiceManager(context.getApplicationContext());
            // create service rest api instance
            mServiceRestApi = new ServiceRestApi();
        }
        return sServiceManager;
    }

    public boolean hasInternetConnection() {

        // Answers from the default network only: true while it is connected or still connecting,
        // false when getActiveNetworkInfo returns null because no network is active, or when it is
        // disconnected. A true result does not prove the server is reachable; such failures arrive
        // later through the handlers' onFailure methods.
        if (mConnectivityManager == null) {
            mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        NetworkInfo activeNetwork = mConnectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Exchanges username and password for OAuth tokens. A JSON object reply stores access token,
     * refresh token, expiry, token type and scope in BodymassModel and then calls
     * callbackServiceSuccess; an array reply, any failure overload, or a missing field ends in
     * callbackServiceError with R.string.error_oauth and true.
     */
    public void login(final IServiceCallback initCallback, final Activity activity, String username, String password) {

        // check if internet connection is available
        if (!hasInternetConnection()) {
            // callback with no connection to network
            initCallback.callbackNoNetwork();
        }
        else {
            // create parameters for the token request
            RequestParams params = new RequestParams();
            params.add("username", username);
            params.add("password", password);
            params.add("client_id", "YOUR_CLIENT_ID");
            params.add("client_secret", "YOUR_CLIENT_SECRET");
            // The OAuth 2.0 password grant authenticates with the user's credentials directly;
            // refresh sends the same client fields with grant_type refresh_token instead.
            params.add("grant_type", "password");

            mServiceRestApi.login(activity, null, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    if (jsonObject != null) {
                        try {
                            // save
                            BodymassModel bodymassModel = BodymassModel.getInstance(mContext);
                            // getString throws JSONException for a missing key and the setters run
                            // in order, so a reply lacking scope still leaves the new access
                            // token, refresh token, expiry and token type stored before the error
                            // callback fires.
                            bodymassModel.setAccessToken(jsonObject.getString("access_token"));
                            bodymassModel.setRefreshToken(jsonObject.getString("refresh_token"));
                            // remember expiration
                            long expire_seconds = jsonObject.getLong("expires_in");
                            // Turns the relative lifetime into an absolute epoch time: expires_in
                            // 3600 becomes 3,600,000 ms added to the current clock, one hour from
                            // now; isTokenValid compares against this stored value.
                            long expire_milliseconds = expire_seconds * 1000;
                            long expiresAt = new Date().getTime() + expire_milliseconds;
                            bodymassModel.setExpiresAt(expiresAt);
                            bodymassModel.setTokenType(jsonObject.getString("token_type"));
                            bodymassModel.setScope(jsonObject.getString("scope"));

                            // Success is reported only after every field is stored, so the
                            // callback can rely on BodymassModel already holding the new tokens.
                            initCallback.callbackServiceSuccess();
                        } catch (JSONException e) {
                            initCallback.callbackServiceError(mContext.getString(R.string.error_oauth), true);
                        }
                    }
                }

                @Override
                public void onSuccess(JSONArray jsonArray) {
                    // not valid
                    initCallback.callbackServiceError(mContext.getString(R.string.error_oauth), true);
                }

                @Override
                public void onFailure(Throwable e, JSONArray errorResponse) {
                    // Each failure overload calls super first and then reports the same oauth
                    // error, whatever shape the error body had.
                    super.onFailure(e, errorResponse);
                    initCallback.callbackServiceError(mContext.getString(R.string.error_oauth), true);
                }

                @Override
                public void onFailure(Throwable e, JSONObject errorResponse) {
                    super.onFailure(e, errorResponse);
                    initCallback.callbackServiceError(mContext.getString(R.string.error_oauth), true);
                }

                @Override
                public void onFailure(Throwable e, String s) {
                    super.onFailure(e, s);
                    initCallback.callbackServiceError(mContext.getString(R.string.error_oauth), true);
                }

            });

        }

    }

    /**
     * Requests a new token pair with the stored refresh token and, on an object reply, overwrites
     * the same BodymassModel fields that login sets. It takes no callback and skips the
     * connectivity check; failures are only logged under TAG, and a JSONException is swallowed
     * after whichever setters already ran.
     */
    public void refresh() {
        RequestParams params = new RequestParams();
        params.add("grant_type", "refresh_token");
        params.add("client_id", "YOUR_CLIENT_ID");
        params.add("client_secret", "YOUR_CLIENT_SECRET");
        // The refresh token is read when the request is built, so whatever login or the previous
        // refresh stored is what gets sent, and a successful reply replaces it.
        params.add("refresh_token", BodymassModel.getInstance(mContext).getRefreshToken());

        // Passes mContext, the application context, because refresh receives no Activity.
        mServiceRestApi.refresh(mContext, null, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (jsonObject != null) {
                    try {
                        // save
                        BodymassModel bodymassModel = BodymassModel.getInstance(mContext);
                        bodymassModel.setAccessToken(jsonObject.getString("access_token"));
                        bodymassModel.setRefreshToken(jsonObject.getString("refresh_token"));
                        // remember expiration
                        long expire_seconds = jsonObject.getLong("expires_in");
                        long expire_milliseconds = expire_seconds * 1000;
                        long expiresAt = new Date().getTime() + expire_milliseconds;
                        bodymassModel.setExpiresAt(expiresAt);
                        bodymassModel.setTokenType(jsonObject.getString("token_type"));
                        bodymassModel.setScope(jsonObject.getString("scope"));
                    } catch (JSONException e) {
                        // do nothing
                    }

                }
            }

            @Override
            public void onSuccess(JSONArray jsonArray) {
                // An array body is only logged; the stored tokens and expiry stay as they were.
                Log.e(TAG, "OAUTH refresh token failed");
            }

            @Override
            public void onFailure(Throwable e, JSONArray errorResponse) {
                super.onFailure(e, errorResponse);
                Log.e(TAG, "OAUTH refresh token failed");
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                super.onFailure(e, errorResponse);
                Log.e(TAG, "OAUTH refresh token failed");
            }

            @Override
            public void onFailure(Throwable e, String s) {
                super.onFailure(e, s);
                Log.e(TAG, "OAUTH refresh token failed");
            }

        });

    }

    /**
     * Returns true while the stored expiry lies in the future and, as a side effect, starts an
     * asynchronous refresh when less than three weeks remain. The return value does not wait for
     * that refresh, so true means the current access token has not expired yet.
     */
    public boolean isTokenValid() {
        boolean isValid = false;
        long expiresAt = BodymassModel.getInstance(mContext).getExpiresAt();
        long currentTime = new Date().getTime();
        // 3 * 7 * 24 * 3600 * 1000 is 1,814,400,000 ms; the product is computed in int and stays
        // below Integer.MAX_VALUE, 2,147,483,647, before widening to long.
        long threeWeeksMs = 3 * 7 * 24 * 3600 * 1000;
        // With expiresAt at or before now the result stays false, and callers are left to call
        // login again.
        if (currentTime >= expiresAt) {
            // In this case we have to login again.
        } else {
            // token has not expired yet
            isValid = true;
            // Example: a token expiring in 10 days is past expiresAt minus 21 days, so refresh
            // runs and true is returned; one expiring in 30 days returns true with no refresh.
            // Each call inside that window sends another refresh request, since nothing records
            // one already in flight.
            if (currentTime >= expiresAt - threeWeeksMs) {
                // Less than 3 weeks
                refresh();
            }
        }
        return isValid;
    }

    /**
     * Fetches a user by name, parses it into User on a worker thread and caches it with
     * BodymassModel.setUser. callbackUserSuccess carries no data, so screens read the user from
     * the model, and later methods such as getUserMeals take the user id from that cached user.
     */
    public void getUserByName(final IUserCallback userCallback, final Activity activity, final String name) {

        // check if internet connection is available
        if (!hasInternetConnection()) {
            // callback with no connection to network
            userCallback.callbackNoNetwork();
        }
        else {

            mServiceRestApi.getUserByName(activity, name, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(final String response) {

                    // spawn new thread and parse result
                    new Thread(new Runnable() {

                        public void run() {
                            try {
                                // Any exception here, including a body Gson cannot parse into
                                // User, is caught below and reported as error_user on the UI
                                // thread.
                                final User user = mGson.fromJson(response, User.class);
                                // save user in model (members cache)
                                BodymassModel.getInstance(mContext).setUser(user);

                                // The model is updated before this post, so code running in the
                                // success callback already sees the new user; the same order holds
                                // for every method below that caches its result.
                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // executes in UI thread
                                        userCallback.callbackUserSuccess();
                                    }

                                });
                            } catch (final Exception e) {
                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // executes in UI thread
                                        userCallback.callbackUserError(activity.getString(R.string.error_user), true);
                                    }
                                });
                            }

                        }
                    }).start();

                }

                @Override
                public void onFailure(Throwable throwable, String content) {
                    super.onFailure(throwable, content);
                    // executes in UI thread
                    userCallback.callbackUserError(mContext.getString(R.string.error_user), true);
                }

            });
        }

    }

    /**
     * Fetches the points for the given date, stores them in BodymassModel under date.toLocalDate()
     * and passes the parsed Points to callbackPointsSuccess. The handler overrides every success
     * and failure overload, routing each into doSuccess or doError.
     */
    public void getUserPoints(final IPointsCallback pointsCallback, final Activity activity, final DateTime date) {

        // check if internet connection is available
        if (!hasInternetConnection()) {
            // callback with no connection to network
            Log.d("Callback", "points no network detected");
            pointsCallback.callbackNoNetwork();
        }
        else {
            mServiceRestApi.getUserPoints(activity, date, new AsyncHttpResponseHandler() {

                // Shared body handler for all success overloads: it parses on a new thread, keys
                // the model entry by the requested date rather than by anything in the reply, and
                // then posts the Points to the UI thread.
                private void doSuccess(final String response) {

                    // spawn new thread and parse result
                    new Thread(new Runnable() {

                        public void run() {
                            try {
                                Log.d("Callback", "getting point raw data");
                                final Points points = mGson.fromJson(response, Points.class);
                                // set the points for the extracted day
                                BodymassModel.getInstance(mContext)
                                        .setPoints(points, date.toLocalDate());
                                Log.d("Callback", "set point data to model");
                                // Unlike the user and search methods, the parsed object itself
                                // goes to the callback, so callers need not read it back from
                                // BodymassModel.
                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // executes in UI thread
                                        pointsCallback.callbackPointsSuccess(points);
                                    }

                                });
                            } catch (final Exception e) {
                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // executes in UI thread
                                        pointsCallback.callbackPointsError(activity.getString(R.string.error_points),
                                                true);
                                    }
                                });
                            }

                        }
                    }).start();
                }

                // Reports on the thread the handler method runs on, without runOnUiThread, and
                // takes the string from the Activity rather than from mContext.
                private void doError() {
                    pointsCallback.callbackPointsError(activity.getString(R.string.error_points),
                            true);
                }

                // None of these overrides calls super, so whichever overload the library invokes
                // handles the body itself and passes nothing on to another overload.
                @Override
                public void onSuccess(String response) {
                    doSuccess(response);
                }

                @Override
                public void onSuccess(int statusCode, String response) {
                    doSuccess(response);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    doSuccess(response);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    try {
                        // Raw bytes are decoded as UTF-8 before parsing; every Java platform must
                        // support UTF-8, but the checked UnsupportedEncodingException still has to
                        // be handled and maps to doError.
                        String responseString = new String(response, "UTF-8");
                        doSuccess(responseString);
                    } catch (UnsupportedEncodingException e) {
                        doError();
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                    doError();
                }

                @Override
                public void onFailure(Throwable throwable, String content) {
                    // Logs the raw error body under the Callback tag before reporting
                    // error_points.
                    Log.d("Callback", "bad points raw response: " + content);
                    doError();
                }

                @Override
                public void onFailure(int statusCode, Throwable throwable, String content) {
                    doError();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, String content) {
                    doError();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {
                    doError();
                }

            }
            );
        }

    }

    /**
     * Computes a default five-week window ending on the Sunday of the current week and delegates
     * to the ranged overload, which repeats the connectivity check.
     */
    public void getWeightGraph(IWeightGraphCallback weightGraphCallback, Activity activity) {
        // check if internet connection is available
        if (!hasInternetConnection()) {
            // callback with no connection to network
            weightGraphCallback.callbackNoNetwork();
        }
        else {
            DateTime now = new DateTime();
            // getDayOfWeek runs from 1 for Monday to 7 for Sunday, so adding 8 minus the day lands
            // on next Monday: 5 days on a Wednesday, 1 on a Sunday. Five weeks back is the Monday
            // four weeks before this week's, and one day before next Monday is this Sunday, with
            // now's time of day on both ends.
            DateTime endDateTime = now.plusDays(7 - now.getDayOfWeek() + 1);
            DateTime fromDateTime = endDateTime.minusWeeks(5);
            endDateTime = endDateTime.minusDays(1);

            getWeightGraph(weightGraphCallback, activity, fromDateTime, endDateTime);
        }
    }

    /**
     * Requests weight data for the given range and hands the raw response string to
     * callbackWeightGraphSuccess without parsing or caching it, so the callback must interpret the
     * body itself. Success is reported straight from the handler, with no worker thread or
     * runOnUiThread.
     */
    public void getWeightGraph(final IWeightGraphCallback weightGraphCallback, final Activity activity, DateTime dateTimeFrom,
                               DateTime dateTimeTo) {

        // check if internet connection is available
        if (!hasInternetConnection()) {
            // callback with no connection to network
            weightGraphCallback.callbackNoNetwork();
        }
        else {
            mServiceRestApi.getWeightGraph(activity, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(final String response) {
                    weightGraphCallback.callbackWeightGraphSuccess(response);
                }

                @Override
                public void onFailure(Throwable throwable, String content) {
                    super.onFailure(throwable, content);
                    // executes in UI thread
                    weightGraphCallback.callbackWeightGraphError(mContext.getString(R.string.error_general_service),
                            true);
                }

            }, dateTimeFrom, dateTimeTo
            );
        }

    }

    /**
     * Sends a weight entry and reads the boolean success field of a JSON object reply. success
     * false gives callbackWeightSaveError with false as second argument; a missing field, an array
     * reply or any failure gives the same message with true. Nothing is cached in BodymassModel.
     */
    public void saveWeight(final IWeightSaveCallback weightSaveCallback, final Activity activity, final WeightEntry weightEntry) {

        // check if internet connection is available
        if (!hasInternetConnection()) {
            // callback with no connection to network
            weightSaveCallback.callbackNoNetwork();
        }
        else {
            mServiceRestApi.saveWeight(activity, weightEntry, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    if (jsonObject != null) {
                        try {
                            // org.json's getBoolean accepts a JSON boolean or the strings true and
                            // false in any case; anything else, or a missing key, throws
                            // JSONException and takes the catch below.
                            boolean saveSuccess = jsonObject.getBoolean("success");
                            if (saveSuccess) {
                                weightSaveCallback.callbackWeightSaveSuccess();
                            }
                            else {
                                weightSaveCallback.callbackWeightSaveError(mContext.getString(R.string.error_general_service),
                                        false);
                            }
                        } catch (JSONException e) {
                            weightSaveCallback.callbackWeightSaveError(mContext.getString(R.string.error_general_service),
                                    true);
                        }

                    }
                }

                @Override
                public void onSuccess(JSONArray jsonArray) {
                    // not valid
                    weightSaveCallback.callbackWeightSaveError(mContext.getString(R.string.error_general_service), true);
                }

                @Override
                public void onFailure(Throwable e, JSONArray errorResponse) {
                    super.onFailure(e, errorResponse);
                    weightSaveCallback.callbackWeightSaveError(mContext.getString(R.string.error_general_service), true);
                }

                @Override
                public void onFailure(Throwable e, JSONObject errorResponse) {
                    super.onFailure(e, errorResponse);
                    weightSaveCallback.callbackWeightSaveError(mContext.getString(R.string.error_general_service), true);
                }

                @Override
                public void onFailure(Throwable throwable, String content) {
                    super.onFailure(throwable, content);
                    // executes in UI thread
                    weightSaveCallback.callbackWeightSaveError(mContext.getString(R.string.error_general_service), true);
                }

            }
            );
        }

    }

    /**
     * Runs a food search, unescapes HTML entities in each food's name, portion and portion_p, and
     * stores the SearchResult in BodymassModel; callbackFoodsSuccess carries no data, so the
     * screen reads the result from the model.
     */
    public void searchFoods(final IFoodsCallback foodsCallback, final Activity activity, final String searchTerm) {

        // check if internet connection is available
        if (!hasInternetConnection()) {
            // callback with no connection to network
            foodsCallback.callbackNoNetwork();
        }
        else {
            mServiceRestApi.searchFoods(activity, searchTerm, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(final String response) {

                    // spawn new thread and parse result
                    new Thread(new Runnable() {

                        public void run() {
                            try {
                                // An empty body makes Gson return null; the null check then skips
                                // unescaping, but that null is still stored with setSearchResult
                                // and success is reported.
                                final SearchResult searchResult = mGson.fromJson(response, SearchResult.class);
                                if (searchResult != null) {
                                    // replace html occurences
                                    try {
                                        if (searchResult.foods != null) {
                                            // If unescaping throws partway, the catch below ends
                                            // the loop, so foods before the failing index are
                                            // already unescaped and the rest keep the text as
                                            // received; the result is stored and reported as
                                            // success either way.
                                            for (int i = 0; i < searchResult.foods.size(); i++) {
                                                // unescapeHtml4 turns entities such as &amp; into &
                                                // and &auml; into ä; the parsed Food objects are
                                                // changed in place.
                                                searchResult.foods.get(i).name = StringEscapeUtils.unescapeHtml4(searchResult.foods
                                                        .get(i).name);
                                                searchResult.foods.get(i).portion = StringEscapeUtils
                                                        .unescapeHtml4(searchResult.foods
                                                                .get(i).portion);
                                                searchResult.foods.get(i).portion_p = StringEscapeUtils
                                                        .unescapeHtml4(searchResult.foods
                                                                .get(i).portion_p);
                                            }
                                        }
                                    } catch (Exception e) {
                                        // keep the unescaped values
                                    }
                                }

                                // save searchResult in model
                                BodymassModel.getInstance(mContext).setSearchResult(searchResult);

                                // The search result reaches the screen only through the model,
                                // which setSearchResult has already updated when this runs.
                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // executes in UI thread
                                        foodsCallback.callbackFoodsSuccess();
                                    }

                                });
                            } catch (final Exception e) {
                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // executes in UI thread
                                        foodsCallback.callbackFoodsError(activity.getString(R.string.error_general_service),
                                                true);
                                    }
                                });
                            }

                        }
                    }).start();
                }

                @Override
                public void onFailure(Throwable throwable, String content) {
                    super.onFailure(throwable, content);
                    // executes in UI thread
                    foodsCallback.callbackFoodsError(mContext.getString(R.string.error_general_service),
                            true);
                }

            });
        }

    }

    /**
     * Loads the diary for one date, builds its by-type index on the worker thread, replaces the
     * cached diary entry in BodymassModel and passes that same DiaryEntry to
     * callbackDiaryGetSuccess. The save, change and delete diary methods below share this flow and
     * differ only in the request and the callback interface.
     */
    public void getDiaryByDate(final IDiaryGetCallback diaryGetCallback, final Activity activity, LocalDate date) {
        // check if internet connection is available
        if (!hasInternetConnection()) {
            // callback with no connection to network
            diaryGetCallback.callbackNoNetwork();
        }
        else {
            mServiceRestApi.getDiaryByDate(activity, date, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(final String response) {
                    // spawn new thread and parse result
                    new Thread(new Runnable() {

                        public void run() {
                            try {
                                // A parse error, or a null body that makes diaryEntry null, ends
                                // in callbackDiaryGetError.
                                final DiaryEntry diaryEntry = mGson.fromJson(response, DiaryEntry.class);

                                // buildindex for diaryEntry by type --> cache obj
                                diaryEntry.buildIndex();

                                // save diaryEntry in model
                                BodymassModel.getInstance(mContext).setDiaryEntry(diaryEntry);

                                // buildIndex runs before setDiaryEntry in this method and in each
                                // diary method below, so every diary entry this class stores has
                                // been indexed first, and the callback fires only after both
                                // steps.
                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // executes in UI thread
                                        diaryGetCallback.callbackDiaryGetSuccess(diaryEntry);
                                    }

                                });
                            } catch (final Exception e) {
                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // executes in UI thread
                                        diaryGetCallback.callbackDiaryGetError(activity
                                                .getString(R.string.error_general_service), true);
                                    }
                                });
                            }
                        }
                    }).start();
                }

                @Override
                public void onFailure(Throwable throwable, String content) {
                    super.onFailure(throwable, content);
                    // executes in UI thread
                    diaryGetCallback.callbackDiaryGetError(mContext.getString(R.string.error_general_service),
                            true);
                }
            }
            );
        }
    }

    /**
     * Adds a food reference to the diary of the given date under the type string; the reply is
     * parsed as the whole updated DiaryEntry, which replaces the cached one exactly as in
     * getDiaryByDate.
     */
    public void saveFoodToDiary(final IFoodToDiarySaveCallback foodToDiarySaveCallback, final Activity activity,
                                FoodReference foodReference,
                                LocalDate date, String type) {

        // check if internet connection is available
        if (!hasInternetConnection()) {
            // callback with no connection to network
            foodToDiarySaveCallback.callbackNoNetwork();

        }
        else {
            mServiceRestApi.saveFoodtoDiary(activity, foodReference, date, type, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(final String response) {

                    // spawn new thread and parse result
                    new Thread(new Runnable() {

                        public void run() {
                            try {
                                // A null or unparseable reply fails in Gson or at buildIndex and
                                // becomes callbackSaveFoodToDiaryError on the UI thread; the
                                // cached diary then stays as it was.
                                final DiaryEntry diaryEntry = mGson.fromJson(response, DiaryEntry.class);

                                // buildindex for diaryEntry by type --> cache obj
                                diaryEntry.buildIndex();

                                // save diaryEntry in model
                                BodymassModel.getInstance(mContext).setDiaryEntry(diaryEntry);

                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // executes in UI thread
                                        foodToDiarySaveCallback.callbackSaveFoodToDiarySuccess(diaryEntry);
                                    }

                                });
                            } catch (final Exception e) {
                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // executes in UI thread
                                        foodToDiarySaveCallback.callbackSaveFoodToDiaryError(activity
                                                .getString(R.string.error_general_service),
                                                true);
                                    }
                                });
                            }

                        }
                    }).start();
                }

                @Override
                public void onFailure(Throwable throwable, String content) {
                    super.onFailure(throwable, content);
                    // executes in UI thread
                    foodToDiarySaveCallback.callbackSaveFoodToDiaryError(mContext.getString(R.string.error_general_service),
                            true);
                }

            }
            );
        }

    }

    /**
     * Same flow as saveFoodToDiary but through ServiceRestApi.changeFoodToDiary, reporting through
     * the same IFoodToDiarySaveCallback methods, so the callback alone does not tell an add from a
     * change.
     */
    public void changeFoodToDiary(final IFoodToDiarySaveCallback foodToDiarySaveCallback,
                                  final Activity activity,
                                  FoodReference foodReference,
                                  LocalDate date, String type) {

        // check if internet connection is available
        if (!hasInternetConnection()) {
            // callback with no connection to network
            foodToDiarySaveCallback.callbackNoNetwork();

        }
        else {
            mServiceRestApi.changeFoodToDiary(activity, foodReference, date, type, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(final String response) {

                    // spawn new thread and parse result
                    new Thread(new Runnable() {

                        public void run() {
                            try {
                                // As in saveFoodToDiary, the reply is parsed as the full updated
                                // diary, not as the changed item alone.
                                final DiaryEntry diaryEntry = mGson.fromJson(response, DiaryEntry.class);

                                // buildindex for diaryEntry by type --> cache obj
                                diaryEntry.buildIndex();

                                // save diaryEntry in model
                                BodymassModel.getInstance(mContext).setDiaryEntry(diaryEntry);

                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // executes in UI thread
                                        foodToDiarySaveCallback.callbackSaveFoodToDiarySuccess(diaryEntry);
                                    }

                                });
                            } catch (final Exception e) {
                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // executes in UI thread
                                        foodToDiarySaveCallback.callbackSaveFoodToDiaryError(activity
                                                .getString(R.string.error_general_service),
                                                true);
                                    }
                                });
                            }

                        }
                    }).start();
                }

                @Override
                public void onFailure(Throwable throwable, String content) {
                    super.onFailure(throwable, content);
                    // executes in UI thread
                    foodToDiarySaveCallback.callbackSaveFoodToDiaryError(mContext.getString(R.string.error_general_service),
                            true);
                }

            }
            );
        }

    }

    /**
     * Removes the diary item with diaryID for the given date and type; the reply is again a full
     * DiaryEntry that replaces the cached one, so the removal appears in the model only after a
     * successful parse.
     */
    public void deleteFoodFromDiary(final IFoodFromDiaryDeleteCallback foodFromDiaryDeleteCallback, final Activity activity,
                                    String diaryID, LocalDate date, String type) {

        // check if internet connection is available
        if (!hasInternetConnection()) {
            // callback with no connection to network
            foodFromDiaryDeleteCallback.callbackNoNetwork();
        }
        else {
            mServiceRestApi.deleteFoodFromDiary(activity, diaryID, date, type, new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(final String response) {

                            // spawn new thread and parse result
                            new Thread(new Runnable() {

                                public void run() {
                                    try {
                                        final DiaryEntry diaryEntry = mGson.fromJson(response, DiaryEntry.class);

                                        // buildindex for diaryEntry by type --> cache obj
                                        diaryEntry.buildIndex();

                                        // save diaryEntry in model
                                        BodymassModel.getInstance(mContext).setDiaryEntry(diaryEntry);

                                        activity.runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                // executes in UI thread
                                                foodFromDiaryDeleteCallback.callbackDeleteFoodFromDiarySuccess(diaryEntry);
                                            }

                                        });
                                    } catch (final Exception e) {
                                        activity.runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                // executes in UI thread
                                                foodFromDiaryDeleteCallback.callbackDeleteFoodFromDiaryError(activity
                                                        .getString(R.string.error_general_service),
                                                        true);
                                            }
                                        });
                                    }

                                }
                            }).start();
                        }

                        @Override
                        public void onFailure(Throwable throwable, String content) {
                            super.onFailure(throwable, content);
                            // executes in UI thread
                            foodFromDiaryDeleteCallback.callbackDeleteFoodFromDiaryError(mContext.getString(R.string.error_general_service),
                                    true);
                        }

                    }
            );
        }

    }

    /**
     * Books a whole Meal into the diary; as with the food variants, the reply is parsed as the
     * updated DiaryEntry, indexed, cached and passed to callbackSaveMealToDiarySuccess.
     */
    public void saveMealToDiary(final IMealToDiarySaveCallback mealToDiarySaveCallback, final Activity activity,
                                Meal meal,
                                LocalDate date, String type) {

        // check if internet connection is available
        if (!hasInternetConnection()) {
            // callback with no connection to network
            mealToDiarySaveCallback.callbackNoNetwork();

        }
        else {
            mServiceRestApi.saveMealToDiary(activity, meal, date, type, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(final String response) {

                    // spawn new thread and parse result
                    new Thread(new Runnable() {

                        public void run() {
                            try {
                                final DiaryEntry diaryEntry = mGson.fromJson(response, DiaryEntry.class);

                                // buildindex for diaryEntry by type --> cache obj
                                diaryEntry.buildIndex();

                                // save diaryEntry in model
                                BodymassModel.getInstance(mContext).setDiaryEntry(diaryEntry);

                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // executes in UI thread
                                        mealToDiarySaveCallback.callbackSaveMealToDiarySuccess(diaryEntry);
                                    }

                                });
                            } catch (final Exception e) {
                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // executes in UI thread
                                        mealToDiarySaveCallback.callbackSaveMealToDiaryError(activity
                                                .getString(R.string.error_general_service),
                                                true);
                                    }
                                });
                            }

                        }
                    }).start();
                }

                @Override
                public void onFailure(Throwable throwable, String content) {
                    super.onFailure(throwable, content);
                    // executes in UI thread
                    mealToDiarySaveCallback.callbackSaveMealToDiaryError(mContext.getString(R.string.error_general_service),
                            true);
                }

            }
            );
        }

    }


    /**
     * Calls ServiceRestApi.changeMealToDiary and reports through the same IMealToDiarySaveCallback
     * methods as saveMealToDiary, with the same diary replacement on success.
     */
    public void changeMealInDiary(final IMealToDiarySaveCallback mealToDiarySaveCallback, final Activity activity,
                                Meal meal,
                                LocalDate date, String type) {

        // check if internet connection is available
        if (!hasInternetConnection()) {
            // callback with no connection to network
            mealToDiarySaveCallback.callbackNoNetwork();

        }
        else {
            mServiceRestApi.changeMealToDiary(activity, meal, date, type, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(final String response) {

                    // spawn new thread and parse result
                    new Thread(new Runnable() {

                        public void run() {
                            try {
                                final DiaryEntry diaryEntry = mGson.fromJson(response, DiaryEntry.class);

                                // buildindex for diaryEntry by type --> cache obj
                                diaryEntry.buildIndex();

                                // save diaryEntry in model
                                BodymassModel.getInstance(mContext).setDiaryEntry(diaryEntry);

                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // executes in UI thread
                                        mealToDiarySaveCallback.callbackSaveMealToDiarySuccess(diaryEntry);
                                    }

                                });
                            } catch (final Exception e) {
                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // executes in UI thread
                                        mealToDiarySaveCallback.callbackSaveMealToDiaryError(activity
                                                .getString(R.string.error_general_service),
                                                true);
                                    }
                                });
                            }

                        }
                    }).start();
                }

                @Override
                public void onFailure(Throwable throwable, String content) {
                    super.onFailure(throwable, content);
                    // executes in UI thread
                    mealToDiarySaveCallback.callbackSaveMealToDiaryError(mContext.getString(R.string.error_general_service),
                            true);
                }

            }
            );
        }

    }


    /**
     * Removes the meal item with diaryID for the given date and type; the reply replaces the
     * cached diary just as in deleteFoodFromDiary, and only the callback interface differs.
     */
    public void deleteMealFromDiary(final IMealFromDiaryDeleteCallback mealFromDiaryDeleteCallback, final Activity activity,
                                    String diaryID, LocalDate date, String type) {

        // check if internet connection is available
        if (!hasInternetConnection()) {
            // callback with no connection to network
            mealFromDiaryDeleteCallback.callbackNoNetwork();
        }
        else {
            mServiceRestApi.deleteMealFromDiary(activity, diaryID, date, type, new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(final String response) {

                            // spawn new thread and parse result
                            new Thread(new Runnable() {

                                public void run() {
                                    try {
                                        final DiaryEntry diaryEntry = mGson.fromJson(response, DiaryEntry.class);

                                        // buildindex for diaryEntry by type --> cache obj
                                        diaryEntry.buildIndex();

                                        // save diaryEntry in model
                                        BodymassModel.getInstance(mContext).setDiaryEntry(diaryEntry);

                                        activity.runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                // executes in UI thread
                                                mealFromDiaryDeleteCallback.callbackDeleteMealFromDiarySuccess(diaryEntry);
                                            }

                                        });
                                    } catch (final Exception e) {
                                        activity.runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                // executes in UI thread
                                                mealFromDiaryDeleteCallback.callbackDeleteMealFromDiaryError(activity
                                                        .getString(R.string.error_general_service),
                                                        true);
                                            }
                                        });
                                    }

                                }
                            }).start();
                        }

                        @Override
                        public void onFailure(Throwable throwable, String content) {
                            super.onFailure(throwable, content);
                            // executes in UI thread
                            mealFromDiaryDeleteCallback.callbackDeleteMealFromDiaryError(mContext.getString(R.string.error_general_service),
                                    true);
                        }

                    }
            );
        }

    }

    /**
     * Loads the personal meals of the cached user, builds their index on the worker thread and
     * stores them with setPersonalMeals before the success callback receives the same object.
     */
    public void getUserMeals(final IPersonalMealsGetCallback personalMealsGetCallback, final Activity activity) {

        // check if internet connection is available
        if (!hasInternetConnection()) {
            // callback with no connection to network
            personalMealsGetCallback.callbackNoNetwork();
        }
        else {
            // The user id is read from the User cached in BodymassModel, on the calling thread and
            // before the request is sent, so a user must already be cached, for example by
            // getUserByName.
            mServiceRestApi.getUserMeals(activity, String
                            .valueOf(BodymassModel.getInstance(mContext).getUser().id), new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(final String response) {

                            // spawn new thread and parse result
                            new Thread(new Runnable() {

                                public void run() {
                                    try {
                                        // A null body makes personalMeals null, so buildIndex
                                        // throws and the error callback runs; the cached meals
                                        // stay as they were.
                                        final PersonalMeals personalMeals = mGson.fromJson(response, PersonalMeals.class);

                                        // build index in background
                                        personalMeals.buildIndex();

                                        // save personal meals in model
                                        BodymassModel.getInstance(mContext).setPersonalMeals(personalMeals);

                                        activity.runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                // executes in UI thread
                                                personalMealsGetCallback.callbackPersonalMealsGetSuccess(personalMeals);
                                            }

                                        });
                                    } catch (final Exception e) {
                                        activity.runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                // executes in UI thread
                                                personalMealsGetCallback.callbackPersonalMealsGetError(activity
                                                        .getString(R.string.error_general_service),
                                                        true);
                                            }
                                        });
                                    }

                                }
                            }).start();
                        }

                        @Override
                        public void onFailure(Throwable throwable, String content) {
                            super.onFailure(throwable, content);
                            // executes in UI thread
                            personalMealsGetCallback.callbackPersonalMealsGetError(mContext.getString(R.string.error_general_service),
                                    true);
                        }

                    }
            );
        }

    }

    /**
     * Creates a personal meal on the server, writes the id from PersonalMealCreateResponse into
     * the caller's Meal object and adds that meal to the cached personal meals under type. The
     * caller's Meal is changed on the worker thread, before the success callback runs.
     */
    public void saveUserMeal(final IPersonalMealsSaveCallback personalMealsSaveCallback, final Meal meal, final String type,
                             final Activity activity) {

        // check if internet connection is available
        if (!hasInternetConnection()) {
            // callback with no connection to network
            personalMealsSaveCallback.callbackNoNetwork();
        }
        else {
            mServiceRestApi.saveUserMeal(activity, String.valueOf(BodymassModel.getInstance(mContext).getUser().id), type, meal,
                    new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(final String response) {

                            // spawn new thread and parse result
                            new Thread(new Runnable() {

                                public void run() {
                                    try {
                                        final PersonalMealCreateResponse personalMealCreateResponse = mGson.fromJson(response, PersonalMealCreateResponse
                                                .class);

                                        // save meal in model with given type
                                        // therefore add id from create response to meal to be saved
                                        meal.id = personalMealCreateResponse.id;

                                        // save meal
                                        BodymassModel.getInstance(mContext).addPersonalMeal(meal, type);

                                        // addPersonalMeal runs only after the id is set, so the
                                        // cached copy carries the server id; if the reply parses
                                        // to null, reading its id throws and neither the Meal nor
                                        // the model changes.
                                        activity.runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                // executes in UI thread
                                                personalMealsSaveCallback.callbackPersonalMealsSaveSuccess(personalMealCreateResponse);
                                            }

                                        });
                                    } catch (final Exception e) {
                                        activity.runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                // executes in UI thread
                                                personalMealsSaveCallback.callbackPersonalMealsSaveError(activity
                                                        .getString(R.string.error_general_service), true);
                                            }
                                        });
                                    }
                                }
                            }).start();
                        }

                        @Override
                        public void onFailure(Throwable throwable, String content) {
                            super.onFailure(throwable, content);
                            // executes in UI thread
                            personalMealsSaveCallback.callbackPersonalMealsSaveError(mContext.getString(R.string.error_general_service),
                                    true);
                        }

                    });
        }

    }

    /**
     * Sends the changed meal but ignores the reply body; the cached personal meals in
     * BodymassModel are not updated here.
     */
    public void changeUserMeal(final IPersonalMealsChangeCallback personalMealsChangeCallback, final Meal meal, final String type,
                               final Activity activity) {

        // check if internet connection is available
        if (!hasInternetConnection()) {
            // callback with no connection to network
            personalMealsChangeCallback.callbackNoNetwork();
        }
        else {
            mServiceRestApi.changeUserMeal(activity, String.valueOf(BodymassModel.getInstance(mContext).getUser().id), type, meal,
                    new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(final String response) {

                            // spawn new thread and notify on the UI thread
                            new Thread(new Runnable() {

                                public void run() {

                                    // The worker thread does no work of its own; it exists only to
                                    // post the success callback to the Activity's UI thread, as in
                                    // the other methods that ignore the body.
                                    activity.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            // executes in UI thread
                                            personalMealsChangeCallback.callbackPersonalMealsChangeSuccess();
                                        }

                                    });
                                }
                            }).start();
                        }

                        @Override
                        public void onFailure(Throwable throwable, String content) {
                            super.onFailure(throwable, content);
                            // executes in UI thread
                            personalMealsChangeCallback.callbackPersonalMealsChangeError(mContext.getString(R.string.error_general_service),
                                    true);
                        }

                    });
        }

    }

    /**
     * Deletes the personal meal with the given id for the cached user; the reply body is ignored
     * and the model is not touched, so the cached meals still include it until getUserMeals
     * replaces them.
     */
    public void deleteUserMeal(final IPersonalMealsDeleteCallback personalMealsDeleteCallback, String id,
                               final Activity activity) {

        // check if internet connection is available
        if (!hasInternetConnection()) {
            // callback with no connection to network
            personalMealsDeleteCallback.callbackNoNetwork();
        }
        else {
            mServiceRestApi.deleteUserMeal(activity, String.valueOf(BodymassModel.getInstance(mContext).getUser().id), id,
                    new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(final String response) {

                            // spawn new thread and notify on the UI thread
                            new Thread(new Runnable() {

                                public void run() {

                                    activity.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            // executes in UI thread
                                            personalMealsDeleteCallback.callbackPersonalMealsDeleteSuccess();
                                        }

                                    });
                                }
                            }).start();
                        }

                        @Override
                        public void onFailure(Throwable throwable, String content) {
                            super.onFailure(throwable, content);
                            // executes in UI thread
                            personalMealsDeleteCallback.callbackPersonalMealsDeleteError(mContext.getString(R.string.error_general_service),
                                    true);
                        }

                    });
        }

    }

    /**
     * Reads the user's flags as a JSON array of ints, so [1,4] becomes int[]{1, 4}, and assigns it
     * to the flags field of the cached User. userId is sent as given, while the result goes onto
     * whichever user BodymassModel holds, so the two must name the same user.
     */
    public void getUserFlags(final IUserFlagsGetCallback userFlagsGetCallback, String userId, final Activity activity) {
        // check if internet connection is available
        if (!hasInternetConnection()) {
            // callback with no connection to network
            userFlagsGetCallback.callbackNoNetwork();
        }
        else {
            mServiceRestApi.getUserFlags(activity, userId, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(final String response) {
                    new Thread(new Runnable() {

                        public void run() {
                            try {
                                // A body that is not an int array makes fromJson throw, as does a
                                // non-integral element such as 1.5; both end in
                                // callbackUserFlagsGetError.
                                final int[] flagsInt = mGson.fromJson(response, int[].class);
                                // store the flags on the cached user
                                BodymassModel.getInstance(mContext).getUser().flags = flagsInt;

                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // executes in UI thread
                                        userFlagsGetCallback.callbackUserFlagsGetSuccess();
                                    }

                                });
                            } catch (final Exception e) {
                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // executes in UI thread
                                        userFlagsGetCallback.callbackUserFlagsGetError(activity
                                                .getString(R.string.error_general_service),
                                                true);
                                    }
                                });
                            }

                        }
                    }).start();
                }

                @Override
                public void onFailure(Throwable throwable, String content) {
                    super.onFailure(throwable, content);
                    // executes in UI thread
                    userFlagsGetCallback.callbackUserFlagsGetError(mContext.getString(R.string.error_general_service),
                            true);
                }

            }
            );
        }
    }

    /**
     * Sends the full flag list and replaces the cached User's flags with the array the server
     * returns, not with the list passed in.
     */
    public void setUserFlags(final IUserFlagsSetCallback userFlagsSetCallback, final String userId,
                             ArrayList<Integer> flags,
                             final Activity activity) {
        // check if internet connection is available
        if (!hasInternetConnection()) {
            // callback with no connection to network
            userFlagsSetCallback.callbackNoNetwork();
        }
        else {
            // Unboxes each Integer into a primitive array; a null element throws
            // NullPointerException here, on the calling thread, before any request is sent. An
            // empty list sends an empty array.
            int[] flagsArray = new int[flags.size()];
            for (int i = 0; i < flagsArray.length; i++) {
                flagsArray[i] = flags.get(i);
            }

            mServiceRestApi.setUserFlags(activity, userId, flagsArray, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(final String response) {
                    new Thread(new Runnable() {

                        public void run() {
                            try {
                                // The reply is parsed like in getUserFlags, so the cached flags
                                // match what the server reports after the update.
                                final int[] flagsInt = mGson.fromJson(response, int[].class);
                                // store the flags on the cached user
                                BodymassModel.getInstance(mContext).getUser().flags = flagsInt;

                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // executes in UI thread
                                        userFlagsSetCallback.callbackUserFlagsSetSuccess();
                                    }

                                });
                            } catch (final Exception e) {
                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // executes in UI thread
                                        userFlagsSetCallback.callbackUserFlagsSetError(activity
                                                .getString(R.string.error_general_service),
                                                true);
                                    }
                                });
                            }

                        }
                    }).start();
                }

                @Override
                public void onFailure(Throwable throwable, String content) {
                    super.onFailure(throwable, content);
                    // executes in UI thread
                    userFlagsSetCallback.callbackUserFlagsSetError(mContext.getString(R.string.error_general_service),
                            true);
                }

            }
            );
        }
    }

    /**
     * Deletes one flag on the server; the cached User.flags array is left as it was, so it still
     * holds the removed flag until getUserFlags or setUserFlags replaces it.
     */
    public void deleteUserFlag(final IUserFlagDeleteCallback userFlagRemoveCallback, String userID, final int flag, final
    Activity activity) {
        // check if internet connection is available
        if (!hasInternetConnection()) {
            // callback with no connection to network
            userFlagRemoveCallback.callbackNoNetwork();
        }
        else {
            mServiceRestApi.deleteUserFlag(activity, userID, flag,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(final String response) {
                            new Thread(new Runnable() {
                                public void run() {
                                    // Only posts the success callback to the UI thread; the reply
                                    // body is not read.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // executes in UI thread
                                            userFlagRemoveCallback.callbackUserFlagDeleteSuccess();
                                        }
                                    });
                                }
                            }).start();
                        }

                        @Override
                        public void onFailure(Throwable throwable, String content) {
                            super.onFailure(throwable, content);
                            // executes in UI thread
                            userFlagRemoveCallback.callbackUserFlagDeleteError(mContext.getString(R.string.error_general_service),
                                    true);
                        }

                    }
            );
        }
    }

    /**
     * Synchronous: fetches matching foods through the static ServiceRestApi.searchAutocomplete and
     * maps each JSON food, field by field, into a new Food, unescaping HTML in name, portion and
     * portion_p. It skips the connectivity check and blocks the calling thread for as long as that
     * static call takes.
     */
    public ArrayList<Food> searchAutocomplete(String input) {
        ArrayList<Food> resultList = null;
        StringBuilder jsonResults = ServiceRestApi.searchAutocomplete(mContext, input);
        try {
            // If the text is not a JSON object with a foods array, the JSONException is caught
            // before resultList exists and null is returned.
            JSONObject jsonObj = new JSONObject(jsonResults.toString());
            JSONArray foodsJsonArray = jsonObj.getJSONArray("foods");

            // Extract the foods from the results
            resultList = new ArrayList<Food>(foodsJsonArray.length());
            // A food missing any of the ten keys, or holding a wrong type, throws inside the loop;
            // foods added before it stay in resultList, so three foods with the second lacking
            // is_fav return a list of one.
            for (int i = 0; i < foodsJsonArray.length(); i++) {
                // unpack every food item
                JSONObject jsonFood = foodsJsonArray.getJSONObject(i);
                Food foodElement = new Food();
                foodElement.id = jsonFood.getString("id");
                foodElement.name = StringEscapeUtils.unescapeHtml4(jsonFood.getString("name"));
                foodElement.is_fav = jsonFood.getBoolean("is_fav");
                foodElement.parent = jsonFood.getString("parent");
                foodElement.pack_amount = jsonFood.getInt("pack_amount");
                foodElement.pack_unit = jsonFood.getString("pack_unit");
                foodElement.portion = StringEscapeUtils.unescapeHtml4(jsonFood.getString("portion"));
                foodElement.portion_p = StringEscapeUtils.unescapeHtml4(jsonFood.getString("portion_p"));
                // getDouble reads the number as a double and the cast narrows it to float, keeping
                // about seven significant digits.
                foodElement.points = (float) jsonFood.getDouble("points");
                foodElement.points_pp = (float) jsonFood.getDouble("points_pp");

                resultList.add(foodElement);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error processing JSON results", e);
        }

        return resultList;
    }

    /**
     * Registers the device's push registration id for userId on the backend. Success ignores the
     * body and only posts callbackGcmRegistrationSuccess to the UI thread; failure reports
     * error_general_service with false as the second argument, where every other onFailure
     * callback here passes true.
     */
    public void sendGcmRegistrationIdToBackend(final IGcmRegistrationCallback
                                                       gcmRegistrationCallback, String userId, final String registrationId, final Activity activity) {
// check if internet connection is available
        if (!hasInternetConnection()) {
            // callback with no connection to network
            gcmRegistrationCallback.callbackNoNetwork();
        } else {
            mServiceRestApi.saveDeviceIdentifier(activity, userId, registrationId, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(final String response) {
                    // spawn new thread and notify on the UI thread
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    gcmRegistrationCallback.callbackGcmRegistrationSuccess();
                                }

                            });
                        }
                    }).start();
                }

                @Override
                public void onFailure(Throwable throwable, String content) {
                    super.onFailure(throwable, content);
                    // The message comes from mContext, so it can be built even when the Activity
                    // passed in has finished.
                    gcmRegistrationCallback.callbackGcmRegistrationError(mContext.getString(R.string.error_general_service),
                            false);
                }
            }
            );
        }
    }
}
