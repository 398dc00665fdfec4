/*
 * Part of the stand-in server (see StandInServer): bank cards (user_bankcard, user_bankcard_add,
 * user_bankcard_detail) and withdrawals (money_withdraw, money_withdraw_history).
 */
package stub.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CardActions {
	static void register(StandInServer s) {
		s.on("user_bankcard", q -> {
			JSONObject u = q.user();
			if (u == null) {
				return Req.notLoggedIn();
			}
			JSONArray cards = new JSONArray();
			for (JSONObject c : q.db.where("bankcards", "user_id", u.getInt("id"))) {
				cards.put(card(c).put("cardnumber1", c.getString("cardnumber")).put("bank_p", c.optString("bank_p"))
						.put("bank_c", c.optString("bank_c")).put("bankdetail", c.optString("bankdetail")));
			}
			return new JSONObject().put("status", true).put("cardcount", cards.length()).put("card", cards)
					.put("truename", u.optString("truename")).put("bank", q.db.config.getJSONArray("banks"))
					.put("tpdz", q.db.config.getString("bank_logos"));
		});
		s.on("user_bankcard_add", q -> {
			JSONObject u = q.user();
			if (u == null) {
				return Req.notLoggedIn();
			}
			String refusal = payRefusal(u, q);
			if (refusal == null && u.optString("truename").isEmpty()) {
				refusal = "请先填写真实姓名";
			} else if (refusal == null && q.db.where("bankcards", "user_id", u.getInt("id")).size() >= 2) {
				refusal = "最多绑定两张银行卡";
			} else if (refusal == null && !q.field("cardnumber").matches("\\d{12,19}")) {
				refusal = "请输入正确的银行卡号";
			}
			if (refusal != null) {
				return refuse(refusal);
			}
			String bank = q.db.config.getJSONArray("banks").getString((int) q.num("bankid"));
			boolean hezuo = q.db.config.getJSONArray("hezuo_banks").toString().contains("\"" + bank + "\"");
			q.db.insert("bankcards", new JSONObject().put("user_id", u.getInt("id")).put("bank_index", (int) q.num("bankid"))
					.put("bank_name", bank).put("hezuo", hezuo ? 1 : 0).put("bank_p", q.field("bank_p")).put("bank_c", q.field("bank_c"))
					.put("bankdetail", q.field("bankdetail")).put("cardnumber", q.field("cardnumber")));
			return new JSONObject().put("status", true).put("message", "添加成功");
		});
		s.on("user_bankcard_detail", q -> {
			JSONObject u = q.user();
			if (u == null) {
				return Req.notLoggedIn();
			}
			JSONObject c = owned(q, "bankcards", u, q.field("id"));
			if (c == null) {
				return refuse("银行卡不存在");
			}
			q.db.delete("bankcards", c);
			return new JSONObject().put("status", true).put("message", "删除成功");
		});
		s.on("money_withdraw", q -> {
			JSONObject u = q.user();
			if (u == null) {
				return Req.notLoggedIn();
			}
			if (q.has("bid")) {
				return withdraw(q, u);
			}
			JSONArray cards = new JSONArray();
			for (JSONObject c : q.db.where("bankcards", "user_id", u.getInt("id"))) {
				cards.put(card(c).put("hezuo", c.optString("hezuo")));
			}
			if (cards.length() == 0) {
				return refuse("请先添加银行卡");
			}
			return new JSONObject().put("status", true)
					.put("mymoney", new JSONObject().put("available", Db.money(u.optDouble("available"))).put("back", Db.money(back(u))))
					.put("integral", String.valueOf(points(u))).put("tixianx", q.db.config.getDouble("tixianx")).put("card", cards);
		});
		s.on("money_withdraw_history", q -> {
			JSONObject u = q.user();
			if (u == null) {
				return Req.notLoggedIn();
			}
			if (q.has("eid")) {
				return cancel(q, u);
			}
			List<JSONObject> rows = q.db.where("withdrawals", "user_id", u.getInt("id"));
			Collections.reverse(rows);
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject w : rows) {
				list.add(new JSONObject().put("id", w.getInt("id")).put("status", w.getInt("status"))
						.put("value", Db.money(w.getDouble("value"))).put("shiji", Db.money(w.getDouble("shiji")))
						.put("integral", String.valueOf(w.getInt("points_used"))).put("addtime", w.getString("addtime")));
			}
			return Db.page(new JSONObject().put("status", true), "history", list, q);
		});
	}

	/** The submit of the withdrawal form: fees and points as the app computes them, the amount frozen. */
	private static JSONObject withdraw(Req q, JSONObject u) throws JSONException {
		JSONObject c = owned(q, "bankcards", u, q.field("bid"));
		double amount = cents(q.num("e_money"));
		String refusal = c == null ? "请选择提现银行卡" : payRefusal(u, q);
		if (refusal == null && amount < 50) {
			refusal = "提现金额不能低于50元";
		} else if (refusal == null && amount > u.optDouble("available")) {
			refusal = "余额不足";
		}
		if (refusal != null) {
			return refuse(refusal);
		}
		boolean hezuo = c.optInt("hezuo") == 1;
		int steps = (int) Math.floor(amount / 50000) + 1;
		double fee = steps * (hezuo ? 2 : 3);
		int points = 0;
		if (q.field("integral").equals("1")) {
			points = steps * (hezuo ? 67 : 100);
			fee = 0;
			if (points > points(u)) {
				return refuse("积分不足");
			}
		}
		double extra = amount > back(u) ? cents((amount - back(u)) * q.db.config.getDouble("tixianx")) : 0;
		u.put("available", cents(u.optDouble("available") - amount)).put("freeze", cents(u.optDouble("freeze") + amount))
				.put("points_used", u.optInt("points_used") + points);
		q.db.insert("withdrawals", new JSONObject().put("user_id", u.getInt("id")).put("card_id", c.getInt("id"))
				.put("value", amount).put("fee", fee).put("extra", extra).put("points_used", points)
				.put("shiji", cents(amount - extra - fee)).put("addtime", Db.now()).put("status", 0));
		q.db.moneyLog(u, -amount, "提现冻结");
		if (points > 0) {
			q.db.pointLog(u, -points, "提现抵扣");
		}
		return new JSONObject().put("status", true).put("message", "提现申请已提交");
	}

	/** Cancelling a withdrawal not yet reviewed: the amount and the points come back. */
	private static JSONObject cancel(Req q, JSONObject u) throws JSONException {
		JSONObject w = owned(q, "withdrawals", u, q.field("eid"));
		String refusal = w == null || w.getInt("status") != 0 ? "该提现不能取消" : payRefusal(u, q);
		if (refusal != null) {
			return refuse(refusal);
		}
		double value = w.getDouble("value");
		int points = w.getInt("points_used");
		w.put("status", -10);
		u.put("available", cents(u.optDouble("available") + value)).put("freeze", cents(u.optDouble("freeze") - value))
				.put("points_used", u.optInt("points_used") - points);
		q.db.moneyLog(u, value, "取消提现");
		if (points > 0) {
			q.db.pointLog(u, points, "取消提现");
		}
		return new JSONObject().put("status", true).put("message", "取消成功");
	}

	/** A card as the lists show it: bank name, masked number. */
	private static JSONObject card(JSONObject c) throws JSONException {
		String n = c.getString("cardnumber");
		return new JSONObject().put("id", c.getInt("id")).put("bankid", c.getString("bank_name"))
				.put("cardnumber", "****" + n.substring(n.length() - 4));
	}

	/** The user's row of a table with the given id, or null. */
	private static JSONObject owned(Req q, String table, JSONObject u, String id) {
		JSONObject r = q.db.find(table, "id", id);
		return r != null && r.optInt("user_id") == u.optInt("id") ? r : null;
	}

	/** Why the typed pay password is refused, or null when it is the user's. */
	private static String payRefusal(JSONObject u, Req q) {
		if (u.optString("paypass").isEmpty()) {
			return "请先设置支付密码";
		}
		return u.optString("paypass").equals(q.field("paypass")) ? null : "支付密码错误";
	}

	/** Free of the extra fee: the balance beyond recharged money never invested. */
	private static double back(JSONObject u) {
		return Math.max(0, u.optDouble("available") - u.optDouble("uninvested", 0));
	}

	private static int points(JSONObject u) {
		return u.optInt("points_total") - u.optInt("points_used");
	}

	private static double cents(double v) {
		return Math.round(v * 100) / 100.0;
	}

	private static JSONObject refuse(String message) throws JSONException {
		return new JSONObject().put("status", false).put("message", message);
	}
}
