/*
 * Tests the about tab's sub-screens against the local server, each opened as the tab opens it:
 * announcements with load-more and a detail page, live platform figures that follow a new
 * investment, monthly data with its month popup, and the feedback form for each type and when
 * empty. The last tests cover refusals and a stopped server, and a month popup long enough to
 * scroll, where a reused row must still pick the month it shows. Network failure is forced either
 * by pointing MMDHttpPost.baseUrl at port 1, where nothing listens, or by stopping the server.
 * Rows written straight to the server's tables let tests check what the screens saved and add data
 * mid-test.
 */
package com.main.gy.sub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.TestSupport;
import com.http.MMDHttpPost;
import com.listview.view.XListView;
import com.main.GyActivityTest;
import com.zalbetro.R;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The about tab's sub-screens: announcements, platform figures, monthly data and feedback. */
@RunWith(RobolectricTestRunner.class)
public class GySubScreensTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		TestSupport.login("demo", "123456");
	}

	/** Starts the screen as the about tab does (no extras). */
	private static <T extends Activity> T open(Class<T> c) {
		return Robolectric.buildActivity(c, new Intent(RuntimeEnvironment.getApplication(), c)).setup().get();
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private static ListAdapter rows(XListView list) {
		// Unwraps XListView's header and footer adapter, so position 0 and the count refer to
		// announcements only.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	@Test
	public void announcementsLoadMoreAndOpenOne() throws Exception {
		GyWZGGActivity screen = open(GyWZGGActivity.class);
		XListView list = screen.findViewById(R.id.gy_wzgg_wzgg);
		TestSupport.waitUntil(() -> list.getAdapter() != null);
		assertEquals(20, rows(list).getCount());
		assertEquals("防范电信诈骗提醒", text(rows(list).getView(0, null, list)));
		View more = list.findViewById(R.id.xlistview_footer_content);
		// with the network down, the load-more stops its indicator and can be tried again
		MMDHttpPost.baseUrl = "http://127.0.0.1:1/wechat.php/Api/";
		more.performClick();
		TestSupport.waitUntil(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
		// After the failure the footer's progress bar is hidden again, ready for another try.
		assertEquals(View.INVISIBLE, list.findViewById(R.id.xlistview_footer_progressbar).getVisibility());
		// Points the client back at the running server by joining its base with the API path.
		MMDHttpPost.baseUrl = TestSupport.server.base + "/wechat.php/Api/";
		more.performClick();
		// The list is laid out before the reply to GyWZGGActivity.thread is handled, so the scroll
		// position checked below is taken after a layout.
		TestSupport.layOutBeforeReply(GyWZGGActivity.thread.class, list);
		// 22 rows: the second page brought only two.
		TestSupport.waitUntil(() -> rows(list).getCount() == 22);
		// fewer rows than asked for: nothing more to load; the list moves on to where the first page ended
		assertEquals(View.GONE, more.getVisibility());
		assertTrue(list.getFirstVisiblePosition() > 0 && list.getLastVisiblePosition() >= 20);
		// The header stamps the last refresh with the time as two-digit hours and minutes.
		assertTrue(text(list.findViewById(R.id.xlistview_header_time)).matches("上次更新：\\d\\d:\\d\\d"));

		// Adapter position 1 is the first announcement once the header is counted; the detail
		// screen the click starts is built through GyActivityTest.follow.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		GyGYMMDActivity detail = GyActivityTest.follow(screen, GyGYMMDActivity.class);
		assertEquals("公告详情", text(detail.findViewById(R.id.gy_gymmd_nav_title)));
		TextView body = detail.findViewById(R.id.gy_gymmd_textview);
		// The title is set at once but the body only after a reply, so the body is waited for.
		TestSupport.waitUntil(() -> text(body).contains("谨防诈骗"));
	}

	@Test
	public void liveFiguresFollowInvestments() throws Exception {
		GyPTJSSJActivity screen = open(GyPTJSSJActivity.class);
		TestSupport.waitUntil(() -> !text(screen.findViewById(R.id.gy_ptjssj_dqcjze)).isEmpty());
		assertEquals("47000.00元", text(screen.findViewById(R.id.gy_ptjssj_dqcjze)));
		assertEquals("4笔", text(screen.findViewById(R.id.gy_ptjssj_dqcjbs)));
		assertEquals("333.33元", text(screen.findViewById(R.id.gy_ptjssj_dqzdse)));
		assertEquals("3", text(screen.findViewById(R.id.gy_ptjssj_zhys)));
		assertEquals("1000000.00元", text(screen.findViewById(R.id.gy_ptjssj_fxbyje)));
		assertEquals("500000.00元", text(screen.findViewById(R.id.gy_ptjssj_czbyjje)));

		// An investment of 1000 through the client is read back on a newly opened screen: 47000.00
		// becomes 48000.00 and 4 becomes 5.
		assertEquals("true", MMDHttpPost.lendSubmit(2, "1000", "123456", null).optString("status"));
		GyPTJSSJActivity again = open(GyPTJSSJActivity.class);
		TestSupport.waitUntil(() -> !text(again.findViewById(R.id.gy_ptjssj_dqcjze)).isEmpty());
		assertEquals("48000.00元", text(again.findViewById(R.id.gy_ptjssj_dqcjze)));
		assertEquals("5笔", text(again.findViewById(R.id.gy_ptjssj_dqcjbs)));
	}

	@Test
	public void monthlyDataAndAnotherMonth() throws Exception {
		GyMYPTSJActivity screen = open(GyMYPTSJActivity.class);
		ListView lines = screen.findViewById(R.id.gy_myptjssj_listview);
		TestSupport.waitUntil(() -> lines.getAdapter() != null);
		// The title and the popup button show the same month, the button adding the ▼ marker.
		assertEquals("2025年12月", text(screen.findViewById(R.id.gy_myptjssj_title)));
		assertEquals("2025年12月 ▼", text(screen.findViewById(R.id.gy_myptsj_nav_time)));
		assertEquals(4, lines.getCount());
		assertEquals("成交金额：22000.00元", text(lines.getAdapter().getView(0, null, lines)));
		assertEquals("新增借款：5个", text(lines.getAdapter().getView(2, null, lines)));

		screen.findViewById(R.id.gy_myptsj_nav_time).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView months = popup.getContentView().findViewById(R.id.gy_myptjssj_popupwindows_listview);
		assertEquals(4, months.getCount());
		View july = months.getAdapter().getView(2, null, months);
		assertEquals("2025年7月", text(july));
		// Clicking a month closes the popup and relabels the title and button at once; the lines
		// for that month come after a reply and are waited for.
		july.performClick();
		assertFalse(popup.isShowing());
		assertEquals("2025年7月", text(screen.findViewById(R.id.gy_myptjssj_title)));
		assertEquals("2025年7月 ▼", text(screen.findViewById(R.id.gy_myptsj_nav_time)));
		TestSupport.waitUntil(() -> text(lines.getAdapter().getView(0, null, lines)).equals("成交金额：20000.00元"));
	}

	@Test
	public void feedbackOfEachTypeAndEmpty() throws Exception {
		// Each pass opens a new form, selects spinner position type, submits, and waits for the
		// form to finish, which it does on success.
		for (int type = 0; type < 4; type++) {
			GyTSActivity form = open(GyTSActivity.class);
			assertEquals("您的姓名：张三", text(form.findViewById(R.id.gy_ts_name)));
			assertEquals("联系电话：13800000000", text(form.findViewById(R.id.gy_ts_lxdh)));
			((Spinner) form.findViewById(R.id.gy_ts_lx)).setSelection(type);
			((EditText) form.findViewById(R.id.gy_ts_nr)).setText("留言" + type);
			form.findViewById(R.id.gy_ts_tj).performClick();
			TestSupport.waitUntil(form::isFinishing);
			assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
		}
		List<JSONObject> saved = TestSupport.server.db.rows("feedback");
		assertEquals(4, saved.size());
		for (int type = 0; type < 4; type++) {
			// Rows are in submission order, and each stored type is the spinner position plus one,
			// so positions 0 to 3 become types 1 to 4.
			assertEquals(type + 1, saved.get(type).getInt("type"));
			assertEquals("留言" + type, saved.get(type).getString("cnt"));
			// Name and phone come from the account, as the form shows them; they are never typed
			// in.
			assertEquals("张三", saved.get(type).getString("name"));
			assertEquals("13800000000", saved.get(type).getString("tel"));
		}

		GyTSActivity form = open(GyTSActivity.class);
		form.findViewById(R.id.gy_ts_tj).performClick();
		// An empty message is refused with a toast, the form stays open and the table still holds
		// four rows.
		TestSupport.waitUntil(() -> "留言内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(form.isFinishing());
		assertEquals(4, TestSupport.server.db.rows("feedback").size());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void refusalsAndNetworkFailures() throws Exception {
		// With type 99 the server has nothing to load, so the screen toasts a load failure while
		// the server is still up.
		Intent missing = new Intent(RuntimeEnvironment.getApplication(), GyGYMMDActivity.class).putExtra("type", "99");
		Robolectric.buildActivity(GyGYMMDActivity.class, missing).setup();
		TestSupport.waitUntil(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));

		// From here the server is stopped, so every request fails at the network.
		TestSupport.server.stop();
		GyTSActivity form = open(GyTSActivity.class);
		((EditText) form.findViewById(R.id.gy_ts_nr)).setText("留言");
		form.findViewById(R.id.gy_ts_tj).performClick();
		TestSupport.waitUntil(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(form.isFinishing());
		Intent article = new Intent(RuntimeEnvironment.getApplication(), GyGYMMD2Activity.class).putExtra("id", "1").putExtra("title", "公司简介");
		Intent[] screens = { new Intent(RuntimeEnvironment.getApplication(), GyWZGGActivity.class), missing, article,
				new Intent(RuntimeEnvironment.getApplication(), GyPTJSSJActivity.class), new Intent(RuntimeEnvironment.getApplication(), GyMYPTSJActivity.class) };
		for (Intent i : screens) {
			// Clears the toasts so each screen's own network toast is seen, and not the one left
			// by the previous screen.
			ShadowToast.reset();
			// Builds each screen from its intent's class name and passes the intent itself, so
			// extras such as type and id reach it.
			Robolectric.buildActivity((Class<Activity>) Class.forName(i.getComponent().getClassName()), i).setup();
			TestSupport.waitUntil(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
		}
	}

	private static void addLoan(long addtime) throws Exception {
		// Inserts a loan straight into the server's table; the loans differ only in addtime, which
		// is stored as a string.
		TestSupport.server.db.insert("loans", new JSONObject().put("title", "月度借款").put("type", 1).put("goods", "1").put("amount", 1000)
				.put("invested", 0).put("rate", 10).put("returnCycle", 0).put("repayperiod", 1).put("status", -1).put("addtime", String.valueOf(addtime)));
	}

	/** More months than the popup shows: a row scrolled into view (a reused row) picks the month it shows. */
	@Test
	public void aMonthScrolledIntoThePopupPicksThatMonth() throws Exception {
		for (int i = 0; i < 30; i++) {
			// Thirty loans spread over addtime add thirty months to the popup, hence 4 + 30 = 34
			// rows below.
			addLoan(1500000000L + i * 2700000L);
		}
		GyMYPTSJActivity screen = open(GyMYPTSJActivity.class);
		TestSupport.waitUntil(() -> ((ListView) screen.findViewById(R.id.gy_myptjssj_listview)).getAdapter() != null);
		screen.findViewById(R.id.gy_myptsj_nav_time).performClick();
		ListView months = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.gy_myptjssj_popupwindows_listview);
		assertEquals(34, months.getCount());
		TestSupport.advance(100); // the popup is laid out
		for (int i = 0; i < 3; i++) {
			// Three scrolls of 300 pixels move rows off the top, so the list reuses their views
			// for the months coming into view.
			months.scrollListBy(300);
		}
		// Child 1 is an on-screen view and a reused one; its text is the month the click must
		// pick.
		View row = months.getChildAt(1);
		String picked = text(row);
		// a loan in a month of its own comes in while the picked month loads; the popup is laid out before the reply is handled
		addLoan(1300000000L);
		// The click has to pick the month the reused row now shows, not the one the view was first
		// made for.
		row.performClick();
		TestSupport.layOutBeforeReply(GyMYPTSJActivity.thread.class, months);
		// The reply adds the new loan's month to the popup: 35 rows.
		TestSupport.waitUntil(() -> months.getCount() == 35);
		assertEquals(picked, text(screen.findViewById(R.id.gy_myptjssj_title)));
		assertEquals(picked + " ▼", text(screen.findViewById(R.id.gy_myptsj_nav_time)));
	}
}
