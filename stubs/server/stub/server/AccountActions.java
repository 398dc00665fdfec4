/*
 * Part of the stand-in server (see StandInServer): login and registration.
 */
package stub.server;

import org.json.JSONObject;

class AccountActions {
	static void register(StandInServer s) {
		s.on("login", q -> {
			String name = q.p("username");
			JSONObject u = null;
			for (JSONObject r : q.db.rows("users")) {
				if (!name.isEmpty() && (name.equals(r.optString("username")) || name.equals(r.optString("mobile")) || name.equals(r.optString("email")))) {
					u = r;
				}
			}
			if (u == null || !u.optString("pwd_hash").equalsIgnoreCase(q.p("password"))) {
				return new JSONObject().put("status", false).put("message", "用户名或密码错误");
			}
			if (!u.optBoolean("reg_complete")) {
				return new JSONObject().put("status", 2).put("message", "请完成手机验证").put("reg_phone", u.optString("mobile"));
			}
			return new JSONObject().put("status", true).put("message", "登录成功")
					.put("user", new JSONObject().put("id", u.getInt("id")).put("username", u.getString("username"))
							.put("photo", u.optString("photo")).put("truename", u.optString("truename")).put("mobile", u.optString("mobile")))
					.put("qiandao", Db.today().equals(u.optString("last_sign_date")) ? "1" : "0")
					.put("sy_sum", Db.money(u.optDouble("returned_interest", 0)))
					.put("money", new JSONObject().put("available", Db.money(u.optDouble("available", 0))))
					.put("integral", new JSONObject().put("available", u.optInt("points_total") - u.optInt("points_used")));
		});
	}
}
