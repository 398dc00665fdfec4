/*
 * Tests the loans tab, LcActivity. Its list is an XListView with a header row at position 0 and a
 * footer row after the items, filled by LcActivity.thread workers. reload performs a user action
 * and waits for the worker thread to finish. It lays the list out before the reply is handled,
 * then waits for the new adapter, so a layout pass lands between request and reply. setUp clears
 * the static LcActivity.TYPE, which outlives activities and would otherwise carry a filter over
 * from an earlier test.
 */
package com.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.TestSupport;
import com.http.MMDHttpPost;
import com.main.lc.sub.LcInfoActivity;
import com.zalbetro.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LcActivityTest {
	private ActivityController<LcActivity> c;
	private LcActivity a;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		TestSupport.login("demo", "123456");
		LcActivity.TYPE = "";
	}

	private ListView list() {
		return a.findViewById(R.id.lc_listview);
	}

	/** Does what the user does, lays the shown list out before the reply is handled, then waits for the list it brings. */
	private void reload(Runnable userAction) throws Exception {
		// The old adapter is kept so the wait ends only when a reply has set a new one.
		ListAdapter old = list().getAdapter();
		userAction.run();
		TestSupport.layOutBeforeReply(LcActivity.thread.class, list());
		TestSupport.waitUntil(() -> list().getAdapter() != old);
	}

	/** Pulls the list down from its top, far enough to refresh. */
	private void pull() {
		long now = SystemClock.uptimeMillis();
		// Goes through dispatchTouchEvent, as a finger would, from y=10 down to y=600.
		list().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 600, 0));
		list().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 600, 0));
	}

	private static void waitForNetworkError() throws Exception {
		// Resetting first stops an older network-error toast from satisfying the wait at once.
		ShadowToast.reset();
		TestSupport.waitUntil(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The loans tab as its tab spec starts it, with its first list shown. */
	private void start() throws Exception {
		c = Robolectric.buildActivity(LcActivity.class, new Intent(RuntimeEnvironment.getApplication(), LcActivity.class)).setup();
		a = c.get();
		TestSupport.waitUntil(() -> list().getAdapter() != null);
	}

	private int rows() {
		// The adapter's count includes the header and the footer, so 2 is taken off.
		return list().getAdapter().getCount() - 2;
	}

	private View row(int i) {
		// i + 1 skips the header row.
		return list().getAdapter().getView(i + 1, null, list());
	}

	private static String t(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String badge(View root, int id) {
		// Each badge is a circle view; its letter is read from the inner circle_tv.
		return t(root.findViewById(id), R.id.circle_tv);
	}

	@Test
	public void listShowsOpenLoansAndFiltersByStatus() throws Exception {
		start();
		assertEquals(5, rows());
		assertEquals("秒标体验", t(row(0), R.id.lc_listview_title));
		assertEquals("投标中", t(row(0), R.id.lc_listview_hkzt));
		a.findViewById(R.id.lc_nav_type).performClick();
		ListView pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_lv);
		// The status popup offers four choices, and index 1 filters the list to successful loans.
		assertEquals(4, pop.getCount());
		reload(() -> pop.performItemClick(null, 1, 1));
		assertEquals("已成功 ▼", t(a.getWindow().getDecorView(), R.id.lc_nav_type));
		assertEquals(2, rows());
		assertEquals("商铺经营借款", t(row(0), R.id.lc_listview_title));
		assertEquals("已还清", t(row(1), R.id.lc_listview_hkzt));
	}

	@Test
	public void rowsShowTermUnitsAmountsInWanAndBadges() throws Exception {
		start();
		// Per row: term, two amounts in 万, rate and badge letter. An amount of 8000 shows as 0.8万.
		String[][] expected = {
				{"秒标", "0.5万", "0.5万", "8%", "秒"}, {"12月", "3万", "3万", "13%", "农"}, {"30天", "1万", "0.8万", "10%", "保"},
				{"6月", "8万", "8万", "15%", "押"}, {"3月", "5万", "3万", "12%", "信"}};
		for (int i = 0; i < 5; i++) {
			View r = row(i);
			assertEquals(expected[i][0], t(r, R.id.lc_listview_jkqx));
			assertEquals(expected[i][1], t(r, R.id.lc_listview_jkje));
			assertEquals(expected[i][2], t(r, R.id.lc_listview_haixu));
			assertEquals(expected[i][3], t(r, R.id.lc_listview_nll));
			assertEquals(expected[i][4], badge(r, R.id.lc_listview_img));
			// Only the third row, loan 3, shows the new-user marker.
			assertEquals(i == 2 ? View.VISIBLE : View.GONE, r.findViewById(R.id.lc_listview_img_new).getVisibility());
		}
	}

	@Test
	public void pullToRefreshAndLoadMorePastTwentyRows() throws Exception {
		// 22 extra open loans make 27 open loans in all, more than the first page of 20.
		for (int i = 0; i < 22; i++) {
			TestSupport.server.db.insert("loans", new JSONObject().put("title", "周转借款" + i).put("type", 1).put("goods", "1")
					.put("amount", 10000).put("invested", 0).put("rate", 10).put("returnCycle", 0).put("repayperiod", 1)
					.put("status", 100).put("addtime", String.valueOf(1700000000 + i)));
		}
		start();
		assertEquals(20, rows());
		// The second amount follows the invested sum, so 25000 shows as 2.5万 in row 4 after the
		// refresh.
		TestSupport.server.db.find("loans", "id", 1).put("invested", 25000);
		reload(this::pull);
		assertEquals(20, rows());
		assertEquals("2.5万", t(row(4), R.id.lc_listview_haixu));
		// After a refresh, the header shows the update time as hours and minutes.
		assertTrue(t(list().getAdapter().getView(0, null, list()), R.id.xlistview_header_time).matches("上次更新：\\d\\d:\\d\\d"));
		// Position 21 is the footer: one header plus 20 rows.
		View footer = list().getAdapter().getView(21, null, list()).findViewById(R.id.xlistview_footer_content);
		assertEquals(View.VISIBLE, footer.getVisibility());
		// with the network down, the load-more and the refresh stop their indicators, and the next load-more asks for 40
		MMDHttpPost.baseUrl = "http://127.0.0.1:1/wechat.php/Api/";
		footer.performClick();
		waitForNetworkError();
		// After the failure, the footer's spinner is hidden again.
		assertEquals(View.INVISIBLE, footer.findViewById(R.id.xlistview_footer_progressbar).getVisibility());
		pull();
		waitForNetworkError();
		// The header returns to its idle pull-down hint.
		assertEquals("下拉刷新", t(list().getAdapter().getView(0, null, list()), R.id.xlistview_header_hint_textview));
		MMDHttpPost.baseUrl = TestSupport.server.base + "/wechat.php/Api/";
		reload(() -> footer.performClick());
		// All 27 loans arrive; the earliest inserted loan comes last, the footer hides, and the
		// list stays at position 20 instead of jumping to the top.
		assertEquals(27, rows());
		assertEquals("周转借款0", t(row(26), R.id.lc_listview_title));
		assertEquals(View.GONE, footer.getVisibility());
		assertEquals(20, list().getFirstVisiblePosition());
	}

	@Test
	public void emptyListOffersTheSuccessfulLoans() throws Exception {
		for (JSONObject l : TestSupport.server.db.where("loans", "status", 100)) {
			l.put("status", -1);
		}
		start();
		assertEquals(0, rows());
		assertEquals(View.VISIBLE, a.findViewById(R.id.lc_no_biao_view).getVisibility());
		// The empty view's button switches the filter to successful loans and hides the empty
		// view.
		reload(() -> a.findViewById(R.id.lc_no_biao_view_cklsb).performClick());
		assertEquals("已成功 ▼", t(a.getWindow().getDecorView(), R.id.lc_nav_type));
		assertEquals(2, rows());
		assertEquals(View.GONE, a.findViewById(R.id.lc_no_biao_view).getVisibility());
	}

	@Test
	public void rowOpensTheLoanAndTheReturnReloads() throws Exception {
		start();
		// Position 3 is row 2 after the header, which is loan 3.
		list().performItemClick(null, 3, 3);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(LcInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(3, next.getIntExtra("id", 0));
		assertEquals("3", next.getStringExtra("type"));
		assertEquals("1", next.getStringExtra("new_user"));
		TestSupport.server.db.find("loans", "id", 3).put("invested", 5000);
		// The full pause-to-resume cycle, as when the user returns from the detail screen, reloads
		// the list, so 5000 invested shows as 0.5万.
		reload(() -> c.pause().stop().restart().start().resume());
		assertEquals("0.5万", t(row(2), R.id.lc_listview_haixu));
	}
}
