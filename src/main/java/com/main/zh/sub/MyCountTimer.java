/*
 * Counts down TIME_COUNT ms (10 s) in one-second ticks, keeping the given TextView disabled and
 * showing the seconds left, then restoring the fixed end text and re-enabling it.
 */
package com.main.zh.sub;

import android.os.CountDownTimer;
import android.widget.TextView;

public class MyCountTimer extends CountDownTimer {
	
	public static final int TIME_COUNT = 10000;

	private TextView btn;
	private String endText;

	public MyCountTimer(TextView btn) {
		super(TIME_COUNT, 1000);
		this.btn = btn;
		endText = "获取验证码";
	}

	@Override
	public void onFinish() {//计时完毕时触发
		btn.setText(endText);
		btn.setEnabled(true);
	}

	@Override
	public void onTick(long millisUntilFinished){//计时过程显示
		btn.setEnabled(false);
		// Whole seconds are truncated, so 9,600 ms left shows 9.
		btn.setText("("+millisUntilFinished /1000 + ")后重新发送");
	}
}
