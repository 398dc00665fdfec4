/*
 * Part of the stand-in server (see StandInServer): the about tab, its pages and announcements, the platform
 * figures (live and by month, computed from the loans, investments and users) and the feedback form.
 */
package stub.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

class AboutActions {
	static void register(StandInServer s) {
		s.on("web_index", q -> {
			JSONArray a = new JSONArray();
			for (JSONObject r : q.db.rows("about_pages")) {
				a.put(new JSONObject().put("id", r.getString("id")).put("title", r.getString("title")).put("type", r.getString("type")));
			}
			return new JSONObject().put("status", true).put("news", a);
		});
		// the app reads HTML escaped twice and undoes both escapings
		s.on("about", q -> {
			JSONObject r = q.db.find("about_pages", "id", q.field("id"));
			if (r == null) {
				return new JSONObject().put("status", false).put("message", "页面不存在").put("content", "");
			}
			return new JSONObject().put("status", true).put("content", escape(escape(r.getString("content"))));
		});
		s.on("news", q -> {
			List<JSONObject> l = q.db.where("articles", "tid", q.field("tid"));
			l.sort((x, y) -> Long.compare(y.optLong("addtime"), x.optLong("addtime")));
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject r : l) {
				out.add(new JSONObject().put("id", r.getString("id")).put("title", r.getString("title")).put("addtime", r.getString("addtime")));
			}
			return Db.page(new JSONObject().put("status", true), "news", out, q);
		});
		s.on("content", q -> {
			JSONObject r = q.db.find("articles", "id", q.field("id"));
			if (r == null) {
				return new JSONObject().put("status", false).put("message", "公告不存在");
			}
			return new JSONObject().put("status", true).put("text", new JSONObject().put("id", r.getString("id"))
					.put("title", r.getString("title")).put("content", r.getString("content")).put("addtime", r.getString("addtime")));
		});
		s.on("shuju_jishi", q -> {
			double amount = 0, interest = 0;
			int count = 0, users = 0;
			for (JSONObject i : q.db.rows("investments")) {
				if (!"backout".equals(i.optString("state"))) {
					amount += i.optDouble("amount", 0);
					interest += i.optDouble("interest_total", 0);
					count++;
				}
			}
			for (JSONObject u : q.db.rows("users")) {
				if (u.optBoolean("reg_complete")) {
					users++;
				}
			}
			return new JSONObject().put("status", true).put("count", new JSONObject().put("debt_amount", Db.money(amount))
					.put("debt_count", String.valueOf(count)).put("receive_sum", Db.money(interest)).put("user", String.valueOf(users))
					.put("fxbyj", Db.money(q.db.config.optDouble("fxbyj", 0))).put("czbyj", Db.money(q.db.config.optDouble("czbyj", 0))));
		});
		// months with any investment, new loan or new user, newest first; the data of the picked one (or the latest)
		s.on("shuju_meiyue", q -> {
			TreeSet<String> months = new TreeSet<String>();
			for (JSONObject i : q.db.rows("investments")) {
				months.add(month(i.optString("addtime")));
			}
			for (JSONObject l : q.db.rows("loans")) {
				months.add(month(l.optString("addtime")));
			}
			for (JSONObject u : q.db.rows("users")) {
				months.add(month(u.optString("created")));
			}
			months.remove("");
			JSONArray result = new JSONArray();
			for (String m : months.descendingSet()) {
				result.put(new JSONObject().put("id", m).put("name", m.substring(0, 4) + "年" + Integer.parseInt(m.substring(4)) + "月"));
			}
			String m = months.contains(q.field("id")) ? q.field("id") : months.last();
			double amount = 0;
			int count = 0, loans = 0, users = 0;
			for (JSONObject i : q.db.rows("investments")) {
				if (m.equals(month(i.optString("addtime"))) && !"backout".equals(i.optString("state"))) {
					amount += i.optDouble("amount", 0);
					count++;
				}
			}
			for (JSONObject l : q.db.rows("loans")) {
				loans += m.equals(month(l.optString("addtime"))) ? 1 : 0;
			}
			for (JSONObject u : q.db.rows("users")) {
				users += m.equals(month(u.optString("created"))) ? 1 : 0;
			}
			return new JSONObject().put("status", true).put("result", result).put("concount", 4)
					.put("con0", "成交金额：" + Db.money(amount) + "元").put("con1", "成交笔数：" + count + "笔")
					.put("con2", "新增借款：" + loans + "个").put("con3", "新增用户：" + users + "人");
		});
		s.on("jianyi", q -> {
			JSONObject u = q.user();
			if (u == null) {
				return Req.notLoggedIn();
			}
			if (q.field("cnt").isEmpty()) {
				return new JSONObject().put("status", false).put("message", "留言内容不能为空");
			}
			q.db.insert("feedback", new JSONObject().put("user_id", u.getInt("id")).put("type", (int) q.num("type"))
					.put("sex", q.field("sex")).put("name", q.field("name"))
					.put("tel", q.field("tel")).put("cnt", q.field("cnt")).put("time", Db.now()));
			return new JSONObject().put("status", true).put("message", "提交成功，感谢您的反馈");
		});
	}

	private static String escape(String html) {
		return html.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** The month (yyyyMM, Beijing time) of a Unix-seconds time, "" for none. */
	private static String month(String time) {
		if (time.isEmpty()) {
			return "";
		}
		SimpleDateFormat f = new SimpleDateFormat("yyyyMM", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
		return f.format(new Date(Long.parseLong(time) * 1000));
	}
}
