/*
 * Drives the points-shop item screen against the test server as demo: loading an item, paging its
 * purchase records, redeeming, and the ways a redemption is refused. The static helpers open an
 * item as the list does, read text anywhere in a window, and push a list to its end so the screen
 * asks for the next page. Tests change the server's tables directly, then check what the screen
 * shows and what the server stored.
 */
package com.main.sc.sub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.TestSupport;
import com.main.zh.sub.ZhDHSPActivity;
import com.zalbetro.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.server.Db;

@RunWith(RobolectricTestRunner.class)
public class ScInfoActivityTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		TestSupport.login("demo", "123456");
	}

	/** Opens an item as the shop list does and waits for it to load. */
	static ScInfoActivity open(int id) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ScInfoActivity.class).putExtra("id", id);
		ScInfoActivity a = Robolectric.buildActivity(ScInfoActivity.class, i).setup().get();
		// The name view stays empty until the item's reply is shown. An unknown item would never
		// fill it, which is why refusals builds the id 99 screen itself.
		TestSupport.waitUntil(() -> text(a, R.id.sc_info_name).length() > 0);
		return a;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(android.app.Activity a, int id) {
		// Going through the decor view finds views anywhere in the window, including the purchase
		// form.
		return text(a.getWindow().getDecorView(), id);
	}

	static void scrollToEnd(ListView l) {
		// Selects the last row and lets 100 ms of scheduled work run. It then hands the idle state
		// straight to the list's scroll listener, since that call is what asks for the next page.
		l.setSelection(l.getCount() - 1);
		TestSupport.advance(100);
		shadowOf(l).getOnScrollListener().onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** The item, its details and its purchase records with masked names, loaded by scrolling to the end. */
	@Test
	public void viewItemAndRecords() throws Exception {
		Db db = TestSupport.server.db;
		// 18 new orders bring item 1 to 20 purchase records, as the tab title shows.
		for (int i = 0; i < 18; i++) {
			db.insert("shoporders", new JSONObject().put("user_id", 1).put("shop_id", 1).put("integration", 50).put("time", Db.now()).put("status", 0));
		}
		ScInfoActivity a = open(1);
		assertEquals("商品名称：充电宝", text(a, R.id.sc_info_name));
		assertEquals("所需积分：50", text(a, R.id.sc_info_sxjf));
		// The description is loaded into the WebView as data with a base URL, and the test checks
		// the last such load.
		assertTrue(shadowOf((android.webkit.WebView) a.findViewById(R.id.sc_info_spxq_view)).getLastLoadDataWithBaseURL().data.contains("包邮"));
		assertEquals("购买记录(20)", text(a, R.id.sc_info_radio_gmjl));

		a.findViewById(R.id.sc_info_radio_gmjl).performClick();
		ListView l = a.findViewById(R.id.sc_info_gmjl_view);
		assertEquals(View.VISIBLE, l.getVisibility());
		// Names are masked to a first letter and three stars. Rows 0 and 19 both exist, so the
		// first page holds all 20 records.
		View row = l.getAdapter().getView(0, null, l);
		assertEquals("d***", text(row, R.id.lc_info_tbjl_item_info));
		assertEquals("兑换了该商品", text(row, R.id.lc_info_tbjl_item_info3));
		assertEquals("l***", text(l.getAdapter().getView(19, null, l), R.id.lc_info_tbjl_item_info));

		// Keeping the first adapter lets the wait below tell when the screen swaps in a new one.
		ListAdapter first = l.getAdapter();
		// one more exchange comes in meanwhile; the records are laid out before the reply is handled
		db.insert("shoporders", new JSONObject().put("user_id", 1).put("shop_id", 1).put("integration", 50).put("time", Db.now()).put("status", 0));
		scrollToEnd(l);
		// Scrolling to the end of a full page shows 正在加载 and requests more, and that reply brings
		// the 21st record.
		assertEquals("正在加载", ShadowToast.getTextOfLatestToast());
		TestSupport.layOutBeforeReply(ScInfoActivity.thread.class, l);
		TestSupport.waitUntil(() -> l.getAdapter() != first);
		assertEquals(21, l.getAdapter().getCount());
		// No records remain, so the second scroll only shows 暂无更多.
		scrollToEnd(l);
		assertEquals("暂无更多", ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.sc_info_fh).performClick();
		assertTrue(a.isFinishing());
	}

	/** Redeeming with enough points takes the points and shows in the records and in my exchanges. */
	@Test
	public void redeem() throws Exception {
		ScInfoActivity a = open(18);
		// Item 18 is affordable, so the purchase form opens prefilled with demo's recipient and
		// phone.
		a.findViewById(R.id.sc_info_gmsp).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.sc_info_gm_view).getVisibility());
		assertEquals("张三", text(a, R.id.sc_info_gm_view_sjr));
		assertEquals("13800000000", text(a, R.id.sc_info_gm_view_lxdh));
		((TextView) a.findViewById(R.id.sc_info_gm_view_zfmm)).setText("123456");
		a.findViewById(R.id.sc_info_gm_view_tj).performClick();
		TestSupport.waitUntil(() -> "兑换成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, a.findViewById(R.id.sc_info_gm_view).getVisibility());
		// points_total minus points_used is what remains to spend, and 400 are left after the
		// exchange.
		assertEquals(400, TestSupport.server.db.find("users", "username", "demo").getInt("points_total")
				- TestSupport.server.db.find("users", "username", "demo").getInt("points_used"));

		assertEquals("购买记录(1)", text(open(18), R.id.sc_info_radio_gmjl));
		// The exchange is also listed in the account's exchange history with status 未发.
		ZhDHSPActivity d = Robolectric.buildActivity(ZhDHSPActivity.class).setup().get();
		ListView l = d.findViewById(R.id.zh_dhsp_dhls);
		TestSupport.waitUntil(() -> l.getAdapter() != null);
		View row = l.getAdapter().getView(1, null, l);
		assertEquals("话费充值卡10元", text(row, R.id.zh_dhsp_dhls_item_spmc));
		assertEquals("未发", text(row, R.id.zh_dhsp_dhls_item_zt));
	}

	/** Refusals: too few points (the app's own check and the server's), a wrong pay password, an unknown item. */
	@Test
	public void refusals() throws Exception {
		// Item 20 costs more than demo has, so the click toasts 积分不足 at once and the form stays
		// hidden.
		ScInfoActivity a = open(20);
		a.findViewById(R.id.sc_info_gmsp).performClick();
		assertEquals("积分不足", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, a.findViewById(R.id.sc_info_gm_view).getVisibility());

		a = open(18);
		a.findViewById(R.id.sc_info_gmsp).performClick();
		((TextView) a.findViewById(R.id.sc_info_gm_view_zfmm)).setText("000000");
		a.findViewById(R.id.sc_info_gm_view_tj).performClick();
		TestSupport.waitUntil(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, a.findViewById(R.id.sc_info_gm_view).getVisibility());
		assertEquals(0, TestSupport.server.db.find("users", "username", "demo").getInt("points_used"));

		// Raising points_used to 450 leaves too few points for item 18 as well.
		TestSupport.server.db.find("users", "username", "demo").put("points_used", 450);
		open(18).findViewById(R.id.sc_info_gmsp).performClick();
		assertEquals("积分不足", ShadowToast.getTextOfLatestToast());

		// Item 99 does not exist, so the screen is built directly, because open would wait for a
		// name that never appears.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ScInfoActivity.class).putExtra("id", 99);
		Robolectric.buildActivity(ScInfoActivity.class, i).setup();
		TestSupport.waitUntil(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
	}
}
