/*
 * Part of the stand-in server (see StandInServer): the profile, the verifications (ID, mobile change, e-mail)
 * and the login and pay passwords.
 */
package stub.server;

import org.json.JSONObject;

class ProfileActions {
	static void register(StandInServer s) {
		s.on("user_person", q -> {
			JSONObject u = q.user();
			if (u == null) {
				return Req.notLoggedIn();
			}
			String id = u.optString("identity");
			boolean full = id.length() == 18;
			return new JSONObject().put("status", true).put("user", new JSONObject().put("id", u.optString("id"))
					.put("username", u.optString("username")).put("truename", u.optString("truename"))
					.put("identity", id).put("identitybind", String.valueOf(u.optInt("identitybind")))
					.put("sex", full ? String.valueOf((id.charAt(16) - '0') % 2) : String.valueOf(u.optInt("sex")))
					.put("birthday", full ? id.substring(6, 10) + "-" + id.substring(10, 12) + "-" + id.substring(12, 14) : "")
					.put("mobile", u.optString("mobile")).put("mobilebind", String.valueOf(u.optInt("mobilebind")))
					.put("email", u.optString("email")).put("emailif", String.valueOf(u.optInt("emailif")))
					.put("address", u.optString("address")).put("yztruename", u.optString("truename"))
					.put("yzidentity", id).put("yzmobile", u.optString("mobile")).put("yzemail", u.optString("email")));
		});
		s.on("userxiugai", q -> {
			JSONObject u = q.user();
			String field = q.field("id");
			String v = q.field("post_value");
			if (u == null) {
				return Req.notLoggedIn();
			}
			if (!field.equals("truename") && !field.equals("identity") && !field.equals("address")) {
				return fail(false, "，参数错误");
			}
			if (v.isEmpty()) {
				return fail(false, "，内容不能为空");
			}
			if (!field.equals("address") && u.optInt("identitybind") == 1) {
				return fail(false, "，已实名认证，不能修改");
			}
			if (field.equals("identity") && !v.matches("\\d{17}[\\dXx]")) {
				return fail(false, "，身份证号码格式不正确");
			}
			u.put(field, v);
			return new JSONObject().put("status", true).put("message", "修改成功");
		});
		s.on("user_cert_identity", q -> {
			JSONObject u = q.user();
			if (u == null) {
				return Req.notLoggedIn();
			}
			String name = q.field("name_user").isEmpty() ? u.optString("truename") : q.field("name_user");
			String id = q.field("id_no").isEmpty() ? u.optString("identity") : q.field("id_no");
			if (u.optInt("identitybind") == 1) {
				return fail(false, "已认证");
			}
			if (name.isEmpty() || !id.matches("\\d{17}[\\dXx]")) {
				return fail(false, "请先完善真实姓名和正确的身份证号");
			}
			u.put("truename", name).put("identity", id).put("identitybind", 1);
			return new JSONObject().put("status", true).put("message", "实名认证成功");
		});
		s.on("user_cert_mobile", q -> {
			JSONObject u = q.user();
			String mobile = q.field("mobile");
			if (u == null) {
				return Req.notLoggedIn().put("aa", Db.noCode());
			}
			boolean old = mobile.equals(u.optString("mobile"));
			if (q.has("shortmsg")) {
				if (!mobile.matches("1\\d{10}")) {
					return fail(0, "手机号码格式不正确").put("aa", Db.noCode());
				}
				if (taken(q, "mobile", mobile, u)) {
					return fail(0, "该手机号码已被使用").put("aa", Db.noCode());
				}
				return new JSONObject().put("status", 1).put("message", "验证码已发送至" + mobile)
						.put("aa", q.db.sendCode(old ? "change_mobile_old" : "change_mobile_new", mobile));
			}
			return change(q, u, "mobile", "mobilebind", q.field("phone_verify"), old, q.field("change").equals("1"));
		});
		s.on("user_cert_email", q -> {
			JSONObject u = q.user();
			String email = q.field("email");
			if (u == null) {
				return Req.notLoggedIn().put("aa", Db.noCode());
			}
			boolean bound = u.optInt("emailif") == 1;
			boolean old = bound && email.equals(u.optString("email"));
			if (q.has("shortemail")) {
				if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
					return fail(-1, "邮箱格式不正确").put("aa", Db.noCode());
				}
				if (taken(q, "email", email, u)) {
					return fail(-1, "该邮箱已被使用").put("aa", Db.noCode());
				}
				// The app takes 1 as a sent code when binding a first e-mail, and 0 when changing it.
				return new JSONObject().put("status", bound ? 0 : 1).put("message", "验证码已发送至" + email)
						.put("aa", q.db.sendCode(!bound ? "bind_email" : old ? "change_email_old" : "change_email_new", email));
			}
			if (!q.has("change")) {
				if (bound || !email.equals(q.field("value")) || !q.db.checkCode("bind_email", q, q.field("email_verify"))) {
					return fail(0, "验证码错误");
				}
				u.put("email", email).put("emailif", 1);
				return new JSONObject().put("status", 1).put("message", "邮箱绑定成功");
			}
			return change(q, u, "email", "emailif", q.field("email_verify"), old, q.field("change").equals("1"));
		});
		s.on("user_password", q -> {
			JSONObject u = q.db.find("users", "username", q.field("username"));
			if (u == null || !u.optBoolean("reg_complete")) {
				return Req.notLoggedIn();
			}
			if (q.user() == null) {
				return fail(0, "当前密码错误");
			}
			if (!q.field("password_old").equalsIgnoreCase(q.field("password1"))) {
				return fail(0, "两次输入的新密码不一致");
			}
			u.put("pwd_hash", q.field("password_old"));
			return new JSONObject().put("status", 1).put("message", "修改成功");
		});
		s.on("user_password_payindex", q -> {
			JSONObject u = q.user();
			if (u == null) {
				return Req.notLoggedIn();
			}
			return new JSONObject().put("status", u.optString("paypass").isEmpty() ? 0 : 1);
		});
		s.on("user_password_pay", q -> {
			JSONObject u = q.user();
			if (u == null) {
				return Req.notLoggedIn();
			}
			if (!u.optString("paypass").isEmpty() && !u.optString("paypass").equals(q.field("paypass_old"))) {
				return fail(0, "当前支付密码错误");
			}
			if (q.field("paypass").isEmpty() || !q.field("paypass").equals(q.field("paypass1"))) {
				return fail(0, "新支付密码为空或两次输入不一致");
			}
			u.put("paypass", q.field("paypass"));
			return new JSONObject().put("status", 1).put("message", "设置成功");
		});
	}

	/**
	 * The two verify steps of changing a bound mobile or e-mail: the code sent to the current one (change=1),
	 * then, within 30 minutes, the code sent to the new one (change=2), which replaces it.
	 */
	private static JSONObject change(Req q, JSONObject u, String field, String flag, String typed, boolean old, boolean first)
			throws Exception {
		String value = q.field(field);
		String mark = field + "_old_verified_at";
		if (!value.equals(q.field("value")) || old != first
				|| !q.db.checkCode(first ? "change_" + field + "_old" : "change_" + field + "_new", q, typed)) {
			return fail(0, "验证码错误");
		}
		if (first) {
			u.put(mark, Db.now());
			return new JSONObject().put("status", 1).put("message", "原" + (field.equals("mobile") ? "手机" : "邮箱") + "验证成功");
		}
		if (Long.parseLong(Db.now()) - u.optLong(mark) > 1800) {
			return fail(0, "请先验证原" + (field.equals("mobile") ? "手机" : "邮箱"));
		}
		u.remove(mark);
		u.put(field, value).put(flag, 1);
		return new JSONObject().put("status", 1).put("message", field.equals("mobile") ? "手机变更成功" : "邮箱变更成功");
	}

	private static boolean taken(Req q, String field, String value, JSONObject u) {
		JSONObject other = q.db.find("users", field, value);
		return other != null && other != u;
	}

	private static JSONObject fail(Object status, String message) throws Exception {
		return new JSONObject().put("status", status).put("message", message);
	}
}
