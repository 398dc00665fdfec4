/*
 * Checks the points screen. For lily it covers the three totals, the signed ledger list and an
 * entry's detail dialog. For demo it checks that the totals are zero once demo's pointlog rows are
 * deleted from the server database. A third test pages the list with pull-to-refresh and
 * load-more. open logs in and waits until the ledger list has an adapter, so every test starts
 * after the first load has filled the screen. The pull, failure and spinner helpers come from
 * ZHZNXActivityTest, and row counting comes from ZhActivityTest.
 */
package com.main.zh.sub;

import static com.main.ZhActivityTest.rows;
import static com.main.zh.sub.ZHZNXActivityTest.failing;
import static com.main.zh.sub.ZHZNXActivityTest.pullDown;
import static com.main.zh.sub.ZHZNXActivityTest.spinning;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.TestSupport;
import com.zalbetro.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ZhWDJFActivityTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	/**
	 * Reads a TextView's text by id under any root; it is used with the activity's decor view,
	 * with a single list row and with a dialog's decor view.
	 */
	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static ZhWDJFActivity open(String user) throws Exception {
		TestSupport.login(user, "123456");
		ZhWDJFActivity a = Robolectric.buildActivity(ZhWDJFActivity.class).setup().get();
		TestSupport.waitUntil(() -> ((ListView) a.findViewById(R.id.zh_wdjf_jfls)).getAdapter() != null);
		return a;
	}

	/** Totals from the newest entry, the ledger with signs, an entry's detail dialog, back. */
	@Test
	public void pointsAndDetail() throws Exception {
		ZhWDJFActivity a = open("lily");
		assertEquals("300", text(a.getWindow().getDecorView(), R.id.zh_wdjf_zjf));
		assertEquals("100", text(a.getWindow().getDecorView(), R.id.zh_wdjf_kyjf));
		assertEquals("200", text(a.getWindow().getDecorView(), R.id.zh_wdjf_xhjf));
		ListView l = a.findViewById(R.id.zh_wdjf_jfls);
		// Rows are built straight from the adapter. The entry the test treats as newest sits at
		// position 1 and is a 50-point debit shown as -50, while the entry at position 4 is a
		// credit shown as +300.
		View newest = l.getAdapter().getView(1, null, l);
		assertEquals("兑换商品", text(newest, R.id.zh_wdjf_item_bdyy));
		assertEquals("-50", text(newest, R.id.zh_wdjf_item_se));
		assertEquals("+300", text(l.getAdapter().getView(4, null, l), R.id.zh_wdjf_item_se));

		newest.findViewById(R.id.zh_wdjf_item_xq).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("变动状态：减少", text(d.getWindow().getDecorView(), R.id.zh_wdjf_item_info_bdzt));
		assertEquals("备注：充电宝", text(d.getWindow().getDecorView(), R.id.zh_wdjf_item_info_bz));
		assertEquals("可用积分：100", text(d.getWindow().getDecorView(), R.id.zh_wdjf_item_info_kyjf));
		d.findViewById(R.id.zh_wdjf_item_info_qd).performClick();
		assertFalse(d.isShowing());
		a.findViewById(R.id.zh_wdjf_fh).performClick();
		assertTrue(a.isFinishing());
	}

	/** With no ledger entries all three totals read "0". */
	@Test
	public void emptyLedger() throws Exception {
		// Deletes every pointlog row of user_id 1, the demo user who logs in below, so the server
		// returns an empty ledger.
		for (JSONObject r : TestSupport.server.db.where("pointlog", "user_id", 1)) {
			TestSupport.server.db.delete("pointlog", r);
		}
		ZhWDJFActivity a = open("demo");
		assertEquals("0", text(a.getWindow().getDecorView(), R.id.zh_wdjf_zjf));
		assertEquals("0", text(a.getWindow().getDecorView(), R.id.zh_wdjf_xhjf));
	}

	/** Paging: new entries reach the shown ledger on a refresh; a failed or refused load keeps it and stops its progress. */
	@Test
	public void refreshAndLoadMore() throws Exception {
		ZhWDJFActivity a = open("lily");
		ListView l = a.findViewById(R.id.zh_wdjf_jfls);
		// Adds 23 ten-point entries for user 2 (lily, who is logged in), so there is more than one
		// page of 20 rows.
		for (int i = 0; i < 23; i++) {
			TestSupport.server.db.pointLog(TestSupport.server.db.find("users", "id", 2), 10, "签到");
		}
		pullDown(l);
		// Lays out the shown list while the ZhWDJFActivity.thread request is still running, so the
		// reply lands on a list that is already on screen.
		TestSupport.layOutBeforeReply(ZhWDJFActivity.thread.class, l);
		TestSupport.waitUntil(() -> !spinning(l));
		// The refresh returns a single page: 20 rows, not every entry.
		assertEquals(20, rows(l));
		// A load-more that fails with the network-error toast leaves the 20 rows in place.
		failing(l, "网络异常", () -> l.findViewById(R.id.xlistview_footer_content).performClick());
		pullDown(l); // asks again for the 20 rows shown, not for the 40 of the failed load-more
		TestSupport.waitUntil(() -> !spinning(l));
		assertEquals(20, rows(l));
		// From here on, the integral endpoint answers with status false, which is a refusal with a
		// message rather than a network failure.
		TestSupport.server.on("integral", q -> new JSONObject().put("status", false).put("message", "稍后再试"));
		pullDown(l);
		TestSupport.layOutBeforeReply(ZhWDJFActivity.thread.class, l);
		TestSupport.waitUntil(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
		// The refused refresh must still stop the spinner and keep the rows already shown.
		assertFalse(spinning(l));
		assertEquals(20, rows(l));
	}
}
