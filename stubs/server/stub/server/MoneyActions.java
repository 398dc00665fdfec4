/*
 * Part of the stand-in server (see StandInServer): the account tab's actions, sign-in, recharge, money
 * statistics and ledger, my investments, promotion, messages and red-packet records.
 */
package stub.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MoneyActions {
	/** The lists of my investments: action, the state it shows ("" = all). */
	private static final String[][] INVEST = { { "invest", "" }, { "invest_lend_swing", "bidding" },
			{ "invest_lend_payment", "repaying" }, { "invest_lend_ok", "done" }, { "invest_lend_backout", "backout" } };

	static void register(StandInServer s) {
		s.on("user_sign", q -> {
			JSONObject u = q.user();
			if (u == null) {
				return Req.notLoggedIn();
			}
			String last = u.optString("last_sign_date");
			if (Db.today().equals(last)) {
				return new JSONObject().put("status", 0).put("message", "今天已签到");
			}
			String yesterday = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() - 86400000L));
			int streak = yesterday.equals(last) ? u.optInt("sign_streak") + 1 : 1;
			int points = Math.min(streak, 7);
			u.put("last_sign_date", Db.today()).put("sign_streak", streak).put("points_total", u.optInt("points_total") + points);
			q.db.pointLog(u, points, "签到");
			return new JSONObject().put("status", 1).put("message", "签到成功，获得" + points + "积分");
		});
		s.on("money_charge", q -> {
			JSONObject u = q.user();
			if (u == null) {
				return Req.notLoggedIn();
			}
			List<JSONObject> mine = q.db.where("bankcards", "user_id", u.getInt("id"));
			if (!q.has("money_order")) {
				JSONArray cards = new JSONArray();
				for (JSONObject c : mine) {
					cards.put(new JSONObject().put("id", c.getInt("id")).put("bankid", c.optString("bank_name"))
							.put("cardnumber", "****" + last4(c.optString("cardnumber"))).put("bank_p", c.optString("bank_p"))
							.put("bank_c", c.optString("bank_c")));
				}
				return new JSONObject().put("status", true).put("truename", u.optString("truename"))
						.put("identity", u.optString("identity")).put("card", cards)
						.put("bank", q.db.config.has("banks") ? q.db.config.getJSONArray("banks") : new JSONArray());
			}
			JSONObject card = null;
			for (JSONObject c : mine) {
				if (!q.field("card_no").isEmpty() && last4(c.optString("cardnumber")).equals(last4(q.field("card_no")))) {
					card = c;
				}
			}
			double amount = q.num("money_order");
			if (card == null) {
				return new JSONObject().put("status", false).put("message", "请先添加银行卡");
			}
			if (amount <= 0) {
				return new JSONObject().put("status", false).put("message", "请输入充值金额");
			}
			add(u, "available", amount);
			add(u, "recharge_total", amount);
			add(u, "online_recharge_total", amount);
			add(u, "uninvested", amount);
			q.db.moneyLog(u, amount, "充值");
			List<JSONObject> log = q.db.rows("moneylog");
			log.get(log.size() - 1).put("memo", "在线充值 " + card.optString("bank_name") + " ****" + last4(card.optString("cardnumber")));
			q.db.notice(u, "充值成功", "您已成功充值<b>" + Db.money(amount) + "</b>元，可用资金 " + m(u, "available") + " 元。");
			return new JSONObject().put("status", true).put("message", "充值成功").put("money", m(u, "available"));
		});
		s.on("money", q -> {
			JSONObject u = q.user();
			if (u == null) {
				return Req.notLoggedIn();
			}
			double bidding = 0, all = 0, won = 0, wonDays = 0, principal = 0, interest = 0;
			for (JSONObject i : q.db.where("investments", "user_id", u.getInt("id"))) {
				double a = i.optDouble("amount", 0);
				String state = i.optString("state");
				all += a;
				if (state.equals("bidding")) {
					bidding += a;
				} else if (state.equals("repaying") || state.equals("done")) {
					won += a;
					if (q.db.find("loans", "id", i.optInt("loan_id")).optInt("returnCycle") == 1) {
						wonDays += a;
					}
				}
				if (state.equals("repaying")) {
					principal += i.optDouble("leave_principal", 0);
					interest += i.optDouble("interest_total", 0) - i.optDouble("interest_received", 0);
				}
			}
			double d = u.optDouble("available", 0) + u.optDouble("freeze", 0) + u.optDouble("receive", 0);
			return new JSONObject().put("status", true)
					.put("usermoney", new JSONObject().put("total", Db.money(d)).put("available", m(u, "available"))
							.put("freeze", m(u, "freeze")).put("receive", m(u, "receive")))
					.put("m_a", new JSONObject().put("bidalso_v", Db.money(bidding)).put("fee_charge", m(u, "fee_charge"))
							.put("fee_extract", m(u, "fee_extract")).put("fee_bid", m(u, "fee_bid"))
							.put("bidall_v", Db.money(all)).put("bidsuccess1_v", Db.money(won)).put("bidsuccess2_v", Db.money(wonDays))
							.put("bidreceive_v", Db.money(principal)).put("yuqifaxi", m(u, "overdue_fine")).put("sunshi", m(u, "loss")))
					.put("chongzhichenggong", m(u, "recharge_total")).put("tixianchenggong", m(u, "withdraw_success_total"))
					.put("zaixianchongzhi", m(u, "online_recharge_total"))
					.put("zongshouxu", Db.money(u.optDouble("fee_charge", 0) + u.optDouble("fee_extract", 0) + u.optDouble("fee_bid", 0)))
					.put("daishoulixi", Db.money(interest))
					.put("yihuishouzonge", Db.money(u.optDouble("returned_principal", 0) + u.optDouble("returned_interest", 0)))
					.put("yihuishoubenjin", m(u, "returned_principal")).put("yihuishoulixi", m(u, "returned_interest"))
					.put("wangzhandianfu", m(u, "advanced"));
		});
		s.on("money_history", q -> {
			JSONObject u = q.user();
			if (u == null) {
				return Req.notLoggedIn();
			}
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject r : q.db.where("moneylog", "user_id", u.getInt("id"))) {
				double c = r.optDouble("change", 0);
				rows.add(0, new JSONObject().put("edittime", r.optString("time")).put("changevalue", (c > 0 ? "+" : "") + Db.money(c))
						.put("reason", r.optString("reason")).put("memo", r.optString("memo"))
						.put("total", Db.money(r.optDouble("available", 0) + r.optDouble("freeze", 0) + r.optDouble("receive", 0)))
						.put("available", m(r, "available")).put("freeze", m(r, "freeze")).put("receive", m(r, "receive")));
			}
			return Db.page(new JSONObject().put("status", true), "history", rows, q);
		});
		for (final String[] list : INVEST) {
			s.on(list[0], q -> {
				JSONObject u = q.user();
				if (u == null) {
					return Req.notLoggedIn();
				}
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (JSONObject i : newest(q.db.where("investments", "user_id", u.getInt("id")), "addtime")) {
					if (list[1].isEmpty() || list[1].equals(i.optString("state"))) {
						rows.add(bid(q.db, i, list[1]));
					}
				}
				return Db.page(new JSONObject().put("status", true), "bid", rows, q);
			});
		}
		s.on("expand", q -> {
			JSONObject u = q.user();
			if (u == null) {
				return Req.notLoggedIn();
			}
			return new JSONObject().put("status", true)
					.put("value", new JSONObject().put("total", u.optInt("promo_total")).put("available", u.optInt("promo_available")))
					.put("count", q.db.where("users", "inviter_id", u.getInt("id")).size());
		});
		s.on("hd_notice", q -> {
			JSONObject u = q.user();
			if (u == null) {
				return Req.notLoggedIn();
			}
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject n : newest(q.db.rows("notices"), "addtime")) {
				if (n.optInt("user_id") == 0 || n.optInt("user_id") == u.getInt("id")) {
					rows.add(new JSONObject().put("title", n.optString("title")).put("content", n.optString("content"))
							.put("addtime", n.optString("addtime")));
				}
			}
			return Db.page(new JSONObject().put("status", true), "notice", rows, q);
		});
		s.on("hd_hongbao_history", q -> {
			JSONObject u = q.user();
			if (u == null) {
				return Req.notLoggedIn();
			}
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject r : newest(q.db.where("redpackets", "owner_id", u.getInt("id")), "usetime")) {
				if (r.optInt("status") == 1) {
					rows.add(new JSONObject().put("type", r.optString("type")).put("money", m(r, "money"))
							.put("debtid", r.optString("debtid")).put("code", r.optString("code")).put("usetime", r.optString("usetime")));
				}
			}
			return Db.page(new JSONObject().put("status", true), "hongbao", rows, q);
		});
		s.on("hd_hongbao_add", q -> {
			JSONObject u = q.user();
			if (u == null) {
				return Req.notLoggedIn();
			}
			JSONObject r = q.db.find("redpackets", "code", q.field("code"));
			if (r == null || q.field("code").isEmpty()) {
				return new JSONObject().put("status", false).put("message", "红包码不存在");
			}
			if (r.optInt("owner_id") != 0) {
				return new JSONObject().put("status", false).put("message", "红包已被领取");
			}
			if (r.optLong("endtime") < Long.parseLong(Db.now())) {
				return new JSONObject().put("status", false).put("message", "红包已过期");
			}
			r.put("owner_id", u.getInt("id"));
			return new JSONObject().put("status", true).put("message", "添加成功");
		});
	}

	/** One row of my investments, with the fields the list of that state and its detail read. */
	private static JSONObject bid(Db db, JSONObject i, String list) throws JSONException {
		JSONObject l = db.find("loans", "id", i.optInt("loan_id"));
		String[] labels = { "bidding", "投标中", "repaying", "回收中", "done", "已完成", "backout", "已撤资" };
		String label = "";
		for (int k = 0; k < labels.length; k += 2) {
			if (labels[k].equals(i.optString("state"))) {
				label = labels[k + 1];
			}
		}
		int st = l.optInt("status");
		String loanStatus = st == 100 ? "投标中" : st == 120 ? "还款中" : st == 121 ? "已还清" : st == 130 ? "已逾期" : "流标";
		return new JSONObject().put("id", l.getInt("id")).put("debtid", l.getInt("id")).put("title", l.optString("title"))
				.put("uamount", m(i, "amount")).put("amount", m(i, "amount")).put("rate", l.optString("rate"))
				.put("debt_load", String.valueOf(Math.round(100 * l.optDouble("invested", 0) / l.optDouble("amount", 1))))
				.put("status", list.equals("backout") ? i.optString("backout_status") : label).put("debt_status", loanStatus)
				.put("returnCycle", l.optString("returnCycle")).put("repayperiod", l.optString("repayperiod"))
				.put("username", l.optString("borrower")).put("type", l.optString("type"))
				.put("recentPaydate", i.optString("next_pay_at")).put("monthrepay2", m(i, "term_payment"))
				.put("allterms", i.optString("allterms")).put("leaveTerms", i.optString("leaveTerms"))
				.put("leaveMoney2", m(i, "leave_principal")).put("totalinterest", m(i, "interest_total"))
				.put("repaytime", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(l.optLong("addtime") * 1000)))
				.put("finishtime", i.optString("finishtime")).put("addtime", i.optString("backout_time", i.optString("addtime")))
				.put("bstatus", String.valueOf(st));
	}

	/** The rows sorted by a Unix-seconds field, newest first (the later row first on a tie). */
	private static List<JSONObject> newest(List<JSONObject> rows, final String time) {
		Collections.reverse(rows);
		Collections.sort(rows, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(b.optLong(time), a.optLong(time));
			}
		});
		return rows;
	}

	private static String last4(String n) {
		return n.substring(Math.max(0, n.length() - 4));
	}

	private static void add(JSONObject u, String field, double v) throws JSONException {
		u.put(field, u.optDouble(field, 0) + v);
	}

	private static String m(JSONObject r, String field) {
		return Db.money(r.optDouble(field, 0));
	}
}
