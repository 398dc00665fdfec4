/*
 * Drives the gesture-reset screen through Robolectric, logged in as demo against the test server.
 * The login password must match before the gesture-creation screen starts and this screen
 * finishes, and the back control finishes the screen. With a gesture saved, a pause-stop-restart
 * round trip makes the screen start the unlock screen. setUp resets the static flags on
 * UnlockGesturePasswordActivity, App and LcInfoActivity before each test, because static fields
 * keep their values from one test to the next in the same JVM.
 */
package com.main.zh.sub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.TestSupport;
import com.main.lc.sub.LcInfoActivity;
import com.way.pattern.App;
import com.way.pattern.CreateGesturePasswordActivity;
import com.way.pattern.UnlockGesturePasswordActivity;
import com.zalbetro.R;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Re-create the gesture after typing the login password, or go back; the gesture gate of the sub-screens. */
@RunWith(RobolectricTestRunner.class)
public class ZhSSMMActivityTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		TestSupport.login("demo", "123456");
		// Each test starts locked; the unlock screen sets this flag to true once the right gesture
		// is drawn, as GesturePasswordTest shows.
		UnlockGesturePasswordActivity.ISUNLOCKED = false;
		App.isBack = false;
		App.startedCount = 0; // no screen of an earlier test is on show
		LcInfoActivity.isBidShare = false; // an earlier test may have shared a bid
	}

	@Test
	public void rightLoginPasswordOpensTheGestureCreateScreen() {
		ZhSSMMActivity s = Robolectric.buildActivity(ZhSSMMActivity.class).setup().get();
		EditText password = (EditText) s.findViewById(R.id.zh_xtsz_ssmm_mm);
		password.setText("654321");
		s.findViewById(R.id.zh_xtsz_ssmm_xyb).performClick();
		// The first attempt uses 654321, not the login password 123456 from setUp, so only a toast
		// appears and no activity is started.
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(s).getNextStartedActivity());
		password.setText("123456");
		s.findViewById(R.id.zh_xtsz_ssmm_xyb).performClick();
		assertEquals(CreateGesturePasswordActivity.class.getName(),
				shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		assertTrue(s.isFinishing());
	}

	@Test
	public void backClosesTheScreen() {
		ZhSSMMActivity s = Robolectric.buildActivity(ZhSSMMActivity.class).setup().get();
		s.findViewById(R.id.zh_xtsz_ssmm_fh).performClick();
		assertTrue(s.isFinishing());
	}

	@Test
	public void subScreenAsksForTheGestureAfterBackground() {
		// Saves a four-cell gesture (cells 0, 1, 2, 5) so that a lock exists before the screen
		// comes up.
		App.getInstance().getLockPatternUtils().saveLockPattern(Arrays.asList(0, 1, 2, 5));
		ActivityController<ZhSSMMActivity> c = Robolectric.buildActivity(ZhSSMMActivity.class).setup();
		// On first show nothing is started; the unlock screen appears only after the lifecycle
		// round trip below.
		assertNull(shadowOf(c.get()).getNextStartedActivity());
		// Walks the activity through background and return the way Home and reopening would, which
		// is what makes the screen ask for the gesture.
		c.pause().stop().restart().start().resume();
		assertEquals(UnlockGesturePasswordActivity.class.getName(),
				shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
		assertFalse(App.isBack);
	}
}
