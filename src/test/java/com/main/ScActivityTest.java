/*
 * Tests the shop tab's list against the local server: the first page, load-more from the footer,
 * the category filter in the popup menu, opening an item and going back to all goods. reload knows
 * a load has ended only when the list's adapter is replaced, so each reply handled by
 * ScActivity.thread must set a new adapter rather than change the old one. rows and text read
 * through the header that XListView adds, which shifts every adapter position by one.
 */
package com.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.TestSupport;
import com.listview.view.XListView;
import com.main.sc.sub.ScInfoActivity;
import com.zalbetro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScActivityTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		TestSupport.login("demo", "123456");
	}

	static int rows(ListView l) {
		// XListView wraps its data adapter to add the header and footer, so the wrapped adapter's
		// count is the data rows only.
		return ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter().getCount();
	}

	/** Does what the user does, lays the shown list out (as pictures coming in do) before the reply is handled, then waits for the list it brings. */
	static void reload(ListView l, Runnable userAction) throws Exception {
		ListAdapter old = l.getAdapter();
		userAction.run();
		TestSupport.layOutBeforeReply(ScActivity.thread.class, l);
		// Compared by identity: only a newly set adapter ends the wait, so an adapter changed in
		// place would not count.
		TestSupport.waitUntil(() -> l.getAdapter() != old);
	}

	static String text(ListView l, int position, int id) {
		// Builds the row afresh at an adapter position that counts the header at 0, so position 1
		// is the first good.
		return ((TextView) l.getAdapter().getView(position, null, l).findViewById(id)).getText().toString();
	}

	/** The shop tab lists 20 goods, loads more, filters by a category and opens an item. */
	@Test
	public void browseLoadMoreFilterAndOpen() throws Exception {
		ScActivity a = Robolectric.buildActivity(ScActivity.class).setup().get();
		XListView l = a.findViewById(R.id.sc_listview);
		TestSupport.waitUntil(() -> l.getAdapter() != null);
		assertEquals(20, rows(l));
		assertEquals("面膜套装", text(l, 1, R.id.sc_listview_title));
		assertEquals("所需积分：300", text(l, 1, R.id.sc_listview_jf));

		reload(l, () -> l.findViewById(R.id.xlistview_footer_content).performClick());
		// The second page adds two goods, 22 in all; position 22 is the last of them once the
		// header is counted.
		assertEquals(22, rows(l));
		assertEquals("购买次数：2", text(l, 22, R.id.sc_listview_jl));

		a.findViewById(R.id.sc_nav_type).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Picking the digital-products entry renames the menu button and filters the list down to
		// four goods.
		reload(l, () -> menu.getContentView().findViewById(R.id.sc_nav_popupwindows_smcp).performClick());
		assertEquals("数码产品 ▼", ((TextView) a.findViewById(R.id.sc_nav_type)).getText().toString());
		assertEquals(4, rows(l));
		assertEquals("智能手环", text(l, 1, R.id.sc_listview_title));

		// Position 1 is the first data row; its intent carries that good's id, 4 here.
		l.performItemClick(null, 1, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ScInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(4, next.getIntExtra("id", 0));

		reload(l, () -> menu.getContentView().findViewById(R.id.sc_nav_popupwindows_qbsp).performClick());
		// The all-goods entry brings back the full list of 22 rows.
		assertEquals(22, rows(l));
	}
}
