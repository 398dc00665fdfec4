/*
 * Runs the splash screen under Robolectric, moving time on with TestSupport.advance. The advert
 * fetched from the server is shown for its own time with a skip button, and then login starts. The
 * skip button starts login at once and the advert's end then starts nothing more; Back before the
 * steps, and an advert switched off on the server, are covered too. start() waits for the splash's
 * own threads to end before moving the clock, so every test begins with the advert reply already
 * handled.
 */
package com.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.TestSupport;
import com.zalbetro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The splash shows the server's advert for its seconds, then login; no advert, login at 2 s. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	private static WelcomeActivity start() throws InterruptedException {
		WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// the advert request (and its picture) ends well within the 2 s the splash waits
		TestSupport.waitUntil(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().startsWith(WelcomeActivity.class.getName())));
		// The wait above ends once no live thread's class is WelcomeActivity or one nested in it;
		// only then is the clock moved past the splash's first 2000 ms.
		TestSupport.advance(2000);
		return w;
	}

	@Test
	public void advertThenLogin() throws Exception {
		WelcomeActivity w = start();
		assertEquals(View.VISIBLE, w.findViewById(R.id.xyb).getVisibility());
		assertNotNull(w.findViewById(R.id.img).getBackground());
		// The advert holds login back until its own time has run; 3000 ms more passes it.
		assertNull(shadowOf(w).peekNextStartedActivity());
		TestSupport.advance(3000);
		assertEquals(LoginActivity.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void nextStepOpensLoginAtOnceAndTheAdvertsEndStartsNothingMore() throws Exception {
		WelcomeActivity w = start();
		w.findViewById(R.id.xyb).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
		assertTrue(w.isFinishing());
		TestSupport.advance(3000);
		// The earlier get removed the first intent, so null here means the advert's end did not
		// start a second login.
		assertNull(shadowOf(w).getNextStartedActivity());
	}

	@Test
	public void backBeforeTheStepsStartsNothing() throws Exception {
		ActivityController<WelcomeActivity> c = Robolectric.buildActivity(WelcomeActivity.class).setup();
		c.get().onBackPressed();
		// The screen is destroyed before the clock moves, and 10000 ms is past every pending step,
		// so any start would have shown up here.
		c.pause().stop().destroy();
		TestSupport.advance(10000);
		assertNull(shadowOf(c.get()).getNextStartedActivity());
	}

	@Test
	public void refusedAdvertGoesStraightToLogin() throws Exception {
		// With the advert switched off on the server, the skip button stays hidden and login
		// starts right after the first wait.
		TestSupport.server.db.config.getJSONObject("advert").put("on", false);
		WelcomeActivity w = start();
		assertEquals(View.GONE, w.findViewById(R.id.xyb).getVisibility());
		assertEquals(LoginActivity.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
	}
}
