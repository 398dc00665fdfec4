/*
 * Shows the signed-in user's account summary (avatar, nickname, total earnings, available funds
 * and points) from the shared JSON in User.login, and links to the account sub-screens. Data is
 * refreshed by logging in again on a worker thread with the credentials saved in the "userlogin"
 * preferences. The worker replaces User.login and posts a Message to zhHandler, whose arg1 code (2
 * loaded, -2 login refused, 0/1 sign-in result, 401 exception) decides how the UI thread updates.
 * Pressing back twice within two seconds clears User.login and exits through AppManager.
 */
package com.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.http.MMDHttpPost;
import com.http.User;
import com.image.yj.CircularImage;
import com.pelrolix.cache.ImageLoader;
import com.main.zh.sub.ChargeActivity;
import com.main.zh.sub.ZHWDHBActivity;
import com.main.zh.sub.ZHZNXActivity;
import com.main.zh.sub.ZHZXTXActivity;
import com.main.zh.sub.ZhGRXXActivity;
import com.main.zh.sub.ZhRZXXActivity;
import com.main.zh.sub.ZhTGJLActivity;
import com.main.zh.sub.ZhWDJFActivity;
import com.main.zh.sub.ZhWDTZActivity;
import com.main.zh.sub.ZhXTSZActivity;
import com.main.zh.sub.ZhYHKActivity;
import com.main.zh.sub.ZhZJTJActivity;
import com.zalbetro.R;
import com.way.pattern.App;
import com.way.pattern.UnlockGesturePasswordActivity;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户界面
 */
public class ZhActivity extends Activity implements View.OnClickListener {
	/** 上次按返回键的时间 */
	private long exitTime = 0;

	/** 充值请求码 */
	private static final int REQUESTCODE_CHARGE = 300;
	/** 充值提现按钮 */
	private Button zh_tx, zh_xxcz;
	/** 账户昵称，签到 */
	private TextView zh_name;
	/**
	 * zh_qd is the daily sign-in button; its label follows the "qiandao" field, and its click
	 * listener is only attached in setViewData once login data exists.
	 */
	private Button zh_qd, zh_znx;
	/** 为真时在恢复界面时打开手势解锁界面 */
	public static boolean isWJMM = false;
	/** 累计收益 */
	private TextView zh_lszsy_text;
	/** 可用资金，可用积分 */
	private LinearLayout zh_kyzj, zh_kyjf;
	/** 可用资金，可用积分文本 */
	private TextView zh_kyzj_text, zh_kyjf_text;
	/** 个人信息 资金统计 我的通知 我的积分 银行卡 推广记录 兑换商品 认证信息 系统设置 按钮 */
	private LinearLayout zh_grxx_but, zh_zjtj_but, zh_wdtz_but, zh_wdjf_but,
			zh_yhk_but, zh_tgjl_but, zh_dhsp_but, zh_rzxx_but, zh_xtsz_but;
	/** 头像图片加载器 */
	private ImageLoader mImageLoader;
	/** Handler */
	private zhHandler handler;
	/** 加载状态对话 */
	private Dialog loadDialog;
	/** 进度条 */
	private ProgressBar titleProgressBar;

