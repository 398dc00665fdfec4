/*
 * Two-step pattern setup. The first drawing of at least four cells is kept in firstPattern, and
 * the second must equal it element by element; then its hash is saved through the shared
 * LockPatternUtils and the screen closes. A mismatch discards the first drawing, so the user
 * starts again from step one.
 */
package com.way.pattern;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.zalbetro.R;

import java.util.List;

/**
 * @todo 设置手势密码：绘制两次，一致则保存
 * */
public class CreateGesturePasswordActivity extends Activity {
	private TextView gesturepwd_create_text;
	private LockPatternView gesturepwd_create_lockview;
	// The first drawing, waiting for its confirmation; null while the first one is drawn.
	private List<Integer> firstPattern;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gesturepassword_create);
		gesturepwd_create_text = (TextView) findViewById(R.id.gesturepwd_create_text);
		gesturepwd_create_lockview = (LockPatternView) findViewById(R.id.gesturepwd_create_lockview);
		gesturepwd_create_lockview.setOnPatternListener(new LockPatternView.OnPatternListener() {
			@Override
			public void onPatternDetected(List<Integer> pattern) {
				if (firstPattern == null) {
					// A stroke of three cells or fewer shows red, and the screen keeps waiting for
					// a first drawing.
					if (pattern.size() < 4) {
						gesturepwd_create_lockview.setDisplayMode(LockPatternView.DisplayMode.Wrong);
						gesturepwd_create_text.setText("至少连接4个点，请重新绘制");
					} else {
						// The view passes a fresh copy on each call, so clearing the view below
						// does not empty this list.
						firstPattern = pattern;
						gesturepwd_create_lockview.clearPattern();
						gesturepwd_create_text.setText("请再次绘制手势密码");
					}
				} else if (pattern.equals(firstPattern)) {
					// Saving replaces any earlier pattern stored under the same key.
					App.getInstance().getLockPatternUtils().saveLockPattern(pattern);
					Toast.makeText(CreateGesturePasswordActivity.this, "手势密码设置成功", 1000).show();
					finish();
				} else {
					firstPattern = null;
					gesturepwd_create_lockview.setDisplayMode(LockPatternView.DisplayMode.Wrong);
					gesturepwd_create_text.setText("与第一次绘制不一致，请重新绘制");
				}
			}
		});
	}
}
