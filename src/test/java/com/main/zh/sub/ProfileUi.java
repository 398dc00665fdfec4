/*
 * Small static helpers shared by the profile, verification and password tests. They act on a
 * screen's views by id and read the test server's tables, so tests stay short.
 */
package com.main.zh.sub;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.TestSupport;
import com.zalbetro.R;

import java.util.List;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

/** What the profile, verification and password tests do on a screen: type, click, read, and the codes sent. */
class ProfileUi {
	static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Clicks a send or verify button of the verification screen and returns the message its dialog ends with. */
	static String reply(Activity a, int id) throws Exception {
		// Waits until the dialog's confirm button becomes visible, which marks the end of the
		// request, then reads the message.
		click(a, id);
		Dialog d = ShadowDialog.getLatestDialog();
		TestSupport.waitUntil(() -> d.findViewById(R.id.zh_rzxx_dialog_qd).getVisibility() == View.VISIBLE);
		return ((TextView) d.findViewById(R.id.zh_rzxx_dialog_msg)).getText().toString();
	}

	/** The verification code the stand-in server sent last. */
	static String code() {
		// Reads the last row of the codes table, so call it right after the send whose code is
		// wanted. It throws on an empty table.
		List<JSONObject> c = TestSupport.server.db.rows("codes");
		return c.get(c.size() - 1).optString("code");
	}

	static JSONObject user(String name) {
		return TestSupport.server.db.find("users", "username", name);
	}
}
