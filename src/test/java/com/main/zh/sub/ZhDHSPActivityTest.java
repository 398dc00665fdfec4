/*
 * Checks the points-exchange history screen for a second seeded account. The list shows the goods
 * name, points, time and status of each exchange, and the back button finishes the screen. The
 * paging test reuses pullDown, spinning and failing from ZHZNXActivityTest and follows the same
 * sequence as the messages screen: seed rows after the first load, refresh, then make a load-more
 * and a refresh fail.
 */
package com.main.zh.sub;

import static com.main.ZhActivityTest.rows;
import static com.main.zh.sub.ZHZNXActivityTest.failing;
import static com.main.zh.sub.ZHZNXActivityTest.pullDown;
import static com.main.zh.sub.ZHZNXActivityTest.spinning;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.TestSupport;
import com.zalbetro.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZhDHSPActivityTest {
	/**
	 * Reads the text of a TextView inside any view; here the views are list rows built by the
	 * adapter.
	 */
	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Started as the system would (no extras), it lists the user's exchanges, newest first. */
	@Test
	public void listExchanges() throws Exception {
		TestSupport.startServer();
		TestSupport.login("lily", "123456");
		ZhDHSPActivity a = Robolectric.buildActivity(ZhDHSPActivity.class).setup().get();
		ListView l = a.findViewById(R.id.zh_dhsp_dhls);
		TestSupport.waitUntil(() -> l.getAdapter() != null);
		// Rows are built straight from the adapter. Position 1 holds the newest exchange, and
		// position 3 holds an older one marked 已发 (sent).
		View newest = l.getAdapter().getView(1, null, l);
		assertEquals("充电宝", text(newest, R.id.zh_dhsp_dhls_item_spmc));
		assertEquals("50", text(newest, R.id.zh_dhsp_dhls_item_jf));
		// Formatting in the default zone matches the list's text wherever the test runs.
		assertEquals(new SimpleDateFormat("MM-dd HH:mm").format(new Date(1765000000000L)), text(newest, R.id.zh_dhsp_dhls_item_dhsj));
		assertEquals("未发", text(newest, R.id.zh_dhsp_dhls_item_zt));
		assertEquals("已发", text(l.getAdapter().getView(3, null, l), R.id.zh_dhsp_dhls_item_zt));
		a.findViewById(R.id.zh_dhsp_fh).performClick();
		assertTrue(a.isFinishing());
	}

	/** Paging: new exchanges reach the shown list on a refresh; a failed load-more or refresh stops its progress. */
	@Test
	public void refreshAndLoadMore() throws Exception {
		TestSupport.startServer();
		TestSupport.login("lily", "123456");
		ZhDHSPActivity a = Robolectric.buildActivity(ZhDHSPActivity.class).setup().get();
		ListView l = a.findViewById(R.id.zh_dhsp_dhls);
		TestSupport.waitUntil(() -> l.getAdapter() != null);
		for (int i = 0; i < 23; i++) {
			// The orders go to user_id 2, the account logged in here, so a refresh can show them;
			// 23 is more than the 20 rows one refresh is expected to show.
			TestSupport.server.db.insert("shoporders", new JSONObject().put("user_id", 2).put("shop_id", 1).put("integration", "50")
					.put("time", "1766000000").put("status", "0"));
		}
		pullDown(l);
		TestSupport.layOutBeforeReply(ZhDHSPActivity.thread.class, l);
		TestSupport.waitUntil(() -> !spinning(l));
		assertEquals(20, rows(l));
		failing(l, "网络异常", () -> l.findViewById(R.id.xlistview_footer_content).performClick());
		failing(l, "网络异常", () -> pullDown(l));
		pullDown(l); // asks again for the 20 rows shown, not for the 40 of the failed load-more
		TestSupport.waitUntil(() -> !spinning(l));
		assertEquals(20, rows(l));
	}
}
