/*
 * Drives a multi-panel sign-up screen. Step one posts the account, the password typed twice, a
 * phone number and an agreement flag through MMDHttpPost. Step two asks the server for a
 * verification code, by phone or by mail, and then submits the typed code together with the "aa"
 * data that the send request returned. Each network call runs on its own Thread, which puts a
 * result code in Message.arg1 and the server text in obj and posts it to ZCHandler, so all UI
 * changes happen on the main thread. yzfs picks the channel for both step-two calls, and
 * yzmInfoJsonObject carries the send response into the later submit.
 */
package com.zc;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.http.MMDHttpPost;
import com.main.AppManager;
import com.main.zh.sub.MyCountTimer;
import com.zalbetro.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class ZCActivity extends Activity implements OnClickListener {
	private Button zc_fh;
	/**
	 * Created in onCreate on the main thread, so it is bound to the main looper and its
	 * handleMessage runs there for every worker result.
	 */
	private ZCHandler handler;
	private Bitmap bitmapYZM;
	/**
	 * One reusable progress and result dialog for the step-two requests; its button is hidden
	 * while a request runs and shown when the result arrives.
	 */
	private Dialog msgDialog;
	/**
	 * Written by the send-code worker thread and read by the submit worker thread; it keeps the
	 * last completed send response until a new send replaces it.
	 */
	private JSONObject yzmInfoJsonObject;
	private Button zh_rzxx_dialog_qd;
	private TextView zh_rzxx_dialog_msg;

	private View contentView;

	// 验证方式：0 手机，1 邮箱
	private int yzfs = 0;
	/**
	 * Becomes true only after a successful verify (codes 7 and 9), after which the dialog button
	 * also finishes the activity.
	 */
	private boolean isRXXX = false;

	/**
	 * The three form panels; changeStep shows exactly one of them.
	 */
	private LinearLayout zc_step1;
	private LinearLayout zc_step2;
	private LinearLayout zc_step3;
	/**
	 * Step-indicator circles and labels that changeStep highlights to mark the current step.
	 */
	private TextView zc_yuan_step1;
	private TextView zc_yuan_step2;
	private TextView zc_yuan_step3;
	private TextView zc_yuan_step1_text;
	private TextView zc_yuan_step2_text;
	private TextView zc_yuan_step3_text;

	/**
	 * Step-one inputs; the step-two requests also read the account, password and phone from these
	 * fields.
	 */
	private EditText zc_step1_zh;
	private EditText zc_step1_mm;
	private EditText zc_step1_mm1;
	private EditText zc_step1_sj;
	private CheckBox zc_step1_xy;
	private TextView zc_step1_mmdzcxy;
	private Button zc_step1_tj;

	/**
	 * Step-two widgets; zc_step2_yzwb holds the phone (copied and locked) or a typed mail address,
	 * depending on yzfs.
	 */
	private TextView zc_step2_yztitle;
	private EditText zc_step2_yzwb;
	private EditText zc_step2_yzm;
	private TextView zc_step2_hqyzm;
	private TextView zc_step2_qhyz;
	private Button zc_step2_tj;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zc_layout);
		AppManager.getAppManager()
		.addActivity(ZCActivity.this);
		handler = new ZCHandler();
		zc_fh = (Button) findViewById(R.id.zc_fh);
		zc_fh.setOnClickListener(this);
		msgDialog = new Dialog(this);
		contentView = LayoutInflater.from(this).inflate(
				R.layout.zh_rzxx_dialog_layout, null);
		msgDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		msgDialog.setContentView(contentView);
		zh_rzxx_dialog_qd = (Button) contentView
				.findViewById(R.id.zh_rzxx_dialog_qd);
		zh_rzxx_dialog_msg = (TextView) contentView
				.findViewById(R.id.zh_rzxx_dialog_msg);
		// Dismissing always closes the dialog, but it only leaves the screen once a verify has
		// succeeded; otherwise the user stays to retry.
		zh_rzxx_dialog_qd.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				msgDialog.dismiss();
				if (isRXXX) {
					finish();
				}
			}
		});

		zc_step1 = (LinearLayout) findViewById(R.id.zc_step1);
		zc_step2 = (LinearLayout) findViewById(R.id.zc_step2);
		zc_step3 = (LinearLayout) findViewById(R.id.zc_step3);

		zc_yuan_step1 = (TextView) findViewById(R.id.zc_yuan_step1);
		zc_yuan_step2 = (TextView) findViewById(R.id.zc_yuan_step2);
		zc_yuan_step3 = (TextView) findViewById(R.id.zc_yuan_step3);

		zc_yuan_step1_text = (TextView) findViewById(R.id.zc_yuan_step1_text);
		zc_yuan_step2_text = (TextView) findViewById(R.id.zc_yuan_step2_text);
		zc_yuan_step3_text = (TextView) findViewById(R.id.zc_yuan_step3_text);

		zc_step1_zh = (EditText) findViewById(R.id.zc_step1_zh);
		zc_step1_sj = (EditText) findViewById(R.id.zc_step1_sj);
		zc_step1_mm = (EditText) findViewById(R.id.zc_step1_mm);
		zc_step1_mm1 = (EditText) findViewById(R.id.zc_step1_mm1);
		zc_step1_xy = (CheckBox) findViewById(R.id.zc_step1_xy);
		zc_step1_mmdzcxy = (TextView) findViewById(R.id.zc_step1_mmdzcxy);
		zc_step1_mmdzcxy.setOnClickListener(this);
		zc_step1_mmdzcxy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		zc_step1_tj = (Button) findViewById(R.id.zc_step1_tj);
		zc_step1_tj.setOnClickListener(this);

		zc_step2_yztitle = (TextView) findViewById(R.id.zc_step2_yztitle);
		zc_step2_hqyzm = (TextView) findViewById(R.id.zc_step2_hqyzm);
		zc_step2_hqyzm.setOnClickListener(this);
		zc_step2_qhyz = (TextView) findViewById(R.id.zc_step2_qhyz);
		zc_step2_qhyz.setOnClickListener(this);
		zc_step2_yzwb = (EditText) findViewById(R.id.zc_step2_yzwb);
		zc_step2_yzm = (EditText) findViewById(R.id.zc_step2_yzm);
		zc_step2_tj = (Button) findViewById(R.id.zc_step2_tj);
		zc_step2_tj.setOnClickListener(this);
		// A caller can resume an unfinished sign-up by passing reg_not_done with the phone,
		// account and password.
		boolean regNotDone = getIntent().getBooleanExtra("reg_not_done", false);
		String regNotDonePhone = getIntent().getStringExtra("regNotDonePhone");
		String zh = getIntent().getStringExtra("zh");
		String mm = getIntent().getStringExtra("mm");
		if (regNotDone) {
			changeStep(2);
			zc_step1.setVisibility(View.GONE);
			zc_step2.setVisibility(View.VISIBLE);
			zc_step2_yzwb.setText(regNotDonePhone);
			zc_step2_yzwb.setEnabled(false);
			// Step one is skipped here, but both step-two calls read the account, password and
			// phone from the step-one fields, so they must be filled even while hidden.
			zc_step1_zh.setText(zh);
			zc_step1_mm.setText(mm);
			zc_step1_sj.setText(regNotDonePhone);
		} else {
			// Without the resume flag the screen starts on step one.
			changeStep(1);
		}
	}

	/**
	 * Dispatches all clicks: back, agreement text, step-one submit, send code, channel toggle and
	 * step-two submit.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zc_fh:
			finish();
			break;
		// Opens the agreement text full screen; the dialog is built fresh on each tap.
		case R.id.zc_step1_mmdzcxy:
			final Dialog infoDialog = new Dialog(this,
					R.style.Dialog_Fullscreen);
			View contentView = LayoutInflater.from(this).inflate(
					R.layout.zc_mmdxy_dialog_layout, null);
			infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			infoDialog.setContentView(contentView);
			TextView zc_mmdxy_html = (TextView) contentView
					.findViewById(R.id.zc_mmdxy_html);
			try {
				// The whole asset is read into a buffer sized by available(), decoded as EUC_CN,
				// and rendered as HTML; on an IOException the dialog still opens, just without the
				// text.
				InputStream is = getAssets().open("mmdxy.txt");
				byte[] buffer = null;
				int size = is.available();
				buffer = new byte[size];
				is.read(buffer);
				is.close();
				zc_mmdxy_html
						.setText(Html.fromHtml(new String(buffer, "EUC_CN")));
				zc_mmdxy_html.setMovementMethod(ScrollingMovementMethod
						.getInstance());
			} catch (IOException e) {
				e.printStackTrace();
			}
			TextView zc_mmdxy_gb = (TextView) contentView
					.findViewById(R.id.zc_mmdxy_gb);
			zc_mmdxy_gb.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					infoDialog.dismiss();
				}
			});
			infoDialog.show();
			break;
		case R.id.zc_step1_tj:

			// The post runs off the main thread, and its result returns only through
			// handler.sendMessage. The Message is created when the Thread object is built.
			new Thread() {
				Message msg = new Message();

				public void run() {
					// The agreement checkbox is sent as an int, 1 when checked and 0 otherwise.
					int xy = 0;
					if (zc_step1_xy.isChecked()) {
						xy = 1;
					}
					try {
						JSONObject jsonObject = MMDHttpPost.regStep1(
								zc_step1_zh.getText().toString(), zc_step1_mm
										.getText().toString(), zc_step1_mm1
										.getText().toString(), zc_step1_sj
										.getText().toString(), xy);
						// Step one treats the string "true" as success, while both step-two calls
						// check for "1".
						if (jsonObject.optString("status").equals("true")) {
							msg.arg1 = 0;
							String mg = jsonObject.optString("message");
							if (mg != null && !"".equals(mg)) {
								// Line breaks in the server text become commas for the plain
								// Toast, e.g. "a<br/>b" becomes "a,b".
								mg = mg.replace("<br/>", ",");
							}
							msg.obj = mg;
						} else {
							msg.arg1 = 1;
							String mg = jsonObject.optString("message");
							if (mg != null && !"".equals(mg)) {
								mg = mg.replace("<br/>", ",");
							}
							msg.obj = mg;
						}
					} catch (ClientProtocolException e) {
						// Transport and parse failures all map to 401, which the handler reports
						// as a network error.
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
			break;
		case R.id.zc_step2_hqyzm:
			// The button is hidden so the user cannot dismiss the progress dialog before the
			// result message arrives.
			zh_rzxx_dialog_qd.setVisibility(View.INVISIBLE);
			zh_rzxx_dialog_msg.setText("验证码发送中，请稍候...");
			msgDialog.show();
			new Thread() {
				Message msg = new Message();

				public void run() {
					try {
						// On the phone path the number comes from zc_step1_sj; it matches
						// zc_step2_yzwb because that field is a locked copy whenever yzfs is 0.
						if (yzfs == 0) {
							// 手机
							yzmInfoJsonObject = MMDHttpPost.regStep2(
									zc_step1_zh.getText().toString(),
									zc_step1_mm.getText().toString(),
									zc_step1_sj.getText().toString(), "1", null,
									null, null, null);
							// Result codes 3 and 4 (phone) or 5 and 6 (mail) tell the handler
							// which message was sent; only 3 and 5 start the resend timer.
							if (yzmInfoJsonObject.optString("status").equals(
									"1")) {
								msg.arg1 = 3;
								msg.obj = yzmInfoJsonObject
										.optString("message");
							} else {
								msg.arg1 = 4;
								msg.obj = yzmInfoJsonObject
										.optString("message");
							}
						} else if (yzfs == 1) {
							// 邮箱
							yzmInfoJsonObject = MMDHttpPost.regStep2Mail(
									zc_step1_zh.getText().toString(),
									zc_step1_mm.getText().toString(),
									zc_step2_yzwb.getText().toString(), "1",
									null, null, null, null);
							if (yzmInfoJsonObject.optString("status").equals(
									"1")) {
								msg.arg1 = 5;
								msg.obj = yzmInfoJsonObject
										.optString("message");
							} else {
								msg.arg1 = 6;
								msg.obj = yzmInfoJsonObject
										.optString("message");
							}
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
			break;
		// Toggles yzfs between 0 and 1 and relabels the step-two widgets to match.
		case R.id.zc_step2_qhyz:
			if (yzfs == 0) {
				// For mail the address field is cleared and enabled so the user can type an
				// address.
				yzfs = 1;
				zc_step2_qhyz.setText("切换手机验证");
				zc_step2_yzwb.setHint("邮箱地址");
				zc_yuan_step2_text.setText("邮箱验证");
				zc_step2_yztitle.setText("验证邮箱");
				zc_step2_yzwb.setEnabled(true);
				zc_step2_yzwb.setText("");

			} else if (yzfs == 1) {
				// Back on phone, the field is refilled from the step-one phone and locked again.
				yzfs = 0;
				zc_step2_qhyz.setText("切换邮箱验证");
				zc_step2_yzwb.setHint("手机号码");
				zc_step2_yzwb.setText(zc_step1_sj.getText().toString());
				zc_step2_yzwb.setEnabled(false);
				zc_yuan_step2_text.setText("手机验证");
				zc_step2_yztitle.setText("验证手机");
			}
			break;
		case R.id.zc_step2_tj:
			// yzmInfoJsonObject is set by any completed send-code request, whether its status was
			// "1" or not, so this stops a submit until a send request has returned the "aa" code object.
			if (yzmInfoJsonObject == null || yzmInfoJsonObject.optJSONObject("aa") == null) {
				Toast.makeText(this, "请先发送验证码", 1000).show();
			} else {
				// Same dialog sequence as sending: button hidden now, shown again when the handler
				// gets code 7 to 10.
				zh_rzxx_dialog_qd.setVisibility(View.INVISIBLE);
				zh_rzxx_dialog_msg.setText("验证中，请稍候...");
				msgDialog.show();
				new Thread() {
					Message msg = new Message();

					public void run() {
						try {
							// Both paths pass the typed code plus "code", "time" and "value" from
							// the stored "aa" object. The fourth argument is null here, where the
							// send request passed "1".
							if (yzfs == 0) {
								JSONObject jsonObject = MMDHttpPost.regStep2(
										zc_step1_zh.getText().toString(),
										zc_step1_mm.getText().toString(),
										zc_step2_yzwb.getText().toString(),
										null, zc_step2_yzm.getText().toString(),
										yzmInfoJsonObject.optJSONObject("aa")
												.optString("code"),
										yzmInfoJsonObject.optJSONObject("aa")
												.optString("time"),
										yzmInfoJsonObject.optJSONObject("aa")
												.optString("value"));
								// Results 7 and 8 report a phone verify and 9 and 10 a mail
								// verify; only 7 and 9 set isRXXX.
								if (jsonObject.optString("status").equals("1")) {
									msg.arg1 = 7;
									msg.obj = jsonObject.optString("message");
								} else {
									msg.arg1 = 8;
									msg.obj = jsonObject.optString("message");
								}
							} else if (yzfs == 1) {
								JSONObject jsonObject = MMDHttpPost
										.regStep2Mail(zc_step1_zh.getText()
												.toString(), zc_step1_mm
												.getText().toString(),
												zc_step2_yzwb.getText()
														.toString(), null,
												zc_step2_yzm.getText()
														.toString(),
												yzmInfoJsonObject.optJSONObject(
														"aa").optString("code"),
												yzmInfoJsonObject.optJSONObject(
														"aa").optString("time"),
												yzmInfoJsonObject.optJSONObject(
														"aa").optString("value"));
								if (jsonObject.optString("status").equals("1")) {
									msg.arg1 = 9;
									msg.obj = jsonObject.optString("message");
								} else {
									msg.arg1 = 10;
									msg.obj = jsonObject.optString("message");
								}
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
	 * Shows the panel for step 1, 2 or 3 and hides the other two. It marks that step's circle with
	 * zc_yuan and white text and resets the others to zc_yuan1 and rgb(22, 110, 160); any other
	 * value changes nothing.
	 */
	private void changeStep(int step) {
		switch (step) {
		case 1:
			zc_step1.setVisibility(View.VISIBLE);
			zc_step2.setVisibility(View.GONE);
			zc_step3.setVisibility(View.GONE);

			zc_yuan_step1.setBackgroundResource(R.drawable.zc_yuan);
			zc_yuan_step1_text.setTextColor(Color.rgb(255, 255, 255));

			zc_yuan_step2.setBackgroundResource(R.drawable.zc_yuan1);
			zc_yuan_step2_text.setTextColor(Color.rgb(22, 110, 160));

			zc_yuan_step3.setBackgroundResource(R.drawable.zc_yuan1);
			zc_yuan_step3_text.setTextColor(Color.rgb(22, 110, 160));
			break;
		case 2:
			zc_step2.setVisibility(View.VISIBLE);
			zc_step1.setVisibility(View.GONE);
			zc_step3.setVisibility(View.GONE);

			zc_yuan_step2.setBackgroundResource(R.drawable.zc_yuan);
			zc_yuan_step2_text.setTextColor(Color.rgb(255, 255, 255));

			zc_yuan_step1.setBackgroundResource(R.drawable.zc_yuan1);
			zc_yuan_step1_text.setTextColor(Color.rgb(22, 110, 160));

			zc_yuan_step3.setBackgroundResource(R.drawable.zc_yuan1);
			zc_yuan_step3_text.setTextColor(Color.rgb(22, 110, 160));
			break;
		case 3:
			zc_step3.setVisibility(View.VISIBLE);
			zc_step2.setVisibility(View.GONE);
			zc_step1.setVisibility(View.GONE);

			zc_yuan_step3.setBackgroundResource(R.drawable.zc_yuan);
			zc_yuan_step3_text.setTextColor(Color.rgb(255, 255, 255));

			zc_yuan_step2.setBackgroundResource(R.drawable.zc_yuan1);
			zc_yuan_step2_text.setTextColor(Color.rgb(22, 110, 160));

			zc_yuan_step1.setBackgroundResource(R.drawable.zc_yuan1);
			zc_yuan_step1_text.setTextColor(Color.rgb(22, 110, 160));
			break;
		default:
			break;
		}
	}

	/**
	 * Turns the arg1 result codes from the worker threads into UI changes on the main thread.
	 */
	class ZCHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// A timer is built for the send-code view on every message but started only for codes
			// 3 and 5.
			MyCountTimer myCountTimer = new MyCountTimer(zc_step2_hqyzm);
			switch (msg.arg1) {
			// Step one succeeded: show step two with the step-one phone copied in and locked, then
			// show the server text.
			case 0:
				changeStep(2);
				zc_step1.setVisibility(View.GONE);
				zc_step2.setVisibility(View.VISIBLE);
				zc_step2_yzwb.setText(zc_step1_sj.getText().toString());
				zc_step2_yzwb.setEnabled(false);
				Toast.makeText(ZCActivity.this, msg.obj.toString(), 1000)
						.show();
				break;
			case 1:
				Toast.makeText(ZCActivity.this, msg.obj.toString(), 1000)
						.show();
				break;
			case 2:
				Toast.makeText(ZCActivity.this, "网络异常，验证码加载失败", 1000).show();
				break;
			// Code sent by phone: the button comes back, the timer starts on the send-code view,
			// and the server text replaces the progress text.
			case 3:
				zh_rzxx_dialog_qd.setVisibility(View.VISIBLE);
				myCountTimer.start();
				zh_rzxx_dialog_qd.setVisibility(View.VISIBLE);
				zh_rzxx_dialog_msg.setText(msg.obj.toString());
				break;
			case 4:
				zh_rzxx_dialog_qd.setVisibility(View.VISIBLE);
				zh_rzxx_dialog_qd.setVisibility(View.VISIBLE);
				zh_rzxx_dialog_msg.setText(msg.obj.toString());
				break;
			case 5:
				zh_rzxx_dialog_qd.setVisibility(View.VISIBLE);
				myCountTimer.start();
				zh_rzxx_dialog_qd.setVisibility(View.VISIBLE);
				zh_rzxx_dialog_msg.setText(msg.obj.toString());
				break;
			case 6:
				zh_rzxx_dialog_qd.setVisibility(View.VISIBLE);
				zh_rzxx_dialog_qd.setVisibility(View.VISIBLE);
				zh_rzxx_dialog_msg.setText(msg.obj.toString());
				break;
			// Verify succeeded: setting isRXXX makes the next tap on the dialog button finish the
			// activity.
			case 7:
				zh_rzxx_dialog_qd.setVisibility(View.VISIBLE);
				isRXXX = true;
				zh_rzxx_dialog_qd.setVisibility(View.VISIBLE);
				zh_rzxx_dialog_msg.setText(msg.obj.toString());
				break;
			case 8:
				zh_rzxx_dialog_qd.setVisibility(View.VISIBLE);
				zh_rzxx_dialog_qd.setVisibility(View.VISIBLE);
				zh_rzxx_dialog_msg.setText(msg.obj.toString());
				break;
			case 9:
				zh_rzxx_dialog_qd.setVisibility(View.VISIBLE);
				isRXXX = true;
				zh_rzxx_dialog_qd.setVisibility(View.VISIBLE);
				zh_rzxx_dialog_msg.setText(msg.obj.toString());
				break;
			case 10:
				zh_rzxx_dialog_qd.setVisibility(View.VISIBLE);
				zh_rzxx_dialog_qd.setVisibility(View.VISIBLE);
				zh_rzxx_dialog_msg.setText(msg.obj.toString());
				break;
			// Failure codes from any worker close the progress dialog if it is open, so a hidden
			// button cannot leave it stuck on screen.
			case 401:
				if (msgDialog.isShowing()) {
					msgDialog.dismiss();
				}
				Toast.makeText(ZCActivity.this, "网络异常", 1000).show();
				break;
			}
			super.handleMessage(msg);
		}

	}
}
