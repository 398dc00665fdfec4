/*
 * Opens the promotion-record screen for demo with the intent that tapping zh_tgjl_but yields, and
 * checks the three figures the screen fills from the server. It then opens the screen again after
 * changing the stored password and waits for the failure toast.
 */
package com.main.zh.sub;

import static com.main.ZhActivityTest.cells;
import static com.main.ZhActivityTest.tap;
import static org.junit.Assert.assertEquals;

import com.TestSupport;
import com.http.User;
import com.zalbetro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The promotion record. */
@RunWith(RobolectricTestRunner.class)
public class ZhTGJLActivityTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		TestSupport.login("demo", "123456");
	}

	@Test
	public void promotionTotalsAndRefusal() throws Exception {
		ZhTGJLActivity a = Robolectric.buildActivity(ZhTGJLActivity.class, tap(R.id.zh_tgjl_but)).setup().get();
		// The figures arrive from a background request, so the test polls until the first cell has
		// text and only then compares all three.
		TestSupport.waitUntil(() -> cells(a.getWindow().getDecorView(), R.id.zh_tgjl_tgzz).length() > 0);
		assertEquals("120|80|1", cells(a.getWindow().getDecorView(), R.id.zh_tgjl_tgzz, R.id.zh_tgjl_kyz, R.id.zh_tgjl_xxrs));
		// Changing only the in-memory password is enough to make the next request fail.
		User.userPassword = "654321"; // a session the server no longer accepts
		Robolectric.buildActivity(ZhTGJLActivity.class).setup();
		TestSupport.waitUntil(() -> "获取失败".equals(ShadowToast.getTextOfLatestToast()));
	}
}
