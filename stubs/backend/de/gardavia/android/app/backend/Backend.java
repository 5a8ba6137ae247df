package de.gardavia.android.app.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * The small working replacement of the app's REST backend, for the tests and the start. It serves
 * HTTPS on port 443 of the address that stubs/hosts gives api.diet-tracker.example (127.0.0.1) with the self-signed certificate in backend.jks: the OAuth token endpoint
 * and the API of api.diet-tracker.example, and the user images of api.fitness-app.example (both
 * names map to 127.0.0.1 through stubs/hosts). Its state lives in memory, loaded from users.json
 * and foods.json on the classpath; every answer is computed from that state and the request.
 */
public class Backend {
	private static final String[] TYPES = {"breakfast", "lunch", "dinner", "snack", "sin"};
	private static final Set<String> HIDDEN = Set.of("password", "quota", "cheat_points", "weights", "diaries", "personal_meals");
	private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ");
	private static final char[] PASSWORD = "changeit".toCharArray();
	private static final String SERVING = "backend.serving";
	private static Backend running;

	private HttpsServer server;

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final Map<String, JsonObject> users = new LinkedHashMap<>();
	private final Map<String, JsonObject> foods = new LinkedHashMap<>();
	private final Map<String, String> accessTokens = new HashMap<>();
	private final Map<String, String> refreshTokens = new HashMap<>();
	private int ids;

	private static class Fail extends RuntimeException {
		final int status;
		final String error;

		Fail(int status, String error, String description) {
			super(description);
			this.status = status;
			this.error = error;
		}

		Fail(int status, String description) {
			this(status, status == 401 ? "unauthorized" : status == 403 ? "forbidden" : status == 404 ? "not_found" : "bad_request", description);
		}
	}

