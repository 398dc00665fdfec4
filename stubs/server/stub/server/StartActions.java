/*
 * Part of the stand-in server (see StandInServer): the start-up actions, the splash advert and the version check
 * (config app: the latest version, its package under www/ and its release note; as seeded, no newer version).
 */
package stub.server;

import org.json.JSONObject;

class StartActions {
	static void register(StandInServer s) {
		s.on("guanggao", q -> {
			JSONObject ad = q.db.config.getJSONObject("advert");
			if (!ad.optBoolean("on")) {
				return new JSONObject().put("status", false).put("message", "暂无广告");
			}
			return new JSONObject().put("status", true).put("tpurl", ad.getString("tpurl")).put("miaosu", ad.getInt("miaosu"));
		});
		s.on("app", q -> {
			JSONObject app = q.db.config.getJSONObject("app");
			String[] latest = app.getString("appversion").split("\\."), posted = q.field("appversion").split("\\.");
			int d = 0;
			for (int i = 0; d == 0 && i < Math.max(latest.length, posted.length); i++) {
				d = Integer.compare(part(latest, i), part(posted, i));
			}
			if (d <= 0) {
				return new JSONObject().put("status", false).put("message", "已经是最新版本");
			}
			return new JSONObject().put("status", true).put("appversion", app.getString("appversion"))
					.put("appurl", app.getString("appurl")).put("apprelease", app.getString("apprelease"));
		});
	}

	/** The i-th number of a dotted version, 0 when absent or not a number. */
	private static int part(String[] version, int i) {
		try {
			return i < version.length ? Integer.parseInt(version[i].trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
