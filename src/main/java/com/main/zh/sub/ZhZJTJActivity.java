/*
 * Shows an account's fund statistics in two panels: a scrolling block of totals and a
 * pull-to-refresh list of fund history rows, switched by two radio buttons. Each load runs on a
 * worker thread that makes two MMDHttpPost requests and hands both JSON replies to ZJTJHandler in
 * one Message, with arg1 as the result code. On success the handler stores the replies in the
 * static User.money and User.moneyHistory, and setViewData and ZJLSAdapter then read them on the
 * main thread. The refresh and loadmore flags and LIST_LOAD carry state from the list callbacks to
 * the handler, so the handler must exist before the first thread starts.
 */
package com.main.zh.sub;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.BaseActivity;
import com.http.MMDHttpPost;
import com.http.User;
import com.listview.view.XListView;
import com.main.AppManager;
import com.zalbetro.R;
import com.way.pattern.App;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: ZhZJTJActivity
 * @Description: 资金统计
 * 
 */
public class ZhZJTJActivity extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener {
	/**
	 * Created in onCreate on the main thread, so its messages are handled there. Each worker
	 * thread sends its single result message through it.
	 */
	private ZJTJHandler handler;

	// 返回按钮
	private Button zh_zjtj_fh;
	// 资金详情RADIO
	private RadioButton zh_zjtj_radio_zjxq;
	/**
	 * Totals panel. onClick shows it and hides zh_zjtj_view_zjls, and the other radio button does
	 * the reverse.
	 */
	private ScrollView zh_zjtj_view_zjxq;
	// 总金额
	private TextView zh_zjtj_zje;
	// 可用金额
	private TextView zh_zjtj_kyje;
	// 冻结金额
	private TextView zh_zjtj_djje;
	// 待收金额
	private TextView zh_zjtj_dsje;
	// 投标冻结总额
	private TextView zh_zjtj_tbdjze;
	// 充值成功总额
	private TextView zh_zjtj_czcgze;
	// 提现成功总额
	private TextView zh_zjtj_txcgze;
	// 在线充值总额
	private TextView zh_zjtj_zxczze;
	// 总手续费
	private TextView zh_zjtj_zsxf;
	// 充值手续费
	private TextView zh_zjtj_czsxf;
	// 提现手续费
	private TextView zh_zjtj_txsxf;
	// 管理手续费
	private TextView zh_zjtj_glsxf;
	// 投标总额
	private TextView zh_zjtj_tbze;
	// 中标总额
	private TextView zh_zjtj_jcze;
	// 天资中标
	private TextView zh_zjtj_tzmhb;
	// 代还款总额
	private TextView zh_zjtj_dhsze;
	// 代还款本金
	private TextView zh_zjtj_dhsbj;
	// 代还款利息
	private TextView zh_zjtj_dhslx;
	// 已回收总额
	private TextView zh_zjtj_yhsze;
	// 已回收本金
	private TextView zh_zjtj_yhsbj;
	// 已回收利息
	private TextView zh_zjtj_yhslx;
	// 网站垫付
	private TextView zh_zjtj_wzdfze;
	// 逾期罚息
	private TextView zh_zjtj_yqfxsr;
	// 损失总额
	private TextView zh_zjtj_ssze;
	// 资金流水RADIO
	private RadioButton zh_zjtj_radio_zjls;
	/**
	 * History panel holding the list. Only the two radio buttons in onClick change its visibility.
	 */
	private LinearLayout zh_zjtj_view_zjls;
	// 自定义列表
	private XListView zh_zjtj_zjls_listview;
	/**
	 * This is the "yemiancount" value from the last successful history reply. The handler sets it
	 * on the main thread, from the reply the worker thread hands over, and the adapter reads it
	 * there as its row count.
	 */
	private int LIST_COUNT;
	/**
	 * Number of history rows passed to moneyHistory. It starts at 20 and grows by 20 on each
	 * pull-up, so a third page asks for 60. The handler takes the 20 back if that load fails.
	 */
	private int LIST_LOAD = 20;
	/**
	 * Set by onRefresh and cleared when the reply is handled, so the pull-down indicator stops
	 * only after a result arrives.
	 */
	private boolean refresh = false;
	/**
	 * Set by onLoadMore and cleared like refresh. On success it also makes setViewData scroll to
	 * the first row of the new page.
	 */
	private boolean loadmore = false;

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// ---------------------QuanPingPause----------------------
		PowerManager pm = (PowerManager) this
				.getSystemService(Context.POWER_SERVICE);
		// The else branch tests the exact negation of the if condition, so App.isBack is always
		// assigned: true when the screen is off or the app is in the background, false otherwise.
		if (!pm.isScreenOn()
				|| User.isApplicationBroughtToBackground(ZhZJTJActivity.this)) {
			// 手机锁屏时、切换页面、按下HOME键
			App.isBack = true;
		} else if (pm.isScreenOn()
				&& !User.isApplicationBroughtToBackground(ZhZJTJActivity.this)) {
			// 弹出系统对话框
			App.isBack = false;
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.zh_zjtj_layout);
		AppManager.getAppManager().addActivity(this);
		// Must be created before the thread start at the end of this method, because the worker
		// calls handler.sendMessage and would otherwise find the field still null.
		handler = new ZJTJHandler();

