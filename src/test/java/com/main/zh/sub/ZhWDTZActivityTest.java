/*
 * Exercises the demo user's investments screen. Data is seeded straight into the server database,
 * and the screen is opened with the intent of tapping zh_wdtz_but. The title's popup switches the
 * list among four states, and each list is read through rowAndDetail, which joins a row's four
 * columns with the text of the detail dialog that the row's button opens. The second test pages
 * the list with failures injected by failing and checks that switching state resets the page size.
 * open sets a and lv, which show and rowAndDetail rely on, so open must run first in each test.
 */
package com.main.zh.sub;

import static com.main.ZhActivityTest.cells;
import static com.main.ZhActivityTest.row;
import static com.main.ZhActivityTest.rows;
import static com.main.ZhActivityTest.tap;
import static com.main.ZhActivityTest.text;
import static com.main.zh.sub.ZHZNXActivityTest.failing;
import static com.main.zh.sub.ZHZNXActivityTest.pullDown;
import static com.main.zh.sub.ZHZNXActivityTest.spinning;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.TestSupport;
import com.zalbetro.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.server.Db;

/** My investments by state with their details, the labels and the paging. */
@RunWith(RobolectricTestRunner.class)
public class ZhWDTZActivityTest {
	private ZhWDTZActivity a;
	private ListView lv;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		TestSupport.login("demo", "123456");
	}

	private void open() throws Exception {
		a = Robolectric.buildActivity(ZhWDTZActivity.class, tap(R.id.zh_wdtz_but)).setup().get();
		lv = (ListView) a.findViewById(R.id.zh_wdtz_listview);
		TestSupport.waitUntil(() -> lv.getAdapter() != null);
	}

	/** Picks a state in the title's popup and waits for its list (the shown list laid out meanwhile). */
	private void show(int button) throws Exception {
		// Keeps the current adapter so the wait below can tell when a new one replaces it.
		ListAdapter old = lv.getAdapter();
		a.findViewById(R.id.wdtz_type).performClick();
		// The popup is found as the application's latest popup window, and then the chosen state's
		// button in its content is clicked.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
		TestSupport.layOutBeforeReply(ZhWDTZActivity.thread.class, lv);
		TestSupport.waitUntil(() -> lv.getAdapter() != old);
	}

	/** Row i's four columns, then the text of its detail dialog. */
	private String rowAndDetail(int i) {
		View r = row(lv, i);
		String cells = cells(r, R.id.zh_wdtz_item_title, R.id.zh_wdtz_item_tbje, R.id.zh_wdtz_item_nll, R.id.zh_wdtz_item_jd);
		r.findViewById(R.id.zh_wdtz_item_xq).performClick();
		return cells + "\n" + text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.zh_wdtz_info_text);
	}

	/** A divested investment of the demo user (nothing in the app makes one). */
	private static void divested(int loan, int status) throws Exception {
		// Inserts an investment of 3000 in state backout for user_id 1. backout_status is passed
		// through: 0 in the first test and -10 in the second, which the divested list shows with
		// different labels.
		TestSupport.server.db.insert("investments", new JSONObject().put("user_id", 1).put("loan_id", loan).put("amount", 3000)
				.put("addtime", "1759363200").put("state", "backout").put("backout_time", "1764806400").put("backout_status", status));
	}

	/**
	 * Turns seconds into milliseconds for Date and formats the result as yyyy-MM-dd in the JVM's
	 * default time zone, matching how the expected strings are built.
	 */
	private static String day(long t) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(t * 1000));
	}

	@Test
	public void myInvestmentsInEachState() throws Exception {
		// Sets loan 3's invested amount to 3000; the progress column of the first row then reads
		// 30%.
		TestSupport.server.db.find("loans", "id", 3).put("invested", 3000);
		TestSupport.server.db.insert("investments", new JSONObject().put("user_id", 1).put("loan_id", 3).put("amount", 1000)
				.put("addtime", Db.now()).put("state", "bidding"));
		divested(6, 0);
		open();
		// Before any state is picked, the list holds four rows.
		assertEquals(4, rows(lv));
		assertTrue(rowAndDetail(0).startsWith("新手体验标|1000.00元|10%|30% \n 投标中\n借款编号：3\n"));
		show(R.id.zh_wdtz_popupwindows_tbz);
		assertEquals("投标中  ▼|借款标题", cells(a.getWindow().getDecorView(), R.id.wdtz_type, R.id.zh_wdtz_1));
		assertTrue(rowAndDetail(0).endsWith("期限：30天\n进度：30\n状态：投标中"));
		show(R.id.zh_wdtz_popupwindows_hsz);
		assertEquals("借款人|借款类型|最近还款日|月收本息", cells(a.getWindow().getDecorView(), R.id.zh_wdtz_1, R.id.zh_wdtz_2, R.id.zh_wdtz_3, R.id.zh_wdtz_4));
		assertEquals("wang|信用标|" + day(1767225600) + "|50.00元\n借款编号：6\n借款人：wang\n借款类型：信用标\n最近还款日：" + day(1767225600)
				+ "\n月收本息：50.00元\n总期数/剩余期数：3/2\n剩余本金：5000.00元", rowAndDetail(0));
		show(R.id.zh_wdtz_popupwindows_ywc);
		// The interest checks out as 20000 × 11% / 12 = 183.33 for the one-month term.
		assertEquals("7|20000.00元|11%|1个月\n借款编号：7\n投标金额：20000.00元\n年利率：11%\n期限：1个月\n所得利息：183.33元\n借款时间："
				+ day(1751328000) + "\n回款时间：" + day(1754006400), rowAndDetail(0));
		show(R.id.zh_wdtz_popupwindows_ycz);
		assertEquals("6|信用标|" + day(1764806400) + "|部分撤资\n借款编号：6\n借款类型：信用标\n撤资时间：" + day(1764806400)
				+ "\n撤资状态：部分撤资\n借款状态：还款中\n撤资资金：3000.00元", rowAndDetail(0));
	}

	@Test
	public void pagingAndDivestLabels() throws Exception {
		// 25 bidding investments plus the divested one give more than one page of 20.
		for (int i = 0; i < 25; i++) {
			TestSupport.server.db.insert("investments", new JSONObject().put("user_id", 1).put("loan_id", 1).put("amount", 100)
					.put("addtime", Db.now()).put("state", "bidding"));
		}
		// A backout_status of -10 is shown as a full divestment, unlike the 0 used in the first
		// test.
		divested(5, -10);
		open();
		assertEquals(20, rows(lv));
		// Both a failed load-more and a failed refresh are injected before the list recovers.
		failing(lv, "网络异常", () -> lv.findViewById(R.id.xlistview_footer_content).performClick());
		failing(lv, "网络异常", () -> pullDown(lv));
		pullDown(lv); // asks again for the 20 rows shown, not for the 40 of the failed load-more
		TestSupport.waitUntil(() -> !spinning(lv));
		assertEquals(20, rows(lv));
		ListAdapter old = lv.getAdapter();
		// Calls onLoadMore directly rather than through the footer view.
		a.onLoadMore(); // the list pulled up: the first 40 are asked for again
		TestSupport.layOutBeforeReply(ZhWDTZActivity.thread.class, lv);
		TestSupport.waitUntil(() -> lv.getAdapter() != old);
		// 28 rather than 40: all of demo's investments fit within the larger request.
		assertEquals(28, rows(lv));
		show(R.id.zh_wdtz_popupwindows_ycz);
		// (?s) lets .* run across the newlines of the detail text; the loan-status line is
		// expected to be empty.
		assertTrue(rowAndDetail(0).matches("(?s)5\\|秒标\\|.*\\|完全撤资\n.*撤资状态：全部撤资\n借款状态：\n.*"));
		// A pull is started and left pending when the state is switched.
		pullDown(lv);
		show(R.id.zh_wdtz_popupwindows_tbz); // another state starts again at 20, the pull given up
		assertEquals(20, rows(lv));
		assertFalse(spinning(lv));
	}
}
