/*
 * Part of the stand-in server (see StandInServer): the start-up actions, the splash advert and the version check.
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
	}
}
