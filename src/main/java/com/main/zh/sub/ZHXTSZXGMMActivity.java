/*
 * Lets the user change either the login password or the payment password, each in its own panel
 * picked by a radio button. Picking the payment tab, or opening with the "is_from_lc" extra set,
 * first fetches the payment-password status on a worker thread into zfmmIsNull. The payment panel
 * appears only after XGMMHandler gets that result. Each submit checks the fields locally, then
 * posts on a worker thread and reports back through XGMMHandler with msg.arg1 codes. The codes are
 * 0 success, 1 server refusal with its message in obj, 2 or 3 for the status fetch, and 401 for a
 * request exception.
 */
package com.main.zh.sub;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.BaseActivity;
import com.http.MMDHttpPost;
import com.http.User;
import com.main.AppManager;
import com.main.LoginActivity;
import com.main.MainTabActivity;
import com.zalbetro.R;
import com.way.pattern.App;
import com.way.pattern.UnlockGesturePasswordActivity;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改支付密码/登录密码
 * 
 */
public class ZHXTSZXGMMActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Built in onCreate on the main thread, so every worker result sent here is handled on the UI
	 * thread.
	 */
	private XGMMHandler handler;
	/**
	 * Shown before each background request; XGMMHandler dismisses it on whatever message arrives
	 * next.
	 */
	private Dialog loadDialog;

	private Button zh_xtsz_xgmm_fh;// 返回按钮
	private RadioButton zh_xtsz_xgmm_radio_dl;// 登录密码Radio
	private RadioButton zh_xtsz_xgmm_radio_zf;// 支付密码Radio
	private LinearLayout zh_xtsz_xgmm_dl_view;// 登录密码面板
	private LinearLayout zh_xtsz_xgmm_zf_view;// 支付密码面板
	private LinearLayout zh_xtsz_xgmm_isnull;// 支付密码状态为1时显示的View
	private EditText zh_xtsz_xgmm_dl_dqmm;// 修改登录密码当前密码
	private EditText zh_xtsz_xgmm_dl_xmm;// 修改登录密码新密码
	private EditText zh_xtsz_xgmm_dl_qrxmm;// 修改登录密码确认新密码
	private Button zh_xtsz_xgmm_dl_xg;// 修改登录密码修改按钮
	private EditText zh_xtsz_xgmm_zf_dqmm;// 修改支付密码当前密码
	private EditText zh_xtsz_xgmm_zf_xmm;// 修改支付密码新密码
	private EditText zh_xtsz_xgmm_zf_qrxmm;// 修改支付密码确认新密码
	private Button zh_xtsz_xgmm_zf_xg;// 修改支付密码按钮

	/**
	 * When true, the screen opens on the payment tab, and a successful payment change returns
	 * RESULT_OK to the caller.
	 */
	private boolean isFromLC;// 是否是从理财过来
	/**
	 * Written by the status-fetch threads and read by payment validation and submit; it stays 2
	 * until a fetch succeeds.
	 */
	private int zfmmIsNull = 2;// 判断是否支付密码是Null0无 1有 2初始状态
	/**
	 * Set only by a successful login-password change; it makes handler case 0 log out instead of
	 * simply finishing.
	 */
	private boolean isXGDLMM = false;// 是否是修改登录密码

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// App.isBack ends up false only while the screen is on and the app is not in the
		// background; otherwise it is set true.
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
		isFromLC = this.getIntent().getBooleanExtra("is_from_lc", false);
		setContentView(R.layout.zh_xtsz_xgmm_layout);
		AppManager.getAppManager().addActivity(this);
		handler = new XGMMHandler();

		loadDialog = new Dialog(this, R.style.Dialog_Fullscreen_NoTitle);
		View loadView = LayoutInflater.from(ZHXTSZXGMMActivity.this).inflate(
				R.layout.loading_dialog_layout, null);
		loadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		loadDialog.setContentView(loadView);

		zh_xtsz_xgmm_fh = (Button) this.findViewById(R.id.zh_xtsz_xgmm_fh);
		zh_xtsz_xgmm_fh.setOnClickListener(this);

		zh_xtsz_xgmm_radio_dl = (RadioButton) this
				.findViewById(R.id.zh_xtsz_xgmm_radio_dl);
		zh_xtsz_xgmm_radio_dl.setOnClickListener(this);
		zh_xtsz_xgmm_radio_zf = (RadioButton) this
				.findViewById(R.id.zh_xtsz_xgmm_radio_zf);
		zh_xtsz_xgmm_radio_zf.setOnClickListener(this);
		zh_xtsz_xgmm_dl_view = (LinearLayout) this
				.findViewById(R.id.zh_xtsz_xgmm_dl_view);
		zh_xtsz_xgmm_zf_view = (LinearLayout) this
				.findViewById(R.id.zh_xtsz_xgmm_zf_view);

		zh_xtsz_xgmm_dl_dqmm = (EditText) this
				.findViewById(R.id.zh_xtsz_xgmm_dl_dqmm);
		zh_xtsz_xgmm_dl_xmm = (EditText) this
				.findViewById(R.id.zh_xtsz_xgmm_dl_xmm);
		zh_xtsz_xgmm_dl_qrxmm = (EditText) this
				.findViewById(R.id.zh_xtsz_xgmm_dl_qrxmm);
		zh_xtsz_xgmm_dl_xg = (Button) this.findViewById(R.id.zh_xtsz_xgmm_dl_xg);
		zh_xtsz_xgmm_dl_xg.setOnClickListener(this);

		zh_xtsz_xgmm_zf_dqmm = (EditText) this
				.findViewById(R.id.zh_xtsz_xgmm_zf_dqmm);
		zh_xtsz_xgmm_zf_xmm = (EditText) this
				.findViewById(R.id.zh_xtsz_xgmm_zf_xmm);
		zh_xtsz_xgmm_zf_qrxmm = (EditText) this
				.findViewById(R.id.zh_xtsz_xgmm_zf_qrxmm);
		zh_xtsz_xgmm_zf_xg = (Button) this.findViewById(R.id.zh_xtsz_xgmm_zf_xg);
		zh_xtsz_xgmm_zf_xg.setOnClickListener(this);

		zh_xtsz_xgmm_isnull = (LinearLayout) this
				.findViewById(R.id.zh_xtsz_xgmm_isnull);

		// Both panels stay hidden while loading, because the payment panel's layout depends on the
		// status that handler case 2 receives.
		if (isFromLC) {
			zh_xtsz_xgmm_radio_zf.setChecked(true);
			// 从理财过来
			loadDialog.show();
			zh_xtsz_xgmm_dl_view.setVisibility(View.GONE);
			zh_xtsz_xgmm_zf_view.setVisibility(View.GONE);
			// Each thread owns its Message: arg1 2 once the status is stored, 3 on any of the
			// three exceptions.
			new Thread() {
				Message msg = new Message();

				public void run() {
					try {
						JSONObject jsonObject = MMDHttpPost
								.userPpasswordPayindex();
						// optInt yields 0 when "status" is absent or not numeric, so such a reply
						// is treated as no payment password.
						zfmmIsNull = jsonObject.optInt("status"); // 支付密码状态
						msg.arg1 = 2;
					} catch (ClientProtocolException e) {
						msg.arg1 = 3;
						e.printStackTrace();
					} catch (IOException e) {
						msg.arg1 = 3;
						e.printStackTrace();
					} catch (JSONException e) {
						msg.arg1 = 3;
						e.printStackTrace();
					}
					handler.sendMessage(msg);
				}
			}.start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zh_xtsz_xgmm_fh:
			finish();
			break;
		// The login panel needs no server data, so this only swaps visibility.
		case R.id.zh_xtsz_xgmm_radio_dl:
			zh_xtsz_xgmm_dl_view.setVisibility(View.VISIBLE);
			zh_xtsz_xgmm_zf_view.setVisibility(View.GONE);
			break;
		// The status is fetched again on every selection, so zfmmIsNull reflects the server each
		// time the tab opens.
		case R.id.zh_xtsz_xgmm_radio_zf:
			loadDialog.show();
			zh_xtsz_xgmm_dl_view.setVisibility(View.GONE);
			zh_xtsz_xgmm_zf_view.setVisibility(View.GONE);
			new Thread() {
				Message msg = new Message();

				public void run() {
					try {
						JSONObject jsonObject = MMDHttpPost
								.userPpasswordPayindex();
						zfmmIsNull = jsonObject.optInt("status"); // 支付密码状态

						msg.arg1 = 2;
					} catch (ClientProtocolException e) {
						msg.arg1 = 3;
						e.printStackTrace();
					} catch (IOException e) {
						msg.arg1 = 3;
						e.printStackTrace();
					} catch (JSONException e) {
						msg.arg1 = 3;
						e.printStackTrace();
					}
					handler.sendMessage(msg);
				}
			}.start();
			break;
		case R.id.zh_xtsz_xgmm_dl_xg:// 修改登录密码
			// The checks run in order, and the first failure shows a toast and sends nothing. For
			// example, current "a1" with new "a1" stops at the repeat check before confirm is
			// compared.
			if ("".equals(zh_xtsz_xgmm_dl_dqmm.getText().toString())) {
				Toast.makeText(this, "当前密码不能为空", Toast.LENGTH_SHORT).show();
			} else if ("".equals(zh_xtsz_xgmm_dl_xmm.getText().toString())) {
				Toast.makeText(this, "新密码不能为空", Toast.LENGTH_SHORT).show();
			} else if ("".equals(zh_xtsz_xgmm_dl_qrxmm.getText().toString())) {
				Toast.makeText(this, "确认密码不能为空", Toast.LENGTH_SHORT).show();
			} else if (zh_xtsz_xgmm_dl_dqmm.getText().toString()
					.equals(zh_xtsz_xgmm_dl_xmm.getText().toString())) {
				Toast.makeText(this, "新旧密码不能重复，请重新输入", Toast.LENGTH_SHORT)
						.show();
			} else if (!zh_xtsz_xgmm_dl_xmm.getText().toString()
					.equals(zh_xtsz_xgmm_dl_qrxmm.getText().toString())) {
				Toast.makeText(this, "新密码与确认新密码不一致，请重新输入", Toast.LENGTH_SHORT)
						.show();
			} else {
				loadDialog.show();
				new Thread() {
					Message msg = new Message();

					public void run() {
						try {
							JSONObject jsonObject = MMDHttpPost.userPassword(
									zh_xtsz_xgmm_dl_dqmm.getText().toString(),
									zh_xtsz_xgmm_dl_xmm.getText().toString(),
									zh_xtsz_xgmm_dl_qrxmm.getText().toString());
							// Status is compared as the string "1"; any other value is treated as
							// a refusal and the server's message is passed on in msg.obj.
							if (jsonObject.optString("status").equals("1")) {
								msg.arg1 = 0;
								isXGDLMM = true;
							} else {
								msg.arg1 = 1;
								msg.obj = jsonObject.optString("message");
							}
						} catch (ClientProtocolException e) {
							// All three exception types map to 401, which the handler shows as a
							// network error.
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
			break;
		case R.id.zh_xtsz_xgmm_zf_xg:// 修改支付密码
			// Current-password checks apply only when status is 1. With status 0, new "123456" and
			// confirm "123456" pass even if the current field is empty.
			if (zfmmIsNull == 1 && "".equals(zh_xtsz_xgmm_zf_dqmm.getText().toString())) {
				Toast.makeText(this, "当前支付密码不能为空", Toast.LENGTH_SHORT).show();
			} else if ("".equals(zh_xtsz_xgmm_zf_xmm.getText().toString())) {
				Toast.makeText(this, "新支付密码不能为空", Toast.LENGTH_SHORT).show();
			} else if ("".equals(zh_xtsz_xgmm_zf_qrxmm.getText().toString())) {
				Toast.makeText(this, "确认新支付密码不能为空", Toast.LENGTH_SHORT).show();
			} else if (zfmmIsNull == 1 && zh_xtsz_xgmm_zf_dqmm.getText().toString()
					.equals(zh_xtsz_xgmm_zf_xmm.getText().toString())) {
				Toast.makeText(this, "新旧密码不能重复，请重新输入", Toast.LENGTH_SHORT)
						.show();
			} else if (!zh_xtsz_xgmm_zf_xmm.getText().toString()
					.equals(zh_xtsz_xgmm_zf_qrxmm.getText().toString())) {
				Toast.makeText(this, "新密码与确认新密码不一致，请重新输入", Toast.LENGTH_SHORT)
						.show();
			} else {
				loadDialog.show();
				new Thread() {
					Message msg = new Message();

					public void run() {
						try {
							JSONObject jsonObject = null;
							// Status 1 sends the typed current password. Status 0 sends null in
							// its place.
							if (zfmmIsNull == 1) {
								// zfmmIsNull==1有支付密码
								jsonObject = MMDHttpPost.userPasswordPay(
										zh_xtsz_xgmm_zf_dqmm.getText()
												.toString(), zh_xtsz_xgmm_zf_xmm
												.getText().toString(), zh_xtsz_xgmm_zf_qrxmm
												.getText().toString());
							} else if (zfmmIsNull == 0) {
								// zfmmIsNull==0无支付密码
								jsonObject = MMDHttpPost.userPasswordPay(null,
										zh_xtsz_xgmm_zf_xmm.getText()
												.toString(), zh_xtsz_xgmm_zf_qrxmm
												.getText().toString());
							} else {
								// With status still unknown, no request is made; jsonObject stays
								// null, so the null branch below leaves arg1 at 401.
								msg.arg1 = 401;
							}

							if (jsonObject == null) {
								// 支付密码状态未知，未发送请求
							} else if (jsonObject.optString("status").equals("1")) {
								msg.arg1 = 0;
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
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Runs on the main thread and dismisses the loading dialog before acting on the result code.
	 */
	class XGMMHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (loadDialog.isShowing()) {
				loadDialog.dismiss();
			}
			switch (msg.arg1) {
			case 0:// 修改成功
				Toast.makeText(ZHXTSZXGMMActivity.this, "修改成功", 1000).show();
				// Logging out clears the User fields and removes "username" and "password" from
				// the "userlogin" preferences with a synchronous commit. It then resets the
				// gesture unlock flag and opens LoginActivity with "is_from_logout". Finally it
				// closes the main tab activity and this screen.
				if (isXGDLMM) {
					// 退出登录
					User.login = null;
					User.userName = null;
					User.userPassword = null;
					SharedPreferences sp = getSharedPreferences("userlogin",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor spEdit = sp.edit();
					spEdit.remove("username");
					spEdit.remove("password");
					spEdit.commit();

					App.isBack = true;

					// 手势密码
					UnlockGesturePasswordActivity.ISUNLOCKED = false;
					// 返回登录界面
					Intent toLogin = new Intent(ZHXTSZXGMMActivity.this,
							LoginActivity.class);
					toLogin.putExtra("is_from_logout", true);
					startActivity(toLogin);
					MainTabActivity.MAINTABACTIVITY.finish();
					finish();
				} else {
					// For a payment change, only a caller that came in through "is_from_lc"
					// receives RESULT_OK; both paths then finish.
					if (isFromLC) {
						ZHXTSZXGMMActivity.this.setResult(RESULT_OK);
					}
					finish();
				}
				break;
			case 1:// 修改失败
				// msg.obj holds the server's "message" string, set in every branch that uses arg1
				// 1.
				Toast.makeText(ZHXTSZXGMMActivity.this, msg.obj.toString(), 1000)
						.show();
				break;
			case 2:// 获取支付密码状态
				// Only status 1 shows the current-password row; 0, or any other value, hides it.
				if (zfmmIsNull == 1) {
					// zfmmIsNull==1有支付密码
					zh_xtsz_xgmm_isnull.setVisibility(View.VISIBLE);
				} else {
					// 支付密码状态未知或者为空
					zh_xtsz_xgmm_isnull.setVisibility(View.GONE);
				}
				zh_xtsz_xgmm_dl_view.setVisibility(View.GONE);
				zh_xtsz_xgmm_zf_view.setVisibility(View.VISIBLE);
				break;
			case 3:// 获取支付密码状态失败
				Toast.makeText(ZHXTSZXGMMActivity.this, "获取支付密码状失败", 1000)
						.show();
				break;
			case 401:
				Toast.makeText(ZHXTSZXGMMActivity.this, "网络异常", 1000).show();
				break;
			default:
				break;
			}
		}
	}
}
