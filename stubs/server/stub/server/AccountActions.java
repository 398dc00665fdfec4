/*
 * Part of the stand-in server (see StandInServer): login and registration (step 1 creates a pending account;
 * a code sent to the mobile or e-mail and typed back completes it; reg_step2 also binds a logged-in user's mobile).
 */
package stub.server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class AccountActions {
	static void register(StandInServer s) {
		s.on("login", q -> {
			String name = q.field("username");
			JSONObject u = null;
			for (JSONObject r : q.db.rows("users")) {
				if (!name.isEmpty() && (name.equals(r.optString("username")) || name.equals(r.optString("mobile")) || name.equals(r.optString("email")))) {
					u = r;
				}
			}
			if (u == null || !u.optString("pwd_hash").equalsIgnoreCase(q.field("password"))) {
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
		s.on("reg_step1", q -> {
			List<String> err = new ArrayList<String>();
			if (!"1".equals(q.field("reg_ok"))) {
				err.add("请阅读并同意注册协议");
			}
			if (q.field("username").isEmpty() || q.db.find("users", "username", q.field("username")) != null) {
				err.add(q.field("username").isEmpty() ? "请填写用户名" : "用户名已存在");
			}
			if (!q.field("password").equalsIgnoreCase(q.field("passwordok"))) {
				err.add("两次密码不一致");
			}
			if (!q.field("mobile").matches("1\\d{10}") || q.db.find("users", "mobile", q.field("mobile")) != null) {
				err.add(q.field("mobile").matches("1\\d{10}") ? "该手机号码已被使用" : "手机号码格式不正确");
			}
			if (!err.isEmpty()) {
				return new JSONObject().put("status", false).put("message", String.join("<br/>", err));
			}
			q.db.insert("users", new JSONObject().put("username", q.field("username")).put("pwd_hash", q.field("password"))
					.put("paypass", "").put("reg_complete", false).put("mobile", q.field("mobile")).put("mobilebind", 0)
					.put("email", "").put("emailif", 0).put("truename", "").put("identity", "").put("identitybind", 0)
					.put("address", "").put("photo", "").put("created", Db.now()).put("available", 0).put("freeze", 0)
					.put("receive", 0).put("recharge_total", 0).put("uninvested", 0).put("returned_principal", 0)
					.put("returned_interest", 0).put("withdraw_success_total", 0).put("points_total", 0)
					.put("points_used", 0).put("last_sign_date", ""));
			return new JSONObject().put("status", true).put("message", "注册成功<br/>请验证手机");
		});
		s.on("reg_step2", q -> sendOrCheck(q, "mobile", "mobilebind", "手机号码", q.field("phone_verify")));
		s.on("reg_step2_mail", q -> sendOrCheck(q, "email", "emailif", "邮箱地址", q.field("email_verify")));
	}

	/**
	 * Sends a code to the posted mobile/e-mail (shortmsg) or checks the typed one; a right code sets the address,
	 * its flag, and completes a pending registration. The account is the pending or completed one the request names.
	 */
	private static JSONObject sendOrCheck(Req q, String field, String flag, String label, String typed) throws JSONException {
		JSONObject u = q.db.find("users", "username", q.field("username"));
		String v = q.field(field);
		JSONObject other = q.db.find("users", field, v);
		String refusal = u == null || !u.optString("pwd_hash").equalsIgnoreCase(q.field("password")) ? "用户名或密码错误"
				: !v.matches(field.equals("mobile") ? "1\\d{10}" : "[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? label + "格式不正确"
				: other != null && other != u ? "该" + label + "已被使用" : null;
		if (refusal != null) {
			return new JSONObject().put("status", 0).put("message", refusal).put("aa", Db.noCode());
		}
		String purpose = field + " " + u.getString("username");
		if (q.has("shortmsg")) {
			return new JSONObject().put("status", 1).put("message", "验证码已发送至" + v).put("aa", q.db.sendCode(purpose, v));
		}
		if (!q.db.checkCode(purpose, q, typed)) {
			return new JSONObject().put("status", 0).put("message", "验证码错误");
		}
		String done = u.optBoolean("reg_complete") ? label.substring(0, 2) + "认证成功" : "注册成功，请登录";
		u.put(field, q.field("value")).put(flag, 1).put("reg_complete", true);
		return new JSONObject().put("status", 1).put("message", done);
	}
}
