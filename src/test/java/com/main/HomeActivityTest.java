/*
 * Tests the home tab's dashboard against the seeded loans: the circle's rate and fill, the
 * featured loan card, the banner dots, and the clicks that leave the screen. start builds the tab
 * as its tab spec does. It waits for the loading dialog to close, the sign that the first reply is
 * shown, then advances the clock so the circle finishes. Tests edit loan records in the server's
 * database before calling start, because the tab reads them only when it loads.
 */
package com.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.TestSupport;
import com.main.lc.sub.LcInfoActivity;
import com.main.zh.sub.ZhXTSZActivity;
import com.pascalwelsch.holocircularprogressbar.HoloCircularProgressBar;
import com.zalbetro.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		TestSupport.login("demo", "123456");
	}

	/** The home tab as the tab spec starts it, once its first reply is shown and the circle has run. */
	private static HomeActivity start() throws Exception {
		HomeActivity a = Robolectric.buildActivity(HomeActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup().get();
		TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		TestSupport.advance(1500);
		return a;
	}

	private static String t(HomeActivity root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static JSONObject loan(int id) {
		// find returns the server's live record, so put changes what the next request returns.
		return TestSupport.server.db.find("loans", "id", id);
	}

	@Test
	public void dashboardShowsBannerAndFeaturedLoan() throws Exception {
		HomeActivity a = start();
		assertEquals("当前收益可达", t(a, R.id.sy_cir_title));
		assertEquals("15%", t(a, R.id.rate));
		assertEquals("车辆抵押借款", t(a, R.id.bid_title));
		assertEquals("80000.00元", t(a, R.id.bid_money));
		assertEquals("6个月", t(a, R.id.bid_period));
		ViewGroup dots = a.findViewById(R.id.di);
		assertEquals(2, dots.getChildCount());
		// Two dots match the two banner images; the first is yellow and the second gray.
		assertEquals(a.getColor(R.color.yellow), ((ColorDrawable) dots.getChildAt(0).getBackground()).getColor());
		assertEquals(a.getColor(R.color.gray), ((ColorDrawable) dots.getChildAt(1).getBackground()).getColor());
		// The banner's height is a quarter of the display width, e.g. 480 pixels wide gives 120.
		assertEquals(a.getWindowManager().getDefaultDisplay().getWidth() / 4, a.findViewById(R.id.banner).getLayoutParams().height);
	}

	@Test
	public void featuredLoanAndSettingsOpen() throws Exception {
		HomeActivity a = start();
		// The featured card is loan 2; its intent carries the id as an int, but type and goods as
		// strings.
		a.findViewById(R.id.bid_banner).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(LcInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("id", 0));
		assertEquals("2", next.getStringExtra("type"));
		assertEquals("1", next.getStringExtra("goods"));
		a.findViewById(R.id.title_setting).performClick();
		assertEquals(ZhXTSZActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withoutOpenLoanTheCircleShowsTheTopGain() throws Exception {
		// Status 100 marks the open loans; moving all of them to -1 leaves none to feature.
		for (JSONObject l : TestSupport.server.db.where("loans", "status", 100)) {
			l.put("status", -1);
		}
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).create();
		assertEquals(".0%", t(c.get(), R.id.rate));
		c.start().resume().visible();
		TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		TestSupport.advance(1500);
		// With no open loan, the circle shows the top rate, 15.0%, fills to 0.15, and the loan
		// card is hidden.
		assertEquals("15.0%", t(c.get(), R.id.rate));
		assertEquals(0.15f, ((HoloCircularProgressBar) c.get().findViewById(R.id.holoCircularProgressBar)).getProgress(), 1e-6);
		assertEquals(View.GONE, c.get().findViewById(R.id.bid_banner).getVisibility());
	}

	@Test
	public void circleFillsBfbPercentAndTermsHaveTheirUnits() throws Exception {
		// 20000 invested of loan 2's 80000 fills the circle to 20000 / 80000 = 0.25.
		loan(2).put("invested", 20000);
		HomeActivity a = start();
		assertEquals(0.25f, ((HoloCircularProgressBar) a.findViewById(R.id.holoCircularProgressBar)).getProgress(), 1e-6);
		// Status 120 takes loan 2 out of the choice, and raising loan 3's rate to 20 makes it
		// featured, with its term in days.
		loan(2).put("status", 120);
		loan(3).put("rate", 20);
		assertEquals("30天", t(start(), R.id.bid_period));
		// Rate 30 moves the card to loan 5, whose term shows in a different unit.
		loan(5).put("rate", 30);
		assertEquals("1秒还标", t(start(), R.id.bid_period));
	}
}
