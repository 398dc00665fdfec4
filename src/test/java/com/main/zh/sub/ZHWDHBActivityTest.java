/*
 * Drives the my-red-packets screen against the test server as demo: the packet list and usage
 * records with their detail dialogs, adding a packet by code, and paging with pull-to-refresh and
 * load-more. setUp stores one packet demo has already used, so the records tab has exactly one
 * row. It then opens the screen with the intent tap builds for zh_dhsp_but. The list helpers come
 * from ZhActivityTest and ZHZNXActivityTest.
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
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My red packets, their usage records and adding one by its code. */
@RunWith(RobolectricTestRunner.class)
public class ZHWDHBActivityTest {
	private ZHWDHBActivity a;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		TestSupport.login("demo", "123456");
		// a packet that the demo user used on loan 6
		TestSupport.server.db.insert("redpackets", new JSONObject().put("code", "20250901").put("type", "投资红包").put("money", 20)
				.put("money_use", 500).put("endtime", "4102444800").put("owner_id", 1).put("status", 1).put("usetime", "1759363200").put("debtid", 6));
		// Both lists start loading as soon as the screen is set up, and each test waits for them
		// before reading.
		a = Robolectric.buildActivity(ZHWDHBActivity.class, tap(R.id.zh_dhsp_but)).setup().get();
	}

	private static String dialog(int... ids) {
		// Joins the text of the given views in the latest dialog through cells, giving one a|b|c
		// string to compare.
		return cells(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ids);
	}

	@Test
	public void myRedPacketsAndUsageRecords() throws Exception {
		ListView mine = (ListView) a.findViewById(R.id.zh_wdhb_wdhb_listview);
		ListView used = (ListView) a.findViewById(R.id.zh_wdhb_syjl_listview);
		TestSupport.waitUntil(() -> mine.getAdapter() != null && used.getAdapter() != null);
		assertEquals(2, rows(mine));
		View r = row(mine, 0);
		assertEquals("投资红包|50.00|未使用", cells(r, R.id.zh_wdhb_wdhb_item_hblx, R.id.zh_wdhb_wdhb_item_hbmz, R.id.zh_wdhb_wdhb_item_hbzt));
		r.findViewById(R.id.zh_wdhb_wdhb_item_hbcz).performClick();
		// Times are stored as Unix seconds and shown with the default time zone. The expected text
		// is formatted the same way, from 4102444800 s = 4102444800000 ms.
		assertEquals("红包类型：投资红包|面值：50.00|起投金额：1000.00|数字码：88886666|到期日期："
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(4102444800000L)) + "|状态：未使用|备注：注册奖励",
				dialog(R.id.zh_wdhb_item_info_hblx, R.id.zh_wdhb_item_info_mz, R.id.zh_wdhb_item_info_qtje, R.id.zh_wdhb_item_info_szm,
						R.id.zh_wdhb_item_info_dqrq, R.id.zh_wdhb_item_info_zt, R.id.zh_wdhb_item_info_bz));
		a.findViewById(R.id.zh_wdhb_radio_syjl).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.zh_wdhb_syjl_view).getVisibility());
		assertEquals(1, rows(used));
		r = row(used, 0);
		// The used packet from setUp shows its debtid 6 as the bid number.
		assertEquals("投资红包|20.00|投标编号:6", cells(r, R.id.zh_wdhb_syjl_item_hblx, R.id.zh_wdhb_syjl_item_hbmz, R.id.zh_wdhb_syjl_item_syqk));
		r.findViewById(R.id.zh_wdhb_syjl_item_hbcz).performClick();
		assertEquals("红包类型：投资红包|面值：20.00|数字码：20250901|使用日期：" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(1759363200000L)),
				dialog(R.id.zh_wdhb1_item_info_hblx, R.id.zh_wdhb1_item_info_mz, R.id.zh_wdhb1_item_info_szm, R.id.zh_wdhb1_item_info_syrq));
	}

	@Test
	public void addRedPacketByCode() throws Exception {
		ListView mine = (ListView) a.findViewById(R.id.zh_wdhb_wdhb_listview);
		// Waits for the first load to end, either by filling the list or with a toast, before
		// switching tabs.
		TestSupport.waitUntil(() -> mine.getAdapter() != null || ShadowToast.getTextOfLatestToast() != null); // the lists' first load
		a.findViewById(R.id.zh_wdhb_radio_tjhb).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.zh_wdhb_tjhb_view).getVisibility());
		// The same code twice: the first add claims it for demo and the second finds it taken. An
		// unknown code is refused.
		String[][] tries = { { "20261001", "添加成功" }, { "20261001", "红包已被领取" }, { "12345678", "红包码不存在" } };
		for (String[] t : tries) {
			ShadowToast.reset();
			((EditText) a.findViewById(R.id.zh_wdhb_tjhb_code)).setText(t[0]);
			a.findViewById(R.id.zh_wdhb_tjhb_add).performClick();
			TestSupport.waitUntil(() -> t[1].equals(ShadowToast.getTextOfLatestToast()));
		}
		// owner_id 1 is demo, the same owner setUp uses.
		assertEquals(1, TestSupport.server.db.find("redpackets", "code", "20261001").getInt("owner_id"));
	}

	/**
	 * Paging: new packets reach the shown list on a refresh, whose progress stops though the user turned to the
	 * other tab meanwhile; a failed load-more or refresh stops its progress.
	 */
	@Test
	public void refreshAndLoadMore() throws Exception {
		ListView mine = (ListView) a.findViewById(R.id.zh_wdhb_wdhb_listview);
		TestSupport.waitUntil(() -> mine.getAdapter() != null);
		// 23 more packets give 25 in all, more than one page of 20.
		for (int i = 0; i < 23; i++) {
			TestSupport.server.db.insert("redpackets", new JSONObject().put("code", "3000" + i).put("type", "投资红包").put("money", 10)
					.put("money_use", 100).put("endtime", "4102444800").put("owner_id", 1).put("status", 0));
		}
		pullDown(mine);
		// Switching tabs before the reply is handled checks that the refresh still lands in the
		// packet list and its spinner still stops.
		a.findViewById(R.id.zh_wdhb_radio_syjl).performClick();
		TestSupport.layOutBeforeReply(ZHWDHBActivity.thread.class, mine);
		// One page is 20 rows, so 20 of the 25 show.
		TestSupport.waitUntil(() -> rows(mine) == 20);
		assertFalse(spinning(mine));
		a.findViewById(R.id.zh_wdhb_radio_wdhb).performClick();
		// Each failing call expects 网路异常 from its action, first a load-more and then a refresh,
		// and each must stop its progress.
		failing(mine, "网路异常", () -> mine.findViewById(R.id.xlistview_footer_content).performClick());
		failing(mine, "网路异常", () -> pullDown(mine));
		pullDown(mine); // asks again for the 20 rows shown, not for the 40 of the failed load-more
		TestSupport.waitUntil(() -> !spinning(mine));
		assertEquals(20, rows(mine));
	}
}
