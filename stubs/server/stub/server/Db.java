/*
 * Part of the stand-in server (see StandInServer): its in-memory state, tables of JSON rows seeded from
 * seed.json, and the bookkeeping that several actions share (ledgers, notices, paging).
 */
package stub.server;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Db {
	public final JSONObject config;
	private final java.util.Random random = new java.util.Random();
	private final JSONObject tables;

	Db(StandInServer server) {
		try {
			InputStream in = Db.class.getResourceAsStream("/seed.json");
			String seed = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{base}", server.base);
			in.close();
			tables = new JSONObject(seed);
			config = tables.getJSONObject("config");
		} catch (Exception e) {
			throw new IllegalStateException("seed.json", e);
		}
	}

	/** The rows of a table, oldest first. */
	public List<JSONObject> rows(String table) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		JSONArray a = tables.optJSONArray(table);
		for (int i = 0; a != null && i < a.length(); i++) {
			l.add(a.optJSONObject(i));
		}
		return l;
	}

	/** The rows whose field equals the value (compared as text). */
	public List<JSONObject> where(String table, String field, Object value) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject r : rows(table)) {
			if (r.optString(field).equals(String.valueOf(value))) {
				l.add(r);
			}
		}
		return l;
	}

	public JSONObject find(String table, String field, Object value) {
		List<JSONObject> l = where(table, field, value);
		return l.isEmpty() ? null : l.get(0);
	}

	/** Adds a row with the next id and returns it. */
	public JSONObject insert(String table, JSONObject row) throws JSONException {
		JSONArray a = tables.optJSONArray(table);
		if (a == null) {
			a = new JSONArray();
			tables.put(table, a);
		}
		int id = 1;
		for (JSONObject r : rows(table)) {
			id = Math.max(id, r.optInt("id") + 1);
		}
		row.put("id", id);
		a.put(row);
		return row;
	}

	public void delete(String table, JSONObject row) {
		JSONArray a = tables.optJSONArray(table);
		for (int i = 0; a != null && i < a.length(); i++) {
			if (a.opt(i) == row) {
				a.remove(i);
				return;
			}
		}
	}

	/** A ledger row for a change of the user's money, with the balances after it. */
	public void moneyLog(JSONObject user, double change, String reason) throws JSONException {
		insert("moneylog", new JSONObject().put("user_id", user.getInt("id")).put("time", now())
				.put("change", change).put("reason", reason)
				.put("available", user.optDouble("available")).put("freeze", user.optDouble("freeze"))
				.put("receive", user.optDouble("receive")));
	}

	/** A ledger row for a change of the user's points (positive: earned; negative: spent). */
	public void pointLog(JSONObject user, int change, String reason) throws JSONException {
		insert("pointlog", new JSONObject().put("user_id", user.getInt("id")).put("time", now())
				.put("change", change).put("reason", reason)
				.put("total", user.optInt("points_total")).put("used", user.optInt("points_used")));
	}

	/** A message for the user's in-site mailbox. */
	public void notice(JSONObject user, String title, String content) throws JSONException {
		insert("notices", new JSONObject().put("user_id", user.getInt("id")).put("title", title)
				.put("content", content).put("addtime", now()));
	}

	/**
	 * "Sends" a verification code for a mobile number or e-mail address: no text or mail goes out; the code is
	 * kept in the table codes (where a test reads it) and printed on the server's output (where a person
	 * trying the app reads it). Returns the aa object that the app echoes back with the typed code.
	 */
	public JSONObject sendCode(String purpose, String value) throws JSONException {
		String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
		JSONObject row = insert("codes", new JSONObject().put("purpose", purpose).put("value", value)
				.put("code", code).put("token", Long.toHexString(random.nextLong())).put("time", now()));
		System.out.println("[stand-in server] verification code for " + value + ": " + code);
		return new JSONObject().put("code", row.getString("token")).put("time", row.getString("time")).put("value", value);
	}

	/** Whether the typed code is the one sent (at most 10 minutes ago) for the echoed aa; a right code is used up. */
	public boolean checkCode(String purpose, Req q, String typed) {
		for (JSONObject r : where("codes", "token", q.field("code"))) {
			if (r.optString("purpose").equals(purpose) && r.optString("value").equals(q.field("value"))
					&& r.optString("code").equals(typed) && Long.parseLong(now()) - r.optLong("time") <= 600) {
				delete("codes", r);
				return true;
			}
		}
		return false;
	}

	/** The empty aa object that a refused send still carries. */
	public static JSONObject noCode() throws JSONException {
		return new JSONObject().put("code", "").put("time", "").put("value", "");
	}

	/** The first geshu rows of a list (newest first), with yemiancount = the rows returned, as the app pages. */
	public static JSONObject page(JSONObject reply, String key, List<JSONObject> newestFirst, Req q) throws JSONException {
		int geshu = q.num("geshu") > 0 ? (int) q.num("geshu") : 20;
		JSONArray a = new JSONArray();
		Iterator<JSONObject> it = newestFirst.iterator();
		while (it.hasNext() && a.length() < geshu) {
			a.put(it.next());
		}
		return reply.put(key, a).put("yemiancount", a.length());
	}

	public static String money(double v) {
		return String.format(Locale.US, "%.2f", v);
	}

	/** Today's date, as the sign-in compares it. */
	public static String today() {
		return new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new java.util.Date());
	}

	public static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}
}
