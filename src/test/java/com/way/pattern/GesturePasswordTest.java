/*
 * Tests the gesture screens by dispatching touch events onto their lock grids. The create screen
 * rejects a gesture of fewer than four cells, asks for a second drawing and saves the gesture when
 * both drawings match. The unlock screen rejects another gesture, ignores Back, and on the saved
 * gesture sets UnlockGesturePasswordActivity.ISUNLOCKED and finishes. setUp clears the saved
 * gesture and the flag, so each test starts with no gesture and the screen locked.
 */
package com.way.pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.main.LoginActivity;
import com.zalbetro.R;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Drawing a gesture on the 3×3 grid to create it and to unlock. */
@RunWith(RobolectricTestRunner.class)
public class GesturePasswordTest {
	@Before
	public void setUp() {
		App.getInstance().getLockPatternUtils().clearLock();
		UnlockGesturePasswordActivity.ISUNLOCKED = false;
	}

	/** Draws through the cells (0..8, row by row) with one finger, as a user does. */
	private static void draw(View grid, int... cells) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < cells.length; i++) {
			// Aims at each cell's centre using column = cell % 3 and row = cell / 3, scaled by a
			// third of the grid's size; cell 5, for example, is column 2, row 1, so x = 2.5 ×
			// width / 3.
			float x = (cells[i] % 3 + 0.5f) * grid.getWidth() / 3, y = (cells[i] / 3 + 0.5f) * grid.getHeight() / 3;
			// The first cell presses down and every later cell is a move, all with the same
			// timestamp; a single ACTION_UP at the last cell ends the stroke.
			grid.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
			if (i == cells.length - 1) {
				grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
			}
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void createsAGestureDrawnTwice() {
		Activity a = Robolectric.buildActivity(CreateGesturePasswordActivity.class).setup().get();
		View grid = a.findViewById(R.id.gesturepwd_create_lockview);
		// Three cells are fewer than the four required, so nothing is recorded.
		draw(grid, 0, 1, 2);
		assertEquals("至少连接4个点，请重新绘制", text(a, R.id.gesturepwd_create_text));
		draw(grid, 0, 1, 2, 5);
		assertEquals("请再次绘制手势密码", text(a, R.id.gesturepwd_create_text));
		// The second drawing differs from 0, 1, 2, 5, so it is rejected and nothing is saved; the
		// next two drawings start over as a first and a second.
		draw(grid, 0, 1, 2, 4);
		assertEquals("与第一次绘制不一致，请重新绘制", text(a, R.id.gesturepwd_create_text));
		assertFalse(App.getInstance().getLockPatternUtils().savedPatternExists());
		draw(grid, 0, 3, 6, 7);
		draw(grid, 0, 3, 6, 7);
		assertEquals("手势密码设置成功", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		// checkPattern confirms that the stored gesture is 0, 3, 6, 7.
		assertTrue(App.getInstance().getLockPatternUtils().checkPattern(Arrays.asList(0, 3, 6, 7)));
	}

	@Test
	public void unlocksWithTheSavedGestureOnly() {
		App.getInstance().getLockPatternUtils().saveLockPattern(Arrays.asList(0, 3, 6, 7));
		Activity a = Robolectric.buildActivity(UnlockGesturePasswordActivity.class).setup().get();
		View grid = a.findViewById(R.id.gesturepwd_unlock_lockview);
		draw(grid, 0, 1, 2, 5);
		assertEquals("手势密码错误，请重新绘制", text(a, R.id.gesturepwd_unlock_text));
		assertFalse(UnlockGesturePasswordActivity.ISUNLOCKED);
		assertFalse(a.isFinishing());
		// Back is sent as a key-down event followed by a key-up event.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(a.isFinishing()); // Back leaves the app: the lock stays
		assertFalse(UnlockGesturePasswordActivity.ISUNLOCKED);
		draw(grid, 0, 3, 6, 7);
		assertTrue(UnlockGesturePasswordActivity.ISUNLOCKED);
		assertTrue(a.isFinishing());
	}
}
