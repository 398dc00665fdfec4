/*
 * Drives the bank-card screen and its two card slots against the test server. lily has no card:
 * while the card request fails she sees no add buttons, and she then adds a card through the add
 * dialog's bank, province and city spinners and a payment password. demo has two cards, views the
 * first and deletes the second. open logs in, clears User.userBankCard and waits for it to be set
 * again, then idles the main looper so that the views reflect the loaded cards. Results are
 * checked in the views, in toasts and in the server's bankcards rows.
 */
package com.main.zh.sub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.TestSupport;
import com.http.MMDHttpPost;
import com.http.User;
import com.zalbetro.R;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Bank cards: the two slots, adding a card, its details, deleting it. */
@RunWith(RobolectricTestRunner.class)
public class ZhYHKActivityTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	private ZhYHKActivity open(String user) throws Exception {
		TestSupport.login(user, "123456");
		// Cleared so the wait below sees this screen's own load, not a value left over from an
		// earlier login.
		User.userBankCard = null;
		ZhYHKActivity a = Robolectric.buildActivity(ZhYHKActivity.class).setup().get();
		TestSupport.waitUntil(() -> User.userBankCard != null);
		// A short sleep and a main-looper idle let the main-thread work that follows the load run
		// before the views are read.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private static String text(Object v, int id) {
		// Accepts either a Dialog or the activity and reads from its window's decor view; any
		// other type fails the cast.
		View root = v instanceof Dialog ? ((Dialog) v).getWindow().getDecorView() : ((ZhYHKActivity) v).getWindow().getDecorView();
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void noCardThenAddOneWithProvinceAndCity() throws Exception {
		// no add is offered before the cards are known (its dialog needs the banks they bring)
		TestSupport.login("lily", "123456");
		String url = MMDHttpPost.baseUrl;
		// Points the client at a base URL where no server answers, so the card request fails with
		// the network toast. The URL is restored before the real open.
		MMDHttpPost.baseUrl = "http://127.0.0.1:1/wechat.php/Api/";
		ZhYHKActivity f = Robolectric.buildActivity(ZhYHKActivity.class).setup().get();
		TestSupport.waitUntil(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, f.findViewById(R.id.zh_yhk_tjyhk1).getVisibility());
		assertEquals(View.GONE, f.findViewById(R.id.zh_yhk_tjyhk2).getVisibility());
		MMDHttpPost.baseUrl = url;
		ZhYHKActivity a = open("lily");
		assertEquals(View.VISIBLE, a.findViewById(R.id.zh_yhk_tjyhk1).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.zh_yhk_tjyhk2).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.zh_yhk_yhk1).getVisibility());
		a.findViewById(R.id.zh_yhk_tjyhk1).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// Advances the clock by 100 ms before the spinners are read, as after each selection
		// below.
		TestSupport.advance(100);
		assertEquals("李丽", text(d, R.id.zh_yhk_tjyhk_info_khr));
		Spinner bank = d.findViewById(R.id.zh_yhk_tjyhk_info_khyh), sf = d.findViewById(R.id.zh_yhk_tjyhk_info_sf),
				cs = d.findViewById(R.id.zh_yhk_tjyhk_info_cs);
		assertEquals(6, bank.getCount());
		assertEquals("浙江省", sf.getSelectedItem());
		assertEquals("杭州市", cs.getItemAtPosition(0));
		bank.setSelection(1);
		// Changing the province reloads the city list, so the clock is advanced before a city is
		// picked. Positions 9 and 1 are stored below as 江苏省 and 苏州市.
		sf.setSelection(9);
		TestSupport.advance(100);
		cs.setSelection(1);
		TestSupport.advance(100);
		((EditText) d.findViewById(R.id.zh_yhk_tjyhk_info_khwd)).setText("观前支行");
		((EditText) d.findViewById(R.id.zh_yhk_tjyhk_info_yhkh)).setText("6228481234565678");
		((EditText) d.findViewById(R.id.zh_yhk_tjyhk_info_zfmm)).setText("000000");
		d.findViewById(R.id.zh_yhk_tjyhk_info_qd).performClick();
		// 000000 is not lily's payment password, so the server refuses: the dialog stays open and
		// no bankcards row is written.
		TestSupport.waitUntil(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(d.isShowing());
		assertEquals(0, TestSupport.server.db.where("bankcards", "user_id", 2).size());

		((EditText) d.findViewById(R.id.zh_yhk_tjyhk_info_zfmm)).setText("123456");
		d.findViewById(R.id.zh_yhk_tjyhk_info_qd).performClick();
		// The slot becomes visible only after the server accepts the card, so the wait doubles as
		// the success check.
		TestSupport.waitUntil(() -> a.findViewById(R.id.zh_yhk_yhk1).getVisibility() == View.VISIBLE);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertTrue(!d.isShowing());
		// Slot 1 shows the bank picked at spinner position 1, the last four digits of
		// 6228481234565678, and the holder's name masked after its first character.
		assertEquals("农业银行", text(a, R.id.zh_yhk_name1));
		assertEquals("(****5678)", text(a, R.id.zh_yhk_kh1));
		assertEquals("李*", text(a, R.id.zh_yhk_user_name1));
		assertEquals(View.VISIBLE, a.findViewById(R.id.zh_yhk_tjyhk2).getVisibility());
		List<JSONObject> cards = TestSupport.server.db.where("bankcards", "user_id", 2);
		assertEquals("江苏省 苏州市 观前支行 1", cards.get(0).getString("bank_p") + " " + cards.get(0).getString("bank_c")
				+ " " + cards.get(0).getString("bankdetail") + " " + cards.get(0).getInt("hezuo"));
	}

	@Test
	public void twoCardsDetailAndDelete() throws Exception {
		ZhYHKActivity a = open("demo");
		assertEquals(View.VISIBLE, a.findViewById(R.id.zh_yhk_yhk2).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.zh_yhk_tjyhk1).getVisibility());
		// Both slots are filled, so the first add button is hidden.
		assertEquals("工商银行 (****0123) 张*", text(a, R.id.zh_yhk_name1) + " " + text(a, R.id.zh_yhk_kh1) + " " + text(a, R.id.zh_yhk_user_name1));
		assertEquals("建设银行 (****1234) 张*", text(a, R.id.zh_yhk_name2) + " " + text(a, R.id.zh_yhk_kh2) + " " + text(a, R.id.zh_yhk_user_name2));

		a.findViewById(R.id.zh_yhk_xq1).performClick();
		Dialog info = ShadowDialog.getLatestDialog();
		assertEquals("开户银行：工商银行|开户人：张三|开户地区：浙江省-杭州市|开户网点：西湖支行|银行卡号：6222021234567890123",
				text(info, R.id.zh_yhk_info_khyh) + "|" + text(info, R.id.zh_yhk_info_khr) + "|" + text(info, R.id.zh_yhk_info_khdq)
						+ "|" + text(info, R.id.zh_yhk_info_khwd) + "|" + text(info, R.id.zh_yhk_info_yhkh));
		info.findViewById(R.id.zh_yhk_info_qd).performClick();
		assertTrue(!info.isShowing());

		a.findViewById(R.id.zh_yhk_sc2).performClick();
		Dialog del = ShadowDialog.getLatestDialog();
		assertEquals("确定删除?", text(del, R.id.zh_yhk_dialog_msg));
		del.findViewById(R.id.zh_yhk_dialog_qd).performClick();
		// The confirm dialog changes its message while the delete request runs, and closes when
		// the request ends.
		assertEquals("删除中,请稍后..", text(del, R.id.zh_yhk_dialog_msg));
		TestSupport.waitUntil(() -> a.findViewById(R.id.zh_yhk_yhk2).getVisibility() == View.GONE);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertTrue(!del.isShowing());
		assertEquals(View.VISIBLE, a.findViewById(R.id.zh_yhk_tjyhk2).getVisibility());
		// The remaining row for user 1 has id 1, so the card removed from slot 2 was the other
		// one.
		assertEquals(1, TestSupport.server.db.where("bankcards", "user_id", 1).get(0).getInt("id"));

		a.findViewById(R.id.zh_yhk_fh).performClick();
		assertTrue(a.isFinishing());
	}
}