	/**
	 * Fills the views from cached login data first, then shows the title progress bar and starts a
	 * fresh login; zhHandler hides the bar when the reply arrives. If User.login is null,
	 * setViewData has already started a fetch, so two run.
	 */
	@Override
	protected void onResume() {
		try {
			setViewData();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The static flag is set from outside this screen; clearing it after launching means the
		// gesture unlock screen opens once per setting.
		if (isWJMM) {
			Intent toUN = new Intent(ZhActivity.this,
					UnlockGesturePasswordActivity.class);
			startActivity(toUN);
			isWJMM = false;
		}
		// 显示标题栏进度条
		titleProgressBar.setVisibility(View.VISIBLE);
		getLoginInfo();
		super.onResume();
	}

	/**
	 * Records in App.isBack whether the pause came from the screen turning off or the app leaving
	 * the foreground, rather than from moving to another screen of the app.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		if (!pm.isScreenOn() || User.isApplicationBroughtToBackground(this)) {
			// 屏幕关闭或进入后台
			App.isBack = true;
		} else {
			if (pm.isScreenOn() && !User.isApplicationBroughtToBackground(this)) {
				App.isBack = false;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zh_layout);
		// Registering here lets AppManager.AppExit in onKeyDown finish this screen with the rest.
		AppManager.getAppManager().addActivity(this);
		// 创建handler
		handler = new zhHandler();

		loadDialog = new Dialog(this, R.style.Dialog_Fullscreen_NoTitle);
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.loading_dialog_layout, null);
		loadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		loadDialog.setContentView(contentView);
		// Not cancelable, so the dialog stays until zhHandler dismisses it when a reply arrives.
		loadDialog.setCancelable(false);

		zh_tx = (Button) findViewById(R.id.zh_tx);
		zh_tx.setOnClickListener(this);
		zh_xxcz = (Button) findViewById(R.id.zh_xxcz);
		zh_xxcz.setOnClickListener(this);
		zh_name = (TextView) findViewById(R.id.zh_name);
		// No click listener here; onClick reads User.login for this button, so setViewData
		// attaches it only after the data is present.
		zh_qd = (Button) findViewById(R.id.zh_qd);
		zh_znx = (Button) findViewById(R.id.zh_znx);
		zh_znx.setOnClickListener(this);
		zh_kyzj = (LinearLayout) findViewById(R.id.zh_kyzj);
		zh_kyzj.setOnClickListener(this);
		zh_kyjf = (LinearLayout) findViewById(R.id.zh_kyjf);
		zh_kyjf.setOnClickListener(this);
		zh_lszsy_text = (TextView) findViewById(R.id.zh_lszsy_text);
		zh_kyzj_text = (TextView) findViewById(R.id.zh_kyzj_text);
		zh_kyjf_text = (TextView) findViewById(R.id.zh_kyjf_text);

		zh_grxx_but = (LinearLayout) findViewById(R.id.zh_grxx_but);
		zh_grxx_but.setOnClickListener(this);
		zh_zjtj_but = (LinearLayout) findViewById(R.id.zh_zjtj_but);
		zh_zjtj_but.setOnClickListener(this);
		zh_wdtz_but = (LinearLayout) findViewById(R.id.zh_wdtz_but);
		zh_wdtz_but.setOnClickListener(this);
		zh_wdjf_but = (LinearLayout) findViewById(R.id.zh_wdjf_but);
		zh_wdjf_but.setOnClickListener(this);

		zh_yhk_but = (LinearLayout) findViewById(R.id.zh_yhk_but);
		zh_yhk_but.setOnClickListener(this);
		zh_tgjl_but = (LinearLayout) findViewById(R.id.zh_tgjl_but);
		zh_tgjl_but.setOnClickListener(this);
		zh_dhsp_but = (LinearLayout) findViewById(R.id.zh_dhsp_but);
		zh_dhsp_but.setOnClickListener(this);
		zh_rzxx_but = (LinearLayout) findViewById(R.id.zh_rzxx_but);
		zh_rzxx_but.setOnClickListener(this);
		zh_xtsz_but = (LinearLayout) findViewById(R.id.zh_xtsz_but);
		zh_xtsz_but.setOnClickListener(this);

		// Must be found here because onResume and zhHandler use it without a null check.
		titleProgressBar = (ProgressBar) findViewById(R.id.title_progress);
	}

	/**
	 * 获取登录信息
	 */
	private void getLoginInfo() {
		// Each call builds its own thread and Message; arg1 carries the outcome code and obj the
		// server message when login is refused.
		new Thread() {
			Message msg = new Message();

			@Override
			public void run() {
				try {
					// Missing preferences give empty strings, which are still sent to the server.
					SharedPreferences sp = getSharedPreferences("userlogin",
							Context.MODE_PRIVATE);
					String username = sp.getString("loginname", "");
					String password = (sp.getString("password", ""));
					// User.login is replaced by whatever the server returns, including a refused
					// response, and other screens read this same shared object.
					User.login = MMDHttpPost.login(username, password);
					// Login success is the string "true", unlike the sign-in call, which uses "1".
					if (User.login.optString("status").equals("true")) {
						// 登录成功
						msg.arg1 = 2;
						User.userName = User.login.getJSONObject("user")
								.optString("username");
						User.userPassword = password;
					} else {
						msg.arg1 = -2;
						msg.obj = User.login.optString("message");
					}
				} catch (ClientProtocolException e) {
					// Any network or JSON error becomes code 401 with no obj, shown as a network
					// error toast.
					msg.arg1 = 401;
					e.printStackTrace();
				} catch (IOException e) {
					msg.arg1 = 401;
					e.printStackTrace();
				} catch (JSONException e) {
					msg.arg1 = 401;
					e.printStackTrace();
				}
				// handler was created on the UI thread in onCreate, so handleMessage runs there
				// and may touch views.
				handler.sendMessage(msg);
			}

		}.start();
	}

	/**
	 * 设置显示页面数据
	 * 
	 * @throws JSONException
	 */
	private void setViewData() throws JSONException {

		// The image loader is created lazily on the first refresh and reused afterwards.
		if (mImageLoader == null)
			mImageLoader = new ImageLoader(ZhActivity.this);
		// With no data yet, the blocking dialog is shown and a fetch started; zhHandler case 2
		// calls back into this method to draw the views.
		if (User.login == null) {
			loadDialog.show();
			getLoginInfo();
		} else {
			// 用户头像
			CircularImage cover_user_photo = (CircularImage) findViewById(R.id.cover_user_photo);
			try {
				// The photo URL is trimmed and any failure is caught, so a bad avatar does not
				// stop the text fields being filled.
				mImageLoader.DisplayImage(User.login.getJSONObject("user")
						.optString("photo").trim(), cover_user_photo, false);
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			// 昵称
			zh_name.setText("尊敬的:"
					+ User.login.getJSONObject("user").optString("username"));
			// 签到
			if (User.login.optString("qiandao").equals("0")) {
				// "0" in qiandao means not yet signed in today.
				zh_qd.setText("签到");
				zh_qd.setOnClickListener(this);
			} else {
				zh_qd.setText("已签到");
			}
			// The listener is attached in both branches; a missing "money" or "integral" object
			// makes getJSONObject throw, leaving the later fields unset and reaching the caller's
			// catch.
			zh_qd.setOnClickListener(this);
			// 累计收益
			zh_lszsy_text.setText(User.login.optString("sy_sum"));
			// 可用资金
			zh_kyzj_text.setText(User.login.getJSONObject("money").optString(
					"available"));
			// 可用积分
			zh_kyjf_text.setText(User.login.getJSONObject("integral").optString(
					"available"));

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Started for a result so that a successful charge triggers a data refresh in
		// onActivityResult.
		case R.id.zh_xxcz:// 充值
			Intent toXXCZ = new Intent(ZhActivity.this, ChargeActivity.class);
			startActivityForResult(toXXCZ, REQUESTCODE_CHARGE);
			break;
		case R.id.zh_tx:// 提现
			Intent toTX = new Intent(ZhActivity.this, ZHZXTXActivity.class);
			startActivity(toTX);
			break;
		case R.id.zh_znx:
			Intent toZNX = new Intent(ZhActivity.this, ZHZNXActivity.class);
			startActivity(toZNX);
			break;
		case R.id.zh_qd:// 签到
			// Uses the cached flag to avoid a network call when already signed in.
			if (User.login.optString("qiandao").equals("0")) {
				loadDialog.show();
				// 未签到，则进入签到
				new Thread() {
					Message msg = new Message();

					@Override
					public void run() {
						try {
							// Sign-in succeeds when status is "1"; codes 0 and 1 both carry the
							// server message for the toast.
							JSONObject jsonObject = MMDHttpPost.userSign();
							if (jsonObject.optString("status").equals("1")) {
								msg.arg1 = 0;
								msg.obj = jsonObject.optString("message");
							} else {
								msg.arg1 = 1;
								msg.obj = jsonObject.optString("message");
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
			} else {
				Toast.makeText(ZhActivity.this, "已签过", 1000).show();
			}

			break;
		case R.id.zh_kyzj:// 可用资金
			// Tapping available funds opens the same fund statistics screen as its menu entry.
			Intent toZJTJ = new Intent(ZhActivity.this, ZhZJTJActivity.class);
			startActivity(toZJTJ);
			break;
		case R.id.zh_kyjf:// 可用积分
			// Tapping available points opens the same points screen as its menu entry.
			Intent toWDJF = new Intent(ZhActivity.this, ZhWDJFActivity.class);
			startActivity(toWDJF);
			break;
		case R.id.zh_grxx_but:// 个人信息
			Intent toSubIntent = new Intent(ZhActivity.this,
					ZhGRXXActivity.class);
			startActivity(toSubIntent);
			break;
		case R.id.zh_zjtj_but:// 资金统计
			toSubIntent = new Intent(ZhActivity.this, ZhZJTJActivity.class);
			startActivity(toSubIntent);
			break;
		case R.id.zh_wdtz_but://我的通知
			toSubIntent = new Intent(ZhActivity.this, ZhWDTZActivity.class);
			startActivity(toSubIntent);
			break;
		case R.id.zh_wdjf_but://我的积分
			toSubIntent = new Intent(ZhActivity.this, ZhWDJFActivity.class);
			startActivity(toSubIntent);
			break;
		case R.id.zh_yhk_but://银行卡
			toSubIntent = new Intent(ZhActivity.this, ZhYHKActivity.class);
			startActivity(toSubIntent);
			break;
		case R.id.zh_tgjl_but://推广记录
			toSubIntent = new Intent(ZhActivity.this, ZhTGJLActivity.class);
			startActivity(toSubIntent);	
			break;
		case R.id.zh_dhsp_but://兑换商品
			toSubIntent = new Intent(ZhActivity.this, ZHWDHBActivity.class);
			startActivity(toSubIntent);
			break;
		case R.id.zh_rzxx_but://认证信息
			toSubIntent = new Intent(ZhActivity.this, ZhRZXXActivity.class);
			startActivity(toSubIntent);
			break;
		case R.id.zh_xtsz_but://系统设置
			toSubIntent = new Intent(ZhActivity.this, ZhXTSZActivity.class);
			startActivity(toSubIntent);
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUESTCODE_CHARGE:
			// Only a successful charge refreshes; a cancelled one keeps the shown balances.
			if (Activity.RESULT_OK == resultCode) {
				// 充值成功，重新获取信息
				getLoginInfo();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Two back presses within 2000 ms exit. Example: a press at t=10000 shows the toast and sets
	 * exitTime=10000; a press at 11500 gives 1500, so the app exits; a press at 13000 instead
	 * gives 3000, toasting again and resetting exitTime. Since exitTime starts at 0, the first
	 * press always toasts.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				// Clearing the shared login means the next launch fetches fresh data.
				User.login = null;
				AppManager.getAppManager().AppExit(this);
			}
			// Returning true consumes back, so the screen is not finished by the default handling.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	class zhHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Every reply, whatever its code, closes the dialog and hides the progress bar first.
			if (loadDialog.isShowing())
				loadDialog.dismiss();
			titleProgressBar.setVisibility(View.GONE);
			switch (msg.arg1) {
			case 0: // 签到成功
				Toast.makeText(ZhActivity.this, msg.obj.toString(), 1000)
						.show();
				zh_qd.setText("已签到");
				try {
					// Updating the cached flag makes a later tap show the already-signed toast
					// without a network call.
					User.login.put("qiandao", "1");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 1: // 签到失败
				Toast.makeText(ZhActivity.this, msg.obj.toString(), 1000)
						.show();
				break;
			case 2:
				// 获取到登录信息
				if (loadDialog.isShowing())
					loadDialog.dismiss();
				try {
					// Redraws all views from the User.login just stored by the worker.
					setViewData();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case -2:
				if (loadDialog.isShowing())
					loadDialog.dismiss();
				Toast.makeText(ZhActivity.this, "获取信息失败", 1000).show();
				break;
			case 401:
				Toast.makeText(ZhActivity.this, "网络异常", 1000).show();
			}
			super.handleMessage(msg);
		}
	}

}
