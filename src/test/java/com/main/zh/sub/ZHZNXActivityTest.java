package com.main.zh.sub;

import static com.main.ZhActivityTest.cells;
import static com.main.ZhActivityTest.row;
import static com.main.ZhActivityTest.rows;
import static com.main.ZhActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.TestSupport;
import com.zalbetro.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Messages (MSG-1): the user's and everyone's notices, newest first, with working links. */
@RunWith(RobolectricTestRunner.class)
public class ZHZNXActivityTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		TestSupport.login("demo", "123456");
	}

	@Test
	public void messagesWithLinks() throws Exception {
		TestSupport.server.db.notice(TestSupport.server.db.find("users", "id", 2), "给别人的", "不应出现");
		ZHZNXActivity a = Robolectric.buildActivity(ZHZNXActivity.class, tap(R.id.zh_znx)).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.zh_znx_listview);
		TestSupport.waitUntil(() -> lv.getAdapter() != null);
		assertEquals(2, rows(lv));
		View r = row(lv, 0);
		assertEquals("平台公告|红包活动开始了，详见活动页面|" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(1764547200000L)),
				cells(r, R.id.zh_znx_listview_title, R.id.zh_znx_listview_zw, R.id.zh_znx_listview_time));
		TextView body = (TextView) r.findViewById(R.id.zh_znx_listview_zw);
		URLSpan[] links = ((Spanned) body.getText()).getSpans(0, body.length(), URLSpan.class);
		assertEquals("http://www.lendapp.example/", links[0].getURL());
		assertTrue(body.getMovementMethod() instanceof LinkMovementMethod);
		assertEquals("投标成功", cells(row(lv, 1), R.id.zh_znx_listview_title));
	}
}
