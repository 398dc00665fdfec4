/*
 * Exercises the withdrawal screen against the test server. On open, the form fills in the balance,
 * the free amount, the points and the card list. Fees update as the amount, card and points
 * checkbox change. Submit first validates locally, then posts and shows the result in a dialog.
 * The history tab lists past withdrawals and cancels one behind a pay password. Every test opens
 * the screen through open, which logs in and waits for the loading dialog to close; the small
 * helpers read and write views of the screen held in a. Balances are checked both on screen and in
 * the server's users and withdrawals tables.
 */
package com.main.zh.sub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.TestSupport;
import com.http.MMDHttpPost;
import com.http.User;
import com.zalbetro.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Withdrawal: the form and its fees, submitting, the history, cancelling. */
@RunWith(RobolectricTestRunner.class)
public class ZHZXTXActivityTest {
	/**
	 * The screen under test. open sets it, and a test replaces it when it builds a second
	 * instance.
	 */
	private Activity a;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	private void open(String user) throws Exception {
		TestSupport.login(user, "123456");
		a = Robolectric.buildActivity(ZHZXTXActivity.class).setup().get();
		// The loading dialog is taken right after setup, while it is still the latest one, so the
		// wait watches that dialog and not one shown later.
		Dialog load = ShadowDialog.getLatestDialog();
		TestSupport.waitUntil(() -> !load.isShowing());
	}

