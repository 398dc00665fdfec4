/*
 * Tests the personal details screen, which loads the profile from the test server and lets the
 * user fill in a missing real name, ID number or delivery address through small dialogs. open logs
 * in and waits until the real-name label has its prefix. enter drives one dialog from start to
 * finish and returns the toast it produced. A filled profile shows 修改 (change) or no action on
 * each field and sends the change links to the verification screen; an empty profile shows 填写
 * (fill in).
 */
package com.main.zh.sub;

import static com.main.zh.sub.ProfileUi.click;
import static com.main.zh.sub.ProfileUi.shown;
import static com.main.zh.sub.ProfileUi.text;
import static com.main.zh.sub.ProfileUi.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.TestSupport;
import com.http.MMDHttpPost;
import com.http.User;
import com.way.pattern.App;
import com.zalbetro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ZhGRXXActivityTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		// App.isBack is a static flag shared between tests, so it is reset before each one.
		App.isBack = false;
	}

	private ZhGRXXActivity open(String name) throws Exception {
		TestSupport.login(name, "123456");
		ZhGRXXActivity a = Robolectric.buildActivity(ZhGRXXActivity.class).setup().get();
		// The label gaining its 真实姓名： prefix marks the end of the profile load.
		TestSupport.waitUntil(() -> text(a, R.id.zh_grxx_zsxm).startsWith("真实姓名："));
		return a;
	}

	/** Opens the entry dialog behind a label, types the value, confirms, and waits for the toast. */
	private static String enter(ZhGRXXActivity a, int label, int field, int ok, String value) throws Exception {
		click(a, label);
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(field)).setText(value);
		// Toasts are cleared before confirming, so the wait below matches only the reply to this
		// entry.
		ShadowToast.reset();
		d.findViewById(ok).performClick();
		TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		// Advancing by zero runs the tasks already queued on the main looper, so labels updated
		// after the toast are in place before the caller reads them.
		TestSupport.advance(0);
		return ShadowToast.getTextOfLatestToast();
	}

	private static String next(ZhGRXXActivity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void showsAFilledProfile() throws Exception {
		ZhGRXXActivity a = open("demo");
		assertEquals("真实姓名：张三", text(a, R.id.zh_grxx_zsxm));
		// With the name and ID filled in, their action labels are hidden.
		assertFalse(shown(a, R.id.zh_grxx_zsxm_zt));
		assertFalse(shown(a, R.id.zh_grxx_sfzh_zt));
		assertEquals("性别：男", text(a, R.id.zh_grxx_xb));
		assertEquals("出生日期：1990-01-01", text(a, R.id.zh_grxx_csrq));
		assertEquals("手机号码：13800000000", text(a, R.id.zh_grxx_sjhm));
		assertEquals("修改", text(a, R.id.zh_grxx_sjhm_zt));
		assertEquals("邮箱地址：demo@example.com", text(a, R.id.zh_grxx_yxdz));
		assertEquals("修改", text(a, R.id.zh_grxx_yxdz_zt));
		assertEquals("收货地址：北京市朝阳区示例路1号", text(a, R.id.zh_grxx_shdz));
		// The phone and email 修改 links both open ZhRZXXActivity.
		click(a, R.id.zh_grxx_sjhm_zt);
		assertEquals(ZhRZXXActivity.class.getName(), next(a));
		click(a, R.id.zh_grxx_yxdz_zt);
		assertEquals(ZhRZXXActivity.class.getName(), next(a));
	}

	@Test
	public void entersTheRealName() throws Exception {
		ZhGRXXActivity a = open("xinren");
		assertEquals("填写", text(a, R.id.zh_grxx_zsxm_zt));
		assertEquals("认证", text(a, R.id.zh_grxx_sjhm_zt));
		assertEquals("认证", text(a, R.id.zh_grxx_yxdz_zt));
		// After saving, the name's action turns to 认证 (verify); tapping it then opens the
		// verification screen instead of the dialog.
		assertEquals("真实姓名填写成功", enter(a, R.id.zh_grxx_zsxm_zt, R.id.zh_grxx_addname_name, R.id.zh_grxx_addname_qd, "王五"));
		TestSupport.waitUntil(() -> "认证".equals(text(a, R.id.zh_grxx_zsxm_zt)));
		assertEquals("真实姓名：王五", text(a, R.id.zh_grxx_zsxm));
		assertEquals("王五", user("xinren").getString("truename"));
		click(a, R.id.zh_grxx_zsxm_zt);
		assertEquals(ZhRZXXActivity.class.getName(), next(a));
	}

	@Test
	public void entersTheIdNumber() throws Exception {
		ZhGRXXActivity a = open("xinren");
		assertEquals("填写", text(a, R.id.zh_grxx_sfzh_zt));
		// Gender stays hidden until an ID number exists. After the number is entered, the screen
		// shows gender and a birth date that matches the number's 19950505 part.
		assertFalse(shown(a, R.id.zh_grxx_xb));
		assertEquals("身份证填写成功", enter(a, R.id.zh_grxx_sfzh_zt, R.id.zh_grxx_addsfzh_sfzh, R.id.zh_grxx_addsfzh_qd, "11010119950505123X"));
		TestSupport.waitUntil(() -> shown(a, R.id.zh_grxx_xb));
		assertEquals("身份证号码：11010119950505123X", text(a, R.id.zh_grxx_sfzh));
		assertEquals("认证", text(a, R.id.zh_grxx_sfzh_zt));
		assertEquals("性别：男", text(a, R.id.zh_grxx_xb));
		assertEquals("出生日期：1995-05-05", text(a, R.id.zh_grxx_csrq));
	}

	@Test
	public void entersTheAddress() throws Exception {
		ZhGRXXActivity a = open("xinren");
		assertEquals("填写", text(a, R.id.zh_grxx_shdz_zt));
		assertEquals("收货地址填写成功", enter(a, R.id.zh_grxx_shdz_zt, R.id.zh_grxx_addshdz_shdz, R.id.zh_grxx_addshdz_qd, "上海市浦东新区1号"));
		TestSupport.waitUntil(() -> "修改".equals(text(a, R.id.zh_grxx_shdz_zt)));
		assertEquals("收货地址：上海市浦东新区1号", text(a, R.id.zh_grxx_shdz));
		assertEquals("上海市浦东新区1号", user("xinren").getString("address"));
	}

	@Test
	public void refusedEntriesAndAFailedLoadEachToastOnce() throws Exception {
		ZhGRXXActivity a = open("xinren");
		// Each refusal comes back as the toast, and the refused ID leaves the stored identity
		// empty.
		assertEquals("收货地址填写失败，内容不能为空", enter(a, R.id.zh_grxx_shdz_zt, R.id.zh_grxx_addshdz_shdz, R.id.zh_grxx_addshdz_qd, ""));
		assertEquals("身份证填写失败，身份证号码格式不正确", enter(a, R.id.zh_grxx_sfzh_zt, R.id.zh_grxx_addsfzh_sfzh, R.id.zh_grxx_addsfzh_qd, "12345"));
		assertEquals("", user("xinren").getString("identity"));

		// A wrong stored password makes the profile load fail.
		User.userPassword = "654321";
		ShadowToast.reset();
		Robolectric.buildActivity(ZhGRXXActivity.class).setup();
		TestSupport.waitUntil(() -> ShadowToast.shownToastCount() > 0);
		// Sleeping and then running the queued tasks gives any second toast time to appear, so the
		// count of 1 shows that the failure is reported once.
		Thread.sleep(300);
		TestSupport.advance(0);
		assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShadowToast.shownToastCount());

		// with no profile loaded at all (network error), "填写" still opens the entry dialogs
		User.userPerson = null;
		// userPerson is cleared first so no earlier profile remains. The closed port then makes
		// the load fail with 网络异常.
		MMDHttpPost.baseUrl = "http://127.0.0.1:1/wechat.php/Api/";
		ZhGRXXActivity c = Robolectric.buildActivity(ZhGRXXActivity.class).setup().get();
		TestSupport.waitUntil(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
		click(c, R.id.zh_grxx_zsxm_zt);
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.zh_grxx_addname_name));
		click(c, R.id.zh_grxx_sfzh_zt);
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.zh_grxx_addsfzh_sfzh));
	}
}
