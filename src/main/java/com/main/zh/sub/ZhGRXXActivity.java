/*
 * Shows the signed-in user's profile and lets them fill in a missing real name, ID number or
 * delivery address. A UserInfoLoader thread fetches the profile into the shared static
 * User.userPerson and posts a result code to GRXXHandler, which fills the labels through
 * setViewData on the main thread. Each edit dialog's confirm button starts a thread that sends one
 * field through MMDHttpPost.userXiuGai and reports back through the same handler. On success the
 * handler starts a new profile fetch, so the labels change only after that second round trip.
 * Verification of the name, ID, phone and email is handed to ZhRZXXActivity.
 */
package com.main.zh.sub;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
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
import org.json.JSONObject;

/**
 * @todo 个人信息
 * */
public class ZhGRXXActivity extends BaseActivity implements OnClickListener {
	private Button zh_grxx_fh;
	/**
	 * Every worker thread posts its result here, so onCreate creates it before the first
	 * UserInfoLoader is started.
	 */
	private GRXXHandler handler;
	private TextView zh_grxx_zsxm;
	private TextView zh_grxx_sfzh;
	private TextView zh_grxx_xb;
	private TextView zh_grxx_csrq;
	private TextView zh_grxx_sjhm;
	private TextView zh_grxx_yxdz;
	private TextView zh_grxx_szd;
	private TextView zh_grxx_shdz;
	/**
	 * Full-screen spinner shown before each save request and dismissed by the handler on whatever
	 * message arrives next.
	 */
	private Dialog loadDialog;

	/**
	 * Action labels beside each row. setViewData sets their text or hides them, and onClick treats
	 * them as tap targets.
	 */
	private TextView zh_grxx_zsxm_zt;
	private TextView zh_grxx_sfzh_zt;
	private TextView zh_grxx_sjhm_zt;
	private TextView zh_grxx_yxdz_zt;
	private TextView zh_grxx_shdz_zt;

	/**
	 * Each edit dialog is built once in onCreate and keeps its inflated view, so onClick can look
	 * up that view's EditText and buttons every time it opens the dialog.
	 */
	private Dialog addName;
	private View nameView;

	private Dialog addSFZH;
	private View sfzhView;

	private Dialog addSHDZ;
	private View shdzView;

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Sets the shared App.isBack flag. It is false when the screen is on and the app is still
		// in the foreground, and true when the screen is off or the app has gone to the
		// background.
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
		setContentView(R.layout.zh_grxx_layout);
		AppManager.getAppManager().addActivity(this);
		handler = new GRXXHandler();
		zh_grxx_fh = (Button) findViewById(R.id.zh_grxx_fh);
		zh_grxx_fh.setOnClickListener(this);

		loadDialog = new Dialog(this, R.style.Dialog_Fullscreen_NoTitle);
		View dialogView = LayoutInflater.from(this).inflate(
				R.layout.loading_dialog_layout, null);
		// requestWindowFeature has to be called before setContentView; the platform rejects
		// feature requests once content has been added.
		loadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		loadDialog.setContentView(dialogView);

		zh_grxx_zsxm = (TextView) findViewById(R.id.zh_grxx_zsxm);
		zh_grxx_sfzh = (TextView) findViewById(R.id.zh_grxx_sfzh);
		zh_grxx_xb = (TextView) findViewById(R.id.zh_grxx_xb);
		zh_grxx_csrq = (TextView) findViewById(R.id.zh_grxx_csrq);
		zh_grxx_sjhm = (TextView) findViewById(R.id.zh_grxx_sjhm);
		zh_grxx_yxdz = (TextView) findViewById(R.id.zh_grxx_yxdz);
		zh_grxx_szd = (TextView) findViewById(R.id.zh_grxx_szd);
		zh_grxx_shdz = (TextView) findViewById(R.id.zh_grxx_shdz);
		zh_grxx_zsxm_zt = (TextView) findViewById(R.id.zh_grxx_zsxm_zt);
		zh_grxx_zsxm_zt.setOnClickListener(this);
		zh_grxx_sfzh_zt = (TextView) findViewById(R.id.zh_grxx_sfzh_zt);
		zh_grxx_sfzh_zt.setOnClickListener(this);
		zh_grxx_sjhm_zt = (TextView) findViewById(R.id.zh_grxx_sjhm_zt);
		zh_grxx_sjhm_zt.setOnClickListener(this);
		zh_grxx_yxdz_zt = (TextView) findViewById(R.id.zh_grxx_yxdz_zt);
		zh_grxx_yxdz_zt.setOnClickListener(this);
		zh_grxx_shdz_zt = (TextView) findViewById(R.id.zh_grxx_shdz_zt);
		zh_grxx_shdz_zt.setOnClickListener(this);