	private String t(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private void type(int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	/**
	 * Position 0 is the 请选择提现银行卡 prompt. The clock is advanced 100 ms so the spinner's posted
	 * selection handling recomputes the fees before a test reads them.
	 */
	private void pick(int card) {
		((Spinner) a.findViewById(R.id.zh_zxtx_view_zxtx_skyhk)).setSelection(card);
		TestSupport.advance(100);
	}

	private void tick(boolean on) {
		((CheckBox) a.findViewById(R.id.zh_zxtx_view_zxtx_jfdk)).setChecked(on);
	}

	private String fees() {
		// Joins the extra-fee, withdrawal-fee and amount-received labels with | so that one
		// assertion covers all three.
		return t(R.id.zh_zxtx_view_zxtx_fjfy) + "|" + t(R.id.zh_zxtx_view_zxtx_txfy) + "|" + t(R.id.zh_zxtx_view_zxtx_sjdz);
	}

	private JSONObject demo() {
		return TestSupport.server.db.find("users", "username", "demo");
	}

	@Test
	public void formShowsFeesForPartnerAndOtherCard() throws Exception {
		open("demo");
		// The demo account opens with 10000.00 withdrawable, 5000.00 free of the extra fee, and
		// 500 points.
		assertEquals("可取余额：10000.00|免费金额：5000.00|  可用积分：500", t(R.id.zh_zxtx_view_zxtx_kqye) + "|"
				+ t(R.id.zh_zxtx_view_zxtx_mfje) + "|" + t(R.id.zh_zxtx_view_zxtx_jfdk_info));
		Spinner cards = a.findViewById(R.id.zh_zxtx_view_zxtx_skyhk);
		assertEquals("请选择提现银行卡|工商银行 ****0123|建设银行 ****1234",
				cards.getItemAtPosition(0) + "|" + cards.getItemAtPosition(1) + "|" + cards.getItemAtPosition(2));
		// 6000 is 1000 over the free 5000, and the 10.00 extra fee is 1% of that 1000. Card 1
		// charges 2.0 and card 2 charges 3.0, giving 6000 − 10 − 2 = 5988 and 6000 − 10 − 3 =
		// 5987.
		type(R.id.zh_zxtx_view_zxtx_txje, "6000");
		pick(1);
		assertEquals("附加费用：10.00元|提现费用：2.0元|实际到账：5988.0元", fees());
		pick(2);
		assertEquals("附加费用：10.00元|提现费用：3.0元|实际到账：5987.0元", fees());
	}

	@Test
	public void withdrawalGoesThrough() throws Exception {
		open("demo");
		type(R.id.zh_zxtx_view_zxtx_txje, "1000");
		pick(1);
		// 1000 is within the free amount, so only card 1's 2.0 fee remains, and the info label
		// shows 67 points covering it.
		tick(true);
		assertEquals("使用67.0积分抵扣提现费  可用积分：500", t(R.id.zh_zxtx_view_zxtx_jfdk_info));
		type(R.id.zh_zxtx_view_zxtx_zfmm, "123456");
		a.findViewById(R.id.zh_zxtx_view_zxtx_tx).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// Right after the click, the dialog says it is submitting and hides its OK button; the OK
		// button turning visible is the sign that the reply arrived.
		assertEquals("提交中，请稍后..", ((TextView) d.findViewById(R.id.zh_rzxx_dialog_msg)).getText().toString());
		assertEquals(View.INVISIBLE, d.findViewById(R.id.zh_rzxx_dialog_qd).getVisibility());
		TestSupport.waitUntil(() -> d.findViewById(R.id.zh_rzxx_dialog_qd).getVisibility() == View.VISIBLE);
		assertEquals("提现申请已提交", ((TextView) d.findViewById(R.id.zh_rzxx_dialog_msg)).getText().toString());
		d.findViewById(R.id.zh_rzxx_dialog_qd).performClick();
		// OK on a successful submit finishes the screen.
		assertTrue(a.isFinishing());
		JSONObject w = TestSupport.server.db.find("withdrawals", "user_id", 1);
		// The withdrawal row holds status 0, 1000.0 received (no extra fee, and the fee paid in
		// points) and 67 points. The user then has 9000.0 available, 1000.0 frozen and 67 points
		// marked used.
		assertEquals("0 1000.0 67", w.getInt("status") + " " + w.getDouble("shiji") + " " + w.getInt("points_used"));
		assertEquals("9000.0 1000.0 67", demo().getDouble("available") + " " + demo().getDouble("freeze") + " " + demo().getInt("points_used"));
	}

	@Test
	public void historyAndCancelWithPayPassword() throws Exception {
		TestSupport.login("demo", "123456");
		// The withdrawal is posted through MMDHttpPost before the screen opens, so the form starts
		// at 4000.00 and the history holds one pending entry.
		assertEquals("true", MMDHttpPost.moneyWithdraw("6000", "2", "123456", "0").optString("status"));
		open("demo");
		assertEquals("可取余额：4000.00", t(R.id.zh_zxtx_view_zxtx_kqye));
		a.findViewById(R.id.zh_zxtx_radio_txjl).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.zh_zxtx_view_txjl).getVisibility());
		ListView list = a.findViewById(R.id.zh_zxtx_view_txjl_txjl);
		// The row is built straight from the adapter rather than found in the laid-out list;
		// position 1 is where the test expects the only withdrawal.
		View row = list.getAdapter().getView(1, null, list);
		// The expected time is the server's addtime run through User.getStrTime with the same
		// pattern the row shows.
		String time = User.getStrTime(TestSupport.server.db.find("withdrawals", "id", 1).getString("addtime"), "MM-dd HH:mm");
		// 6000 on card 2 gives 5987.00 received (6000 − 10 − 3) and 0 points. 未审核 is the
		// not-yet-reviewed status.
		assertEquals("未审核 6000.00 5987.00 0 申请时间：" + time, text(row, R.id.zh_zxtx_item_zt) + " " + text(row, R.id.zh_zxtx_item_txje)
				+ " " + text(row, R.id.zh_zxtx_item_sjdz) + " " + text(row, R.id.zh_zxtx_item_jfdk) + " " + text(row, R.id.zh_zxtx_item_time));
		row.findViewById(R.id.zh_zxtx_item_qx).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("6000.00 0 5987.00 " + time, text(d.getWindow().getDecorView(), R.id.zh_zxtx_dialog_txje) + " "
				+ text(d.getWindow().getDecorView(), R.id.zh_zxtx_dialog_jfdk) + " "
				+ text(d.getWindow().getDecorView(), R.id.zh_zxtx_dialog_sjdz) + " " + text(d.getWindow().getDecorView(), R.id.zh_zxtx_dialog_txsj));
		((TextView) d.findViewById(R.id.zh_zxtx_dialog_zfmm)).setText("111111");
		// A wrong pay password leaves the dialog open and toasts 支付密码错误; the same dialog is then
		// reused with the right password.
		d.findViewById(R.id.zh_zxtx_dialog_qd).performClick();
		TestSupport.waitUntil(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
		((TextView) d.findViewById(R.id.zh_zxtx_dialog_zfmm)).setText("123456");
		d.findViewById(R.id.zh_zxtx_dialog_qd).performClick();
		// Waiting on the withdrawable label shows that the form reloaded after the cancel: the
		// 6000 goes back to the 4000, giving 10000.00.
		TestSupport.waitUntil(() -> t(R.id.zh_zxtx_view_zxtx_kqye).equals("可取余额：10000.00"));
		assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
		assertFalse(d.isShowing());
		// The adapter is asked again because the cancel reloads the history. The row now reads 已取消
		// (cancelled) and hides its cancel button.
		row = list.getAdapter().getView(1, null, list);
		assertEquals("已取消", text(row, R.id.zh_zxtx_item_zt));
		assertEquals(View.INVISIBLE, row.findViewById(R.id.zh_zxtx_item_qx).getVisibility());
		assertEquals("10000.0 0.0", demo().getDouble("available") + " " + demo().getDouble("freeze"));
		// a refresh that brings a new row hands it to the shown list on the main thread
		assertEquals("true", MMDHttpPost.moneyWithdraw("1000", "2", "123456", "0").optString("status"));
		((ZHZXTXActivity) a).onRefresh();
		TestSupport.layOutBeforeReply(ZHZXTXActivity.thread.class, list);
		// The count reaching 4 shows that the second withdrawal reached the list, and its 1000.00
		// row now sits at position 1.
		TestSupport.waitUntil(() -> list.getAdapter().getCount() == 4);
		assertEquals("未审核 1000.00", text(list.getAdapter().getView(1, null, list), R.id.zh_zxtx_item_zt) + " "
				+ text(list.getAdapter().getView(1, null, list), R.id.zh_zxtx_item_txje));
	}

	@Test
	public void refusedSubmits() throws Exception {
		open("demo");
		// Each row gives the amount to type, the card to pick and, last, the toast expected. A
		// null leaves that field as the earlier step left it, so each step fixes one more input:
		// no amount, an amount over the 10000 balance, no card, and finally no pay password.
		String[][] steps = { { "", null, null, "输入提现金额" }, { "20000", null, null, "余额不足" },
				{ "1000", null, null, "请选择提现银行卡" }, { null, "1", null, "请输入支付密码" } };
		for (String[] s : steps) {
			if (s[0] != null) {
				type(R.id.zh_zxtx_view_zxtx_txje, s[0]);
			}
			if (s[1] != null) {
				pick(Integer.parseInt(s[1]));
			}
			a.findViewById(R.id.zh_zxtx_view_zxtx_tx).performClick();
			assertEquals(s[3], ShadowToast.getTextOfLatestToast());
			// An amount over the balance is also wiped from the field, which is why the next step
			// types 1000 again.
			if ("20000".equals(s[0])) {
				assertEquals("", t(R.id.zh_zxtx_view_zxtx_txje));
			}
		}
		assertEquals("1000", t(R.id.zh_zxtx_view_zxtx_txje));
		// With every local check passed, a wrong pay password reaches the server. Its refusal
		// shows in the submit dialog, and OK there only closes the dialog.
		type(R.id.zh_zxtx_view_zxtx_zfmm, "111111");
		a.findViewById(R.id.zh_zxtx_view_zxtx_tx).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		TestSupport.waitUntil(() -> d.findViewById(R.id.zh_rzxx_dialog_qd).getVisibility() == View.VISIBLE);
		assertEquals("支付密码错误", ((TextView) d.findViewById(R.id.zh_rzxx_dialog_msg)).getText().toString());
		d.findViewById(R.id.zh_rzxx_dialog_qd).performClick();
		assertFalse(d.isShowing() || a.isFinishing());
		// None of the refused submits wrote a withdrawal row.
		assertEquals(0, TestSupport.server.db.rows("withdrawals").size());
		// a network error while submitting closes the "submitting" dialog and says so
		MMDHttpPost.baseUrl = "http://127.0.0.1:1/wechat.php/Api/";
		a.findViewById(R.id.zh_zxtx_view_zxtx_tx).performClick();
		TestSupport.waitUntil(() -> !d.isShowing());
		assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
		// The typed amount survives the network failure.
		assertEquals("1000", t(R.id.zh_zxtx_view_zxtx_txje));
		// a form that never loaded (network down) refuses a submit with 网络异常
		ShadowToast.reset();
		a = Robolectric.buildActivity(ZHZXTXActivity.class).setup().get();
		TestSupport.waitUntil(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
		// An amount is typed to pass the first local check, so the 网络异常 toast, rather than 输入提现金额,
		// comes from the form never having loaded.
		type(R.id.zh_zxtx_view_zxtx_txje, "1000");
		ShadowToast.reset();
		a.findViewById(R.id.zh_zxtx_view_zxtx_tx).performClick();
		assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noCardGoesToBankCards() throws Exception {
		// The account opened here has no bank card. The screen opens the bank card screen,
		// finishes, and toasts 请先添加银行卡 (add a card first).
		open("lily");
		assertEquals(ZhYHKActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
		assertEquals("请先添加银行卡", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feeRules() throws Exception {
		open("demo");
		// a lone decimal point is no amount: picking a card or ticking points shows no fee
		type(R.id.zh_zxtx_view_zxtx_txje, ".");
		pick(1);
		tick(true);
		// Each label keeps its prefix but shows no value.
		assertEquals("附加费用：|提现费用：|实际到账：", fees());
		type(R.id.zh_zxtx_view_zxtx_txje, "");
		TestSupport.advance(100);
		// Ticking points with no amount gives a toast instead of a fee. With an amount but no
		// card, ticking asks for a card.
		tick(true);
		assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
		type(R.id.zh_zxtx_view_zxtx_txje, "5000");
		tick(true);
		assertEquals("请选择银行卡", ShadowToast.getTextOfLatestToast());
		// 5000 equals the free amount, so there is no extra fee; 5100 is 100 over, which gives
		// 1.00 at 1%.
		assertEquals("附加费用：0元", t(R.id.zh_zxtx_view_zxtx_fjfy));
		type(R.id.zh_zxtx_view_zxtx_txje, "5100");
		assertEquals("附加费用：1.00元", t(R.id.zh_zxtx_view_zxtx_fjfy));
		// Card 1 charges 2.0 below 50000 and 4.0 from 50000 up; card 2 charges 9.0 at 100000.
		String[][] cases = { { "49999", "1", "提现费用：2.0元" }, { "50000", "1", "提现费用：4.0元" }, { "100000", "2", "提现费用：9.0元" } };
		for (String[] c : cases) {
			type(R.id.zh_zxtx_view_zxtx_txje, c[0]);
			pick(Integer.parseInt(c[1]));
			assertEquals(c[2], t(R.id.zh_zxtx_view_zxtx_txfy));
		}
		// Changing the amount resets the card spinner to its prompt and clears the fee, so a card
		// must be picked again.
		type(R.id.zh_zxtx_view_zxtx_txje, "50000");
		TestSupport.advance(100);
		assertEquals(0, ((Spinner) a.findViewById(R.id.zh_zxtx_view_zxtx_skyhk)).getSelectedItemPosition());
		assertEquals("提现费用：", t(R.id.zh_zxtx_view_zxtx_txfy));
		pick(1);
		// 50000 is 45000 over the free amount: 450.00 extra, a 4.0 fee, and 50000 − 450 − 4 =
		// 49546 received.
		assertEquals("附加费用：450.00元|提现费用：4.0元|实际到账：49546.0元", fees());
		tick(true);
		// Points now cover the 4.0 fee with 134, twice the 67 that covered 2.0, and the amount
		// received grows by that 4.0 to 49550.
		assertEquals("使用134.0积分抵扣提现费  可用积分：500", t(R.id.zh_zxtx_view_zxtx_jfdk_info));
		assertEquals("附加费用：450.00元|提现费用：0元|实际到账：49550.0元", fees());
		// Unticking brings the 4.0 fee back.
		tick(false);
		assertEquals("提现费用：4.0元", t(R.id.zh_zxtx_view_zxtx_txfy));
		type(R.id.zh_zxtx_view_zxtx_txje, "200000");
		pick(2);
		tick(true);
		// At 200000 on card 2, the points needed reach all 500 available.
		assertEquals("使用500.0积分抵扣提现费  可用积分：500", t(R.id.zh_zxtx_view_zxtx_jfdk_info));
		type(R.id.zh_zxtx_view_zxtx_txje, "250000");
		pick(2);
		tick(true);
		// At 250000 the fee would need more than 500 points, so ticking is refused with 积分不足 (not
		// enough points) and the box is unticked again.
		assertEquals("积分不足", ShadowToast.getTextOfLatestToast());
		assertFalse(((CheckBox) a.findViewById(R.id.zh_zxtx_view_zxtx_jfdk)).isChecked());
	}
}
