/*
 * Tests the verification screen. It holds an ID-photo step, mobile binding or change, and email
 * binding or change; each step is a view shown when its entry row is tapped. open logs in and
 * waits for the overview view. The ProfileUi helpers type, click, and reply (click, then return
 * the toast), and code gives what the tests type as the correct code. Server actions are swapped
 * with TestSupport.server.on, which returns the action it replaces so a test can put it back or
 * call through to it. After a successful bind or change, reopens checks that OK on the last dialog
 * restarts this screen.
 */
package com.main.zh.sub;

import static com.main.zh.sub.ProfileUi.click;
import static com.main.zh.sub.ProfileUi.code;
import static com.main.zh.sub.ProfileUi.reply;
import static com.main.zh.sub.ProfileUi.shown;
import static com.main.zh.sub.ProfileUi.text;
import static com.main.zh.sub.ProfileUi.type;
import static com.main.zh.sub.ProfileUi.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.TestSupport;
import com.way.pattern.App;
import com.zalbetro.R;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ZhRZXXActivityTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		App.isBack = false;
	}

	private ZhRZXXActivity open(String name) throws Exception {
		TestSupport.login(name, "123456");
		ZhRZXXActivity a = Robolectric.buildActivity(ZhRZXXActivity.class).setup().get();
		// The overview view becoming visible marks the end of the profile load.
		TestSupport.waitUntil(() -> shown(a, R.id.zh_rzxx_wdrz_view));
		return a;
	}

	/** OK on the last message reopens the screen after a bind or change. */
	private static void reopens(ZhRZXXActivity a) {
		ShadowDialog.getLatestDialog().findViewById(R.id.zh_rzxx_dialog_qd).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ZhRZXXActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	/** A send that the server refuses with no code object ("aa"); returns the action it replaces. */
	private static StandInServer.Action refuseSend(String action) {
		// Tests keep the returned action and pass it back to server.on to make sending work again.
		return TestSupport.server.on(action, q -> new JSONObject().put("status", 0).put("message", "发送失败"));
	}

	/** Picks an image whose provider answers with these columns and values. */
	private static void pick(ZhRZXXActivity a, int button, String[] columns, Object... values) {
		// The URI carries the columns and values, so each pick registers its own cursor and never
		// reuses an earlier pick's cursor.
		Uri uri = Uri.parse("content://pick/" + Arrays.toString(columns) + Arrays.toString(values));
		RoboCursor c = new RoboCursor();
		c.setColumnNames(Arrays.asList(columns));
		c.setResults(new Object[][] { values });
		shadowOf(a.getContentResolver()).setCursor(uri, c);
		click(a, button);
		// The chooser that the click started is answered with RESULT_OK and the URI, as if the
		// user had picked that image.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(uri));
	}

	@Test
	public void overviewShowsEachVerification() throws Exception {
		ZhRZXXActivity a = open("demo");
		// demo is verified for ID, phone and email, and the other account for none. Each label
		// carries a space on either side.
		assertEquals(" 已认证 ", text(a, R.id.zh_rzxx_smrz));
		assertEquals(" 已认证 ", text(a, R.id.zh_rzxx_sjrz));
		assertEquals(" 已认证 ", text(a, R.id.zh_rzxx_yxrz));
		ZhRZXXActivity b = open("xinren");
		assertEquals(" 未认证 ", text(b, R.id.zh_rzxx_smrz));
		assertEquals(" 未认证 ", text(b, R.id.zh_rzxx_sjrz));
		assertEquals(" 未认证 ", text(b, R.id.zh_rzxx_yxrz));
	}

	@Test
	public void verifiesTheIdOnceNameAndNumberAreThere() throws Exception {
		ZhRZXXActivity a = open("xinren");
		// Without a real name and ID number, the ID step toasts, opens the details screen and
		// finishes.
		click(a, R.id.zh_rzxx_tosmrz);
		assertEquals("请先完善您的真实姓名和身份证号，方可进行身份证认证。", ShadowToast.getTextOfLatestToast());
		assertEquals(ZhGRXXActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());

		// Both fields are filled in the server's users table, and opening the screen again unlocks
		// the ID step.
		user("xinren").put("truename", "王五").put("identity", "11010119950505123X");
		ZhRZXXActivity b = open("xinren");
		click(b, R.id.zh_rzxx_tosmrz);
		assertTrue(shown(b, R.id.zh_rzxx_smrz_view_wrz));
		assertEquals(" 未认证 ", text(b, R.id.zh_rzxx_smrz_view_wrz_shzt));
		// With a _data column, the label shows only the file name from the path.
		pick(b, R.id.zh_rzxx_smrz_view_wrz_select_img1, new String[] { "_data" }, "/sdcard/DCIM/front.jpg");
		assertEquals("front.jpg", text(b, R.id.zh_rzxx_smrz_view_wrz_img1_path));
		// providers with no file path: no path column, or an empty one
		pick(b, R.id.zh_rzxx_smrz_view_wrz_select_img2, new String[] { "_display_name" }, "back.jpg");
		pick(b, R.id.zh_rzxx_smrz_view_wrz_select_img2, new String[] { "_data" }, (Object) null);
		// The last pick for image 2 had a null path, which leaves its label empty. The submit
		// still succeeds, as the toast and the identitybind of 1 show.
		assertEquals("", text(b, R.id.zh_rzxx_smrz_view_wrz_img2_path));
		click(b, R.id.zh_rzxx_smrz_view_wrz_tj);
		TestSupport.waitUntil(() -> "实名认证成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(shown(b, R.id.zh_rzxx_smrz_view_yrz));
		assertEquals(" 已认证 ", text(b, R.id.zh_rzxx_smrz));
		assertEquals(1, user("xinren").getInt("identitybind"));
	}

	@Test
	public void bindsAMobile() throws Exception {
		ZhRZXXActivity a = open("xinren");
		click(a, R.id.zh_rzxx_tosjrz);
		assertTrue(shown(a, R.id.zh_rzxx_sjrz_view_wrz));
		type(a, R.id.zh_rzxx_sjrz_view_wrz_sjh, "13600000000");
		// Sending is refused first, so no code exists, and binding with a typed code is then
		// refused locally with 请先发送验证码 (send a code first).
		StandInServer.Action send = refuseSend("reg_step2");
		assertEquals("发送失败", reply(a, R.id.zh_rzxx_sjrz_view_wrz_hqsjyzm));
		type(a, R.id.zh_rzxx_sjrz_view_wrz_sjyzm, "123456");
		click(a, R.id.zh_rzxx_sjrz_view_wrz_bd);
		assertEquals("请先发送验证码", ShadowToast.getTextOfLatestToast());
		// The real send is restored, and a successful send disables the send button.
		TestSupport.server.on("reg_step2", send);
		reply(a, R.id.zh_rzxx_sjrz_view_wrz_hqsjyzm);
		assertFalse(a.findViewById(R.id.zh_rzxx_sjrz_view_wrz_hqsjyzm).isEnabled());
		type(a, R.id.zh_rzxx_sjrz_view_wrz_sjyzm, code());
		reply(a, R.id.zh_rzxx_sjrz_view_wrz_bd);
		reopens(a);
		assertEquals("13600000000", user("xinren").getString("mobile"));
		assertEquals(1, user("xinren").getInt("mobilebind"));
	}

	@Test
	public void changesTheMobileOldThenNew() throws Exception {
		// the profile has no stored original mobile ("yzmobile"): the screen falls back to the one it shows
		StandInServer.Action[] real = new StandInServer.Action[2];
		String[] original = new String[1];
		real[0] = TestSupport.server.on("user_person", q -> {
			JSONObject r = real[0].run(q);
			// Dropping yzmobile from the profile reply makes the screen fall back to the mobile
			// number it shows.
			r.getJSONObject("user").remove("yzmobile");
			return r;
		});
		real[1] = TestSupport.server.on("user_cert_mobile", q -> {
			// Records the yuanmobile field that the change request carries; the test later checks
			// it equals the number shown.
			original[0] = q.field("yuanmobile");
			return real[1].run(q);
		});
		ZhRZXXActivity a = open("demo");
		click(a, R.id.zh_rzxx_tosjrz);
		assertEquals("13800000000", text(a, R.id.zh_rzxx_sjrz_view_yrz_yzsj));
		click(a, R.id.zh_rzxx_sjrz_view_yrz_bgsj);
		// Verifying the old phone before any code is sent is refused. After a send, an empty code
		// is refused too.
		click(a, R.id.zh_rzxx_sjrz_view_bgrz_yzysj);
		assertEquals("请先发送验证码", ShadowToast.getTextOfLatestToast());
		assertEquals("验证码已发送至13800000000", reply(a, R.id.zh_rzxx_sjrz_view_bgrz_hqysjyzm));
		click(a, R.id.zh_rzxx_sjrz_view_bgrz_yzysj);
		assertEquals("请先填写验证码", ShadowToast.getTextOfLatestToast());
		// A code with an x in front is wrong, so the server replies 验证码错误 (wrong code).
		type(a, R.id.zh_rzxx_sjrz_view_bgrz_ysjyzm, "x" + code());
		assertEquals("验证码错误", reply(a, R.id.zh_rzxx_sjrz_view_bgrz_yzysj));
		type(a, R.id.zh_rzxx_sjrz_view_bgrz_ysjyzm, code());
		assertEquals("原手机验证成功", reply(a, R.id.zh_rzxx_sjrz_view_bgrz_yzysj));
		assertTrue(shown(a, R.id.zh_rzxx_sjrz_view_xsjrz));
		assertEquals("13800000000", text(a, R.id.zh_rzxx_sjrz_view_xsjrz_ysj));
		type(a, R.id.zh_rzxx_sjrz_view_xsjrz_xsj, "13700000000");
		reply(a, R.id.zh_rzxx_sjrz_view_xsjrz_hqxsjyzm);
		type(a, R.id.zh_rzxx_sjrz_view_xsjrz_xsjyzm, code());
		assertEquals("手机变更成功", reply(a, R.id.zh_rzxx_sjrz_view_xsjrz_yzxsj));
		// The change request carried the number the screen showed, because the profile had no
		// yzmobile.
		assertEquals("13800000000", original[0]);
		reopens(a);
		assertEquals("13700000000", user("demo").getString("mobile"));
	}

	@Test
	public void bindsAnEmail() throws Exception {
		ZhRZXXActivity a = open("xinren");
		click(a, R.id.zh_rzxx_toyxrz);
		type(a, R.id.zh_rzxx_yxrz_view_wrz_yx, "wang@example.com");
		assertEquals("验证码已发送至wang@example.com", reply(a, R.id.zh_rzxx_yxrz_view_wrz_hqyxyzm));
		// A successful send disables its button.
		assertFalse(a.findViewById(R.id.zh_rzxx_yxrz_view_wrz_hqyxyzm).isEnabled());
		type(a, R.id.zh_rzxx_yxrz_view_wrz_yxyzm, code());
		assertEquals("邮箱绑定成功", reply(a, R.id.zh_rzxx_yxrz_view_wrz_bd));
		reopens(a);
		assertEquals("wang@example.com", user("xinren").getString("email"));
		assertEquals(1, user("xinren").getInt("emailif"));
	}

	@Test
	public void changesTheEmailOldThenNew() throws Exception {
		ZhRZXXActivity a = open("demo");
		click(a, R.id.zh_rzxx_toyxrz);
		assertEquals("demo@example.com", text(a, R.id.zh_rzxx_yxrz_view_yrz_yzyx));
		click(a, R.id.zh_rzxx_yxrz_view_yrz_bgyx);
		assertEquals("验证码已发送至demo@example.com", reply(a, R.id.zh_rzxx_yxrz_view_bgrz_hqyyxyzm));
		assertFalse(a.findViewById(R.id.zh_rzxx_yxrz_view_bgrz_hqyyxyzm).isEnabled());
		type(a, R.id.zh_rzxx_yxrz_view_bgrz_yyxyzm, code());
		assertEquals("原邮箱验证成功", reply(a, R.id.zh_rzxx_yxrz_view_bgrz_yzyyx));
		assertTrue(shown(a, R.id.zh_rzxx_yxrz_view_xyxrz));
		type(a, R.id.zh_rzxx_yxrz_view_xyxrz_xyx, "zhang@example.com");
		// Only the send to the new email is refused. The old email's code was already verified, so
		// the flow stays in the new-email view.
		StandInServer.Action send = refuseSend("user_cert_email");
		assertEquals("发送失败", reply(a, R.id.zh_rzxx_yxrz_view_xyxrz_hqxyxyzm));
		type(a, R.id.zh_rzxx_yxrz_view_xyxrz_xyxyzm, "123456");
		click(a, R.id.zh_rzxx_yxrz_view_xyxrz_yzxyx);
		assertEquals("请先发送验证码", ShadowToast.getTextOfLatestToast());
		// Restoring the saved action lets the resend through.
		TestSupport.server.on("user_cert_email", send);
		reply(a, R.id.zh_rzxx_yxrz_view_xyxrz_hqxyxyzm);
		assertFalse(a.findViewById(R.id.zh_rzxx_yxrz_view_xyxrz_hqxyxyzm).isEnabled());
		type(a, R.id.zh_rzxx_yxrz_view_xyxrz_xyxyzm, code());
		assertEquals("邮箱变更成功", reply(a, R.id.zh_rzxx_yxrz_view_xyxrz_yzxyx));
		reopens(a);
		assertEquals("zhang@example.com", user("demo").getString("email"));
	}
}
