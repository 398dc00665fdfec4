/*
 * Drives the login screen under Robolectric against the local test server. It covers typing the
 * credentials and tapping the button, automatic login from the saved preferences, the jump into
 * step two of an unfinished registration, and the double-Back exit. The static helpers login, next
 * and screen are also used by MainTabActivityTest, which chains them to follow a login into the
 * screen it starts. Static state such as the unlock flag and User's fields outlives a single test,
 * so setUp clears the flag and tests reset what they rely on.
 */
package com.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.TestSupport;
import com.http.MMDHttpPost;
import com.http.User;
import com.way.pattern.App;
import com.way.pattern.CreateGesturePasswordActivity;
import com.way.pattern.UnlockGesturePasswordActivity;
import com.zalbetro.R;
import com.zc.ZCActivity;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Log in, auto-login, an unfinished registration, double-Back exit. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		// ISUNLOCKED is static, so an unlock left over from another test would let the tabs skip
		// the gesture screens that these tests expect.
		UnlockGesturePasswordActivity.ISUNLOCKED = false;
	}

	/** The login screen as Welcome starts it, with the account and password typed and 登录 tapped. */
	static LoginActivity login(Intent intent, String name, String password) {
		// setup() runs create, start and resume, so the screen is on show and its click handlers
		// work before the fields are filled.
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((EditText) a.findViewById(R.id.login_zh)).setText(name);
		((EditText) a.findViewById(R.id.login_mm)).setText(password);
		a.findViewById(R.id.login_dl).performClick();
		return a;
	}

	/**
	 * Polls with peek, which leaves the intent queued, then takes it with get, which removes it; a
	 * second call therefore waits for the next start rather than returning the same intent.
	 */
	static Intent next(Activity a) throws InterruptedException {
		TestSupport.waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	static String screen(Intent i) {
		return i.getComponent().getClassName();
	}

	/**
	 * The preferences file the app writes after a login; mode 0 is Context.MODE_PRIVATE.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("userlogin", 0);
	}

	@Test
	public void rightPasswordOpensTheTabsAndTheGestureCreateScreen() throws Exception {
		LoginActivity a = login(new Intent(), "13800000000", "123456");
		Intent main = next(a);
		assertEquals(MainTabActivity.class.getName(), screen(main));
		// The tabs read this extra; with no pattern saved, a start from login leads on to gesture
		// creation, as the last assertion checks.
		assertTrue(main.getBooleanExtra("is_from_login", false));
		assertTrue(a.isFinishing());
		// The reply's user name lands in the static User field, and the typed login name, that
		// user name and the password are stored for the next start's automatic login.
		assertEquals("demo", User.userName);
		assertTrue(prefs().getBoolean("is_login", false));
		assertEquals("13800000000", prefs().getString("loginname", null));
		assertEquals("demo", prefs().getString("username", null));
		assertEquals("123456", prefs().getString("password", null));
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, main).setup().get();
		assertEquals(CreateGesturePasswordActivity.class.getName(), screen(shadowOf(tabs).getNextStartedActivity()));
	}

	@Test
	public void nextStartLogsInByItselfAndOpensTheUnlockScreen() throws Exception {
		// Clearing userName after the stored login means the value checked below can only come
		// from the login the screen makes by itself.
		TestSupport.login("demo", "123456");
		// With a pattern saved, the tabs ask for an unlock instead of creating one.
		App.getInstance().getLockPatternUtils().saveLockPattern(Arrays.asList(0, 1, 2, 5));
		User.userName = null;
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The saved password is already in the field when the automatic request goes out.
		assertEquals("123456", ((EditText) a.findViewById(R.id.login_mm)).getText().toString());
		Intent main = next(a);
		assertEquals("demo", User.userName);
		assertTrue(prefs().getBoolean("is_login", false));
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, main).setup().get();
		assertEquals(UnlockGesturePasswordActivity.class.getName(), screen(shadowOf(tabs).getNextStartedActivity()));
	}

	@Test
	public void emptyFieldsWrongPasswordAndNetworkErrorAreRefused() throws Exception {
		LoginActivity a = login(new Intent(), "", "");
		// Empty fields are refused locally in order, account first and then password, so these
		// toasts need no wait.
		assertEquals("请输入用户名/手机/邮箱", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.login_zh)).setText("demo");
		a.findViewById(R.id.login_dl).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.login_mm)).setText("654321");
		a.findViewById(R.id.login_dl).performClick();
		// The wrong password is refused by the server, so its toast arrives later and is waited
		// for.
		TestSupport.waitUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// Nothing listens on port 1 here, so the request fails to connect and the network-error
		// toast follows.
		MMDHttpPost.baseUrl = "http://127.0.0.1:1/";
		a.findViewById(R.id.login_dl).performClick();
		TestSupport.waitUntil(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
		// None of the three refusals started another screen or closed the login screen.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(a.isFinishing());
	}

	@Test
	public void unfinishedRegistrationContinuesAtStepTwoAlsoFromAutoLogin() throws Exception {
		// Only step one of registration is done, through the client directly, leaving an account
		// whose phone step is still open.
		MMDHttpPost.regStep1("newbie", "abc123", "abc123", "13711112222", 1);
		LoginActivity a = login(new Intent(), "newbie", "abc123");
		Intent zc = next(a);
		assertEquals("请完成手机验证", ShadowToast.getTextOfLatestToast());
		assertEquals(ZCActivity.class.getName(), screen(zc));
		// The registration screen is given the flag, the registered phone and the typed account
		// and password, so it can take up at step two.
		assertTrue(zc.getBooleanExtra("reg_not_done", false));
		assertEquals("13711112222", zc.getStringExtra("regNotDonePhone"));
		assertEquals("newbie", zc.getStringExtra("zh"));
		assertEquals("abc123", zc.getStringExtra("mm"));
		// Unlike a successful login, this route leaves the login screen open beneath the
		// registration screen.
		assertFalse(a.isFinishing());
		// Writes what a finished login would store, so the next start logs in automatically and
		// must take the same route.
		prefs().edit().putBoolean("is_login", true).putString("loginname", "newbie").putString("username", "newbie")
				.putString("password", "abc123").commit();
		zc = next(Robolectric.buildActivity(LoginActivity.class).setup().get());
		assertEquals("13711112222", zc.getStringExtra("regNotDonePhone"));
		ZCActivity z = Robolectric.buildActivity(ZCActivity.class, zc).setup().get();
		// With reg_not_done set, step one is hidden, step two is shown and the phone field holds
		// the registered number, fixed against editing.
		assertEquals(View.GONE, z.findViewById(R.id.zc_step1).getVisibility());
		assertEquals(View.VISIBLE, z.findViewById(R.id.zc_step2).getVisibility());
		EditText phone = (EditText) z.findViewById(R.id.zc_step2_yzwb);
		assertEquals("13711112222", phone.getText().toString());
		assertFalse(phone.isEnabled());
	}

	@Test
	public void secondBackWithinTwoSecondsExits() throws Exception {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Set to a non-null value so the exit can be seen clearing it.
		User.login = new JSONObject();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// onKeyDown returns true, consuming the first Back, which only shows the toast; the second
		// press right after finishes the screen.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(a.isFinishing());
		assertNull(User.login);
	}
}
