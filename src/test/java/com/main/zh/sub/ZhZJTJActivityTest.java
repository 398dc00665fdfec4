/*
 * Checks the fund-statistics screen for demo, opened with the intent that tapping zh_kyzj yields.
 * The tests cover nine figures from the server, the ledger tab reached through zh_zjtj_radio_zjls
 * with a row's detail dialog, the figures after a bid placed through MMDHttpPost.lendSubmit, and
 * ledger paging with injected failures. Each test first waits for the first figure to end in 元, or
 * for the list adapter, because both are filled by background requests.
 */
package com.main.zh.sub;

import static com.main.ZhActivityTest.cells;
import static com.main.ZhActivityTest.row;
import static com.main.ZhActivityTest.rows;
import static com.main.ZhActivityTest.tap;
import static com.main.zh.sub.ZHZNXActivityTest.failing;
import static com.main.zh.sub.ZHZNXActivityTest.pullDown;
import static com.main.zh.sub.ZHZNXActivityTest.spinning;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.TestSupport;
import com.http.MMDHttpPost;
import com.zalbetro.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Fund statistics and the ledger. */
@RunWith(RobolectricTestRunner.class)
public class ZhZJTJActivityTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		TestSupport.login("demo", "123456");
	}

	@Test
	public void fundStatisticsAndLedgerDetail() throws Exception {
		ZhZJTJActivity a = Robolectric.buildActivity(ZhZJTJActivity.class, tap(R.id.zh_kyzj)).setup().get();
		View v = a.getWindow().getDecorView();
		TestSupport.waitUntil(() -> cells(v, R.id.zh_zjtj_zje).endsWith("元"));
		// The expected values add up: 10000.00 available + 0.00 frozen + 5100.00 due = 15100.00
		// total, and 5100.00 is 5000.00 principal + 100.00 interest.
		assertEquals("15100.00元|10000.00元|0.00元|5100.00元|20000.00元|25000.00元|25000.00元|5000.00元|100.00元",
				cells(v, R.id.zh_zjtj_zje, R.id.zh_zjtj_kyje, R.id.zh_zjtj_djje, R.id.zh_zjtj_dsje, R.id.zh_zjtj_czcgze,
						R.id.zh_zjtj_tbze, R.id.zh_zjtj_jcze, R.id.zh_zjtj_dhsbj, R.id.zh_zjtj_dhslx));
		a.findViewById(R.id.zh_zjtj_radio_zjls).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.zh_zjtj_view_zjls).getVisibility());
		ListView lv = (ListView) a.findViewById(R.id.zh_zjtj_zjls_listview);
		assertEquals(2, rows(lv));
		// Ledger times are formatted as yyyy-MM-dd HH:mm from a millisecond value in the default
		// time zone, so the expected value is built the same way.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(1759363200000L));
		View r = row(lv, 0);
		assertEquals(time + "|-5000.00|投标冻结", cells(r, R.id.zh_zjtj_zjls_item_time, R.id.zh_zjtj_zjls_item_je, R.id.zh_zjtj_zjls_item_type));
		r.findViewById(R.id.zh_zjtj_zjls_item_info).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// In the detail, 15000 available + 5000 frozen + 0 due = 20000 total, which is the balance
		// after the -5000 bid freeze.
		assertEquals("交易类型：投标冻结|交易金额：-5000.00|总金额：20000.00|可用金额：15000.00|冻结金额：5000.00|代收金额：0.00|时间："
				+ time + "|备注：投标商铺经营借款", cells(d.getWindow().getDecorView(), R.id.zh_zjtj_zjls_item_info_jylx,
						R.id.zh_zjtj_zjls_item_info_jyje, R.id.zh_zjtj_zjls_item_info_zje, R.id.zh_zjtj_zjls_item_info_kyje,
						R.id.zh_zjtj_zjls_item_info_djje, R.id.zh_zjtj_zjls_item_info_dsje, R.id.zh_zjtj_zjls_item_info_time,
						R.id.zh_zjtj_zjls_item_info_bz));
		d.findViewById(R.id.zh_zjtj_zjls_item_info_qd).performClick();
		assertEquals(false, d.isShowing());
	}

	/** The figures follow the stand-in's state: an investment moves money from available to frozen. */
	@Test
	public void figuresFollowAnInvestment() throws Exception {
		// Places a bid of 1000 on loan 2 with payment password 123456 straight through the HTTP
		// client before the screen opens; the call must report status true.
		assertEquals("true", MMDHttpPost.lendSubmit(2, "1000", "123456", null).optString("status"));
		ZhZJTJActivity a = Robolectric.buildActivity(ZhZJTJActivity.class, tap(R.id.zh_kyzj)).setup().get();
		View v = a.getWindow().getDecorView();
		TestSupport.waitUntil(() -> cells(v, R.id.zh_zjtj_zje).endsWith("元"));
		// Compared with the first test, 1000 moved from available (10000 to 9000) to frozen (0 to
		// 1000), so the total stays 15100 while the bid total grows from 25000 to 26000.
		assertEquals("15100.00元|9000.00元|1000.00元|26000.00元", cells(v, R.id.zh_zjtj_zje, R.id.zh_zjtj_kyje, R.id.zh_zjtj_djje, R.id.zh_zjtj_tbze));
	}

	/** Paging: new entries reach the shown ledger on a refresh; a failed load-more or refresh stops its progress. */
	@Test
	public void ledgerRefreshAndLoadMore() throws Exception {
		ZhZJTJActivity a = Robolectric.buildActivity(ZhZJTJActivity.class, tap(R.id.zh_kyzj)).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.zh_zjtj_zjls_listview);
		TestSupport.waitUntil(() -> lv.getAdapter() != null);
		a.findViewById(R.id.zh_zjtj_radio_zjls).performClick();
		// Adds 23 entries of 10 for user 1, which pushes the ledger past one page of 20.
		for (int i = 0; i < 23; i++) {
			TestSupport.server.db.moneyLog(TestSupport.server.db.find("users", "id", 1), 10, "充值");
		}
		pullDown(lv);
		TestSupport.layOutBeforeReply(ZhZJTJActivity.thread.class, lv);
		TestSupport.waitUntil(() -> !spinning(lv));
		assertEquals(20, rows(lv));
		failing(lv, "网络异常", () -> lv.findViewById(R.id.xlistview_footer_content).performClick());
		failing(lv, "网络异常", () -> pullDown(lv));
		pullDown(lv); // asks again for the 20 rows shown, not for the 40 of the failed load-more
		TestSupport.waitUntil(() -> !spinning(lv));
		assertEquals(20, rows(lv));
	}
}