		zh_zjtj_fh = (Button) findViewById(R.id.zh_zjtj_fh);
		zh_zjtj_fh.setOnClickListener(this);

		zh_zjtj_zje = (TextView) findViewById(R.id.zh_zjtj_zje);
		zh_zjtj_kyje = (TextView) findViewById(R.id.zh_zjtj_kyje);
		zh_zjtj_djje = (TextView) findViewById(R.id.zh_zjtj_djje);
		zh_zjtj_dsje = (TextView) findViewById(R.id.zh_zjtj_dsje);
		zh_zjtj_tbdjze = (TextView) findViewById(R.id.zh_zjtj_tbdjze);
		zh_zjtj_czcgze = (TextView) findViewById(R.id.zh_zjtj_czcgze);
		zh_zjtj_txcgze = (TextView) findViewById(R.id.zh_zjtj_txcgze);
		zh_zjtj_zxczze = (TextView) findViewById(R.id.zh_zjtj_zxczze);
		zh_zjtj_zsxf = (TextView) findViewById(R.id.zh_zjtj_zsxf);
		zh_zjtj_czsxf = (TextView) findViewById(R.id.zh_zjtj_czsxf);
		zh_zjtj_txsxf = (TextView) findViewById(R.id.zh_zjtj_txsxf);
		zh_zjtj_glsxf = (TextView) findViewById(R.id.zh_zjtj_glsxf);
		zh_zjtj_tbze = (TextView) findViewById(R.id.zh_zjtj_tbze);
		zh_zjtj_jcze = (TextView) findViewById(R.id.zh_zjtj_jcze);
		zh_zjtj_tzmhb = (TextView) findViewById(R.id.zh_zjtj_tzmhb);
		zh_zjtj_dhsze = (TextView) findViewById(R.id.zh_zjtj_dhsze);
		zh_zjtj_dhsbj = (TextView) findViewById(R.id.zh_zjtj_dhsbj);
		zh_zjtj_dhslx = (TextView) findViewById(R.id.zh_zjtj_dhslx);
		zh_zjtj_yhsze = (TextView) findViewById(R.id.zh_zjtj_yhsze);
		zh_zjtj_yhsbj = (TextView) findViewById(R.id.zh_zjtj_yhsbj);
		zh_zjtj_yhslx = (TextView) findViewById(R.id.zh_zjtj_yhslx);
		zh_zjtj_wzdfze = (TextView) findViewById(R.id.zh_zjtj_wzdfze);
		zh_zjtj_yqfxsr = (TextView) findViewById(R.id.zh_zjtj_yqfxsr);
		zh_zjtj_ssze = (TextView) findViewById(R.id.zh_zjtj_ssze);