	/**
	 * Starts the backend and returns the running instance. Each Robolectric sandbox loads this
	 * class anew, so the serving server is kept in the system properties: a sandbox whose instance
	 * does not serve stops the one that does and serves its own.
	 */
	public static synchronized Backend start() {
		Object serving = System.getProperties().get(SERVING);
		if (running == null || serving != running.server) {
			try {
				if (serving instanceof HttpsServer) {
					((HttpsServer) serving).stop(0);
				}
				Backend backend = new Backend();
				backend.reset();
				HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("api.diet-tracker.example"), 443), 0);
				server.setHttpsConfigurator(new HttpsConfigurator(backend.tls()));
				server.createContext("/", backend::handle);
				server.setExecutor(Executors.newFixedThreadPool(4, r -> {
					Thread t = new Thread(r, "backend");
					t.setDaemon(true);
					return t;
				}));
				// Started from a daemon thread, so that the server's dispatcher thread is a daemon too.
				Thread starter = new Thread(server::start);
				starter.setDaemon(true);
				starter.start();
				starter.join();
				backend.server = server;
				System.getProperties().put(SERVING, server);
				running = backend;
			} catch (Exception e) {
				throw new IllegalStateException("the backend did not start", e);
			}
		}
		return running;
	}

	/** Reloads users and foods from the data files and forgets all tokens and changes. */
	public synchronized void reset() {
		users.clear();
		foods.clear();
		accessTokens.clear();
		refreshTokens.clear();
		ids = 100;
		for (JsonElement f : load("/foods.json")) {
			foods.put(str(f, "id"), f.getAsJsonObject());
		}
		for (JsonElement e : load("/users.json")) {
			JsonObject u = e.getAsJsonObject(), weights = new JsonObject(), meals = new JsonObject();
			JsonObject seed = u.has("personal_meals") ? u.getAsJsonObject("personal_meals") : new JsonObject();
			if (u.has("weights")) {
				for (JsonElement w : u.getAsJsonArray("weights")) {
					String date = LocalDate.now().minusDays(w.getAsJsonObject().get("days_ago").getAsInt()).toString();
					weights.addProperty(date, w.getAsJsonObject().get("weight").getAsDouble());
				}
			}
			for (String type : TYPES) {
				JsonArray list = new JsonArray();
				if (seed.has(type)) {
					for (JsonElement m : seed.getAsJsonArray(type)) {
						list.add(meal(m, str(m, "id")));
					}
				}
				meals.add(type, list);
			}
			u.add("weights", weights);
			u.add("diaries", new JsonObject());
			u.add("personal_meals", meals);
			users.put(str(u, "username"), u);
		}
	}

	/**
	 * The live state of a user: the user's JSON with password, quota, cheat_points, flags and
	 * android_device_identifiers, plus weights {yyyy-MM-dd: kg}, diaries {yyyy-MM-dd: entry_data}
	 * and personal_meals {type: [Meal]}.
	 */
	public synchronized JsonObject user(String username) {
		return users.get(username);
	}

	/** The day as GET diaries/{date} answers it, for a date "yyyy-MM-dd". */
	public synchronized JsonObject diary(String username, String date) {
		return day(users.get(username), LocalDate.parse(date));
	}

	/** An access token for the user, as a password sign-in issues it. */
	public synchronized String token(String username) {
		return str(issue(username), "access_token");
	}

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String type = "application/json; charset=UTF-8";
		byte[] out;
		try {
			URI uri = exchange.getRequestURI();
			String path = uri.getPath(), auth = exchange.getRequestHeaders().getFirst("Authorization");
			JsonElement body = json(exchange.getRequestBody().readAllBytes());
			synchronized (this) {
				if (path.equals("/oauth/v2/token")) {
					out = ascii(gson.toJson(oauth(query(uri.getRawQuery()))));
				} else if (path.startsWith("/api/") || path.startsWith("/oauth/")) {
					out = ascii(gson.toJson(api(exchange.getRequestMethod(), path, query(uri.getRawQuery()), body, auth)));
				} else {
					out = image(path, auth);
					type = "image/png";
				}
			}
		} catch (Fail f) {
			status = f.status;
			out = error(f.error, f.getMessage());
		} catch (RuntimeException e) {
			status = 400;
			out = error("bad_request", e.toString());
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, out.length);
		exchange.getResponseBody().write(out);
		exchange.close();
	}

	private JsonObject oauth(Map<String, String> q) {
		if (!"YOUR_CLIENT_ID".equals(q.get("client_id")) || !"YOUR_CLIENT_SECRET".equals(q.get("client_secret"))) {
			throw new Fail(400, "invalid_client", "Unknown client id or secret");
		}
		String grant = String.valueOf(q.get("grant_type")), who = null;
		if (grant.equals("password")) {
			JsonObject u = find(q.getOrDefault("username", ""));
			if (u != null && str(u, "password").equals(q.get("password"))) {
				who = str(u, "username");
			}
		} else if (grant.equals("refresh_token")) {
			who = refreshTokens.get(q.get("refresh_token"));
		} else {
			throw new Fail(400, "unsupported_grant_type", "grant_type must be password or refresh_token");
		}
		if (who == null) {
			throw new Fail(400, "invalid_grant", "Invalid username and password combination or refresh token");
		}
		return issue(who);
	}

	private JsonObject issue(String username) {
		JsonObject t = new JsonObject();
		t.addProperty("access_token", UUID.randomUUID().toString());
		t.addProperty("refresh_token", UUID.randomUUID().toString());
		t.addProperty("expires_in", 7776000);
		t.addProperty("token_type", "bearer");
		t.addProperty("scope", "user");
		accessTokens.put(str(t, "access_token"), username);
		refreshTokens.put(str(t, "refresh_token"), username);
		return t;
	}

	private JsonElement api(String method, String path, Map<String, String> q, JsonElement body, String auth) {
		String who = auth != null && auth.startsWith("Bearer ") ? accessTokens.get(auth.substring(7).trim()) : null;
		if (who == null) {
			throw new Fail(401, "A valid bearer token is required");
		}
		if (!path.startsWith("/api/v0/")) {
			throw new Fail(404, "No such resource: " + path);
		}
		JsonObject u = users.get(who);
		String rest = path.substring(8), r = method + " " + rest;
		String[] p = rest.split("/");
		if (p[0].equals("users") && p.length > 1) {
			JsonObject target = find(p[1]);
			if (target == null) {
				throw new Fail(404, "Unknown user " + p[1]);
			}
			if (target != u) {
				throw new Fail(403, "Only the signed-in user's own data is accessible");
			}
			JsonArray flags = u.getAsJsonArray("flags");
			JsonObject meals = u.getAsJsonObject("personal_meals");
			if (r.matches("GET users/[^/]+")) {
				JsonObject o = u.deepCopy();
				HIDDEN.forEach(o::remove);
				return o;
			}
			if (r.matches("GET users/[^/]+/flags")) {
				return flags;
			}
			if (r.matches("POST users/[^/]+/flags")) {
				for (JsonElement f : body.getAsJsonObject().getAsJsonArray("flags")) {
					if (index(flags, f.getAsInt()) < 0) {
						flags.add(f.getAsInt());
					}
				}
				return flags;
			}
			if (r.matches("DELETE users/[^/]+/flags/-?\\d+")) {
				int i = index(flags, Integer.parseInt(p[3]));
				if (i >= 0) {
					flags.remove(i);
				}
				return flags;
			}
			if (r.matches("POST users/[^/]+/devices")) {
				String token = str(body, "device_token");
				if (token == null || token.isEmpty()) {
					throw new Fail(400, "device_token is missing");
				}
				// The newest token goes first: the app compares its registration id with the first one.
				JsonArray devices = new JsonArray();
				devices.add(token);
				for (JsonElement d : u.getAsJsonArray("android_device_identifiers")) {
					if (!d.getAsString().equals(token)) {
						devices.add(d);
					}
				}
				u.add("android_device_identifiers", devices);
				return success(true);
			}
			if (r.matches("GET users/[^/]+/personal_meals")) {
				JsonObject o = meals.deepCopy();
				List<JsonObject> refs = new ArrayList<>();
				for (String type : TYPES) {
					refs.addAll(refs(null, meals.getAsJsonArray(type)));
				}
				o.add("foods", foodsOf(refs));
				return o;
			}
			if (r.matches("POST users/[^/]+/personal_meals/[^/]+")) {
				JsonObject meal = meal(body, newId());
				meals.getAsJsonArray(type(p[3])).add(meal);
				return id(str(meal, "id"));
			}
			if (r.matches("(PUT|DELETE) users/[^/]+/personal_meals/[^/]+")) {
				String id = method.equals("PUT") ? str(body, "id") : p[3];
				JsonArray list = method.equals("PUT") ? meals.getAsJsonArray(type(p[3])) : null;
				for (String type : TYPES) {
					JsonArray from = meals.getAsJsonArray(type);
					int i = index(from, id);
					if (i >= 0) {
						if (list == null) {
							from.remove(i);
							return success(true);
						}
						JsonObject meal = meal(body, id);
						if (from == list) {
							list.set(i, meal);
						} else {
							from.remove(i);
							list.add(meal);
						}
						return id(id);
					}
				}
				throw new Fail(404, "Unknown personal meal " + id);
			}
		}
		if (r.matches("GET diaries/[^/]+")) {
			return day(u, date(p[1]));
		}
		if (r.matches("GET diaries/[^/]+/points")) {
			return points(u, date(p[1]));
		}
		if (r.matches("(POST|PUT) diaries/[^/]+/[^/]+/(food|meal)") || r.matches("DELETE diaries/[^/]+/[^/]+/(food|meal)/[^/]+")) {
			LocalDate d = date(p[1]);
			boolean food = p[3].equals("food");
			JsonArray list = entry(u, d, true).getAsJsonObject(type(p[2])).getAsJsonArray(food ? "foods" : "meals");
			if (method.equals("DELETE")) {
				int i = index(list, p[4]);
				if (i < 0) {
					throw new Fail(404, "Not in the diary: " + p[4]);
				}
				list.remove(i);
			} else if (food) {
				JsonObject ref = ref(body);
				String id = str(ref, "id");
				int i = index(list, id);
				if (i < 0 && method.equals("PUT")) {
					throw new Fail(404, "Not in the diary: " + id);
				} else if (i < 0) {
					list.add(ref);
				} else if (method.equals("PUT")) {
					list.set(i, ref);
				} else {
					// Adding a food that the section holds adds to its amount, in the unit it has there.
					JsonObject old = list.get(i).getAsJsonObject();
					String unit = str(old, "food_packing_unit");
					float amount = ref.get("food_packing").getAsFloat(), pack = foods.get(id).get("pack_amount").getAsFloat();
					if (!unit.equals(str(ref, "food_packing_unit"))) {
						amount = unit.equals("packing") ? amount * pack : amount / pack;
					}
					list.set(i, ref(id, old.get("food_packing").getAsFloat() + amount, unit));
				}
			} else {
				String id = str(body, "id");
				int i = id == null ? -1 : index(list, id);
				if (method.equals("PUT")) {
					if (i < 0) {
						throw new Fail(404, "Not in the diary: " + id);
					}
					list.set(i, meal(body, id));
				} else {
					list.add(meal(body, id == null ? newId() : id));
				}
			}
			return day(u, d);
		}
		if (r.matches("GET search/foods")) {
			String text = q.getOrDefault("q", "").toLowerCase(Locale.ROOT);
			int limit = q.containsKey("limit") ? Integer.parseInt(q.get("limit")) : Integer.MAX_VALUE;
			JsonArray found = new JsonArray();
			for (JsonObject f : foods.values()) {
				if (found.size() < limit && str(f, "name").toLowerCase(Locale.ROOT).contains(text)) {
					JsonObject escaped = f.deepCopy();
					for (String key : new String[] { "name", "portion", "portion_p" }) {
						escaped.addProperty(key, StringEscapeUtils.escapeHtml4(str(f, key)));
					}
					found.add(escaped);
				}
			}
			JsonObject o = new JsonObject();
			o.add("foods", found);
			return o;
		}
		if (r.matches("POST weight")) {
			JsonObject w = body.getAsJsonObject();
			String date = str(w, "entry_date");
			if (date == null || date.length() < 10 || !w.has("weight") || !(w.get("weight").getAsDouble() > 0)) {
				return success(false);
			}
			u.getAsJsonObject("weights").addProperty(LocalDate.parse(date.substring(0, 10)).toString(), w.get("weight").getAsDouble());
			return success(true);
		}
		if (r.matches("GET weight/graph_data")) {
			LocalDate from = unix(q.get("df")), to = unix(q.get("dt"));
			TreeMap<String, JsonElement> inRange = new TreeMap<>();
			for (Map.Entry<String, JsonElement> w : u.getAsJsonObject("weights").entrySet()) {
				LocalDate d = LocalDate.parse(w.getKey());
				if (!d.isBefore(from) && !d.isAfter(to)) {
					inRange.put(w.getKey(), w.getValue());
				}
			}
			JsonArray weights = new JsonArray();
			inRange.forEach((d, kg) -> {
				JsonObject o = new JsonObject();
				o.addProperty("date", d);
				o.add("weight", kg);
				weights.add(o);
			});
			// The target of the latest-ending weight target; on equal ends the later one, as the app picks it.
			JsonElement target = JsonNull.INSTANCE;
			OffsetDateTime end = null;
			for (JsonElement t : u.getAsJsonArray("weight_targets")) {
				OffsetDateTime e = OffsetDateTime.parse(str(t, "target_end"), STAMP);
				if (end == null || !e.isBefore(end)) {
					end = e;
					target = t.getAsJsonObject().get("weight_target");
				}
			}
			JsonObject o = new JsonObject();
			o.addProperty("from", from.toString());
			o.addProperty("to", to.toString());
			o.add("target", target);
			o.add("weights", weights);
			return o;
		}
		throw new Fail(404, "No such resource: " + r);
	}

	private byte[] image(String path, String auth) throws IOException {
		if (auth == null || !auth.startsWith("Basic ")) {
			throw new Fail(401, "Basic authorization is required");
		}
		for (JsonObject u : users.values()) {
			if (path.equals(str(u, "header_image")) || path.equals(str(u, "profile_image"))) {
				try (InputStream in = Backend.class.getResourceAsStream(path)) {
					if (in != null) {
						return in.readAllBytes();
					}
				}
			}
		}
		throw new Fail(404, "No such image: " + path);
	}

	/** The whole day: {date, points, entry_data, foods}, foods holding every food that the day names. */
	private JsonObject day(JsonObject u, LocalDate d) {
		JsonObject entry = entry(u, d, false), o = new JsonObject();
		List<JsonObject> refs = new ArrayList<>();
		for (String type : TYPES) {
			refs.addAll(section(entry, type));
		}
		o.addProperty("date", stamp(d));
		o.add("points", points(u, d));
		o.add("entry_data", entry.deepCopy());
		o.add("foods", foodsOf(refs));
		return o;
	}

	private JsonObject points(JsonObject u, LocalDate d) {
		JsonObject entry = entry(u, d, false), p = new JsonObject();
		double quota = u.get("quota").getAsDouble(), cheat = u.get("cheat_points").getAsDouble(), earned = 0, used = 0, week = 0;
		for (String type : TYPES) {
			used += type.equals("sin") ? 0 : sum(section(entry, type));
		}
		for (LocalDate x = d.with(DayOfWeek.MONDAY); !x.isAfter(d); x = x.plusDays(1)) {
			week += sum(section(entry(u, x, false), "sin"));
		}
		p.addProperty("quota", quota);
		p.addProperty("quota_today", quota + earned - used);
		p.addProperty("cheat_points", cheat);
		p.addProperty("cheat_points_today", cheat - week);
		p.addProperty("cheat_points_valid", stamp(d.with(DayOfWeek.SUNDAY)));
		p.addProperty("used_food", used);
		p.addProperty("earned_activities", earned);
		p.addProperty("used_sin", sum(section(entry, "sin")));
		return p;
	}

	private JsonObject entry(JsonObject u, LocalDate d, boolean store) {
		JsonObject diaries = u.getAsJsonObject("diaries"), entry = diaries.getAsJsonObject(d.toString());
		if (entry == null) {
			entry = new JsonObject();
			for (String type : TYPES) {
				JsonObject section = new JsonObject();
				section.add("foods", new JsonArray());
				section.add("meals", new JsonArray());
				entry.add(type, section);
			}
			if (store) {
				diaries.add(d.toString(), entry);
			}
		}
		return entry;
	}

	private static List<JsonObject> section(JsonObject entry, String type) {
		JsonObject s = entry.getAsJsonObject(type);
		return refs(s.getAsJsonArray("foods"), s.getAsJsonArray("meals"));
	}

	private static List<JsonObject> refs(JsonArray foods, JsonArray meals) {
		List<JsonObject> refs = new ArrayList<>();
		if (foods != null) {
			foods.forEach(f -> refs.add(f.getAsJsonObject()));
		}
		for (JsonElement m : meals) {
			m.getAsJsonObject().getAsJsonArray("foods").forEach(f -> refs.add(f.getAsJsonObject()));
		}
		return refs;
	}

	private static double sum(List<JsonObject> refs) {
		return refs.stream().mapToDouble(r -> r.get("points").getAsDouble()).sum();
	}

	private JsonArray foodsOf(List<JsonObject> refs) {
		Set<String> named = new LinkedHashSet<>();
		refs.forEach(r -> named.add(str(r, "id")));
		JsonArray list = new JsonArray();
		named.forEach(id -> list.add(foods.get(id).deepCopy()));
		return list;
	}

	/** A food reference with its points as the app shows them: packing per 100 units, portion per portion. */
	private JsonObject ref(String id, float amount, String unit) {
		JsonObject f = foods.get(id), r = new JsonObject();
		if (f == null) {
			throw new Fail(404, "Unknown food " + id);
		}
		if (!(amount > 0)) {
			throw new Fail(400, "food_packing must be above 0");
		}
		boolean packing = "packing".equals(unit);
		r.addProperty("id", id);
		r.addProperty("points", Math.round(packing ? f.get("points").getAsFloat() / 100f * amount : f.get("points_pp").getAsFloat() * amount));
		r.addProperty("food_packing", amount);
		r.addProperty("food_packing_unit", packing ? "packing" : "portion");
		return r;
	}

	private JsonObject ref(JsonElement e) {
		if (!e.isJsonObject() || !e.getAsJsonObject().has("food_packing")) {
			throw new Fail(400, "A food reference needs id, food_packing and food_packing_unit");
		}
		return ref(str(e, "id"), e.getAsJsonObject().get("food_packing").getAsFloat(), str(e, "food_packing_unit"));
	}

	private JsonObject meal(JsonElement e, String id) {
		JsonObject b = e.getAsJsonObject(), m = new JsonObject();
		JsonArray refs = new JsonArray();
		if (b.has("foods")) {
			b.getAsJsonArray("foods").forEach(f -> refs.add(ref(f)));
		}
		m.addProperty("id", id);
		m.addProperty("name", b.has("name") ? str(b, "name") : "");
		m.addProperty("recurring", b.has("recurring") && b.get("recurring").getAsBoolean());
		m.add("foods", refs);
		return m;
	}

	private JsonObject find(String key) {
		for (JsonObject u : users.values()) {
			if (key.equals(str(u, "username")) || key.equalsIgnoreCase(str(u, "email")) || key.equals(str(u, "id"))) {
				return u;
			}
		}
		return null;
	}

	private String newId() {
		return String.valueOf(++ids);
	}

	private static String type(String type) {
		for (String t : TYPES) {
			if (t.equals(type)) {
				return t;
			}
		}
		throw new Fail(404, "Unknown meal type " + type);
	}

	private static LocalDate date(String date) {
		return LocalDate.parse(date);
	}

	private static LocalDate unix(String seconds) {
		return Instant.ofEpochSecond(Long.parseLong(seconds)).atZone(ZoneId.systemDefault()).toLocalDate();
	}

	private static String stamp(LocalDate d) {
		return d.atStartOfDay(ZoneOffset.UTC).format(STAMP);
	}

	private static int index(JsonArray list, Object idOrFlag) {
		for (int i = 0; i < list.size(); i++) {
			JsonElement e = list.get(i);
			if (idOrFlag instanceof Integer ? e.getAsInt() == (Integer) idOrFlag : Objects.equals(idOrFlag, str(e, "id"))) {
				return i;
			}
		}
		return -1;
	}

	private static String str(JsonElement o, String key) {
		JsonElement e = o.isJsonObject() ? o.getAsJsonObject().get(key) : null;
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static JsonObject success(boolean success) {
		JsonObject o = new JsonObject();
		o.addProperty("success", success);
		return o;
	}

	private static JsonObject id(String id) {
		JsonObject o = new JsonObject();
		o.addProperty("id", id);
		return o;
	}

	private byte[] error(String error, String description) {
		JsonObject o = new JsonObject();
		o.addProperty("error", error);
		o.addProperty("error_description", description);
		return ascii(gson.toJson(o));
	}

	/** Non-ASCII characters are sent as JSON escapes, since the app reads some answers in the platform charset. */
	private static byte[] ascii(String json) {
		StringBuilder b = new StringBuilder(json.length());
		for (char c : json.toCharArray()) {
			b.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
		}
		return b.toString().getBytes(StandardCharsets.US_ASCII);
	}

	/** Bodies are read as UTF-8; one that is no valid UTF-8 is read as ISO-8859-1, the HTTP library's default. */
	private static JsonElement json(byte[] in) {
		String s;
		try {
			s = StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(in)).toString();
		} catch (CharacterCodingException e) {
			s = new String(in, StandardCharsets.ISO_8859_1);
		}
		return s.isBlank() ? JsonNull.INSTANCE : JsonParser.parseString(s);
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) {
					q.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return q;
	}

	private static JsonArray load(String resource) {
		try (InputStream in = Backend.class.getResourceAsStream(resource)) {
			return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonArray();
		} catch (IOException | NullPointerException e) {
			throw new IllegalStateException("cannot read " + resource + " from the classpath", e);
		}
	}

	private SSLContext tls() throws Exception {
		KeyStore keys = KeyStore.getInstance("JKS");
		try (InputStream in = Backend.class.getResourceAsStream("/backend.jks")) {
			keys.load(in, PASSWORD);
		}
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(keys, PASSWORD);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(factory.getKeyManagers(), null, null);
		return context;
	}
}
