/*
 * Drives the shared classes directly under Robolectric, without the server, and asserts the rules
 * the screens assume. Each test builds its own activity or object, so the tests do not depend on
 * one another.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import com.Utils.MD5;
import com.http.User;
import com.listview.view.XListView;
import com.main.AppManager;
import com.way.pattern.App;
import com.way.pattern.LockPatternUtils;
import com.widget.adapter.AdsImage;
import com.widget.adapter.IndexImagePageAdapter;
import com.zalbetro.R;

import java.util.Arrays;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules that the screens rest on, in the shared classes. */
@RunWith(RobolectricTestRunner.class)
public class SupportRulesTest {
	@Test
	public void md5IsLowercaseHexOfUtf8() {
		// The expected digests are fixed values. The second input is non-ASCII, so it checks that
		// the text is encoded as UTF-8 before hashing.
		assertEquals("548620b1059f7ea54338b9fdc6936733", new MD5().getMD5ofStr("123456PASSWORD_SALT_PLACEHOLDER"));
		assertEquals("a5b437b191ce8a5515bf4cec5550abe5", new MD5().getMD5ofStr("理财"));
	}

	@Test
	public void strTimeFormatsUnixSeconds() {
		TimeZone saved = TimeZone.getDefault();
		// The default zone is pinned so the formatted output does not depend on the machine, and
		// it is restored in finally so later tests see the original zone.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
		try {
			assertEquals("2025-08-01", User.getStrTime("1754006400", "yyyy-MM-dd"));
			// A null pattern gives date plus hours and minutes; empty or non-numeric input returns
			// an empty string instead of throwing.
			assertEquals("2025-08-01 08:00", User.getStrTime("1754006400", null));
			assertEquals("", User.getStrTime("", null));
			assertEquals("", User.getStrTime("abc", "yyyy-MM-dd"));
		} finally {
			TimeZone.setDefault(saved);
		}
	}

	@Test
	public void appExitFinishesEveryActivity() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		Activity b = Robolectric.buildActivity(Activity.class).setup().get();
		AppManager.getAppManager().addActivity(a);
		AppManager.getAppManager().addActivity(b);
		// Exiting through one activity finishes every registered activity, the one passed in
		// included.
		AppManager.getAppManager().AppExit(a);
		assertTrue(a.isFinishing());
		assertTrue(b.isFinishing());
	}

	@Test
	public void xListViewHasOneHeaderRowAndCallsRefreshAndLoadMore() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		XListView list = new XListView(a, null);
		a.setContentView(list, new FrameLayout.LayoutParams(480, 800));
		list.setAdapter(new ArrayAdapter<String>(a, android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
		// The second setAdapter checks that the header and footer are not added again: the count
		// stays at two items plus one header and one footer, and position 1 is the first item.
		list.setAdapter(new ArrayAdapter<String>(a, android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
		assertEquals("a", list.getItemAtPosition(1));
		assertEquals(4, list.getCount());
		AtomicInteger refresh = new AtomicInteger(), more = new AtomicInteger();
		list.setXListViewListener(new XListView.IXListViewListener() {
			public void onRefresh() {
				refresh.incrementAndGet();
			}

			public void onLoadMore() {
				more.incrementAndGet();
			}
		});
		list.setPullRefreshEnable(true);
		// Clicking the footer before load-more is enabled must not reach onLoadMore.
		list.findViewById(R.id.xlistview_footer_content).performClick();
		assertEquals(0, more.get());
		list.setPullLoadEnable(true);
		list.findViewById(R.id.xlistview_footer_content).performClick();
		assertEquals(1, more.get());
		long t = SystemClock.uptimeMillis();
		// Down at y=10 and up at y=600 is a 590-pixel drag from the top, which with pull refresh
		// enabled must call onRefresh exactly once.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 600, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
		assertEquals(1, refresh.get());
	}

	@Test
	public void lockPatternIsSavedCheckedAndCleared() {
		// The utilities come from App's singleton, so the test first checks that no pattern is
		// saved.
		LockPatternUtils lock = App.getInstance().getLockPatternUtils();
		assertFalse(lock.savedPatternExists());
		lock.saveLockPattern(Arrays.asList(0, 1, 2, 5));
		assertTrue(lock.savedPatternExists());
		assertTrue(lock.checkPattern(Arrays.asList(0, 1, 2, 5)));
		// A pattern that differs only in its last cell is rejected.
		assertFalse(lock.checkPattern(Arrays.asList(0, 1, 2, 4)));
		lock.clearLock();
		assertFalse(lock.savedPatternExists());
	}

	@Test
	public void carouselShowsPagePositionModuloCount() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		AdsImage first = new AdsImage(), second = new AdsImage();
		first.setImageUrl("http://127.0.0.1:1/a.png");
		second.setImageUrl("http://127.0.0.1:1/b.png");
		IndexImagePageAdapter adapter = new IndexImagePageAdapter(a, Arrays.asList(first, second));
		FrameLayout pager = new FrameLayout(a);
		// With two images, position 5 maps to 5 % 2 = 1, the second image. Only the view's pending
		// load URI is checked, by prefix, because the image host cannot be reached.
		View page = (View) adapter.instantiateItem(pager, 5);
		assertTrue(com.nostra13.universalimageloader.core.ImageLoader.getInstance()
				.getLoadingUriForView((android.widget.ImageView) page).startsWith("http://127.0.0.1:1/b.png"));
	}
}
