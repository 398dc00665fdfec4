/*
 * Part of the stand-in server (see StandInServer): one request of the app, its form fields and its user.
 */
package stub.server;

import java.util.Map;

import org.json.JSONObject;

public class Req {
	public final StandInServer server;
	public final Db db;
	private final Map<String, String> form;

	Req(StandInServer server, Map<String, String> form) {
		this.server = server;
		this.db = server.db;
		this.form = form;
	}

	/** A form field, "" when absent. */
	public String field(String name) {
		String v = form.get(name);
		return v == null ? "" : v.trim();
	}

	public boolean has(String name) {
		return form.containsKey(name);
	}

	/** A numeric form field, 0 when absent or not a number. */
	public double num(String name) {
		try {
			return Double.parseDouble(field(name));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The registered, completed user whose username and password hash the request carries, or null. */
	public JSONObject user() {
		JSONObject u = db.find("users", "username", field("username"));
		if (u == null || !u.optBoolean("reg_complete") || !u.optString("pwd_hash").equalsIgnoreCase(field("password"))) {
			return null;
		}
		return u;
	}

	/** The refusal every protected action gives without a logged-in user. */
	public static JSONObject notLoggedIn() throws org.json.JSONException {
		return new JSONObject().put("status", false).put("message", "请先登录");
	}
}
