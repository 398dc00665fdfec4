/*
 * Part of the stand-in server (see StandInServer): the points shop (goods, an item with its purchase records,
 * redeeming, my exchanges) and the points ledger. Goods are the table shopitems (pictures in www/Uploads/shop/
 * as s_<pic> and b_<pic>), orders the table shoporders; an item's purchase records are its orders.
 */
package stub.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

class ShopActions {
	static void register(StandInServer s) {
		s.on("shoplist", q -> {
			List<JSONObject> l = q.field("class").isEmpty() ? q.db.rows("shopitems") : q.db.where("shopitems", "class", q.field("class"));
			Collections.reverse(l);
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject it : l) {
				rows.add(new JSONObject().put("id", it.getInt("id")).put("name", it.getString("name"))
						.put("integration", it.getString("integration")).put("pic", it.getString("pic"))
						.put("buy_num", String.valueOf(q.db.where("shoporders", "shop_id", it.getInt("id")).size())));
			}
			return Db.page(new JSONObject().put("status", true), "shop", rows, q);
		});
		s.on("shopcontent", q -> {
			JSONObject it = q.db.find("shopitems", "id", q.field("id"));
			if (it == null) {
				return new JSONObject().put("status", false).put("message", "商品不存在");
			}
			List<JSONObject> orders = q.db.where("shoporders", "shop_id", it.getInt("id"));
			Collections.reverse(orders);
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject o : orders) {
				rows.add(new JSONObject().put("username", q.db.find("users", "id", o.getInt("user_id")).getString("username"))
						.put("time", o.getString("time")));
			}
			JSONObject shop = new JSONObject().put("id", it.getInt("id")).put("name", it.getString("name"))
					.put("integration", it.getString("integration")).put("pic", it.getString("pic")).put("con", it.getString("con"));
			return Db.page(new JSONObject().put("status", true).put("zongcount", String.valueOf(orders.size())).put("shop", shop), "history", rows, q);
		});
		s.on("buy", q -> {
			JSONObject u = q.user();
			JSONObject it = q.db.find("shopitems", "id", q.field("shopid"));
			String refusal = u == null ? "请先登录" : it == null ? "商品不存在" : null;
			int price = it == null ? 0 : it.getInt("integration");
			if (!q.field("buy").equals("1")) {
				if (refusal == null && available(u) < price) {
					refusal = "积分不足";
				}
				JSONObject who = u == null ? new JSONObject() : new JSONObject().put("truename", u.optString("truename"))
						.put("address", u.optString("address")).put("mobile", u.optString("mobile"));
				return new JSONObject().put("status", refusal == null).put("isgm", String.valueOf(refusal == null))
						.put("message", refusal == null ? "" : refusal).put("user", who);
			}
			if (refusal == null && !u.optString("paypass").equals(q.field("paypass"))) {
				refusal = "支付密码错误";
			} else if (refusal == null && available(u) < price) {
				refusal = "积分不足";
			} else if (refusal == null && (q.field("contact").isEmpty() || q.field("address").isEmpty() || q.field("mobile").isEmpty())) {
				refusal = "请填写收货人、地址和电话";
			}
			if (refusal != null) {
				return new JSONObject().put("status", 0).put("message", refusal);
			}
			u.put("points_used", u.optInt("points_used") + price);
			q.db.pointLog(u, -price, "兑换商品");
			List<JSONObject> log = q.db.rows("pointlog");
			log.get(log.size() - 1).put("memo", it.getString("name"));
			q.db.insert("shoporders", new JSONObject().put("user_id", u.getInt("id")).put("shop_id", it.getInt("id"))
					.put("contact", q.field("contact")).put("address", q.field("address")).put("mobile", q.field("mobile"))
					.put("integration", price).put("time", Db.now()).put("status", 0));
			q.db.notice(u, "兑换成功", "您已成功兑换<b>" + it.getString("name") + "</b>，消耗积分" + price);
			return new JSONObject().put("status", 1).put("message", "兑换成功");
		});
		s.on("shop", q -> {
			JSONObject u = q.user();
			if (u == null) {
				return Req.notLoggedIn();
			}
			List<JSONObject> orders = q.db.where("shoporders", "user_id", u.getInt("id"));
			Collections.reverse(orders);
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject o : orders) {
				rows.add(new JSONObject().put("name", q.db.find("shopitems", "id", o.getInt("shop_id")).getString("name"))
						.put("integration", o.getString("integration")).put("time", o.getString("time")).put("status", o.getString("status")));
			}
			return Db.page(new JSONObject().put("status", true), "shop", rows, q);
		});
		s.on("integral", q -> {
			JSONObject u = q.user();
			if (u == null) {
				return Req.notLoggedIn();
			}
			List<JSONObject> log = q.db.where("pointlog", "user_id", u.getInt("id"));
			Collections.reverse(log);
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject r : log) {
				int change = r.getInt("change");
				rows.add(new JSONObject().put("reason", r.getString("reason")).put("status", change > 0 ? "1" : "0")
						.put("changevalue", String.valueOf(Math.abs(change))).put("edittime", r.getString("time"))
						.put("memo", r.optString("memo")).put("total", String.valueOf(r.getInt("total")))
						.put("available", String.valueOf(r.getInt("total") - r.getInt("used"))).put("used", String.valueOf(r.getInt("used"))));
			}
			return Db.page(new JSONObject().put("status", true), "history", rows, q);
		});
	}

	private static int available(JSONObject u) {
		return u.optInt("points_total") - u.optInt("points_used");
	}
}
