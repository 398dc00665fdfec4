/*
 * Shows the user's promotion totals. onCreate starts a thread that fetches them into the shared
 * User.expand and posts a code to TGJLHandler, which fills three labels on the main thread. Code 0
 * means status "true", 1 means a refused reply, and 401 means a network or JSON failure.
 */
package com.main.zh.sub;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.BaseActivity;
import com.http.MMDHttpPost;
import com.http.User;
import com.main.AppManager;
import com.zalbetro.R;
import com.way.pattern.App;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

/**
 * @todo 推广记录
 * */
public class ZhTGJLActivity extends BaseActivity implements OnClickListener {
	/**
	 * Created in onCreate on the main thread before the fetch starts, so its messages run where
	 * views may be touched.
	 */
	private TGJLHandler handler;
	private Button zh_tgjl_fh;
	private TextView zh_tgjl_tgzz;
	private TextView zh_tgjl_kyz;
	private TextView zh_tgjl_xxrs;

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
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
		setContentView(R.layout.zh_tgjl_layout);
		AppManager.getAppManager().addActivity(this);
		handler = new TGJLHandler();
		zh_tgjl_fh = (Button) findViewById(R.id.zh_tgjl_fh);
		zh_tgjl_fh.setOnClickListener(this);
		zh_tgjl_tgzz = (TextView) findViewById(R.id.zh_tgjl_tgzz);
		zh_tgjl_kyz = (TextView) findViewById(R.id.zh_tgjl_kyz);
		zh_tgjl_xxrs = (TextView) findViewById(R.id.zh_tgjl_xxrs);

		// The fetch runs off the main thread because it does network I/O. User.expand is assigned
		// before the status check, so a refused reply still replaces the old value.
		new Thread() {
			Message msg = new Message();

			@Override
			public void run() {
				try {
					User.expand = MMDHttpPost.expand();
					if (User.expand.optString("status").equals("true")) {
						msg.arg1 = 0;
					} else {
						msg.arg1 = 1;
					}
				} catch (ClientProtocolException e) {
					msg.arg1 = 401;
					e.printStackTrace();
				} catch (IOException e) {
					msg.arg1 = 401;
					e.printStackTrace();
				} catch (JSONException e) {
					msg.arg1 = 401;
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * total and available come from the nested "value" object, and getJSONObject throws if that
	 * object is missing. count is read from the top level. Absent fields show as empty text.
	 */
	private void setViewData() throws JSONException {
		zh_tgjl_tgzz.setText(User.expand.getJSONObject("value").optString(
				"total"));
		zh_tgjl_kyz.setText(User.expand.getJSONObject("value").optString(
				"available"));
		zh_tgjl_xxrs.setText(User.expand.optString("count"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zh_tgjl_fh:
			finish();
			break;
		default:
			break;
		}
	}

	class TGJLHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Codes other than 0, 1 and 401 are ignored.
			switch (msg.arg1) {
			case 0:
				try {
					setViewData();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 1:
				Toast.makeText(ZhTGJLActivity.this, "获取失败", 1000).show();
				break;
			case 401:
				Toast.makeText(ZhTGJLActivity.this, "网络异常", 1000).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}
}