		addName = new Dialog(this);
		nameView = LayoutInflater.from(this).inflate(
				R.layout.zh_grxx_addname_dialog_layout, null);
		addName.requestWindowFeature(Window.FEATURE_NO_TITLE);
		addName.setContentView(nameView);

		addSFZH = new Dialog(this);
		sfzhView = LayoutInflater.from(this).inflate(
				R.layout.zh_grxx_addsfzh_dialog_layout, null);
		addSFZH.requestWindowFeature(Window.FEATURE_NO_TITLE);
		addSFZH.setContentView(sfzhView);

		addSHDZ = new Dialog(this);
		shdzView = LayoutInflater.from(this).inflate(
				R.layout.zh_grxx_addshdz_dialog_layout, null);
		addSHDZ.requestWindowFeature(Window.FEATURE_NO_TITLE);
		addSHDZ.setContentView(shdzView);

		// The first fetch starts only after the handler and all TextViews exist, because the
		// handler's code 0 path writes into those views.
		new UserInfoLoader().start();
	}

	/**
	 * Reads the "user" object of User.userPerson into the labels. getJSONObject throws if "user"
	 * is missing. optString returns "" for absent fields, so a missing field shows as blank and
	 * takes the empty branch.
	 */
	private void setViewData() throws JSONException {

		zh_grxx_zsxm.setText("真实姓名："
				+ User.userPerson.getJSONObject("user").optString("truename"));
		// Name row: an empty name offers 填写 (fill in). A name with identitybind "1" hides the
		// action. Any other case offers 认证 (verify).
		if (User.userPerson.getJSONObject("user").optString("truename").length() > 0) {
			if (User.userPerson.getJSONObject("user").optString("identitybind")
					.equals("1")) {
				zh_grxx_zsxm_zt.setVisibility(View.GONE);
			} else {
				zh_grxx_zsxm_zt.setText("认证");
			}
		} else {
			zh_grxx_zsxm_zt.setText("填写");
		}

		zh_grxx_sfzh.setText("身份证号码："
				+ User.userPerson.getJSONObject("user").optString("identity"));
		// Sex and birthday are shown only once an ID number exists. Sex "1" reads 男, and any other
		// value, including an empty one, reads 女.
		if (User.userPerson.getJSONObject("user").optString("identity")
				.length() > 0) {
			if (User.userPerson.getJSONObject("user").optString("identitybind")
					.equals("1")) {
				zh_grxx_sfzh_zt.setVisibility(View.GONE);
			} else {
				zh_grxx_sfzh_zt.setText("认证");
			}
			zh_grxx_xb.setVisibility(View.VISIBLE);
			zh_grxx_csrq.setVisibility(View.VISIBLE);
			if (User.userPerson.getJSONObject("user").optString("sex")
					.equals("1")) {
				zh_grxx_xb.setText("性别：男");
			} else {
				zh_grxx_xb.setText("性别：女");
			}
			zh_grxx_csrq.setText("出生日期："
					+ User.userPerson.getJSONObject("user").optString(
							"birthday"));
		} else {
			zh_grxx_sfzh_zt.setText("填写");
			zh_grxx_xb.setVisibility(View.GONE);
			zh_grxx_csrq.setVisibility(View.GONE);
		}

		zh_grxx_sjhm.setText("手机号码："
				+ User.userPerson.getJSONObject("user").optString("mobile"));
		// The phone and email rows only switch between 修改 (change) when their flag is "1" and 认证
		// otherwise. The email row checks "emailif" rather than a bind key.
		if (User.userPerson.getJSONObject("user").optString("mobilebind")
				.equals("1")) {
			zh_grxx_sjhm_zt.setText("修改");
		} else {
			zh_grxx_sjhm_zt.setText("认证");
		}

		zh_grxx_yxdz.setText("邮箱地址："
				+ User.userPerson.getJSONObject("user").optString("email"));

		if (User.userPerson.getJSONObject("user").optString("emailif")
				.equals("1")) {
			zh_grxx_yxdz_zt.setText("修改");
		} else {
			zh_grxx_yxdz_zt.setText("认证");
		}

		zh_grxx_szd.setText("所在地址： ");
		zh_grxx_shdz.setText("收货地址："
				+ User.userPerson.getJSONObject("user").optString("address"));
		if (User.userPerson.getJSONObject("user").optString("address").length() > 0) {
			zh_grxx_shdz_zt.setText("修改");
		} else {
			zh_grxx_shdz_zt.setText("填写");
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.zh_grxx_fh:
			finish();
			break;
		case R.id.zh_grxx_zsxm_zt:
			try {
				// No profile loaded yet reads as an empty one, as the labels still say "填写".
				if (User.userPerson != null && User.userPerson.getJSONObject("user")
						.optString("truename").length() > 0) {
					// A name that is filled and bound does nothing, because setViewData hides the
					// label in that state.
					if (!User.userPerson.getJSONObject("user")
							.optString("identitybind").equals("1")) {
						Intent toRZ = new Intent(ZhGRXXActivity.this,
								ZhRZXXActivity.class);
						startActivity(toRZ);
					}
				} else {
					// With no name yet, wire up the dialog's buttons and show it. The listeners
					// are set again on every open and replace the earlier ones, since a view keeps
					// only one click listener.
					final EditText zh_grxx_addname_name = (EditText) nameView
							.findViewById(R.id.zh_grxx_addname_name);

					Button zh_grxx_addname_qx = (Button) nameView
							.findViewById(R.id.zh_grxx_addname_qx);
					zh_grxx_addname_qx.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							addName.dismiss();
						}
					});

					Button zh_grxx_addname_qd = (Button) nameView
							.findViewById(R.id.zh_grxx_addname_qd);
					zh_grxx_addname_qd.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The spinner goes up before the request, and the handler takes it
							// down whatever code comes back.
							loadDialog.show();
							new Thread() {
								// The text is read when confirm is pressed. Status "true" posts
								// code 1. Any other status posts 2 with the server's message.
								// Network or parse errors post 401.
								Message msg = new Message();

								@Override
								public void run() {
									try {
										JSONObject jsonObject = MMDHttpPost
												.userXiuGai("truename",
														zh_grxx_addname_name
																.getText()
																.toString());
										if (jsonObject.optString("status")
												.equals("true")) {
											msg.arg1 = 1;
										} else {
											msg.arg1 = 2;
											msg.obj = jsonObject
													.optString("message");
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
					});

					addName.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.zh_grxx_sfzh_zt:
			try {

				// The ID row works like the name row. A filled, unbound number opens verification.
				// An empty one opens the ID dialog, whose save posts code 3 or 4.
				if (User.userPerson != null && User.userPerson.getJSONObject("user").optString("identity")
						.length() > 0) {
					if (!User.userPerson.getJSONObject("user")
							.optString("identitybind").equals("1")) {
						Intent toRZ = new Intent(ZhGRXXActivity.this,
								ZhRZXXActivity.class);
						startActivity(toRZ);
					}
				} else {

					final EditText zh_grxx_addsfzh_sfzh = (EditText) sfzhView
							.findViewById(R.id.zh_grxx_addsfzh_sfzh);

					Button zh_grxx_addsfzh_qx = (Button) sfzhView
							.findViewById(R.id.zh_grxx_addsfzh_qx);
					zh_grxx_addsfzh_qx
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									addSFZH.dismiss();
								}
							});

					Button zh_grxx_addsfzh_qd = (Button) sfzhView
							.findViewById(R.id.zh_grxx_addsfzh_qd);
					zh_grxx_addsfzh_qd.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							loadDialog.show();
							new Thread() {
								Message msg = new Message();

								@Override
								public void run() {
									try {
										JSONObject jsonObject = MMDHttpPost
												.userXiuGai("identity",
														zh_grxx_addsfzh_sfzh
																.getText()
																.toString());
										if (jsonObject.optString("status")
												.equals("true")) {
											msg.arg1 = 3;
										} else {
											msg.arg1 = 4;
											msg.obj = jsonObject
													.optString("message");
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
					});

					addSFZH.show();

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		// Phone and email taps always open the verification screen, whatever their bind state.
		case R.id.zh_grxx_sjhm_zt:
			Intent toRZ = new Intent(ZhGRXXActivity.this, ZhRZXXActivity.class);
			startActivity(toRZ);
			break;
		case R.id.zh_grxx_yxdz_zt:
			Intent toRZYX = new Intent(ZhGRXXActivity.this,
					ZhRZXXActivity.class);
			startActivity(toRZYX);
			break;
		case R.id.zh_grxx_shdz_zt:

			// The address dialog is prefilled with the current address. It is left empty when no
			// profile is loaded, so the same dialog serves both first entry and change.
			final EditText zh_grxx_addshdz_shdz = (EditText) shdzView
					.findViewById(R.id.zh_grxx_addshdz_shdz);
			String address = "";
			if (User.userPerson != null) {

				try {
					if (User.userPerson.getJSONObject("user") != null) {
						address = User.userPerson.getJSONObject("user")
								.optString("address");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			zh_grxx_addshdz_shdz.setText(address);

			Button zh_grxx_addshdz_qx = (Button) shdzView
					.findViewById(R.id.zh_grxx_addshdz_qx);
			zh_grxx_addshdz_qx.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					addSHDZ.dismiss();
				}
			});

			Button zh_grxx_addshdz_qd = (Button) shdzView
					.findViewById(R.id.zh_grxx_addshdz_qd);
			// Confirm sends the address and reports 5 on success, or 6 with the server's message
			// otherwise.
			zh_grxx_addshdz_qd.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					loadDialog.show();
					new Thread() {
						Message msg = new Message();

						@Override
						public void run() {
							try {
								JSONObject jsonObject = MMDHttpPost
										.userXiuGai(
												"address",
												zh_grxx_addshdz_shdz.getText()
														.toString());
								if (jsonObject.optString("status").equals(
										"true")) {
									msg.arg1 = 5;
								} else {
									msg.arg1 = 6;
									msg.obj = jsonObject
											.optString("message");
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
			});

			addSHDZ.show();
			break;
		default:
			break;
		}

	}

	/**
	 * Created in onCreate, so messages are handled on the main thread and may touch views. Codes
	 * in arg1: 0 means the profile loaded, 1/2 the name was saved or refused, 3/4 the ID number,
	 * 5/6 the address, 7 a refused load, and 401 a network or JSON failure.
	 */
	class GRXXHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Dismissing the spinner first covers every code, including load results that arrive
			// when it was never shown.
			if (loadDialog.isShowing()) {
				loadDialog.dismiss();
			}
			switch (msg.arg1) {
			case 0:
				try {
					setViewData();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 1:
				Toast.makeText(ZhGRXXActivity.this, "真实姓名填写成功", 1000).show();
				// After a successful save the profile is fetched again, so the labels and action
				// texts follow the server's copy. The dialog closes only on success, which leaves
				// the input in place after a refusal.
				new UserInfoLoader().start();
				addName.dismiss();
				break;
			case 2:
				Toast.makeText(ZhGRXXActivity.this,
						"真实姓名填写失败" + msg.obj.toString(), 1000).show();
				break;
			case 3:
				Toast.makeText(ZhGRXXActivity.this, "身份证填写成功", 1000).show();
				new UserInfoLoader().start();
				addSFZH.dismiss();
				break;
			case 4:
				Toast.makeText(ZhGRXXActivity.this,
						"身份证填写失败" + msg.obj.toString(), 1000).show();
				break;
			case 5:
				Toast.makeText(ZhGRXXActivity.this, "收货地址填写成功", 1000).show();
				new UserInfoLoader().start();
				addSHDZ.dismiss();
				break;
			case 6:
				Toast.makeText(ZhGRXXActivity.this,
						"收货地址填写失败" + msg.obj.toString(), 1000).show();
				break;
			case 7:
				Toast.makeText(ZhGRXXActivity.this, "加载失败", 1000).show();
				break;
			case 401:
				Toast.makeText(ZhGRXXActivity.this, "网络异常", 1000).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Fetches the whole profile into the static User.userPerson that setViewData and onClick read.
	 * It posts 0 when status is "true", 7 otherwise, and 401 on network or JSON errors. Each fetch
	 * needs a new instance, because a Thread can be started only once.
	 */
	class UserInfoLoader extends Thread {
		Message msg = new Message();

		@Override
		public void run() {
			try {
				// The shared field is overwritten before the status check, so a refused reply
				// still replaces the previous profile.
				User.userPerson = MMDHttpPost.userPerson();
				if (User.userPerson.optString("status").equals("true")) {
					msg.arg1 = 0;
				} else {
					msg.arg1 = 7;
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
	}
}
