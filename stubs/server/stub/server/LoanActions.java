/*
 * Part of the stand-in server (see StandInServer): the home page, the loans (list, detail, investing) and the
 * user's red packets.
 */
package stub.server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class LoanActions {
	static void register(StandInServer s) {
		s.on("index", q -> {
			JSONObject best = null;
			double top = 0;
			for (JSONObject l : q.db.rows("loans")) {
				top = Math.max(top, l.optDouble("rate"));
				if (l.optInt("status") == 100 && (best == null || l.optDouble("rate") > best.optDouble("rate"))) {
					best = l;
				}
			}
			JSONArray pic = q.db.config.getJSONArray("banner");
			JSONObject r = new JSONObject().put("pic", pic).put("pic_count", pic.length()).put("top_gain", top / 100);
			if (best != null) {
				r.put("debt", common(best).put("amount", Db.money(best.optDouble("amount"))).put("returnCycle", best.optInt("returnCycle")));
			}
			return r;
		});
		s.on("lend", q -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			String st = q.has("status") ? q.field("status") : "100";
			List<JSONObject> loans = q.db.rows("loans");
			loans.sort(Comparator.comparing((JSONObject l) -> l.optString("addtime")).reversed());
			for (JSONObject l : loans) {
				if (l.optString("status").equals(st) || st.equals("120") && l.optInt("status") == 121) {
					list.add(common(l).put("amount", wan(l.optDouble("amount"))).put("haixu", wan(haixu(l)))
							.put("returnCycle", l.optString("returnCycle")).put("status", STATES.optString(l.optString("status"))));
				}
			}
			JSONArray stat = new JSONArray();
			for (String[] f : new String[][] {{"投标中", "100"}, {"已成功", "120"}, {"已流标", "-1"}, {"已逾期", "130"}}) {
				stat.put(new JSONObject().put("title", f[0]).put("status", f[1]));
			}
			return Db.page(new JSONObject().put("status", true).put("debt_stat", stat), "debt", list, q);
		});
		s.on("details", q -> {
			JSONObject l = q.db.find("loans", "id", q.field("id"));
			if (l == null) {
				return new JSONObject().put("status", false).put("message", "借款不存在");
			}
			int cycle = l.optInt("returnCycle");
			JSONObject debt = common(l).put("status", l.optString("status"))
					.put("debt_status", l.optInt("status") == 100 ? "立即投标" : STATES.optString(l.optString("status")))
					.put("amount", wan(l.optDouble("amount")))
					.put("repayperiod", cycle == 2 ? "秒标" : l.optString("repayperiod") + (cycle == 0 ? "个月" : "天"))
					.put("bengxizongji", Db.money(l.optDouble("amount") + interest(l, l.optDouble("amount"))))
					.put("yitou", Db.money(l.optDouble("invested"))).put("haixu", Db.money(haixu(l)))
					.put("returnCycle", new String[] {"按月", "按天", "秒标"}[cycle])
					.put("returnMethod", l.optString("returnMethod")).put("purpose", l.optString("purpose"))
					.put("description", l.optString("description"));
			List<JSONObject> bid = new ArrayList<JSONObject>();
			for (JSONObject i : q.db.where("investments", "loan_id", l.optString("id"))) {
				JSONObject u = q.db.find("users", "id", i.optString("user_id"));
				if (!"backout".equals(i.optString("state"))) {
					bid.add(0, new JSONObject().put("username", mask(u.optString("username"))).put("addtime", i.optString("addtime"))
							.put("amount", Db.money(i.optDouble("amount"))));
				}
			}
			JSONObject b = q.db.find("borrowers", "username", l.optString("borrower"));
			b = b == null ? new JSONObject() : new JSONObject(b.toString()).put("username", mask(b.optString("username")));
			return new JSONObject().put("status", true).put("bid_status", "100").put("debt", debt)
					.put("useri", b).put("userCompany", b).put("bid", new JSONArray(bid));
		});
		s.on("loansend", q -> {
			JSONObject u = q.user();
			JSONObject l = q.db.find("loans", "id", q.field("id"));
			JSONObject r = u == null ? Req.notLoggedIn() : new JSONObject().put("status", u.optString("paypass").isEmpty() ? 0 : 1);
			return r.put("money", Db.money(u == null ? 0 : u.optDouble("available"))).put("shengyu_amount", Db.money(l == null ? 0 : haixu(l)));
		});
		s.on("lend_submit", q -> {
			JSONObject u = q.user();
			if (u == null) {
				return Req.notLoggedIn();
			}
			JSONObject l = q.db.find("loans", "id", q.field("id"));
			double amount = q.num("amount");
			JSONObject rp = q.has("code") ? q.db.find("redpackets", "code", q.field("code")) : null;
			double rpMoney = rp == null ? 0 : rp.optDouble("money");
			String refusal = l == null || l.optInt("status") != 100 ? "该借款不可投标"
					: amount <= 0 ? "请输入正确的投资金额"
					: amount > haixu(l) ? "投资金额超过可投余额" + Db.money(haixu(l)) + "元"
					: u.optString("paypass").isEmpty() ? "请先设置支付密码"
					: !u.optString("paypass").equals(q.field("paypass")) ? "支付密码错误"
					: q.has("code") && (rp == null || rp.optInt("owner_id") != u.optInt("id")) ? "红包不存在"
					: rp != null && (rp.optInt("status") != 0 || rp.optLong("endtime") < Long.parseLong(Db.now())) ? "红包已使用或已过期"
					: rp != null && amount < rp.optDouble("money_use") ? "投资金额未达到红包起投金额" + Db.money(rp.optDouble("money_use")) + "元"
					: amount - rpMoney > u.optDouble("available") ? "余额不足" : null;
			if (refusal != null) {
				return new JSONObject().put("status", false).put("message", refusal);
			}
			u.put("available", u.optDouble("available") - amount + rpMoney).put("freeze", u.optDouble("freeze") + amount)
					.put("uninvested", Math.max(0, u.optDouble("uninvested") - amount));
			l.put("invested", l.optDouble("invested") + amount);
			JSONObject inv = q.db.insert("investments", new JSONObject().put("user_id", u.getInt("id")).put("loan_id", l.getInt("id"))
					.put("amount", amount).put("redpacket_id", rp == null ? 0 : rp.getInt("id")).put("addtime", Db.now())
					.put("state", "bidding").put("allterms", terms(l)).put("leaveTerms", terms(l)).put("next_pay_at", "")
					.put("term_payment", 0).put("leave_principal", amount).put("interest_total", 0).put("interest_received", 0)
					.put("finishtime", ""));
			if (rp != null) {
				rp.put("status", 1).put("usetime", Db.now()).put("debtid", l.getInt("id"));
			}
			q.db.moneyLog(u, rpMoney - amount, "投标冻结");
			q.db.notice(u, "投标成功", "您已成功投资<b>" + l.optString("title") + "</b> " + Db.money(amount) + "元");
			if (haixu(l) <= 0) {
				settle(q.db, l);
			}
			return new JSONObject().put("status", true).put("message", "投标成功")
					.put("url", q.server.base + "/share/" + inv.getInt("id")).put("urltitle", "我在理财平台投资了" + l.optString("title"))
					.put("content", "我刚投资了" + Db.money(amount) + "元，年利率" + l.optString("rate") + "%，一起来赚收益吧！");
		});
		s.on("hd_hongbao", q -> {
			JSONObject u = q.user();
			if (u == null) {
				return Req.notLoggedIn();
			}
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject r : q.db.where("redpackets", "owner_id", u.optString("id"))) {
				list.add(0, new JSONObject().put("code", r.optString("code")).put("type", r.optString("type"))
						.put("money", Db.money(r.optDouble("money"))).put("money_use", Db.money(r.optDouble("money_use")))
						.put("endtime", r.optString("endtime")).put("status", r.optString("status")).put("remark", r.optString("remark")));
			}
			list.sort(Comparator.comparing((JSONObject r) -> r.optString("status")));
			return Db.page(new JSONObject().put("status", true), "hongbao", list, q);
		});
	}

	private static final JSONObject STATES = new JSONObject(java.util.Map.of("100", "投标中", "120", "还款中", "121", "已还清",
			"130", "已逾期", "-1", "已流标"));

	/** The fields that the home page, the list and the detail send alike. */
	private static JSONObject common(JSONObject l) throws org.json.JSONException {
		return new JSONObject().put("id", l.optString("id")).put("title", l.optString("title")).put("rate", l.optString("rate"))
				.put("bfb", Db.money(100 * l.optDouble("invested") / l.optDouble("amount"))).put("repayperiod", l.optString("repayperiod"))
				.put("goods", l.optString("goods")).put("type", l.optString("type")).put("new_user", l.optString("new_user"));
	}

	private static double haixu(JSONObject l) {
		return l.optDouble("amount") - l.optDouble("invested");
	}

	/** Yuan in units of 10 000, as the list shows them ("5", "0.5"). */
	private static String wan(double yuan) {
		return BigDecimal.valueOf(yuan).divide(BigDecimal.valueOf(10000)).stripTrailingZeros().toPlainString();
	}

	private static String mask(String name) {
		return name.isEmpty() ? "" : name.substring(0, Math.min(2, name.length())) + "**";
	}

	/** Interest on an amount: rate % a year, for the loan's months (returnCycle 0) or days. */
	private static double interest(JSONObject l, double amount) {
		return Math.round(amount * l.optDouble("rate") * l.optDouble("repayperiod") / (l.optInt("returnCycle") == 0 ? 12 : 365)) / 100.0;
	}

	private static int terms(JSONObject l) {
		return l.optInt("returnCycle") == 0 ? l.optInt("repayperiod") : 1;
	}

	/** A full loan starts repaying: its bids leave the frozen money and become money to receive. */
	private static void settle(Db db, JSONObject l) throws org.json.JSONException {
		l.put("status", 120);
		for (JSONObject i : db.where("investments", "loan_id", l.optString("id"))) {
			if (!"bidding".equals(i.optString("state"))) {
				continue;
			}
			JSONObject u = db.find("users", "id", i.optString("user_id"));
			double a = i.optDouble("amount"), in = interest(l, a);
			int points = (int) (l.optInt("returnCycle") == 0 ? a / 100 * l.optInt("repayperiod") : a * l.optInt("repayperiod") / 3000);
			u.put("freeze", u.optDouble("freeze") - a).put("receive", u.optDouble("receive") + a + in)
					.put("points_total", u.optInt("points_total") + points);
			i.put("state", "repaying").put("interest_total", in).put("term_payment", Math.round(in * 100 / terms(l)) / 100.0)
					.put("next_pay_at", String.valueOf(Long.parseLong(Db.now()) + 86400L * (l.optInt("returnCycle") == 0 ? 30 : l.optInt("repayperiod"))));
			db.moneyLog(u, -a, "投标成功");
			db.pointLog(u, points, "投资奖励");
			db.notice(u, "借款满标", "您投资的<b>" + l.optString("title") + "</b>已满标，开始计息");
		}
	}
}
