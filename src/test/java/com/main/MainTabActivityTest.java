/*
 * Checks the main tab screen against the local server after a stored login: the five tab buttons
 * and their highlight, the push service it starts, the update prompt when the server reports a
 * newer version, and the gesture gate that decides between creating, unlocking or asking nothing.
 * The gate reads static flags in App and UnlockGesturePasswordActivity that survive between tests,
 * so setUp resets them before each one. The last test follows the forgotten-gesture path with
 * LoginActivityTest's helpers: a new login as the same account keeps the saved pattern, while
 * another account's login removes it.
 */
package com.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.TestSupport;
import com.tencent.android.tpush.service.XGPushService;
import com.way.pattern.App;
import com.way.pattern.CreateGesturePasswordActivity;
import com.way.pattern.LockPatternUtils;
import com.way.pattern.UnlockGesturePasswordActivity;
import com.zalbetro.R;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The tab bar, the gesture gate and its flags, the update prompt, push; account switch clears the gesture. */
@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		TestSupport.login("demo", "123456");
		UnlockGesturePasswordActivity.ISUNLOCKED = false;
		// isBack is set when the screen goes to the background and read on return; a leftover true
		// would bring up the unlock screen straight away.
		App.isBack = false;
		App.startedCount = 0; // no screen of an earlier test is on show
	}

	private static ActivityController<MainTabActivity> tabs(boolean fromLogin) {
		// is_from_login picks the route after a login (gesture creation when no pattern exists)
		// rather than a plain start.
		return Robolectric.buildActivity(MainTabActivity.class, new Intent().putExtra("is_from_login", fromLogin)).setup();
	}

	@Test
	public void tabButtonsSwitchTheTabs() {
		MainTabActivity m = tabs(true).get();
		int[] buttons = {R.id.tab_zh_r, R.id.tab_lc_r, R.id.tab_sc_r, R.id.tab_gy_r, R.id.tab_home_r};
		String[] tags = {"zh", "lc", "sc", "gy", "home"};
		Class<?>[] screens = {ZhActivity.class, LcActivity.class, ScActivity.class, GyActivity.class, HomeActivity.class};
		// Each tap makes its tab current with the matching activity as content, gives the tapped
		// button the highlight colour and leaves the next button transparent; (i + 1) % 5 wraps
		// from the last button back to the first.
		for (int i = 0; i < tags.length; i++) {
			m.findViewById(buttons[i]).performClick();
			assertEquals(tags[i], MainTabActivity.tabHost.getCurrentTabTag());
			assertEquals(screens[i].getName(), shadowOf(shadowOf(MainTabActivity.tabHost).getSpecByTag(tags[i]))
					.getContentAsIntent().getComponent().getClassName());
			assertEquals(Color.rgb(46, 168, 215), ((ColorDrawable) m.findViewById(buttons[i]).getBackground()).getColor());
			assertEquals(0, ((ColorDrawable) m.findViewById(buttons[(i + 1) % 5]).getBackground()).getAlpha());
		}
	}

	@Test
	public void startsThePushService() {
		tabs(true);
		assertEquals(XGPushService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void newerVersionOnTheServerPromptsForTheUpdate() throws Exception {
		// Raising the server's appversion to 1.1 is what makes the start-up check show the update
		// prompt.
		TestSupport.server.db.config.getJSONObject("app").put("appversion", "1.1");
		tabs(true);
		TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals("发现新版本，是否下载安装?", ((TextView) prompt.findViewById(R.id.zh_yhk_dialog_msg)).getText().toString());
		// The prompt uses a shared dialog layout whose share button is hidden here.
		assertEquals(View.GONE, prompt.findViewById(R.id.fenxiang).getVisibility());
		// Confirming replaces the prompt with a progress dialog that stays up while the download
		// runs.
		prompt.findViewById(R.id.zh_yhk_dialog_qd).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// the stand-in package is not signed like this app: it is refused
		TestSupport.waitUntil(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
		// The progress dialog is dismissed once the download fails.
		assertFalse(progress.isShowing());
	}

	@Test
	public void gestureGateAsksAfterBackgroundButNotRightAfterAnUnlock() {
		ActivityController<MainTabActivity> c = tabs(false);
		// Started not from login and with no pattern saved, the gate starts nothing.
		assertNull(shadowOf(c.get()).getNextStartedActivity());
		App.getInstance().getLockPatternUtils().saveLockPattern(Arrays.asList(0, 1, 2, 5));
		// Stopping the screen marks the app as being in the background.
		c.pause().stop();
		assertTrue(App.isBack);
		// On return with a pattern saved the unlock screen starts, and isBack is cleared so it
		// asks only once per return.
		c.restart().start().resume();
		assertEquals(UnlockGesturePasswordActivity.class.getName(),
				shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
		assertFalse(App.isBack);
		// A fresh unlock lets the next return pass without asking, and the flag is used up by that
		// return.
		UnlockGesturePasswordActivity.ISUNLOCKED = true;
		c.pause().stop().restart().start().resume();
		assertNull(shadowOf(c.get()).getNextStartedActivity());
		assertFalse(UnlockGesturePasswordActivity.ISUNLOCKED);
	}

	@Test
	public void forgotGestureLogsInAgainAndAnotherAccountClearsTheGesture() throws Exception {
		// The about tab is made current first, so the later check shows that a login sends the
		// tabs back to home.
		tabs(false).get().findViewById(R.id.tab_gy_r).performClick();
		LockPatternUtils lock = App.getInstance().getLockPatternUtils();
		lock.saveLockPattern(Arrays.asList(0, 1, 2, 5));
		UnlockGesturePasswordActivity u = Robolectric.buildActivity(UnlockGesturePasswordActivity.class).setup().get();
		u.findViewById(R.id.gesturepwd_unlock_forget).performClick();
		Intent forget = shadowOf(u).getNextStartedActivity();
		// The forget button's intent reopens login with the saved password filled in.
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class, forget).setup().get();
		assertEquals("123456", ((EditText) a.findViewById(R.id.login_mm)).getText().toString());
		a.findViewById(R.id.login_dl).performClick();
		assertEquals(CreateGesturePasswordActivity.class.getName(), LoginActivityTest.screen(LoginActivityTest.next(a)));
		assertEquals("home", MainTabActivity.tabHost.getCurrentTabTag());
		assertTrue(lock.savedPatternExists());
		// Logging in from the same intent as another account removes the saved pattern.
		LoginActivityTest.next(LoginActivityTest.login(forget, "lily", "123456"));
		assertFalse(lock.savedPatternExists());
	}
}
