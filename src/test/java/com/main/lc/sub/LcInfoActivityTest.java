/*
 * Drives the loan detail screen through Robolectric against the test server started in setUp,
 * logged in as demo. Each test opens the screen with the extras the list passes and waits for the
 * loading dialog to close. It then reads views, clicks through the invest, red-packet and share
 * dialogs, and checks both the toasts and the rows the server stored. App.api is replaced so that
 * a share request is kept in the shared field instead of leaving the process. The tests rely on
 * seeded data: demo can spend 10000 with pay password 123456, and loan 1 has 20000 of 50000
 * invested.
 */
package com.main.lc.sub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.TestSupport;
import com.http.MMDHttpPost;
import com.main.zh.sub.ZHXTSZXGMMActivity;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.way.pattern.App;
import com.zalbetro.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LcInfoActivityTest {
	/**
	 * The screen under test. Every open call replaces it, and the helpers always read from the one
	 * opened last.
	 */
	private LcInfoActivity a;
	/**
	 * The last request handed to sendReq. It stays null until a share button is pressed.
	 */
	private SendMessageToWX.Req shared;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		TestSupport.login("demo", "123456");
		// WeChat: the stand-in's answers, keeping the request the app hands over.
		App.api = new IWXAPI() {
			public boolean registerApp(String id) {
				return true;
			}

			public boolean sendReq(BaseReq req) {
				// A request of any other type would make this cast throw ClassCastException and
				// fail the test.
				shared = (SendMessageToWX.Req) req;
				return true;
			}

			public boolean sendResp(BaseResp resp) {
				return true;
			}
		};
	}

	/** The detail screen as the list opens it, once the loading dialog is gone. */
	private void open(int id, String goods, String type, String newUser) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), LcInfoActivity.class).putExtra("id", id)
				.putExtra("goods", goods).putExtra("type", type).putExtra("new_user", newUser);
		// setup() runs the lifecycle through resume, so the latest dialog taken next is the one
		// the screen shows while loading.
		a = Robolectric.buildActivity(LcInfoActivity.class, i).setup().get();
		Dialog load = ShadowDialog.getLatestDialog();
		// Waiting for the dialog to close keeps tests from reading views before the reply fills
		// them. Failed loads must close it too, which loadFailuresAndMissingPayPassword depends
		// on.
		TestSupport.waitUntil(() -> !load.isShowing());
	}

	private String t(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String t(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String t(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** Opens the invest dialog from the 投标 button and types the amount and pay password. */
	private Dialog investDialog(String amount, String paypass) {
		// Each call clicks the button again and types into whatever dialog is latest at that
		// moment.
		a.findViewById(R.id.lc_info_tb).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.lc_tb_info_dialog_tzje)).setText(amount);
		((TextView) d.findViewById(R.id.lc_tb_info_dialog_zfmm)).setText(paypass);
		return d;
	}

	private void submit(Dialog d, String expectedToast) throws Exception {
		// The reset stops a toast with the same text from an earlier submit from ending the wait
		// at once.
		ShadowToast.reset();
		d.findViewById(R.id.lc_tb_info_dialog_qd).performClick();
		TestSupport.waitUntil(() -> expectedToast.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static JSONObject demo() {
		// Returns the server's users row itself. Reads see balances the server changed, and put on
		// it changes what the server answers later.
		return TestSupport.server.db.find("users", "username", "demo");
	}

	@Test
	public void detailShowsTheLoanAndItsBidRecords() throws Exception {
		// id selects the loan row. The other extras steer the badge, the borrower block and the
		// new-user mark, as badgesBorrowerBlocksAndAFullLoan shows.
		open(1, "1", "1", "0");
		assertEquals("企业周转借款", t(R.id.lc_info_title));
		assertEquals("5万", t(R.id.lc_info_jkje));
		assertEquals("12%", t(R.id.lc_info_nll));
		assertEquals("3个月", t(R.id.lc_info_jkqx));
		// 51500.00 is 50000 plus three months at 12% a year: 50000 × 0.12 / 12 × 3 = 1500 of
		// interest.
		assertEquals("51500.00元", t(R.id.lc_info_bxgj));
		assertEquals("20000.00元", t(R.id.lc_info_ytje));
		assertEquals("30000.00元", t(R.id.lc_info_hxje));
		assertEquals("立即投标", t(R.id.lc_info_tb));
		// Progress is the invested share, 20000 / 50000 = 40, and 50000 − 20000 leaves 30000 open.
		assertEquals(40, ((ProgressBar) a.findViewById(R.id.pb_progressbar)).getProgress());
		assertEquals("企业借款信息", t(R.id.lc_info_jkzlx));
		assertEquals("名称:杭州周记商贸有限公司", t(R.id.lc_info_qyyh_mc));
		// The bid-record tab hides the detail view and lists one row per investment, with the
		// bidder's name masked.
		a.findViewById(R.id.lc_info_radio_tbjl).performClick();
		ListView bids = a.findViewById(R.id.lc_info_tbjl);
		assertEquals(View.VISIBLE, bids.getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.lc_info_jkxq).getVisibility());
		assertEquals(1, bids.getAdapter().getCount());
		View row = bids.getAdapter().getView(0, null, bids);
		assertEquals("li**", t(row, R.id.lc_info_tbjl_item_info));
		assertEquals("20000.00元", t(row, R.id.lc_info_tbjl_item_info3));
	}

	@Test
	public void investingWithTheRightPayPasswordThenSharing() throws Exception {
		open(1, "1", "1", "0");
		Dialog d = investDialog("1000", "123456");
		// Before submitting, the dialog shows demo's 10000 available and the loan's 30000 still
		// open.
		assertEquals("10000.00", t(d, R.id.lc_tb_info_dialog_kyye));
		assertEquals("30000.00", t(d, R.id.lc_tb_info_dialog_ktye));
		submit(d, "投标成功");
		// After success the open amount drops to 30000 − 1000 = 29000. The 1000 moves from
		// available to freeze, and the loan's invested rises to 21000.
		TestSupport.waitUntil(() -> "29000.00元".equals(t(R.id.lc_info_hxje)));
		assertEquals(9000, demo().getDouble("available"), 0);
		assertEquals(1000, demo().getDouble("freeze"), 0);
		assertEquals(21000, TestSupport.server.db.find("loans", "id", 1).getDouble("invested"), 0);
		// A successful bid is followed by a share prompt. Confirming it opens the target picker,
		// and the penyouquan button sends a timeline request.
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals("是否分享本次投标所得红包?", t(prompt, R.id.zh_yhk_dialog_msg));
		prompt.findViewById(R.id.zh_yhk_dialog_qd).performClick();
		Dialog target = ShadowDialog.getLatestDialog();
		assertEquals("分享到", t(target, R.id.tip));
		target.findViewById(R.id.penyouquan).performClick();
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, shared.scene);
		assertEquals("我在理财平台投资了企业周转借款", shared.message.title);
		assertTrue(((WXWebpageObject) shared.message.mediaObject).webpageUrl.startsWith(TestSupport.server.base));
		assertNotNull(shared.message.thumbData);
		assertTrue(LcInfoActivity.isBidShare);
	}

	@Test
	public void investingIsRefusedWithWrongInput() throws Exception {
		open(1, "1", "1", "0");
		// Every case is refused before anything is stored: a wrong pay password, 20000 over the
		// 10000 available, 40000 over the 30000 open, an empty amount, and a ticked red-packet box
		// with no code.
		Dialog d = investDialog("1000", "654321");
		submit(d, "支付密码错误");
		investDialog("20000", "123456");
		submit(d, "余额不足");
		investDialog("40000", "123456");
		submit(d, "投资金额超过可投余额30000.00元");
		investDialog("", "123456");
		submit(d, "请输入正确的投资金额");
		((CheckBox) d.findViewById(R.id.lc_tb_info_dialog_hb)).setChecked(true);
		submit(d, "未填写红包");
		// Nothing changed: available stays 10000 and the investments table keeps its 4 rows.
		assertEquals(10000, demo().getDouble("available"), 0);
		assertEquals(4, TestSupport.server.db.rows("investments").size());
	}

	@Test
	public void investingWithARedPacketPickedFromTheList() throws Exception {
		open(1, "1", "1", "0");
		Dialog d = investDialog("1000", "123456");
		((CheckBox) d.findViewById(R.id.lc_tb_info_dialog_hb)).setChecked(true);
		// The picker fetches demo's packets when it opens, and its adapter is null until that
		// reply arrives.
		d.findViewById(R.id.lc_tb_info_dialog_hb_wdhb).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		ListView list = picker.findViewById(R.id.lc_info_tb_xzhb_listview);
		TestSupport.waitUntil(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		// a packet claimed meanwhile comes in with a refresh (shown first); the list is laid out before the reply is handled
		MMDHttpPost.hdHongbaoAdd("20261001");
		a.onRefresh();
		TestSupport.layOutBeforeReply(LcInfoActivity.xzhbThread.class, list);
		TestSupport.waitUntil(() -> list.getAdapter().getCount() == 4);
		// Row 2 is the 50.00 packet usable from 1000.00 invested. Tapping its use button closes
		// the picker and copies its code into the invest dialog.
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("50.00", t(row, R.id.lc_info_xzhb_dialog_item_mz));
		assertEquals("1000.00", t(row, R.id.lc_info_xzhb_dialog_item_qtje));
		row.findViewById(R.id.lc_info_xzhb_dialog_item_sy).performClick();
		assertTrue(!picker.isShowing());
		assertEquals("88886666", t(d, R.id.lc_tb_info_dialog_hb_code));
		submit(d, "投标成功");
		// 9050 = 10000 − 1000 invested + 50 from the packet. Status 1 marks the packet as used.
		assertEquals(9050, demo().getDouble("available"), 0);
		assertEquals(1, TestSupport.server.db.find("redpackets", "code", "88886666").getInt("status"));
	}

	@Test
	public void aRefusedRedPacketListShowsTheServersMessage() throws Exception {
		open(1, "1", "1", "0");
		Dialog d = investDialog("1000", "123456");
		((CheckBox) d.findViewById(R.id.lc_tb_info_dialog_hb)).setChecked(true);
		// With the stored hash changed, the server refuses the packet list. The screen shows the
		// server's message and stays open.
		demo().put("pwd_hash", "changed elsewhere");
		d.findViewById(R.id.lc_tb_info_dialog_hb_wdhb).performClick();
		TestSupport.waitUntil(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
	}

	@Test
	public void badgesBorrowerBlocksAndAFullLoan() throws Exception {
		// Loan 4 with goods 6 gets the 农 badge and no new-user mark.
		open(4, "6", "3", "0");
		assertEquals("农", t(a.findViewById(R.id.lc_listview_img), R.id.circle_tv));
		assertEquals(View.GONE, a.findViewById(R.id.lc_listview_img_new).getVisibility());
		open(2, "1", "2", "0");
		assertEquals("押", t(a.findViewById(R.id.lc_listview_img), R.id.circle_tv));
		assertEquals("个人借款信息", t(R.id.lc_info_jkzlx));
		assertEquals("性别:男", t(R.id.lc_info_gryh_xb));
		assertEquals("婚姻:未婚", t(R.id.lc_info_gryh_hy));
		assertEquals("是否有房贷:有", t(R.id.lc_info_gryh_sffd));
		// new_user 1 shows the new-user mark. After the 8000 bid, loan 3 has status 120 and the
		// button reads 还款中.
		open(3, "1", "3", "1");
		assertEquals("保", t(a.findViewById(R.id.lc_listview_img), R.id.circle_tv));
		assertEquals(View.VISIBLE, a.findViewById(R.id.lc_listview_img_new).getVisibility());
		submit(investDialog("8000", "123456"), "投标成功");
		TestSupport.waitUntil(() -> "还款中".equals(t(R.id.lc_info_tb)));
		assertEquals(120, TestSupport.server.db.find("loans", "id", 3).getInt("status"));
		// The 8000 does not stay frozen. It appears in receive together with 65.75, on top of
		// 5100.
		assertEquals(0, demo().getDouble("freeze"), 0);
		assertEquals(5100 + 8000 + 65.75, demo().getDouble("receive"), 0.001);
	}

	@Test
	public void loadFailuresAndMissingPayPassword() throws Exception {
		// Loan 99 does not exist, so the load ends with 加载失败. The next open points at an address
		// it cannot connect to and ends with 网络异常.
		open(99, "1", "1", "0");
		assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
		MMDHttpPost.baseUrl = "http://127.0.0.1:1/wechat.php/Api/";
		open(1, "1", "1", "0");
		assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
		// startServer runs again so that the remaining steps reach a working server.
		TestSupport.startServer();
		// An empty paypass makes the invest button ask for one to be set first. Confirming starts
		// the password screen with is_from_lc set.
		demo().put("paypass", "");
		open(1, "1", "1", "0");
		a.findViewById(R.id.lc_info_tb).performClick();
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals("尚未设置支付密码，是否设置？", t(prompt, R.id.zh_yhk_dialog_msg));
		prompt.findViewById(R.id.zh_yhk_dialog_qd).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ZHXTSZXGMMActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("is_from_lc", false));
	}
}
