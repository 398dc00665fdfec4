/*
 * Drives the messages screen against the test server, logged in as demo. It checks which notices
 * the screen lists, how a row shows its body and link, and how the pull-to-refresh list pages.
 * Three static helpers are shared with other screen tests: pullDown fakes the refresh gesture,
 * spinning reads the header and footer progress bars, and failing runs one user step with the
 * network cut. failing then restores the server address and checks that the list's progress has
 * stopped.
 */
package com.main.zh.sub;

import static com.main.ZhActivityTest.cells;
import static com.main.ZhActivityTest.row;
import static com.main.ZhActivityTest.rows;
import static com.main.ZhActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowToast;

/** Messages: the user's and everyone's notices, newest first, with working links. */
@RunWith(RobolectricTestRunner.class)
public class ZHZNXActivityTest {
	/**
	 * Starts the server and logs demo in before each test; later assertions read the server's
	 * tables, not only the screen.
	 */
	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		TestSupport.login("demo", "123456");
	}

	@Test
	public void messagesWithLinks() throws Exception {
		// A notice for user id 2 is seeded first, so the count of 2 below shows that the screen
		// leaves out another user's notice.
		TestSupport.server.db.notice(TestSupport.server.db.find("users", "id", 2), "给别人的", "不应出现");
		ZHZNXActivity a = Robolectric.buildActivity(ZHZNXActivity.class, tap(R.id.zh_znx)).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.zh_znx_listview);
		TestSupport.waitUntil(() -> lv.getAdapter() != null);
		assertEquals(2, rows(lv));
		View r = row(lv, 0);
		// Formatting the stamp here in the default time zone keeps the expected text valid
		// wherever the test runs.
		assertEquals("平台公告|红包活动开始了，详见活动页面|" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(1764547200000L)),
				cells(r, R.id.zh_znx_listview_title, R.id.zh_znx_listview_zw, R.id.zh_znx_listview_time));
		TextView body = (TextView) r.findViewById(R.id.zh_znx_listview_zw);
		// The body's text must be Spanned for this cast to work; plain text would throw
		// ClassCastException rather than fail an assertion.
		URLSpan[] links = ((Spanned) body.getText()).getSpans(0, body.length(), URLSpan.class);
		assertEquals("http://www.lendapp.example/", links[0].getURL());
		assertTrue(body.getMovementMethod() instanceof LinkMovementMethod);
		assertEquals("投标成功", cells(row(lv, 1), R.id.zh_znx_listview_title));
	}

	/** Pulls the list's header down and lets go, as a user asks for a refresh. */
	static void pullDown(ListView lv) {
		// All three events share one timestamp, and the move drags 590 pixels down, from y 10 to y
		// 600, before the release.
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 600, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 600, 0));
	}

	/** Whether the list's header or footer still shows its progress, as while a refresh or load-more runs. */
	static boolean spinning(ListView lv) {
		return lv.findViewById(R.id.xlistview_header_progressbar).getVisibility() == View.VISIBLE
				|| lv.findViewById(R.id.xlistview_footer_progressbar).getVisibility() == View.VISIBLE;
	}

	/** Runs the user's step with the network down: the screen toasts the error and stops the list's progress. */
	static void failing(ListView lv, String toast, Runnable userStep) throws Exception {
		// Port 1 on the loopback address normally refuses connections, so the screen's request
		// fails quickly instead of waiting for a timeout.
		MMDHttpPost.baseUrl = "http://127.0.0.1:1/";
		// Clearing earlier toasts makes the wait below match only a toast raised by this step.
		ShadowToast.reset();
		userStep.run();
		TestSupport.waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
		// The address is restored before the progress check, so the caller's next step reaches the
		// server again.
		MMDHttpPost.baseUrl = TestSupport.server.base + "/wechat.php/Api/";
		assertFalse(spinning(lv));
	}

	/** Paging: new notices reach the shown list on a refresh; a failed load-more or refresh stops its progress. */
	@Test
	public void refreshAndLoadMore() throws Exception {
		ZHZNXActivity a = Robolectric.buildActivity(ZHZNXActivity.class, tap(R.id.zh_znx)).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.zh_znx_listview);
		TestSupport.waitUntil(() -> lv.getAdapter() != null);
		// Notices are added after the first load, so only a refresh can show them; 23 is more than
		// the 20 rows that one refresh is expected to show.
		for (int i = 0; i < 23; i++) {
			TestSupport.server.db.notice(TestSupport.server.db.find("users", "id", 1), "通知" + i, "内容");
		}
		pullDown(lv);
		TestSupport.layOutBeforeReply(ZHZNXActivity.thread.class, lv);
		TestSupport.waitUntil(() -> !spinning(lv));
		assertEquals(20, rows(lv));
		// A footer tap asks for the next page; with the network cut, it must end in the 网络异常
		// (network error) toast and a stopped footer.
		failing(lv, "网络异常", () -> lv.findViewById(R.id.xlistview_footer_content).performClick());
		failing(lv, "网络异常", () -> pullDown(lv));
		pullDown(lv); // asks again for the 20 rows shown, not for the 40 of the failed load-more
		TestSupport.waitUntil(() -> !spinning(lv));
		assertEquals(20, rows(lv));
		assertEquals(View.VISIBLE, lv.findViewById(R.id.xlistview_footer_content).getVisibility());
	}
}
