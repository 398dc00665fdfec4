/*
 * Checks the top-up screen's tab bar and back button. Tapping its own tab leaves it open. Tapping
 * the withdrawal tab starts ZHZXTXActivity and finishes this screen. The back button finishes it.
 */
package com.main.zh.sub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.zalbetro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Nothing in the app starts this screen, so it is started as the system would start it. */
@RunWith(RobolectricTestRunner.class)
public class ZHXXCZActivityTest {
	@Test
	public void withdrawTabOpensWithdrawalAndBackCloses() {
		Activity a = Robolectric.buildActivity(ZHXXCZActivity.class).setup().get();
		a.findViewById(R.id.zh_xxcz_radio_xxcz).performClick();
		assertFalse(a.isFinishing());
		a.findViewById(R.id.zh_xxcz_radio_zxtx).performClick();
		assertEquals(ZHZXTXActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
		// A second instance is built here because the first is already finishing after the tab
		// switch, so its back button would prove nothing.
		Activity b = Robolectric.buildActivity(ZHXXCZActivity.class).setup().get();
		b.findViewById(R.id.zh_xxcz_fh).performClick();
		assertTrue(b.isFinishing());
	}
}
