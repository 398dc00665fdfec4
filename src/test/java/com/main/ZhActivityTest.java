/*
 * Tests the account tab against the local server, logged in as demo: the summary figures and the
 * daily sign-in, recharge through ChargeActivity with its result passed back, and refusals and a
 * network failure. setUp builds the tab and waits until its title progress is hidden, and pausing
 * and resuming the kept controller makes the tab fetch again. The public static helpers are used
 * by other screens' tests to open the tab's sub-screens and read views and XListView rows.
 */
package com.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.TestSupport;
import com.http.MMDHttpPost;
import com.main.zh.sub.ChargeActivity;
import com.zalbetro.R;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The account tab and the recharge it opens; its helpers open the tab's sub-screens for their tests. */
@RunWith(RobolectricTestRunner.class)
public class ZhActivityTest {
	/**
	 * Kept so a test can pause and resume the same tab, which makes it fetch its summary again.
	 */
	private ActivityController<ZhActivity> tab;
	private ZhActivity zh;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		TestSupport.login("demo", "123456");
		tab = Robolectric.buildActivity(ZhActivity.class, new Intent(RuntimeEnvironment.getApplication(), ZhActivity.class)).setup();
		zh = tab.get();
		loaded();
	}

	/** Waits until the tab has shown the reply of the login call it makes on every visit. */
	private void loaded() throws Exception {
		TestSupport.waitUntil(() -> zh.findViewById(R.id.title_progress).getVisibility() == View.GONE);
	}

	private void toast(String text) throws Exception {
		TestSupport.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void summaryAndDailySignIn() throws Exception {
		// Five views are read at once with cells and compared as one joined string, so a failure
		// shows all of them.
		assertEquals("尊敬的:demo|10000.00|233.33|500|签到",
				cells(zh.getWindow().getDecorView(), R.id.zh_name, R.id.zh_kyzj_text, R.id.zh_lszsy_text, R.id.zh_kyjf_text, R.id.zh_qd));
		zh.findViewById(R.id.zh_qd).performClick();
		toast("签到成功，获得1积分");
		assertEquals("已签到", text(zh.getWindow().getDecorView(), R.id.zh_qd));
		// The server's total goes from 500 to 501, and the last pointlog row for user 1 records
		// the sign-in.
		assertEquals(501, TestSupport.server.db.find("users", "id", 1).getInt("points_total"));
		List<JSONObject> points = TestSupport.server.db.where("pointlog", "user_id", 1);
		assertEquals("签到", points.get(points.size() - 1).getString("reason"));
		// Back on the tab the summary is fetched again; a second sign-in the same day is refused on the spot.
		tab.pause().resume();
		// The resumed tab fetches again, so the figures are read only after that reply, not from
		// the earlier one.
		loaded();
		assertEquals("501|已签到", cells(zh.getWindow().getDecorView(), R.id.zh_kyjf_text, R.id.zh_qd));
		zh.findViewById(R.id.zh_qd).performClick();
		assertEquals("已签过", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recharge() throws Exception {
		zh.findViewById(R.id.zh_xxcz).performClick();
		ShadowActivity.IntentForResult started = shadowOf(zh).getNextStartedActivityForResult();
		// The tab starts ChargeActivity for a result with request code 300; the result is handed
		// back by hand further down.
		assertEquals(300, started.requestCode);
		ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class, started.intent).setup().get();
		Spinner cards = (Spinner) charge.findViewById(R.id.select_cardid);
		// The card spinner gets its adapter only after the server replies, so the form is complete
		// after this wait.
		TestSupport.waitUntil(() -> cards.getAdapter() != null);
		assertEquals("持卡人：张三", text(charge.getWindow().getDecorView(), R.id.name));
		charge.findViewById(R.id.jump_btn).performClick();
		// An empty amount is refused locally, before any request.
		assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
		((EditText) charge.findViewById(R.id.money_charge)).setText("500");
		charge.findViewById(R.id.jump_btn).performClick();
		TestSupport.waitUntil(charge::isFinishing);
		assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
		// receiveResult matches the intent to request code 300 and calls the tab's
		// onActivityResult with the result code ChargeActivity set.
		shadowOf(zh).receiveResult(started.intent, shadowOf(charge).getResultCode(), null);
		// 10000.00 plus the 500 recharged, shown after the tab fetches again on the result.
		TestSupport.waitUntil(() -> "10500.00".equals(text(zh.getWindow().getDecorView(), R.id.zh_kyzj_text)));
		List<JSONObject> log = TestSupport.server.db.where("moneylog", "user_id", 1);
		// The last moneylog row for user 1 names the recharge, and its memo holds the bank and the
		// masked card number.
		assertEquals("充值|在线充值 工商银行 ****0123", log.get(log.size() - 1).getString("reason") + "|" + log.get(log.size() - 1).getString("memo"));
		List<JSONObject> notices = TestSupport.server.db.where("notices", "user_id", 1);
		assertEquals("充值成功", notices.get(notices.size() - 1).getString("title"));
	}

	@Test
	public void refusalsAndNetworkError() throws Exception {
		MMDHttpPost.userSign(); // signed in elsewhere after the tab was shown: the server refuses
		// The tab still shows the unsigned state, so the tap reaches the server, which refuses it,
		// and the button keeps its text.
		zh.findViewById(R.id.zh_qd).performClick();
		toast("今天已签到");
		assertEquals("签到", text(zh.getWindow().getDecorView(), R.id.zh_qd));
		// A wrong saved password makes the tab's login call on resume fail with the
		// failed-to-get-info toast.
		RuntimeEnvironment.getApplication().getSharedPreferences("userlogin", Context.MODE_PRIVATE).edit()
				.putString("password", "654321").commit();
		tab.pause().resume();
		toast("获取信息失败");
		// Nothing listens on port 1, so the same call now fails at the network and gives a
		// different toast.
		MMDHttpPost.baseUrl = "http://127.0.0.1:1/wechat.php/Api/";
		tab.pause().resume();
		toast("网络异常");
	}

	/** The intent that the account tab gives when the user taps one of its buttons. */
	public static Intent tap(int id) {
		// A new tab for each call; the tap's intent is read without waiting for the tab's own
		// fetch.
		ZhActivity zh = Robolectric.buildActivity(ZhActivity.class, new Intent(RuntimeEnvironment.getApplication(), ZhActivity.class)).setup().get();
		zh.findViewById(id).performClick();
		return shadowOf(zh).getNextStartedActivity();
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The texts of the views, joined by "|". */
	public static String cells(View root, int... ids) {
		StringBuilder b = new StringBuilder();
		for (int id : ids) {
			// The separator goes before every text except the first.
			b.append(b.length() > 0 ? "|" : "").append(text(root, id));
		}
		return b.toString();
	}

	/** Data rows of an XListView (its header and footer not counted). */
	public static int rows(ListView lv) {
		// Gives -1 while no adapter is set, so a caller can tell an empty list from one not loaded
		// yet; header and footer views are subtracted because the adapter counts them.
		return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** Data row i of an XListView, as the list draws it. */
	public static View row(ListView lv, int i) {
		// Offsets i past the header views so that 0 is the first data row, and builds a new view
		// instead of reading an on-screen child.
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
	}
}
