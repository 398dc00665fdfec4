/*
 * Shows a back button and two radio tabs. Choosing the online-withdrawal tab opens ZHZXTXActivity
 * and closes this screen. onCreate registers the activity with AppManager and wires the click
 * listeners. XXCZHandler calls setViewData whenever it receives a message whose arg1 is 0.
 */
package com.main.zh.sub;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.BaseActivity;
import com.http.User;
import com.main.AppManager;
import com.zalbetro.R;
import com.way.pattern.App;

import org.json.JSONException;

/**
 * 消息处置
 * 
 */
public class ZHXXCZActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Created in onCreate on the main thread, so its messages run on the UI thread.
	 */
	private XXCZHandler handler;
	private Button zh_xxcz_fh;// 返回按钮
	private RadioButton zh_xxcz_radio_xxcz;// 消息处置Rdio
	private RadioButton zh_xxcz_radio_zxtx;// 在线提现Radio
	private LinearLayout zh_xxcz_view_xxcz;// 消息处置面板
	private LinearLayout zh_xxcz_view_zxtx;// 在线提现面板

	private TextView zh_grxx_zsxm;// 真实姓名
	private TextView zh_grxx_sfzh;// 身份证号
	private TextView zh_grxx_shdz;// 收货地址
	private TextView zh_grxx_sjhm;// 手机号码
	private TextView zh_grxx_yxdz;// 邮箱地址
	private TextView zh_grxx_csrq;// 出生日期
	private TextView zh_grxx_xb;// 性别
	private TextView zh_grxx_szd;// 所在地

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// App.isBack becomes false only while the screen is on and the app is in the foreground,
		// and true otherwise.
		PowerManager powerManager = (PowerManager) getSystemService(this.POWER_SERVICE);
		if (powerManager.isScreenOn()
				&& !User.isApplicationBroughtToBackground(this)) {
			if (powerManager.isScreenOn()
					&& !User.isApplicationBroughtToBackground(this)) {
				App.isBack = false;
			}
		} else {
			App.isBack = true;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zh_xxcz_layout);
		AppManager.getAppManager().addActivity(this);
		handler = new XXCZHandler();

		zh_xxcz_fh = (Button) this.findViewById(R.id.zh_xxcz_fh);
		zh_xxcz_fh.setOnClickListener(this);

		zh_xxcz_radio_xxcz = (RadioButton) this
				.findViewById(R.id.zh_xxcz_radio_xxcz);
		zh_xxcz_radio_xxcz.setOnClickListener(this);
		zh_xxcz_radio_zxtx = (RadioButton) this
				.findViewById(R.id.zh_xxcz_radio_zxtx);
		zh_xxcz_radio_zxtx.setOnClickListener(this);
		zh_xxcz_view_xxcz = (LinearLayout) this
				.findViewById(R.id.zh_xxcz_view_xxcz);
		
	}

	private void setViewData() throws JSONException {
	}

	/**
	 * 按钮点击事件
	 */
	@Override
	public void onClick(View v) {
		// The message-handling radio has a listener but no case here, so a click on it falls to
		// default.
		switch (v.getId()) {
		case R.id.zh_xxcz_fh:// 返回
			finish();
			break;
		case R.id.zh_xxcz_radio_zxtx:// 在线提现

			Intent toZXTX = new Intent(ZHXXCZActivity.this, ZHZXTXActivity.class);
			startActivity(toZXTX);
			// Finishing after the start replaces this screen with the withdrawal screen, so
			// pressing back there skips this one.
			finish();
			break;
		default:
			break;
		}
	}

	class XXCZHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// Only arg1 0 triggers setViewData; a JSONException it throws is only printed.
			switch (msg.arg1) {
			case 0:
				try {
					setViewData();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	}
}
