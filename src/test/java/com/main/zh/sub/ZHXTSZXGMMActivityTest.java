/*
 * Drives the password screen, which has a login-password tab and a pay-password tab, against the
 * test server. submit types the current, new and confirmation passwords into a tab, presses its
 * button and returns the first toast. Each case therefore checks that toast and then the stored
 * user row. A successful login change ends the session and opens login. A successful pay change
 * finishes the screen, returning RESULT_OK when it was opened from a loan.
 */
package com.main.zh.sub;

import static com.main.zh.sub.ProfileUi.click;
import static com.main.zh.sub.ProfileUi.shown;
import static com.main.zh.sub.ProfileUi.type;
import static com.main.zh.sub.ProfileUi.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.TestSupport;
import com.http.MMDHttpPost;
import com.http.User;
import com.main.LoginActivity;
import com.main.MainTabActivity;
import com.way.pattern.App;
import com.zalbetro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ZHXTSZXGMMActivityTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		// App.isBack is static, so it is reset before each test.
		App.isBack = false;
	}

	private ZHXTSZXGMMActivity open(String name, Intent intent) throws Exception {
		// The screen is created only after login, so it starts with that user's state.
		TestSupport.login(name, "123456");
		return Robolectric.buildActivity(ZHXTSZXGMMActivity.class, intent).setup().get();
	}

	/** Fills current, new and confirmation, submits, and returns the toast (waiting for a server reply if one is asked). */
	private static String submit(Activity a, int[] ids, String... values) throws Exception {
		// ids holds the three fields and then the button, in the order of LOGIN and PAY.
		for (int i = 0; i < 3; i++) {
			type(a, ids[i], values[i]);
		}
		// The reset lets the wait stop on this submit's toast, whether the form refuses at once or
		// the server replies.
		ShadowToast.reset();
		click(a, ids[3]);
		TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * submit depends on this order: current, new, confirmation, then the button.
	 */
	private static final int[] LOGIN = {R.id.zh_xtsz_xgmm_dl_dqmm, R.id.zh_xtsz_xgmm_dl_xmm, R.id.zh_xtsz_xgmm_dl_qrxmm, R.id.zh_xtsz_xgmm_dl_xg};
	private static final int[] PAY = {R.id.zh_xtsz_xgmm_zf_dqmm, R.id.zh_xtsz_xgmm_zf_xmm, R.id.zh_xtsz_xgmm_zf_qrxmm, R.id.zh_xtsz_xgmm_zf_xg};

	private static void payTab(Activity a) throws Exception {
		click(a, R.id.zh_xtsz_xgmm_radio_zf);
		// The pay view is shown only once the tab click is handled, hence the wait.
		TestSupport.waitUntil(() -> shown(a, R.id.zh_xtsz_xgmm_zf_view));
	}

	@Test
	public void changesTheLoginPasswordThenLogsOut() throws Exception {
		ZHXTSZXGMMActivity a = open("demo", null);
		// MainTabActivity is opened so the test can check that logging out finishes it too.
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		assertEquals("修改成功", submit(a, LOGIN, "123456", "654321", "654321"));
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("is_from_logout", false));
		assertTrue(a.isFinishing() && tabs.isFinishing());
		assertNull(User.userName);
		assertNull(User.login);
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("userlogin", Context.MODE_PRIVATE).contains("password"));
		// The server now refuses the old password and accepts the new one.
		assertEquals("false", MMDHttpPost.login("demo", "123456").optString("status"));
		assertEquals("true", MMDHttpPost.login("demo", "654321").optString("status"));
	}

	@Test
	public void loginPasswordFormRefusals() throws Exception {
		ZHXTSZXGMMActivity a = open("demo", null);
		// Each call fills in one failing case and expects its own toast: an empty field, the new
		// password equal to the current one, a mismatched confirmation, or a wrong current
		// password.
		assertEquals("当前密码不能为空", submit(a, LOGIN, "", "654321", "654321"));
		assertEquals("新密码不能为空", submit(a, LOGIN, "123456", "", "654321"));
		assertEquals("确认密码不能为空", submit(a, LOGIN, "123456", "654321", ""));
		assertEquals("新旧密码不能重复，请重新输入", submit(a, LOGIN, "123456", "123456", "123456"));
		assertEquals("新密码与确认新密码不一致，请重新输入", submit(a, LOGIN, "123456", "654321", "654320"));
		assertEquals("当前密码错误", submit(a, LOGIN, "111111", "654321", "654321"));
		// None of the refused attempts changed the stored hash.
		assertEquals("54bc890fcb46b050cb1ac7d9664c10c2", user("demo").getString("pwd_hash"));
	}

	@Test
	public void setsAFirstPayPasswordFromALoan() throws Exception {
		// xinren arrives from a loan, so the pay tab is preselected and the current-password row
		// is hidden. That lets an empty current password through.
		ZHXTSZXGMMActivity a = open("xinren", new Intent().putExtra("is_from_lc", true));
		TestSupport.waitUntil(() -> shown(a, R.id.zh_xtsz_xgmm_zf_view));
		assertTrue(((android.widget.RadioButton) a.findViewById(R.id.zh_xtsz_xgmm_radio_zf)).isChecked());
		assertFalse(shown(a, R.id.zh_xtsz_xgmm_isnull));
		assertEquals("修改成功", submit(a, PAY, "", "111111", "111111"));
		// When opened from the loan, success returns RESULT_OK to the caller and stores the new
		// pay password.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
		assertEquals("111111", user("xinren").getString("paypass"));
	}

	@Test
	public void changesThePayPassword() throws Exception {
		ZHXTSZXGMMActivity a = open("demo", null);
		payTab(a);
		// demo already has a pay password, so the current-password row is shown.
		assertTrue(shown(a, R.id.zh_xtsz_xgmm_isnull));
		assertEquals("修改成功", submit(a, PAY, "123456", "654321", "654321"));
		assertTrue(a.isFinishing());
		assertEquals("654321", user("demo").getString("paypass"));
	}

	@Test
	public void payPasswordFormRefusalsAndTabs() throws Exception {
		ZHXTSZXGMMActivity a = open("demo", null);
		payTab(a);
		assertEquals("当前支付密码不能为空", submit(a, PAY, "", "654321", "654321"));
		assertEquals("新支付密码不能为空", submit(a, PAY, "123456", "", "654321"));
		assertEquals("确认新支付密码不能为空", submit(a, PAY, "123456", "654321", ""));
		assertEquals("新旧密码不能重复，请重新输入", submit(a, PAY, "123456", "123456", "123456"));
		assertEquals("新密码与确认新密码不一致，请重新输入", submit(a, PAY, "123456", "654321", "654320"));
		assertEquals("当前支付密码错误", submit(a, PAY, "111111", "654321", "654321"));
		assertEquals("123456", user("demo").getString("paypass"));
		// The tab buttons swap the two views, and the back button finishes the screen.
		click(a, R.id.zh_xtsz_xgmm_radio_dl);
		assertTrue(shown(a, R.id.zh_xtsz_xgmm_dl_view));
		assertFalse(shown(a, R.id.zh_xtsz_xgmm_zf_view));
		click(a, R.id.zh_xtsz_xgmm_fh);
		assertTrue(a.isFinishing());
	}
}
