/*
 * Drives the registration screen end to end under Robolectric against the test server that
 * TestSupport starts. Step 1 posts the name, mobile, passwords and agreement box. Step 2 sends a
 * code by mobile or e-mail and checks the code typed back. Each test reaches the screen from the
 * login screen, then fills step 1 through stepOne. It reads the server's answers either from the
 * latest toast or through ask, which waits for the message dialog. Codes come from the server's
 * codes table and accounts from its users table, so the assertions check both what the screen
 * shows and what got stored.
 */
package com.zc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.TestSupport;
import com.http.MMDHttpPost;
import com.main.LoginActivity;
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

/** Registration by phone or e-mail code, the agreement, the countdown, refusals. */
@RunWith(RobolectricTestRunner.class)
public class ZCActivityTest {
	/**
	 * The screen under test, rebuilt by setUp before every test so no state carries over between
	 * tests.
	 */
	private ZCActivity z;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		// The login screen is built first because its register button is the way the app starts
		// the registration screen.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_zc).performClick();
		// Built from the intent the login screen actually fired, so the activity receives whatever
		// extras that intent carries.
		z = Robolectric.buildActivity(ZCActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
	}

	/**
	 * One cast to TextView serves the edit fields, the buttons and the check box alike, since all
	 * of them extend TextView.
	 */
	private TextView view(int id) {
		return (TextView) z.findViewById(id);
	}

	private String text(int id) {
		return view(id).getText().toString();
	}

	/**
	 * Posts the fields exactly as given, so mismatched passwords or a malformed mobile reach the
	 * server and come back as its refusals.
	 */
	private void stepOne(String name, String phone, String password, String confirm, boolean agree) {
		view(R.id.zc_step1_zh).setText(name);
		view(R.id.zc_step1_sj).setText(phone);
		view(R.id.zc_step1_mm).setText(password);
		view(R.id.zc_step1_mm1).setText(confirm);
		((CheckBox) z.findViewById(R.id.zc_step1_xy)).setChecked(agree);
		z.findViewById(R.id.zc_step1_tj).performClick();
	}

	/** Taps a button of step 2 and waits for the message dialog's answer. */
	private String ask(int button) throws InterruptedException {
		z.findViewById(button).performClick();
		// The dialog opens right after the tap, but its OK button only turns visible once the
		// answer has arrived, hence the wait before reading the message.
		Dialog d = ShadowDialog.getLatestDialog();
		TestSupport.waitUntil(() -> d.findViewById(R.id.zh_rzxx_dialog_qd).getVisibility() == View.VISIBLE);
		return ((TextView) d.findViewById(R.id.zh_rzxx_dialog_msg)).getText().toString();
	}

	private String lastCode() {
		// Relies on the most recent send being the last row of the codes table.
		List<JSONObject> codes = TestSupport.server.db.rows("codes");
		return codes.get(codes.size() - 1).optString("code");
	}

	@Test
	public void registerByPhoneCode() throws Exception {
		stepOne("newbie", "13711112222", "123456", "123456", true);
		TestSupport.waitUntil(() -> z.findViewById(R.id.zc_step2).getVisibility() == View.VISIBLE);
		// The server answers 注册成功<br/>请验证手机; the toast shows the line break as a comma.
		assertEquals("注册成功,请验证手机", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, z.findViewById(R.id.zc_step1).getVisibility());
		// Phone mode fills in the mobile from step 1 and locks the field, so the code can only go
		// to the number being registered.
		assertEquals("13711112222", text(R.id.zc_step2_yzwb));
		assertFalse(view(R.id.zc_step2_yzwb).isEnabled());
		z.findViewById(R.id.zc_step2_tj).performClick();
		// Submitting before any code has been sent is stopped by the app with a toast.
		assertEquals("请先发送验证码", ShadowToast.getTextOfLatestToast());

		assertEquals("验证码已发送至13711112222", ask(R.id.zc_step2_hqyzm));
		// After a send the button shows a 10-second countdown and stays disabled; advancing the
		// clock by 10000 ms restores its label and enables it again.
		assertEquals("(10)后重新发送", text(R.id.zc_step2_hqyzm));
		assertFalse(view(R.id.zc_step2_hqyzm).isEnabled());
		TestSupport.advance(10000);
		assertEquals("获取验证码", text(R.id.zc_step2_hqyzm));
		assertTrue(view(R.id.zc_step2_hqyzm).isEnabled());

		view(R.id.zc_step2_yzm).setText("wrong");
		assertEquals("验证码错误", ask(R.id.zc_step2_tj));
		// Dismissing an error message leaves the screen open; only the success dialog's OK
		// finishes it.
		ShadowDialog.getLatestDialog().findViewById(R.id.zh_rzxx_dialog_qd).performClick();
		assertFalse(z.isFinishing());
		view(R.id.zc_step2_yzm).setText(lastCode());
		assertEquals("注册成功，请登录", ask(R.id.zc_step2_tj));
		ShadowDialog.getLatestDialog().findViewById(R.id.zh_rzxx_dialog_qd).performClick();
		assertTrue(z.isFinishing());
		JSONObject u = TestSupport.server.db.find("users", "username", "newbie");
		// The right mobile code sets mobilebind to 1 on the pending account.
		assertEquals(1, u.getInt("mobilebind"));
		// password and passwordok travel as md5(value + salt): the server keeps the hash step 1 sent
		assertEquals("54bc890fcb46b050cb1ac7d9664c10c2", u.getString("pwd_hash"));
		// Logging in with the plain password works, so the login call must produce the same hash
		// that step 1 stored.
		assertEquals("true", MMDHttpPost.login("newbie", "123456").optString("status"));
	}