		zh_zjtj_radio_zjxq = (RadioButton) findViewById(R.id.zh_zjtj_radio_zjxq);
		zh_zjtj_radio_zjxq.setOnClickListener(this);
		zh_zjtj_view_zjxq = (ScrollView) findViewById(R.id.zh_zjtj_view_zjxq);
		zh_zjtj_radio_zjls = (RadioButton) findViewById(R.id.zh_zjtj_radio_zjls);
		zh_zjtj_radio_zjls.setOnClickListener(this);
		zh_zjtj_view_zjls = (LinearLayout) findViewById(R.id.zh_zjtj_view_zjls);
		// 自定义列表
		zh_zjtj_zjls_listview = (XListView) findViewById(R.id.zh_zjtj_zjls_listview);
		// Both pull directions start enabled. setViewData later turns pull-up off unless a reply's
		// row count equals LIST_LOAD.
		zh_zjtj_zjls_listview.setPullLoadEnable(true);
		zh_zjtj_zjls_listview.setPullRefreshEnable(true);
		zh_zjtj_zjls_listview.setXListViewListener(this);

		// Initial load. Refresh and loadmore are both false here, so the handler fills the views
		// without stopping any list indicator.
		new thread().start();
	}

	/**
	 * This is called only when both replies reported "status" as "true". It clears refresh and
	 * loadmore and stops the list indicators (the handler does so itself on a failure). getJSONObject throws if
	 * "usermoney" or "m_a" is missing, and then every field after that call keeps its old text.
	 */
	private void setViewData() throws JSONException {
		// A new adapter is set on every successful load instead of notifying the old one, so the
		// list rebuilds from the current LIST_COUNT and User.moneyHistory.
		zh_zjtj_zjls_listview.setAdapter(new ZJLSAdapter(this));
		// A full page means more rows may exist. With LIST_LOAD at 40, a yemiancount of 40 keeps
		// pull-up on, while 33 turns it off.
		if (LIST_COUNT == LIST_LOAD) {
			zh_zjtj_zjls_listview.setPullLoadEnable(true);
		} else {
			zh_zjtj_zjls_listview.setPullLoadEnable(false);
		}
		if (refresh) {
			refresh = false;
			onLoad();
		}
		if (loadmore) {
			// Scrolls to the first row of the page just added. For example, when LIST_LOAD has
			// grown to 60, it scrolls to row 40.
			zh_zjtj_zjls_listview.setSelection(LIST_LOAD - 20);
			loadmore = false;
			onLoad();
		}
		// Values are shown as the raw JSON strings plus the yuan suffix. A missing key inside an
		// object only falls back to optString's default, while a missing object throws from
		// getJSONObject.
		zh_zjtj_zje
				.setText(User.money.getJSONObject("usermoney").optString("total")
						+ "元");
		zh_zjtj_kyje.setText(User.money.getJSONObject("usermoney").optString(
				"available")
				+ "元");
		zh_zjtj_djje.setText(User.money.getJSONObject("usermoney").optString(
				"freeze")
				+ "元");
		zh_zjtj_dsje.setText(User.money.getJSONObject("usermoney").optString(
				"receive")
				+ "元");
		zh_zjtj_tbdjze.setText(User.money.getJSONObject("m_a").optString(
				"bidalso_v")
				+ "元");
		zh_zjtj_czcgze.setText(User.money.optString("chongzhichenggong") + "元");
		zh_zjtj_txcgze.setText(User.money.optString("tixianchenggong") + "元");
		zh_zjtj_zxczze.setText(User.money.optString("zaixianchongzhi") + "元");
		zh_zjtj_zsxf.setText(User.money.optString("zongshouxu") + "元");
		zh_zjtj_czsxf.setText(User.money.getJSONObject("m_a").optString(
				"fee_charge")
				+ "元");
		zh_zjtj_txsxf.setText(User.money.getJSONObject("m_a").optString(
				"fee_extract")
				+ "元");
		zh_zjtj_glsxf.setText(User.money.getJSONObject("m_a").optString(
				"fee_bid")
				+ "元");
		zh_zjtj_tbze.setText(User.money.getJSONObject("m_a").optString(
				"bidall_v")
				+ "元");
		zh_zjtj_jcze.setText(User.money.getJSONObject("m_a").optString(
				"bidsuccess1_v")
				+ "元");
		zh_zjtj_tzmhb.setText(User.money.getJSONObject("m_a").optString(
				"bidsuccess2_v")
				+ "元");
		// Shows the same usermoney "receive" value as zh_zjtj_dsje above.
		zh_zjtj_dhsze.setText(User.money.getJSONObject("usermoney").optString(
				"receive")
				+ "元");
		zh_zjtj_dhsbj.setText(User.money.getJSONObject("m_a").optString(
				"bidreceive_v")
				+ "元");
		zh_zjtj_dhslx.setText(User.money.optString("daishoulixi") + "元");
		zh_zjtj_yhsze.setText(User.money.optString("yihuishouzonge") + "元");
		zh_zjtj_yhsbj.setText(User.money.optString("yihuishoubenjin") + "元");
		zh_zjtj_yhslx.setText(User.money.optString("yihuishoulixi") + "元");
		zh_zjtj_wzdfze.setText(User.money.optString("wangzhandianfu") + "元");
		zh_zjtj_yqfxsr.setText(User.money.getJSONObject("m_a").optString(
				"yuqifaxi")
				+ "元");
		zh_zjtj_ssze.setText(User.money.getJSONObject("m_a").optString("sunshi")
				+ "元");
	}

	/**
	 * Stops both the pull-down and pull-up indicators, since either load may be running. It then
	 * stamps the header with the current local time in hours and minutes, such as 09:45.
	 */
	private void onLoad() {
		zh_zjtj_zjls_listview.stopRefresh();
		zh_zjtj_zjls_listview.stopLoadMore();
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		Date curDate = new Date(System.currentTimeMillis());
		String strTime = formatter.format(curDate);
		zh_zjtj_zjls_listview.setRefreshTime(strTime);
	}

	@Override
	public void onRefresh() {
		// Does not reset LIST_LOAD, so a refresh requests as many rows as the list currently
		// holds.
		refresh = true;
		new thread().start();
	}

	@Override
	public void onLoadMore() {
		loadmore = true;
		// The next thread passes this grown total to moneyHistory, not just the extra 20.
		LIST_LOAD += 20;
		new thread().start();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.zh_zjtj_fh:
			this.finish();
			break;
		// The radio buttons only swap which panel is visible; no data is reloaded.
		case R.id.zh_zjtj_radio_zjxq:
			zh_zjtj_view_zjxq.setVisibility(View.VISIBLE);
			zh_zjtj_view_zjls.setVisibility(View.GONE);
			break;
		case R.id.zh_zjtj_radio_zjls:
			zh_zjtj_view_zjxq.setVisibility(View.GONE);
			zh_zjtj_view_zjls.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Each instance is started once and sends its own Message once, so every load creates a new
	 * thread.
	 */
	class thread extends Thread {
		/**
		 * arg1 carries 0 for success, 1 when a reply's status is not "true", and 401 for a network
		 * or JSON exception.
		 */
		Message msg = new Message();

		@Override
		public void run() {
			try {
				// 资金
				JSONObject money = MMDHttpPost.money();
				// 资金历史
				JSONObject history = MMDHttpPost.moneyHistory(LIST_LOAD);
				// Both replies ride in obj; the handler makes them the shown data on the main thread.
				msg.obj = new JSONObject[] { money, history };
				// Both replies must report "status" as the string "true". If either does not, the
				// whole load counts as failed and neither reply is kept.
				if (money.optString("status").equals("true")
						&& history.optString("status").equals("true")) {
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
			// Called on the worker thread; handleMessage then runs on the main thread, where the
			// views can be updated.
			handler.sendMessage(msg);
		}
	}

	/**
	 * Builds rows by index from the "history" array in User.moneyHistory, reading it anew on each
	 * getView call.
	 */
	class ZJLSAdapter extends BaseAdapter {

		Context context;

		public ZJLSAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// Uses the server's "yemiancount" rather than the array length, so each position below
			// is looked up in "history" on that count.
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
			// List rows do not respond to taps as items. Only the info view inside a row opens the
			// detail dialog.
			return false;
		}

		public class ViewHolder {
			TextView zh_zjtj_zjls_item_time;
			TextView zh_zjtj_zjls_item_je;
			TextView zh_zjtj_zjls_item_type;
			TextView zh_zjtj_zjls_item_info;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder viewHolder;
			// A new row view is inflated and its four TextViews are looked up once. After that the
			// holder is reused through the view's tag whenever the list recycles the row.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.zh_zjtj_zjls_item_layout, null);
				viewHolder.zh_zjtj_zjls_item_time = (TextView) convertView
						.findViewById(R.id.zh_zjtj_zjls_item_time);
				viewHolder.zh_zjtj_zjls_item_je = (TextView) convertView
						.findViewById(R.id.zh_zjtj_zjls_item_je);
				viewHolder.zh_zjtj_zjls_item_type = (TextView) convertView
						.findViewById(R.id.zh_zjtj_zjls_item_type);
				viewHolder.zh_zjtj_zjls_item_info = (TextView) convertView
						.findViewById(R.id.zh_zjtj_zjls_item_info);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// If "history" is missing or has no entry at position, the getter throws. The
			// exception is printed and the row keeps whatever its views already show.
			try {
				viewHolder.zh_zjtj_zjls_item_time.setText(User.getStrTime(User.moneyHistory
						.getJSONArray("history").getJSONObject(position)
						.optString("edittime"), null));
				viewHolder.zh_zjtj_zjls_item_je.setText(User.moneyHistory
						.getJSONArray("history").getJSONObject(position)
						.optString("changevalue"));
				viewHolder.zh_zjtj_zjls_item_type.setText(User.moneyHistory
						.getJSONArray("history").getJSONObject(position)
						.optString("reason"));
				// 操作
				viewHolder.zh_zjtj_zjls_item_info
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// The dialog reads User.moneyHistory when the user taps, not when
								// the row was bound. After a reload it therefore shows the entry
								// now at that position.
								final Dialog infoDialog = new Dialog(context);
								try {
									View contentView = LayoutInflater.from(
											context).inflate(
											R.layout.zh_zjtj_zjls_item_info_layout,
											null);

									// The no-title feature has to be requested before
									// setContentView, as Dialog requires.
									infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
									infoDialog.setContentView(contentView);
									// 交易类型
									TextView zh_zjtj_zjls_item_info_jylx = (TextView) contentView
											.findViewById(R.id.zh_zjtj_zjls_item_info_jylx);
									zh_zjtj_zjls_item_info_jylx.setText("交易类型："
											+ User.moneyHistory
													.getJSONArray("history")
													.getJSONObject(position)
													.optString("reason"));
									// 交易金额
									TextView zh_zjtj_zjls_item_info_jyje = (TextView) contentView
											.findViewById(R.id.zh_zjtj_zjls_item_info_jyje);
									zh_zjtj_zjls_item_info_jyje
											.setText("交易金额："
													+ User.moneyHistory
															.getJSONArray(
																	"history")
															.getJSONObject(
																	position)
															.optString(
																	"changevalue"));
									// 总金额
									TextView zh_zjtj_zjls_item_info_zje = (TextView) contentView
											.findViewById(R.id.zh_zjtj_zjls_item_info_zje);
									zh_zjtj_zjls_item_info_zje.setText("总金额："
											+ User.moneyHistory
													.getJSONArray("history")
													.getJSONObject(position)
													.optString("total"));
									// 可用金额
									TextView zh_zjtj_zjls_item_info_kyje = (TextView) contentView
											.findViewById(R.id.zh_zjtj_zjls_item_info_kyje);
									zh_zjtj_zjls_item_info_kyje
											.setText("可用金额："
													+ User.moneyHistory
															.getJSONArray(
																	"history")
															.getJSONObject(
																	position)
															.optString(
																	"available"));
									// 冻结金额
									TextView zh_zjtj_zjls_item_info_djje = (TextView) contentView
											.findViewById(R.id.zh_zjtj_zjls_item_info_djje);
									zh_zjtj_zjls_item_info_djje.setText("冻结金额："
											+ User.moneyHistory
													.getJSONArray("history")
													.getJSONObject(position)
													.optString("freeze"));
									// 待收金额
									TextView zh_zjtj_zjls_item_info_dsje = (TextView) contentView
											.findViewById(R.id.zh_zjtj_zjls_item_info_dsje);
									zh_zjtj_zjls_item_info_dsje.setText("代收金额："
											+ User.moneyHistory
													.getJSONArray("history")
													.getJSONObject(position)
													.optString("receive"));
									// 时间
									TextView zh_zjtj_zjls_item_info_time = (TextView) contentView
											.findViewById(R.id.zh_zjtj_zjls_item_info_time);
									zh_zjtj_zjls_item_info_time.setText("时间："
											+ User.getStrTime(
													User.moneyHistory
															.getJSONArray(
																	"history")
															.getJSONObject(
																	position)
															.optString(
																	"edittime"),
													null));
									// 备注
									TextView zh_zjtj_zjls_item_info_bz = (TextView) contentView
											.findViewById(R.id.zh_zjtj_zjls_item_info_bz);
									zh_zjtj_zjls_item_info_bz.setText("备注："
											+ User.moneyHistory
													.getJSONArray("history")
													.getJSONObject(position)
													.optString("memo"));
									// 确定
									Button zh_zjtj_zjls_item_info_qd = (Button) contentView
											.findViewById(R.id.zh_zjtj_zjls_item_info_qd);
									zh_zjtj_zjls_item_info_qd
											.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													infoDialog.dismiss();
												}
											});
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// Shown even after a JSONException. In that case the field that
								// failed and the ones after it keep the text from the layout.
								infoDialog.show();
							}
						});

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	@SuppressWarnings("deprecation")
	class ZJTJHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Codes match the ones set by the worker thread. Any other value is ignored.
			// 失败时停止下拉刷新/加载更多，并退回加载更多所加的条数
			if (msg.arg1 == 1 || msg.arg1 == 401) { if (loadmore) LIST_LOAD -= 20; if (refresh || loadmore) { refresh = false; loadmore = false; onLoad(); } }
			switch (msg.arg1) {
			case 0:
				// obj holds the money reply at index 0 and the history reply at index 1, in the
				// order the worker built the array. The static copies are replaced only on
				// success, so a failed load leaves the earlier data shown.
				User.money = ((JSONObject[]) msg.obj)[0];
				User.moneyHistory = ((JSONObject[]) msg.obj)[1];
				// optInt gives 0 when the key is missing, which leaves the list empty.
				LIST_COUNT = User.moneyHistory.optInt("yemiancount");
				try {
					// Runs after LIST_COUNT is set, since the new adapter and the pull-up check
					// both read it.
					setViewData();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 1:
				Toast.makeText(ZhZJTJActivity.this, "加载失败",
						1000).show();
				break;
			case 401:
				Toast.makeText(ZhZJTJActivity.this, "网络异常",
						1000).show();
				break;
			}
			super.handleMessage(msg);
		}
	}

}
