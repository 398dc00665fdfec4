/*
 * Tests the settings screen, which setUp builds fresh for the demo user. Its entries must start
 * their own screens, and logging out must clear the session, finish the tab screen and reset the
 * lock flags. next takes the earliest started intent from Robolectric's queue, so each click is
 * checked before the following click.
 */
package com.main.zh.sub;

import static com.main.zh.sub.ProfileUi.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import com.TestSupport;
import com.http.User;
import com.main.LoginActivity;
import com.main.MainTabActivity;
import com.main.ZhActivity;
import com.main.gy.sub.GyTSActivity;
import com.way.pattern.App;
import com.way.pattern.UnlockGesturePasswordActivity;
import com.zalbetro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZhXTSZActivityTest {
	private ZhXTSZActivity a;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		TestSupport.login("demo", "123456");
		// Clears App.isBack, a static flag that an earlier test may have left set.
		App.isBack = false;
		a = Robolectric.buildActivity(ZhXTSZActivity.class).setup().get();
	}

	private String next() {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void entriesOpenTheirScreens() {
		click(a, R.id.zh_xtsz_xgmm);
		assertEquals(ZHXTSZXGMMActivity.class.getName(), next());
		click(a, R.id.zh_xtsz_ts);
		assertEquals(GyTSActivity.class.getName(), next());
		click(a, R.id.zh_xtsz_ssmm);
		assertEquals(ZhSSMMActivity.class.getName(), next());
		click(a, R.id.zh_xtsz_fh);
		assertTrue(a.isFinishing());
	}

	@Test
	public void logsOut() {
		// Builds a tab activity first so the test can see that logout finishes it as well.
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// Sets both flags so the test can see logout clear them.
		ZhActivity.isWJMM = true;
		UnlockGesturePasswordActivity.ISUNLOCKED = true;
		click(a, R.id.zh_xtsz_tc);
		assertEquals(LoginActivity.class.getName(), next());
		assertTrue(a.isFinishing() && tabs.isFinishing());
		assertNull(User.login);
		assertNull(User.userName);
		assertNull(User.userPassword);
		// Logout sets is_login to false but keeps the username in the userlogin preferences; the
		// default of true makes a missing key fail the assertion.
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("userlogin", Context.MODE_PRIVATE);
		assertFalse(sp.getBoolean("is_login", true));
		assertEquals("demo", sp.getString("username", null));
		assertFalse(ZhActivity.isWJMM || UnlockGesturePasswordActivity.ISUNLOCKED);
	}
}