	@Test
	public void registerByEmailCode() throws Exception {
		stepOne("newbie", "13711112222", "123456", "123456", true);
		TestSupport.waitUntil(() -> z.findViewById(R.id.zc_step2).getVisibility() == View.VISIBLE);
		// Each tap toggles between phone and e-mail mode, changing the hint, the titles and the
		// toggle's own label.
		z.findViewById(R.id.zc_step2_qhyz).performClick();
		assertEquals("切换手机验证", text(R.id.zc_step2_qhyz));
		assertEquals("邮箱地址", view(R.id.zc_step2_yzwb).getHint().toString());
		assertEquals("邮箱验证", text(R.id.zc_yuan_step2_text));
		assertEquals("验证邮箱", text(R.id.zc_step2_yztitle));
		// E-mail mode starts empty and editable, while switching back refills the step-1 mobile
		// and locks it again.
		assertEquals("", text(R.id.zc_step2_yzwb));
		assertTrue(view(R.id.zc_step2_yzwb).isEnabled());
		z.findViewById(R.id.zc_step2_qhyz).performClick();
		assertEquals("切换邮箱验证", text(R.id.zc_step2_qhyz));
		assertEquals("手机号码", view(R.id.zc_step2_yzwb).getHint().toString());
		assertEquals("13711112222", text(R.id.zc_step2_yzwb));
		assertFalse(view(R.id.zc_step2_yzwb).isEnabled());
		assertEquals("验证手机", text(R.id.zc_step2_yztitle));

		z.findViewById(R.id.zc_step2_qhyz).performClick();
		view(R.id.zc_step2_yzwb).setText("demo@example.com");
		// An address that another account already holds is refused before any code is sent.
		assertEquals("该邮箱地址已被使用", ask(R.id.zc_step2_hqyzm));
		view(R.id.zc_step2_yzwb).setText("newbie@example.com");
		assertEquals("验证码已发送至newbie@example.com", ask(R.id.zc_step2_hqyzm));
		view(R.id.zc_step2_yzm).setText(lastCode());
		assertEquals("注册成功，请登录", ask(R.id.zc_step2_tj));
		assertEquals(1, TestSupport.server.db.find("users", "username", "newbie").getInt("emailif"));
		// Once emailif is set, the e-mail address works as a login name.
		assertEquals("true", MMDHttpPost.login("newbie@example.com", "123456").optString("status"));
	}

	@Test
	public void aRefusedSendWithNoCodeObjectStillAsksForACode() throws Exception {
		stepOne("newbie", "13711112222", "123456", "123456", true);
		TestSupport.waitUntil(() -> z.findViewById(R.id.zc_step2).getVisibility() == View.VISIBLE);
		// Swaps the server's reg_step2 handler for one that refuses and returns no aa code object.
		TestSupport.server.on("reg_step2", q -> new JSONObject().put("status", 0).put("message", "发送失败"));
		assertEquals("发送失败", ask(R.id.zc_step2_hqyzm));
		// Even after a refused send, submitting still asks for a code first.
		z.findViewById(R.id.zc_step2_tj).performClick();
		assertEquals("请先发送验证码", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void stepOneRefusalsAndNetworkError() throws Exception {
		// Counted beforehand to prove a refused step 1 stores no user.
		int users = TestSupport.server.db.rows("users").size();
		stepOne("demo", "123", "123456", "654321", false);
		TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		// All four refusals come back in one message, joined by <br/> on the server and shown with
		// commas, in the order the server checks them.
		assertEquals("请阅读并同意注册协议,用户名已存在,两次密码不一致,手机号码格式不正确", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, z.findViewById(R.id.zc_step1).getVisibility());
		assertEquals(users, TestSupport.server.db.rows("users").size());
		// Nothing listens on port 1 of the loopback, so the post fails and the app shows its
		// network error toast.
		MMDHttpPost.baseUrl = "http://127.0.0.1:1/";
		z.findViewById(R.id.zc_step1_tj).performClick();
		TestSupport.waitUntil(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void agreementDialogShowsTheGb2312Text() {
		z.findViewById(R.id.zc_step1_mmdzcxy).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		String agreement = ((TextView) d.findViewById(R.id.zc_mmdxy_html)).getText().toString();
		assertTrue(agreement.startsWith("注册协议"));
		// The agreement is shown as plain text, with its HTML tags removed.
		assertFalse(agreement.contains("<p>"));
		d.findViewById(R.id.zc_mmdxy_gb).performClick();
		assertFalse(d.isShowing());
	}
}
