/*
 * Tests the about tab, GyActivity, against the server with the demo user logged in. setUp starts a
 * fresh server, logs in and waits for the tab's list adapter, because the list is filled by a
 * background request. follow turns each intent the screen starts into a real activity, so the page
 * it opens can be checked. The update tests change the server's app version and package URL and
 * set the package signatures the platform reports. They then follow the prompt through to the
 * install intent or the failure toasts.
 */
package com.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.TestSupport;
import com.http.User;
import com.main.gy.sub.GyGYMMD2Activity;
import com.main.gy.sub.GyGYMMDActivity;
import com.main.gy.sub.GyWZGGActivity;
import com.zalbetro.R;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** The about tab: its list of pages, the built-in pages, the manual update check and logout. */
@RunWith(RobolectricTestRunner.class)
public class GyActivityTest {
	private ActivityController<GyActivity> tab;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		TestSupport.login("demo", "123456");
		// setup runs create, start and resume, which sends the list request.
		tab = Robolectric.buildActivity(GyActivity.class, new Intent(RuntimeEnvironment.getApplication(), GyActivity.class)).setup();
		ListView list = tab.get().findViewById(R.id.gy_lv);
		// The adapter is set only when the reply arrives, so every test starts after that point.
		TestSupport.waitUntil(() -> list.getAdapter() != null);
	}

	/** Starts the activity that the screen has just started, with the intent it gave. */
	public static <T extends Activity> T follow(Activity from, Class<T> c) {
		Intent i = shadowOf(from).getNextStartedActivity();
		// Checking the class first gives a clear failure when the screen opened some other
		// activity.
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	private void tapRow(int i) {
		ListView list = tab.get().findViewById(R.id.gy_lv);
		// getView builds a fresh row to pass as the clicked view; the position and the id are both
		// the row index.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	/** The update prompt, once it shows. */
	private static Dialog prompt() throws InterruptedException {
		// Requiring the message view as well means a showing dialog without it does not count as
		// the prompt.
		TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.zh_yhk_dialog_msg) != null);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void newsListOpensArticleAndAnnouncements() throws Exception {
		ListView list = tab.get().findViewById(R.id.gy_lv);
		// The three rows come from the server's seeded pages; the first opens an article whose
		// title matches the row.
		assertEquals(3, list.getCount());
		assertEquals("公司简介", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
		tapRow(0);
		GyGYMMD2Activity article = follow(tab.get(), GyGYMMD2Activity.class);
		assertEquals("公司简介", ((TextView) article.findViewById(R.id.gy_gymmd_nav_title)).getText().toString());
		WebView web = article.findViewById(R.id.gy_gymmd_textview);
		TestSupport.waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		// the reply's twice-escaped HTML comes out as markup
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		// The prefix covers the unescaped heading markup and the start of the body.
		assertTrue(html, html.startsWith("<div class='Content_Over'><h3>公司简介</h3><p style=\"text-indent:2em\">示例平台"));
		tapRow(2);
		// follow consumes the started intent, so the intent check below starts clean.
		follow(tab.get(), GyWZGGActivity.class);
		// back on the tab, the list is fetched again
		TestSupport.server.db.insert("about_pages", new JSONObject().put("title", "团队介绍").put("type", "1").put("content", "<p>团队</p>"));
		// Pausing and resuming sends the list request again, so the inserted page must show as a
		// fourth row.
		tab.pause().resume();
		TestSupport.waitUntil(() -> list.getCount() == 4);
	}

	@Test
	public void builtInPages() {
		// Each entry pairs the nav-bar title expected with a phrase that the page's fixed text
		// must contain.
		String[][] pages = { { "关于示例平台", "企业宗旨" }, { "平台规则", "利息管理" }, { "联系我们", "客服电话" } };
		int[] ids = { R.id.gy_gymmd, R.id.gy_ptgz, R.id.gy_lxwm };
		for (int i = 0; i < 3; i++) {
			// Each round's follow consumes that round's intent, so the next click's intent is the
			// next one read.
			tab.get().findViewById(ids[i]).performClick();
			GyGYMMDActivity page = follow(tab.get(), GyGYMMDActivity.class);
			assertEquals(pages[i][0], ((TextView) page.findViewById(R.id.gy_gymmd_nav_title)).getText().toString());
			assertTrue(((TextView) page.findViewById(R.id.gy_gymmd_textview)).getText().toString().contains(pages[i][1]));
		}
	}

	/** Has the platform read the package at apk, as it reads a real one, as this app signed with this app's key. */
	private static void signedLikeThisApp(File apk) {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		// Any signature works, as long as the installed package and the archive report the same
		// one.
		Signature[] key = { new Signature("0a0b") };
		// The installed package's info is changed in place.
		pm.getInternalMutablePackageInfo("com.zalbetro").signatures = key;
		PackageInfo archive = new PackageInfo();
		archive.packageName = "com.zalbetro";
		archive.signatures = key;
		// The package manager then reports this info for the download path, whatever bytes the
		// file holds.
		pm.setPackageArchiveInfo(apk.getPath(), archive);
	}

	@Test
	public void manualUpdateCheck() throws Exception {
		tab.get().findViewById(R.id.gy_version).performClick();
		// At the seeded version, the check reports "up to date" with a toast instead of a prompt.
		TestSupport.waitUntil(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));

		// Raising the server's version above the app's makes the next check offer an update.
		TestSupport.server.db.config.getJSONObject("app").put("appversion", "1.1");
		tab.get().findViewById(R.id.gy_version).performClick();
		Dialog prompt = prompt();
		assertEquals("发现新版本，是否下载安装?", ((TextView) prompt.findViewById(R.id.zh_yhk_dialog_msg)).getText().toString());
		// The download is expected at the external storage root, named after the new version.
		File apk = new File(Environment.getExternalStorageDirectory(), "MMD1.1.apk");
		// This is registered before the confirm click, so the check made after the download finds
		// matching signatures.
		signedLikeThisApp(apk);
		prompt.findViewById(R.id.zh_yhk_dialog_qd).performClick();
		// The tab finishes once the install intent is sent, so waiting for that marks the end of
		// the download.
		TestSupport.waitUntil(() -> tab.get().isFinishing());
		Intent install = shadowOf(tab.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
		// A non-empty file shows that the download actually wrote bytes.
		assertTrue(Files.size(apk.toPath()) > 0);
	}

	@Test
	public void updateCheckFailures() throws Exception {
		// a package already in shared storage under the update's name (left by another app, or cut short) and a
		// download that are not signed like this app are not installed
		File apk = new File(Environment.getExternalStorageDirectory(), "MMD1.1.apk");
		Files.write(apk.toPath(), new byte[] { 1, 2, 3 });
		TestSupport.server.db.config.getJSONObject("app").put("appversion", "1.1");
		tab.get().findViewById(R.id.gy_version).performClick();
		prompt().findViewById(R.id.zh_yhk_dialog_qd).performClick();
		TestSupport.waitUntil(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
		// No install is started, and the file that was not signed like this app is removed.
		assertNull(shadowOf(tab.get()).getNextStartedActivity());
		assertFalse(apk.exists());
		// a package that cannot be fetched
		TestSupport.server.db.config.getJSONObject("app").put("appurl", TestSupport.server.base + "/missing.apk");
		tab.get().findViewById(R.id.gy_version).performClick();
		Dialog prompt = prompt();
		// The toast is reset after the prompt shows, so the failure toast seen next comes from
		// this download, not the earlier one.
		ShadowToast.reset();
		prompt.findViewById(R.id.zh_yhk_dialog_qd).performClick();
		TestSupport.waitUntil(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// no server
		TestSupport.server.stop();
		tab.get().findViewById(R.id.gy_version).performClick();
		TestSupport.waitUntil(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void logoutEndsTheSession() {
		tab.get().findViewById(R.id.gy_tc).performClick();
		// Logout finishes the tab, clears the User statics and starts the login screen with
		// is_from_logout set.
		assertTrue(tab.get().isFinishing());
		assertNull(User.login);
		assertNull(User.userName);
		Intent toLogin = shadowOf(tab.get()).getNextStartedActivity();
		assertTrue(toLogin.getBooleanExtra("is_from_logout", false));
		// With a default of true, this passes only when is_login is stored as false.
		assertFalse(tab.get().getSharedPreferences("userlogin", 0).getBoolean("is_login", true));
		// the login screen opens without logging in again: the name is kept, the password is not filled in
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		assertEquals("demo", ((TextView) login.findViewById(R.id.login_zh)).getText().toString());
		assertEquals("", ((TextView) login.findViewById(R.id.login_mm)).getText().toString());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
