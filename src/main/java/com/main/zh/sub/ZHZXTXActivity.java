/*
 * Runs a two-tab withdrawal screen: one tab takes an amount, a bank card from the server's card
 * list, an optional points offset and a payment password, and shows live fee estimates; the other
 * lists past withdrawals and lets a pending one be cancelled. Each network call runs on a plain
 * background thread that fills a Message and posts it to the handler, whose arg1 code picks the UI
 * update on the main thread. The loader thread fetches the history page and the form data
 * together, keeping the form in moneyWithdraw and the history in User.moneyWithdrawHistory for the
 * adapter and listeners to read later. Fee labels are written as text and later parsed back by
 * getSJDZ, so label format and the order in which labels are set both matter.
 */
package com.main.zh.sub;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.BaseActivity;
import com.http.MMDHttpPost;
import com.http.User;
import com.listview.view.XListView;
import com.listview.view.XListView.IXListViewListener;
import com.main.AppManager;
import com.zalbetro.R;
import com.way.pattern.App;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks on the back button, both tab radio buttons and the submit button, and for
 * pull-to-refresh and pull-to-load-more on the history list.
 */
public class ZHZXTXActivity extends BaseActivity implements OnClickListener,
		IXListViewListener {

	// 处理线程消息的handler
	private ZXTXZHandler handler;
	// 提现界面的控件
	private ScrollView zh_zxtx_view_zxtx;
	/**
	 * Payment password typed inside the cancel dialog, separate from the password field on the
	 * withdrawal form.
	 */
	private EditText zh_zxtx_dialog_zfmm;
	/**
	 * The fee labels fjfy and txfy hold text such as "附加费用：2.50元"; getNum cuts the first five
	 * characters and the last one to read the number back, so their prefixes must keep that
	 * length.
	 */
	private TextView zh_zxtx_view_zxtx_kqye, zh_zxtx_view_zxtx_mfje,
			zh_zxtx_view_zxtx_txje, zh_zxtx_view_zxtx_fjfy,
			zh_zxtx_view_zxtx_txfy, zh_zxtx_view_zxtx_sjdz,
			zh_zxtx_view_zxtx_zfmm, zh_zxtx_view_zxtx_jfdk_info;
	/**
	 * Points-offset checkbox; its own listener unchecks it again when the amount, card or points
	 * do not allow an offset.
	 */
	private CheckBox zh_zxtx_view_zxtx_jfdk;
	/**
	 * Position 0 is a placeholder entry, so position n refers to element n-1 of the "card" array.
	 */
	private Spinner zh_zxtx_view_zxtx_skyhk;
	/**
	 * Submit, back, and the cancel dialog's dismiss and confirm buttons.
	 */
	private Button zh_zxtx_view_zxtx_tx, zh_zxtx_fh, zh_zxtx_dialog_qx,
			zh_zxtx_dialog_qd;
	/**
	 * Tab buttons that switch between the withdrawal form and the history list.
	 */
	private RadioButton zh_zxtx_radio_zxtx, zh_zxtx_radio_txjl;
	// 提现记录界面的控件
	private LinearLayout zh_zxtx_view_txjl;
	/**
	 * History list; its adapter is rebuilt on every reload.
	 */
	private XListView zh_zxtx_view_txjl_txjl;

	/**
	 * Set by handler codes 6 and 7; while true, the message dialog's OK button also closes this
	 * activity.
	 */
	private boolean isTXOK = false;
	// 消息对话框
	private Dialog msgDialog;
	/**
	 * The message dialog shows both the "submitting" notice and the server's reply to a
	 * withdrawal.
	 */
	private View msgContentView;
	private TextView zh_msg_dialog_msg;
	private Button zh_msg_dialog_qd;
	// 提现记录信息对话框
	private Dialog infoDialog;
	/**
	 * Content of the cancel dialog, filled from a history row when its cancel control is tapped.
	 */
	private View contentView;
	private TextView zh_zxtx_dialog_txje, zh_zxtx_dialog_jfdk, zh_zxtx_dialog_sjdz,
			zh_zxtx_dialog_txsj;
	// 数据加载对话框
	private Dialog loadDialog;

	// 提现记录相关数据
	private int LIST_COUNT;
	/**
	 * Number of history rows requested from the server; it grows by 20 on each load-more and is
	 * compared with LIST_COUNT to decide whether more rows may exist.
	 */
	private int LIST_LOAD = 20;
	/**
	 * Set by onRefresh or onLoadMore and cleared by setViewData, so the list's indicators stop
	 * only after the matching reload has arrived.
	 */
	private boolean refresh = false;
	private boolean loadmore = false;
	// 提现ID
	private int txlsId;

	/**
	 * Form data from the server, read for "mymoney" (available, back), "integral", "tixianx",
	 * "status", "message" and the "card" array (bankid, cardnumber, hezuo, id); written by the
	 * loader thread and read on the main thread.
	 */
	private JSONObject moneyWithdraw;
	/**
	 * Two-decimal format for the additional fee, e.g. 2.5 becomes "2.50".
	 */
	private DecimalFormat lwDecimalFormat = new DecimalFormat("0.00");
	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
		// App.isBack records whether the app left the foreground, meaning the screen is off or the
		// app went to the background; the second branch is the exact complement of the first, so
		// one of the two assignments always runs.
		PowerManager pm = (PowerManager) this
				.getSystemService(Context.POWER_SERVICE);
		if (!pm.isScreenOn()
				|| User.isApplicationBroughtToBackground(ZHZXTXActivity.this)) {
			App.isBack = true;
		} else if (pm.isScreenOn()
				&& !User.isApplicationBroughtToBackground(ZHZXTXActivity.this)) {
			App.isBack = false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zh_zxtx_layout);
		AppManager.getAppManager().addActivity(this);

		// 获取handler
		handler = new ZXTXZHandler();

		// Message dialog built once here and reused for every submission.
		msgDialog = new Dialog(ZHZXTXActivity.this);
		msgContentView = LayoutInflater.from(ZHZXTXActivity.this).inflate(
				R.layout.zh_rzxx_dialog_layout, null);
		msgDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		msgDialog.setContentView(msgContentView);
		zh_msg_dialog_qd = (Button) msgContentView
				.findViewById(R.id.zh_rzxx_dialog_qd);
		zh_msg_dialog_msg = (TextView) msgContentView
				.findViewById(R.id.zh_rzxx_dialog_msg);
		// OK is hidden while a submission is pending and shown again by handler codes 6 and 7;
		// after a success it finishes the activity as well as closing the dialog.
		zh_msg_dialog_qd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				msgDialog.dismiss();
				if (isTXOK) {
					ZHZXTXActivity.this.finish();
				}
			}
		});

		// 信息对话框的初始化
		infoDialog = new Dialog(ZHZXTXActivity.this);
		// Cancel dialog, opened from a history row whose status is 0.
		contentView = LayoutInflater.from(ZHZXTXActivity.this).inflate(
				R.layout.zh_zxtx_dialog_layout, null);
		infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		infoDialog.setContentView(contentView);
		zh_zxtx_dialog_txje = (TextView) contentView
				.findViewById(R.id.zh_zxtx_dialog_txje);
		zh_zxtx_dialog_jfdk = (TextView) contentView
				.findViewById(R.id.zh_zxtx_dialog_jfdk);
		zh_zxtx_dialog_sjdz = (TextView) contentView
				.findViewById(R.id.zh_zxtx_dialog_sjdz);
		zh_zxtx_dialog_txsj = (TextView) contentView
				.findViewById(R.id.zh_zxtx_dialog_txsj);
		zh_zxtx_dialog_zfmm = (EditText) contentView
				.findViewById(R.id.zh_zxtx_dialog_zfmm);
		zh_zxtx_dialog_qx = (Button) contentView
				.findViewById(R.id.zh_zxtx_dialog_qx);
		zh_zxtx_dialog_qx.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				infoDialog.dismiss();
			}
		});
		zh_zxtx_dialog_qd = (Button) contentView
				.findViewById(R.id.zh_zxtx_dialog_qd);
		zh_zxtx_dialog_qd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Sends the txlsId of the last tapped row with the typed password; replies arrive
				// as arg1 2 on success, 3 on refusal with the server message, and 401 on any
				// network or parse exception.
				new Thread() {
					Message msg = new Message();

					public void run() {
						try {
							JSONObject jsonObject = MMDHttpPost
									.moneyWithdrawCancel(txlsId,
											zh_zxtx_dialog_zfmm.getText()
													.toString());
							if (jsonObject.optString("status").equals("true")) {
								msg.arg1 = 2;
								msg.obj = jsonObject.optString("message");
							} else {
								msg.arg1 = 3;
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
						// 将网络访问完成后数据通过handler对象传给handler方法处理
						handler.sendMessage(msg);
					}
				}.start();
			}
		});

		// 标题栏的控件
		zh_zxtx_fh = (Button) findViewById(R.id.zh_zxtx_fh);
		zh_zxtx_fh.setOnClickListener(this);
		zh_zxtx_radio_zxtx = (RadioButton) findViewById(R.id.zh_zxtx_radio_zxtx);
		zh_zxtx_radio_zxtx.setOnClickListener(this);
		zh_zxtx_radio_txjl = (RadioButton) findViewById(R.id.zh_zxtx_radio_txjl);
		zh_zxtx_radio_txjl.setOnClickListener(this);
		// 提现界面的控件
		zh_zxtx_view_zxtx = (ScrollView) findViewById(R.id.zh_zxtx_view_zxtx);
		zh_zxtx_view_zxtx_kqye = (TextView) findViewById(R.id.zh_zxtx_view_zxtx_kqye);
		zh_zxtx_view_zxtx_mfje = (TextView) findViewById(R.id.zh_zxtx_view_zxtx_mfje);
		zh_zxtx_view_zxtx_txje = (TextView) findViewById(R.id.zh_zxtx_view_zxtx_txje);
		zh_zxtx_view_zxtx_fjfy = (TextView) findViewById(R.id.zh_zxtx_view_zxtx_fjfy);
		zh_zxtx_view_zxtx_txfy = (TextView) findViewById(R.id.zh_zxtx_view_zxtx_txfy);
		zh_zxtx_view_zxtx_sjdz = (TextView) findViewById(R.id.zh_zxtx_view_zxtx_sjdz);
		zh_zxtx_view_zxtx_zfmm = (TextView) findViewById(R.id.zh_zxtx_view_zxtx_zfmm);
		zh_zxtx_view_zxtx_skyhk = (Spinner) findViewById(R.id.zh_zxtx_view_zxtx_skyhk);
		zh_zxtx_view_zxtx_jfdk = (CheckBox) findViewById(R.id.zh_zxtx_view_zxtx_jfdk);
		zh_zxtx_view_zxtx_jfdk_info = (TextView) findViewById(R.id.zh_zxtx_view_zxtx_jfdk_info);
		zh_zxtx_view_zxtx_tx = (Button) findViewById(R.id.zh_zxtx_view_zxtx_tx);
		zh_zxtx_view_zxtx_tx.setOnClickListener(this);
		// 提现记录界面的控件
		zh_zxtx_view_txjl = (LinearLayout) findViewById(R.id.zh_zxtx_view_txjl);
		zh_zxtx_view_txjl_txjl = (XListView) findViewById(R.id.zh_zxtx_view_txjl_txjl);
		// Both pulls start enabled; setViewData then turns pull-load on or off depending on
		// whether the last page came back full.
		zh_zxtx_view_txjl_txjl.setPullLoadEnable(true);
		zh_zxtx_view_txjl_txjl.setPullRefreshEnable(true);
		zh_zxtx_view_txjl_txjl.setXListViewListener(this);
		// 数据加载对话框
		loadDialog = new Dialog(ZHZXTXActivity.this,
				R.style.Dialog_Fullscreen_NoTitle);
		View loadContentView = LayoutInflater.from(ZHZXTXActivity.this).inflate(
				R.layout.loading_dialog_layout, null);
		loadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		loadDialog.setContentView(loadContentView);
		loadDialog.setCancelable(false);
		// The loading dialog cannot be cancelled, so it stays up until the handler gets its first
		// message, whatever the code; the initial load thread starts right after.
		loadDialog.show();
		// 开启线程获取服务器数据
		new thread().start();
	}

	/**
	 * Called only from handler code 0, once both the history and the form data have arrived, and
	 * again after each refresh, load-more or cancel; it resets the list state, balance labels,
	 * card spinner and listeners. A missing "mymoney" or "card" entry throws JSONException to the
	 * caller.
	 */
	private void setViewData() throws JSONException {
		// 列表显示
		zh_zxtx_view_txjl_txjl.setAdapter(new ZXTXAdapter(ZHZXTXActivity.this));
		// A full page means more rows may exist: with LIST_LOAD 20, a count of 20 keeps pull-load
		// on, while a count of 13 turns it off.
		if (LIST_COUNT == LIST_LOAD) {
			zh_zxtx_view_txjl_txjl.setPullLoadEnable(true);
		} else {
			zh_zxtx_view_txjl_txjl.setPullLoadEnable(false);
		}
		if (refresh) {
			refresh = false;
			onLoad();
		}
		if (loadmore) {
			// Scrolls to the first row of the newly loaded page, e.g. LIST_LOAD 40 selects row 20.
			zh_zxtx_view_txjl_txjl.setSelection(LIST_LOAD - 20);
			loadmore = false;
			onLoad();
		}
		// 页面显示
		zh_zxtx_view_zxtx.setVisibility(View.VISIBLE);
		zh_zxtx_view_zxtx_kqye.setText("可取余额："
				+ moneyWithdraw.getJSONObject("mymoney").optString("available"));
		zh_zxtx_view_zxtx_mfje.setText("免费金额："
				+ moneyWithdraw.getJSONObject("mymoney").optString("back"));
		zh_zxtx_view_zxtx_jfdk_info.setText("  可用积分："
				+ moneyWithdraw.optString("integral"));
		// Typing an amount makes mTextWatcher recompute the additional fee and reset the card and
		// points choices.
		zh_zxtx_view_zxtx_txje.addTextChangedListener(mTextWatcher);
		List<String> bankS = new ArrayList<String>();
		// The placeholder is added first, so card i of the array lands at spinner position i+1.
		bankS.add("请选择提现银行卡");
		for (int i = 0; i < moneyWithdraw.getJSONArray("card").length(); i++) {
			bankS.add(moneyWithdraw.getJSONArray("card").getJSONObject(i)
					.optString("bankid")
					+ " "
					+ moneyWithdraw.getJSONArray("card").getJSONObject(i)
							.optString("cardnumber"));
		}
		zh_zxtx_view_zxtx_skyhk.setAdapter(new ArrayAdapter(
				ZHZXTXActivity.this, android.R.layout.simple_spinner_item,
				bankS));
		zh_zxtx_view_zxtx_skyhk
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// Changing the card clears the points offset, because its cost depends on
						// the card type.
						zh_zxtx_view_zxtx_jfdk.setChecked(false);
						zh_zxtx_view_zxtx_jfdk_info.setText("  可用积分："
								+ moneyWithdraw.optString("integral"));
						try {
							if (position == 0) {
								zh_zxtx_view_zxtx_txfy.setText("提现费用：");
								zh_zxtx_view_zxtx_sjdz.setText("实际到账：");
							} else {
								if (zh_zxtx_view_zxtx_txje.getText().length() > 0) {
									// A fee is charged per started 50000 of the amount: blocks =
									// floor(amount/50000)+1, times 2 for a card whose hezuo is "1"
									// and times 3 otherwise; 120000 gives 3 blocks, so 6.0 or 9.0.
									if (moneyWithdraw.getJSONArray("card")
											.getJSONObject(position - 1)
											.optString("hezuo").equals("1")) {
										// 合作银行卡
										zh_zxtx_view_zxtx_txfy.setText("提现费用："
												+ (Math.floor(Double
														.valueOf(zh_zxtx_view_zxtx_txje
																.getText()
																.toString()) / 50000) + 1)
												* 2 + "元");
										// getSJDZ reads the txfy label just set above, so this
										// call must come after it.
										zh_zxtx_view_zxtx_sjdz.setText("实际到账："
												+ getSJDZ() + "元");
									} else {
										// 非合作银行卡
										zh_zxtx_view_zxtx_txfy.setText("提现费用："
												+ (Math.floor(Double
														.valueOf(zh_zxtx_view_zxtx_txje
																.getText()
																.toString()) / 50000) + 1)
												* 3 + "元");
										zh_zxtx_view_zxtx_sjdz.setText("实际到账："
												+ getSJDZ() + "元");
									}
								} else {
									zh_zxtx_view_zxtx_txfy.setText("提现费用：");
									zh_zxtx_view_zxtx_sjdz.setText("实际到账：");
								}
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
		zh_zxtx_view_zxtx_jfdk
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						try {
							// An offset needs an amount and a chosen card; otherwise the box
							// unchecks itself and shows a toast, and unchecking runs this listener
							// again with false, which restores the normal fee labels.
							if (isChecked) {
								if (zh_zxtx_view_zxtx_txje.getText().toString()
										.length() > 0) {
									if (zh_zxtx_view_zxtx_skyhk
											.getSelectedItemPosition() != 0) {
										if (moneyWithdraw.getJSONArray("card")
												.getJSONObject(
														zh_zxtx_view_zxtx_skyhk
																.getSelectedItemPosition() - 1)
												.optString("hezuo").equals("1")) {
											// 合作银行卡
											if ((Math.floor(Double
													.valueOf(zh_zxtx_view_zxtx_txje
															.getText()
															.toString()) / 50000) + 1) * 67 <= moneyWithdraw
													.optInt("integral")) {
												// 抵扣
												zh_zxtx_view_zxtx_jfdk_info
														.setText("使用"
																+ (Math.floor(Double
																		.valueOf(zh_zxtx_view_zxtx_txje
																				.getText()
																				.toString()) / 50000) + 1)
																* 67
																+ "积分抵扣提现费  可用积分："
																+ moneyWithdraw
																		.optString("integral"));
												zh_zxtx_view_zxtx_txfy
														.setText("提现费用：0元");
												zh_zxtx_view_zxtx_sjdz
														.setText("实际到账："
																+ getSJDZ() + "元");
											} else {
												// 不抵扣
												zh_zxtx_view_zxtx_jfdk
														.setChecked(false);
												Toast.makeText(
														ZHZXTXActivity.this,
														"积分不足", 1000).show();
											}
										} else {
											// 非合作银行卡
											if ((Math.floor(Double
													.valueOf(zh_zxtx_view_zxtx_txje
															.getText()
															.toString()) / 50000) + 1) * 100 <= moneyWithdraw
													.optInt("integral")) {
												// 抵扣
												zh_zxtx_view_zxtx_jfdk_info
														.setText("使用"
																+ (Math.floor(Double
																		.valueOf(zh_zxtx_view_zxtx_txje
																				.getText()
																				.toString()) / 50000) + 1)
																* 100
																+ "积分抵扣提现费  可用积分："
																+ moneyWithdraw
																		.optString("integral"));
												zh_zxtx_view_zxtx_txfy
														.setText("提现费用：0元");
												zh_zxtx_view_zxtx_sjdz
														.setText("实际到账："
																+ getSJDZ() + "元");
											} else {
												// 不抵扣
												zh_zxtx_view_zxtx_jfdk
														.setChecked(false);
												Toast.makeText(
														ZHZXTXActivity.this,
														"积分不足", 1000).show();
											}
										}
									} else {
										// 不抵扣
										zh_zxtx_view_zxtx_jfdk.setChecked(false);
										Toast.makeText(ZHZXTXActivity.this,
												"请选择银行卡", 1000).show();
									}
								} else {
									zh_zxtx_view_zxtx_jfdk.setChecked(false);
									Toast.makeText(ZHZXTXActivity.this,
											"请输入提现金额", 1000).show();
								}
							} else {
								// Unchecking brings back the plain points label and the same fee
								// figures the card spinner would show.
								zh_zxtx_view_zxtx_jfdk_info.setText("  可用积分："
										+ moneyWithdraw.optString("integral"));
								try {
									if (zh_zxtx_view_zxtx_skyhk
											.getSelectedItemPosition() == 0) {
										zh_zxtx_view_zxtx_txfy.setText("提现费用：");
										zh_zxtx_view_zxtx_sjdz.setText("实际到账：");
									} else {
										if (zh_zxtx_view_zxtx_txje.getText()
												.length() > 0) {
											if (moneyWithdraw
													.getJSONArray("card")
													.getJSONObject(
															zh_zxtx_view_zxtx_skyhk
																	.getSelectedItemPosition() - 1)
													.optString("hezuo")
													.equals("1")) {
												// 合作银行卡
												zh_zxtx_view_zxtx_txfy
														.setText("提现费用："
																+ (Math.floor(Double
																		.valueOf(zh_zxtx_view_zxtx_txje
																				.getText()
																				.toString()) / 50000) + 1)
																* 2 + "元");
												zh_zxtx_view_zxtx_sjdz
														.setText("实际到账："
																+ getSJDZ() + "元");
											} else {
												// 非合作银行卡
												zh_zxtx_view_zxtx_txfy
														.setText("提现费用："
																+ (Math.floor(Double
																		.valueOf(zh_zxtx_view_zxtx_txje
																				.getText()
																				.toString()) / 50000) + 1)
																* 3 + "元");
												zh_zxtx_view_zxtx_sjdz
														.setText("实际到账："
																+ getSJDZ() + "元");
											}
										} else {
											zh_zxtx_view_zxtx_txfy.setText("提现费用：");
											zh_zxtx_view_zxtx_sjdz.setText("实际到账：");
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

						} catch (NumberFormatException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Amount received equals the amount minus the additional fee minus the withdrawal fee, all
	 * parsed from on-screen text; amount 120000 with "附加费用：0元" and "提现费用：6.0元" gives 119994.0. An
	 * empty amount or a label with no number throws, and the callers catch that.
	 */
	private Double getSJDZ() {
		Double txjeDouble = Double
				.valueOf(zh_zxtx_view_zxtx_txje.getText().toString());
		Double fjfyDouble = Double.valueOf(getNum(zh_zxtx_view_zxtx_fjfy
				.getText().toString()));
		Double txfyDouble = Double.valueOf(getNum(zh_zxtx_view_zxtx_txfy
				.getText().toString()));
		return txjeDouble - fjfyDouble - txfyDouble;
	}

	/**
	 * Drops the five-character prefix and the one-character unit: "提现费用：6.0元" becomes "6.0".
	 */
	private String getNum(String label) {
		return label.substring(5, label.length() - 1);
	}

	// 输入金额时的监听器
	TextWatcher mTextWatcher = new TextWatcher() {

		// Each edit unchecks the offset and puts the card back to the placeholder, so fees are
		// chosen again, then recomputes the additional fee. With empty text the label is set bare
		// and Double.valueOf("") throws a NumberFormatException that is caught, which leaves the
		// label bare.
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			try {
				if (zh_zxtx_view_zxtx_txje.getText().length() == 0) {
					zh_zxtx_view_zxtx_fjfy.setText("附加费用：");
				}
				zh_zxtx_view_zxtx_jfdk.setChecked(false);
				zh_zxtx_view_zxtx_jfdk_info.setText("  可用积分："
						+ moneyWithdraw.optString("integral"));
				zh_zxtx_view_zxtx_skyhk.setSelection(0);
				// Amounts up to the free amount "back" carry no extra fee; above it the excess is
				// multiplied by "tixianx". With amount 1500, back 1000 and tixianx 0.005, 500
				// times 0.005 shows as "2.50".
				if (Double.valueOf(zh_zxtx_view_zxtx_txje.getText().toString()) <= moneyWithdraw
						.getJSONObject("mymoney").optDouble("back")) {
					zh_zxtx_view_zxtx_fjfy.setText("附加费用：0元");
				} else {
					zh_zxtx_view_zxtx_fjfy.setText("附加费用："
							+ lwDecimalFormat.format( (Double.valueOf(zh_zxtx_view_zxtx_txje.getText().toString()) - moneyWithdraw
									.getJSONObject("mymoney")
									.optDouble("back")) * moneyWithdraw.optDouble("tixianx"))  + "元");
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	// 检查输入的信息是否存在，以及提现限额检查
	public boolean txYZ() {
		// Checks run in order and stop at the first failure. It returns true only when every check
		// passes. Non-numeric amount text is caught and returns false, and so does a form whose
		// data never loaded.
		try {
			if (moneyWithdraw == null) {
				Toast.makeText(ZHZXTXActivity.this, "网络异常", 1000).show();
			} else if (zh_zxtx_view_zxtx_txje.getText().toString().length() <= 0) {
				// 检查是否输入提现金额
				Toast.makeText(ZHZXTXActivity.this, "输入提现金额", 1000).show();
			} else if (Double.valueOf(zh_zxtx_view_zxtx_txje.getText()
					.toString()) > moneyWithdraw.getJSONObject("mymoney")
					.optDouble("available")) {
				// 检查提现金额是否大于可用余额
				Toast.makeText(ZHZXTXActivity.this, "余额不足", 1000).show();
				// Clearing the field fires mTextWatcher, which also resets the card and points
				// choices.
				zh_zxtx_view_zxtx_txje.setText("");
			} else if (Double.valueOf(zh_zxtx_view_zxtx_txje.getText()
					.toString()) < 0) {
				// 检查提现金额是否为负数
				Toast.makeText(ZHZXTXActivity.this, "提现金额不能低于50元", 1000)
						.show();
				zh_zxtx_view_zxtx_txje.setText("");
			} else if (zh_zxtx_view_zxtx_skyhk.getSelectedItemPosition() == 0) {
				// 检查是否选择提现的银行卡
				Toast.makeText(ZHZXTXActivity.this, "请选择提现银行卡", 1000).show();
			} else if (zh_zxtx_view_zxtx_zfmm.getText().toString().length() <= 0) {
				// 检查支付密码是否输入
				Toast.makeText(ZHZXTXActivity.this, "请输入支付密码", 1000).show();
			} else {
				return true;
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	// 刷新停止状态
	private void onLoad() {
		// Stops both list indicators and stamps the current time as HH:mm.
		zh_zxtx_view_txjl_txjl.stopRefresh();
		zh_zxtx_view_txjl_txjl.stopLoadMore();
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String strTime = formatter.format(curDate);
		zh_zxtx_view_txjl_txjl.setRefreshTime(strTime);
	}

	@Override
	public void onRefresh() {
		// Refetches with the current LIST_LOAD and reloads the form data as well.
		refresh = true;
		new thread().start();
	}

	@Override
	public void onLoadMore() {
		loadmore = true;
		// Load-more requests all rows again from the start with a page 20 larger, not just the
		// next 20.
		LIST_LOAD += 20;
		new thread().start();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.zh_zxtx_fh:
			this.finish();
			break;
		case R.id.zh_zxtx_radio_zxtx:
			zh_zxtx_view_zxtx.setVisibility(View.VISIBLE);
			zh_zxtx_view_txjl.setVisibility(View.GONE);
			break;
		case R.id.zh_zxtx_radio_txjl:
			zh_zxtx_view_zxtx.setVisibility(View.GONE);
			zh_zxtx_view_txjl.setVisibility(View.VISIBLE);
			break;
		case R.id.zh_zxtx_view_zxtx_tx:
			// While the request runs, the message dialog shows a notice with no OK button; codes 6
			// and 7 bring back the button, and 401 closes the dialog.
			if (txYZ()) {
				zh_msg_dialog_msg.setText("提交中，请稍后..");
				zh_msg_dialog_qd.setVisibility(View.INVISIBLE);
				msgDialog.show();
				new Thread() {
					Message msg = new Message();

					public void run() {
						try {
							// Sent to the server as "1" when the points offset is ticked and "0"
							// otherwise.
							String isJFDK = "0";
							if (zh_zxtx_view_zxtx_jfdk.isChecked()) {
								isJFDK = "1";
							}
							// txYZ has already rejected position 0, so position - 1 is a valid
							// card index here.
							JSONObject jsonObject = MMDHttpPost.moneyWithdraw(
									zh_zxtx_view_zxtx_txje.getText().toString(),
									moneyWithdraw.getJSONArray("card")
											.getJSONObject(
													zh_zxtx_view_zxtx_skyhk
															.getSelectedItemPosition() - 1)
											.optString("id"),
									zh_zxtx_view_zxtx_zfmm.getText().toString(),
									isJFDK);
							if (jsonObject.optString("status").equals("true")) {
								msg.arg1 = 6;
								msg.obj = jsonObject.optString("message");
							} else {
								msg.arg1 = 7;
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
						// 将网络访问完成后数据通过handler对象传给handler方法处理
						handler.sendMessage(msg);
					}
				}.start();
			}
			break;
		}
	}

	class ZXTXZHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// Any message from any thread ends the initial loading dialog.
			if (loadDialog.isShowing()) {
				loadDialog.dismiss();
			}
			switch (msg.arg1) {
			case 0:
				try {
					// A form reply with status "false" opens ZhYHKActivity, closes this screen and
					// shows the server message.
					if (moneyWithdraw.optString("status").equals("false")) {
						Intent toYHK = new Intent(ZHZXTXActivity.this,
								ZhYHKActivity.class);
						startActivity(toYHK);
						finish();
						Toast.makeText(ZHZXTXActivity.this,
								moneyWithdraw.optString("message"), 1000)
								.show();
					} else {
						// History is kept on User for the adapter, and the row count comes from
						// its "yemiancount" field.
						User.moneyWithdrawHistory = (JSONObject) msg.obj;
						LIST_COUNT = User.moneyWithdrawHistory.optInt("yemiancount");
						setViewData();
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				break;
			case 1:
				Toast.makeText(ZHZXTXActivity.this, "网络异常", 1000).show();
				break;
			case 2:
				// A successful cancel reloads both the list and the form data so that balances and
				// statuses match the server.
				new thread().start();
				Toast.makeText(ZHZXTXActivity.this, msg.obj.toString(), 1000)
						.show();
				infoDialog.dismiss();
				break;
			case 3:
				Toast.makeText(ZHZXTXActivity.this, msg.obj.toString(), 1000)
						.show();
				break;
			case 4:
				Toast.makeText(ZHZXTXActivity.this, "网络异常", 1000).show();
				break;
			case 5:
				Toast.makeText(ZHZXTXActivity.this, "网络异常", 1000).show();
				break;
			case 6:
				isTXOK = true;
				zh_msg_dialog_msg.setText(msg.obj.toString());
				zh_msg_dialog_qd.setVisibility(View.VISIBLE);
				break;
			case 7:
				isTXOK = false;
				zh_msg_dialog_msg.setText(msg.obj.toString());
				zh_msg_dialog_qd.setVisibility(View.VISIBLE);
				break;
			// Closes the message dialog so that a pending "submitting" notice does not stay up
			// with no button.
			case 401:
				msgDialog.dismiss();
				Toast.makeText(ZHZXTXActivity.this, "网络异常", 1000).show();
				break;
			}
			super.handleMessage(msg);
		}
	}

	// 加载数据线程
	class thread extends Thread {
		/**
		 * Each thread instance owns one Message, posted exactly once at the end of run.
		 */
		Message msg = new Message();

		public void run() {
			try {
				JSONObject history = MMDHttpPost
						.moneyWithdrawHistory(LIST_LOAD);
				msg.obj = history;
				// Form data is fetched with four null arguments and stored even when the history
				// reply reports failure.
				moneyWithdraw = MMDHttpPost.moneyWithdraw(null, null, null,
						null);
				// arg1 reflects only the history status; the form's own status is checked later in
				// the handler.
				if (history.optString("status").equals("true")) {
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
			// 将网络访问完成后数据通过handler对象传给handler方法处理
			handler.sendMessage(msg);
			super.run();
		}
	}

	/**
	 * Reads rows straight from User.moneyWithdrawHistory on every getView and keeps no copy; the
	 * row count comes from LIST_COUNT.
	 */
	class ZXTXAdapter extends BaseAdapter {
		Context context;

		public ZXTXAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return LIST_COUNT;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			// Rows themselves cannot be selected; only the cancel text view inside a pending row
			// responds to taps.
			return false;
		}

		public class ViewHolder {
			TextView zh_zxtx_item_zt, zh_zxtx_item_txje, zh_zxtx_item_sjdz,
					zh_zxtx_item_jfdk, zh_zxtx_item_time, zh_zxtx_item_qx;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			// Inflates a row once and caches its text views in a ViewHolder tag, so recycled rows
			// skip findViewById.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.zh_zxtx_item_layout, null);
				viewHolder.zh_zxtx_item_zt = (TextView) convertView
						.findViewById(R.id.zh_zxtx_item_zt);
				viewHolder.zh_zxtx_item_txje = (TextView) convertView
						.findViewById(R.id.zh_zxtx_item_txje);
				viewHolder.zh_zxtx_item_sjdz = (TextView) convertView
						.findViewById(R.id.zh_zxtx_item_sjdz);
				viewHolder.zh_zxtx_item_jfdk = (TextView) convertView
						.findViewById(R.id.zh_zxtx_item_jfdk);
				viewHolder.zh_zxtx_item_time = (TextView) convertView
						.findViewById(R.id.zh_zxtx_item_time);
				viewHolder.zh_zxtx_item_qx = (TextView) convertView
						.findViewById(R.id.zh_zxtx_item_qx);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			try {
				// Server status codes map to labels: -10 cancelled, -1 rejected, 0 not reviewed, 1
				// approved, 10 paid out.
				switch (User.moneyWithdrawHistory
						.getJSONArray("history")
						.getJSONObject(position).optInt("status")) {
				case -10:
					viewHolder.zh_zxtx_item_zt.setText("已取消");
					break;
				case -1:
					viewHolder.zh_zxtx_item_zt.setText("审核拒绝");
					break;
				case 0:
					viewHolder.zh_zxtx_item_zt.setText("未审核");
					break;
				case 1:
					viewHolder.zh_zxtx_item_zt.setText("审核通过");
					break;
				case 10:
					viewHolder.zh_zxtx_item_zt.setText("已放款");
					break;
				}
				// Only status 0 rows show the cancel control; other rows hide it but keep its
				// space.
				if (User.moneyWithdrawHistory
						.getJSONArray("history")
						.getJSONObject(position).optInt("status") == 0) {
					viewHolder.zh_zxtx_item_qx.setVisibility(View.VISIBLE);
					viewHolder.zh_zxtx_item_qx
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									try {
										// Copies this row's id into txlsId and its figures into
										// the cancel dialog before showing it; the confirm button
										// later sends that id.
										txlsId = User.moneyWithdrawHistory
												.getJSONArray("history")
												.getJSONObject(position)
												.optInt("id");
										zh_zxtx_dialog_txje
												.setText(User.moneyWithdrawHistory
														.getJSONArray("history")
														.getJSONObject(position)
														.optString("value"));
										zh_zxtx_dialog_jfdk
												.setText(User.moneyWithdrawHistory
														.getJSONArray("history")
														.getJSONObject(position)
														.optString("integral"));
										zh_zxtx_dialog_sjdz
												.setText(User.moneyWithdrawHistory
														.getJSONArray("history")
														.getJSONObject(position)
														.optString("shiji"));
										zh_zxtx_dialog_txsj
												.setText(User
														.getStrTime(
																User.moneyWithdrawHistory
																		.getJSONArray(
																				"history")
																		.getJSONObject(
																				position)
																		.optString(
																				"addtime"),
																"MM-dd HH:mm"));
									} catch (JSONException e) {
										e.printStackTrace();
									}
									infoDialog.show();
								}
							});
				} else {
					viewHolder.zh_zxtx_item_qx.setVisibility(View.INVISIBLE);
				}
				viewHolder.zh_zxtx_item_txje
						.setText(User.moneyWithdrawHistory
								.getJSONArray("history")
								.getJSONObject(position).optString("value"));
				viewHolder.zh_zxtx_item_sjdz
						.setText(User.moneyWithdrawHistory
								.getJSONArray("history")
								.getJSONObject(position).optString("shiji"));
				viewHolder.zh_zxtx_item_jfdk
						.setText(User.moneyWithdrawHistory
								.getJSONArray("history")
								.getJSONObject(position).optString("integral"));
				viewHolder.zh_zxtx_item_time.setText("申请时间："
						+ User.getStrTime(User.moneyWithdrawHistory
								.getJSONArray("history")
								.getJSONObject(position).optString("addtime"),
								"MM-dd HH:mm"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

}
