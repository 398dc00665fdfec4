/*
 * Lock screen shown over the app. A pattern matching the saved hash sets ISUNLOCKED and closes the
 * screen; a wrong one turns the grid red and asks for a retry. The forget link opens login with
 * "is_forget" set and closes the lock. Back sends the whole task to the background instead of
 * finishing.
 */
package com.way.pattern;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.main.LoginActivity;
import com.zalbetro.R;

import java.util.List;

/**
 * @todo 手势密码解锁
 * */
public class UnlockGesturePasswordActivity extends Activity {
	// Set on a successful unlock; the next screen's onResume reads and clears it.
	public static boolean ISUNLOCKED = false;
	// HomeActivity skips its refresh while this is true; nothing sets it.
	public static boolean FLAG_NOTIFY_HOME = false;
	private TextView gesturepwd_unlock_text;
	private LockPatternView gesturepwd_unlock_lockview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gesturepassword_unlock);
		gesturepwd_unlock_text = (TextView) findViewById(R.id.gesturepwd_unlock_text);
		gesturepwd_unlock_lockview = (LockPatternView) findViewById(R.id.gesturepwd_unlock_lockview);
		gesturepwd_unlock_lockview.setOnPatternListener(new LockPatternView.OnPatternListener() {
			@Override
			public void onPatternDetected(List<Integer> pattern) {
				// A wrong pattern stays on screen in red until the next touch clears it.
				if (App.getInstance().getLockPatternUtils().checkPattern(pattern)) {
					ISUNLOCKED = true;
					// Finishing uncovers the screen that was below the lock.
					finish();
				} else {
					gesturepwd_unlock_lockview.setDisplayMode(LockPatternView.DisplayMode.Wrong);
					gesturepwd_unlock_text.setText("手势密码错误，请重新绘制");
				}
			}
		});
		findViewById(R.id.gesturepwd_unlock_forget).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 忘记手势密码：重新登录后再设置
				Intent toLogin = new Intent(UnlockGesturePasswordActivity.this, LoginActivity.class);
				// LoginActivity receives is_forget set to true. The lock is then finished, so it
				// is not in the back stack behind login.
				toLogin.putExtra("is_forget", true);
				startActivity(toLogin);
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back leaves the app instead of revealing the screen under the lock.
		moveTaskToBack(true);
	}
}
