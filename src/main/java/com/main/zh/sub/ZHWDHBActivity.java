/*
 * Shows two server lists, both read from a "hongbao" array, in pull-to-refresh XListViews under
 * radio tabs, plus a form that submits an entered code. Every list fetch runs a worker thread that
 * requests both lists at their current sizes and posts the pair of replies to WDHBHandler on the
 * main thread. The handler stores them in User's static fields, updates the counts and rebuilds
 * both adapters through setViewData. Pull callbacks only set per-tab flags chosen by NOW_RADIO,
 * which setViewData and the failure branch use to stop indicators and scroll. The adapters read
 * each row by index from those static fields at bind time.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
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
 * The activity is the click listener for every button and radio and the XListView listener for
 * both lists, so a pull callback knows which list was pulled only through NOW_RADIO.
 */
public class ZHWDHBActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener{

	private Button zh_wdhb_fh;
	/**
	 * Row counts from "yemiancount", used directly as the adapter sizes. They are compared with
	 * LIST_LOAD and LIST_LOAD_SYJL to decide whether more rows may exist.
	 */
	private int LIST_COUNT = 0;
	private int LIST_COUNT_SYJL = 0;
	/**
	 * Request size for the first list. It grows by 20 per load-more (taken back when that fetch
	 * fails), so a refresh re-fetches every row loaded so far.
	 */
	private int LIST_LOAD = 20;// 每次加载条数
	/**
	 * Set by onRefresh while tab 1 is shown; cleared by setViewData on success or by the handler's
	 * failure branch, each of which stops the indicators.
	 */
	private boolean refresh = false;
	/**
	 * Set together with the +20 in onLoadMore; on success setViewData scrolls to the first new row
	 * and clears it.
	 */
	private boolean loadmore = false;
	/**
	 * Grows and rolls back the same way as LIST_LOAD, but for the history list.
	 */
	private int LIST_LOAD_SYJL = 20;// 每次加载条数
	private boolean refresh_syjl = false;
	private boolean loadmore_syjl = false;
	

	private RadioButton zh_wdhb_radio_wdhb;
	private RadioButton zh_wdhb_radio_syjl;
	private RadioButton zh_wdhb_radio_tjhb;
	/**
	 * Only onClick sets it, to 1 or 2; the third radio leaves the last value in place.
	 */
	private int NOW_RADIO = 1;// 1 我的红包 2使用记录
	private LinearLayout zh_wdhb_wdhb_view;
	private LinearLayout zh_wdhb_syjl_view;
	private LinearLayout zh_wdhb_tjhb_view;
	private XListView zh_wdhb_wdhb_listview;
	private XListView zh_wdhb_syjl_listview;
	private EditText zh_wdhb_tjhb_code;
	private Button zh_wdhb_tjhb_add;

	/**
	 * Built in onCreate on the main thread, so messages from the worker threads are handled there
	 * and may touch views.
	 */
	private WDHBHandler handler;
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// App.isBack ends true when the screen is off or the app has gone to the background, and
		// false otherwise; both checks test the same condition.
		if (pm.isScreenOn() && !User.isApplicationBroughtToBackground(this)) {

		} else {
			App.isBack = true;
		}
		if (pm.isScreenOn() && !User.isApplicationBroughtToBackground(this)) {
			App.isBack = false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zh_wdhb_layout);
		AppManager.getAppManager().addActivity(this);

		handler = new WDHBHandler();

		zh_wdhb_fh = (Button) findViewById(R.id.zh_wdhb_fh);
		zh_wdhb_fh.setOnClickListener(this);
		zh_wdhb_radio_wdhb = (RadioButton) findViewById(R.id.zh_wdhb_radio_wdhb);
		zh_wdhb_radio_wdhb.setOnClickListener(this);
		zh_wdhb_radio_syjl = (RadioButton) findViewById(R.id.zh_wdhb_radio_syjl);
		zh_wdhb_radio_syjl.setOnClickListener(this);
		zh_wdhb_radio_tjhb = (RadioButton) findViewById(R.id.zh_wdhb_radio_tjhb);
		zh_wdhb_radio_tjhb.setOnClickListener(this);
		zh_wdhb_wdhb_view = (LinearLayout) findViewById(R.id.zh_wdhb_wdhb_view);
		zh_wdhb_syjl_view = (LinearLayout) findViewById(R.id.zh_wdhb_syjl_view);
		zh_wdhb_tjhb_view = (LinearLayout) findViewById(R.id.zh_wdhb_tjhb_view);
		
		zh_wdhb_wdhb_listview = (XListView)findViewById(R.id.zh_wdhb_wdhb_listview);
		// Load-more starts enabled; setViewData decides it again after each successful fetch.
		zh_wdhb_wdhb_listview.setPullLoadEnable(true);
		zh_wdhb_wdhb_listview.setPullRefreshEnable(true);
		// Both lists share this listener; onRefresh and onLoadMore rely on NOW_RADIO to tell them
		// apart.
		zh_wdhb_wdhb_listview.setXListViewListener(this);
		zh_wdhb_syjl_listview = (XListView)findViewById(R.id.zh_wdhb_syjl_listview);
		zh_wdhb_syjl_listview.setPullLoadEnable(true);
		zh_wdhb_syjl_listview.setPullRefreshEnable(true);
		zh_wdhb_syjl_listview.setXListViewListener(this);
		zh_wdhb_tjhb_code = (EditText)findViewById(R.id.zh_wdhb_tjhb_code);
		zh_wdhb_tjhb_add = (Button)findViewById(R.id.zh_wdhb_tjhb_add);
		zh_wdhb_tjhb_add.setOnClickListener(this);
		

		// First load fetches both lists at 20 rows each.
		new thread().start();
	}

	/**
	 * One instance per fetch, each with its own Message, so a sent Message is never reused by a
	 * later fetch.
	 */
	class thread extends Thread {
		Message msg = new Message();

		@Override
		public void run() {
			try {
				// The requests run one after the other; an exception in the first skips the second
				// and leaves obj unset with code 401.
				JSONObject hongbao = MMDHttpPost.hdHongbao(LIST_LOAD);
				JSONObject history = MMDHttpPost.hdHongbaoHistory(LIST_LOAD_SYJL);
				// Both replies ride in obj; the handler makes them the shown lists on the main thread.
				msg.obj = new JSONObject[]{hongbao, history};
				// Code 0 only when both responses report status "true". If either fails, neither
				// list is redrawn and the handler stops any pull indicator.
				if(hongbao.optString("status").equals("true") && history.optString("status").equals("true")){
					msg.arg1 = 0;
				}else{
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
			// Sent after success, a status failure or any of the three caught exceptions, so the
			// handler gets to clear the pull flags in those cases.
			handler.sendMessage(msg);
			super.run();
		}
	}

	/**
	 * arg1 codes: 0 both lists loaded (obj holds the reply pair), 1 a list reported failure, 2 add
	 * succeeded, 3 add refused (obj holds the server text), 401 a caught network or JSON
	 * exception.
	 */
	class WDHBHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 失败时停止下拉刷新/加载更多，并退回加载更多所加的条数
			if (msg.arg1 == 1 || msg.arg1 == 401) { if(loadmore)LIST_LOAD -= 20; if(loadmore_syjl)LIST_LOAD_SYJL -= 20; if(refresh || loadmore || refresh_syjl || loadmore_syjl){refresh = false; loadmore = false; refresh_syjl = false; loadmore_syjl = false; onLoad();} }
			switch (msg.arg1) {
			case 0:
				// Stored globally; both adapters read these fields again on every bind and on
				// every dialog open.
				User.hdHongbao = ((JSONObject[])msg.obj)[0];
				// optInt gives 0 when the key is absent, so that list shows no rows and load-more
				// turns off.
				LIST_COUNT = User.hdHongbao.optInt("yemiancount");
				User.hdHongbaoHistory = ((JSONObject[])msg.obj)[1];
				LIST_COUNT_SYJL = User.hdHongbaoHistory.optInt("yemiancount");
				setViewData();
				break;
			case 1:
				Toast.makeText(ZHWDHBActivity.this, "获取失败", 1000).show();
				break;
			case 2:
				Toast.makeText(ZHWDHBActivity.this, "添加成功", 1000).show();
				break;
			case 3:
				Toast.makeText(ZHWDHBActivity.this, msg.obj.toString(), 1000).show();
				break;
			case 401:
				Toast.makeText(ZHWDHBActivity.this, "网路异常", 1000).show();
				break;
			}
		}
	}
	
	
	/**
	 * Runs only for code 0 and replaces both adapters, so both lists redraw whichever tab was
	 * pulled.
	 */
	private void setViewData() {
		
		zh_wdhb_wdhb_listview.setAdapter(new WDHBAdapter(this));
		// A full page hints that more rows exist: with 40 requested, 40 returned keeps load-more
		// on, while 33 returned turns it off.
		if(LIST_COUNT == LIST_LOAD){
			zh_wdhb_wdhb_listview.setPullLoadEnable(true);
		}else{
			zh_wdhb_wdhb_listview.setPullLoadEnable(false);
		}
		if (refresh) {
			refresh = false;
			onLoad();
		}
		if (loadmore) {
			// After LIST_LOAD grows from 20 to 40, selecting 20 puts the first newly loaded row in
			// view on the fresh adapter.
			zh_wdhb_wdhb_listview.setSelection(LIST_LOAD - 20);
			loadmore = false;
			onLoad();
		}
		
		zh_wdhb_syjl_listview.setAdapter(new SYJLAdapter(this));
		if(LIST_COUNT_SYJL == LIST_LOAD_SYJL){
			zh_wdhb_syjl_listview.setPullLoadEnable(true);
		}else{
			zh_wdhb_syjl_listview.setPullLoadEnable(false);
		}
		// Same flag handling as above for the history list; onLoad stops both lists' indicators in
		// either branch.
		if (refresh_syjl) {
			refresh_syjl = false;
			onLoad();
		}
		if (loadmore_syjl) {
			zh_wdhb_syjl_listview.setSelection(LIST_LOAD_SYJL - 20);
			loadmore_syjl = false;
			onLoad();
		}
	}

	/**
	 * Stops the pull indicators of both lists, whichever tab is shown now (every fetch redraws
	 * both), and stamps them with the current HH:mm.
	 */
	private void onLoad() {
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		Date curDate = new Date(System.currentTimeMillis());
		String strTime = formatter.format(curDate);
		zh_wdhb_wdhb_listview.stopRefresh();
		zh_wdhb_wdhb_listview.stopLoadMore();
		zh_wdhb_wdhb_listview.setRefreshTime(strTime);
		zh_wdhb_syjl_listview.stopRefresh();
		zh_wdhb_syjl_listview.stopLoadMore();
		zh_wdhb_syjl_listview.setRefreshTime(strTime);
	}

	@Override
	public void onRefresh() {
		if(NOW_RADIO == 1){
			refresh = true;
		}else if(NOW_RADIO == 2){
			refresh_syjl = true;
		}
		
		new thread().start();
	}

	@Override
	public void onLoadMore() {
		// For example, on tab 1 LIST_LOAD goes from 20 to 40 while LIST_LOAD_SYJL stays as it is.
		if(NOW_RADIO == 1){
			loadmore = true;
			LIST_LOAD = LIST_LOAD + 20;
		}else if(NOW_RADIO == 2){
			loadmore_syjl = true;
			LIST_LOAD_SYJL = LIST_LOAD_SYJL + 20;
		}
		new thread().start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zh_wdhb_fh:
			finish();
			break;
		case R.id.zh_wdhb_radio_wdhb:
			NOW_RADIO = 1;
			zh_wdhb_wdhb_view.setVisibility(View.VISIBLE);
			zh_wdhb_syjl_view.setVisibility(View.GONE);
			zh_wdhb_tjhb_view.setVisibility(View.GONE);
			break;
		case R.id.zh_wdhb_radio_syjl:
			NOW_RADIO = 2;
			zh_wdhb_wdhb_view.setVisibility(View.GONE);
			zh_wdhb_syjl_view.setVisibility(View.VISIBLE);
			zh_wdhb_tjhb_view.setVisibility(View.GONE);
			break;
		// Shows the add form without changing NOW_RADIO.
		case R.id.zh_wdhb_radio_tjhb:
			zh_wdhb_wdhb_view.setVisibility(View.GONE);
			zh_wdhb_syjl_view.setVisibility(View.GONE);
			zh_wdhb_tjhb_view.setVisibility(View.VISIBLE);
			break;
		case R.id.zh_wdhb_tjhb_add:
			// Reports through the handler with code 2, 3 or 401; this path does not start a list
			// fetch.
			new Thread(){
				Message msg = new Message();
				@Override
				public void run() {
					JSONObject jsonObject;
					try {
						// The entered text is sent as typed, including when it is empty.
						jsonObject = MMDHttpPost.hdHongbaoAdd(zh_wdhb_tjhb_code.getText().toString());
						if(jsonObject.optString("status").equals("true")){
							msg.arg1 = 2;
						}else{
							msg.arg1 = 3;
							// This text becomes the toast under code 3.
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
			break;
		}
	}
    
	/**
	 * Sized by LIST_COUNT and reading row data by index from the "hongbao" array of
	 * User.hdHongbao; an index past the array's end throws JSONException, which is caught and
	 * logged.
	 */
	class WDHBAdapter extends BaseAdapter{
		Context context;
		public WDHBAdapter(Context context){
			this.context = context;
		}
		@Override
		public int getCount() {
			return LIST_COUNT;
		}

		@Override
		public Object getItem(int position) {
			// Returns the index itself, since row data come straight from User.hdHongbao.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public boolean isEnabled(int position) {
			// Rows ignore clicks; only the action view inside a row opens the detail dialog.
			return false;
		}
		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			WDHBAdapter.ViewHolder viewHolder;
			// A recycled row carries its holder in the tag, so findViewById runs once per inflated
			// row.
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.zh_wdhb_wdhb_item_layout, null);
				viewHolder.zh_wdhb_wdhb_item_hblx = (TextView)convertView.findViewById(R.id.zh_wdhb_wdhb_item_hblx);
				viewHolder.zh_wdhb_wdhb_item_hbmz = (TextView)convertView.findViewById(R.id.zh_wdhb_wdhb_item_hbmz);
				viewHolder.zh_wdhb_wdhb_item_hbzt = (TextView)convertView.findViewById(R.id.zh_wdhb_wdhb_item_hbzt);
				viewHolder.zh_wdhb_wdhb_item_hbcz = (TextView)convertView.findViewById(R.id.zh_wdhb_wdhb_item_hbcz);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			try {
				viewHolder.zh_wdhb_wdhb_item_hblx.setText(User.hdHongbao.getJSONArray("hongbao").getJSONObject(position).optString("type"));
				viewHolder.zh_wdhb_wdhb_item_hbmz.setText(User.hdHongbao.getJSONArray("hongbao").getJSONObject(position).optString("money"));
				// Status "1" shows as used; any other value, including a missing one, shows as
				// unused.
				if(User.hdHongbao.getJSONArray("hongbao").getJSONObject(position).optString("status").equals("1")){
					viewHolder.zh_wdhb_wdhb_item_hbzt.setText("已使用");
				}else{
					viewHolder.zh_wdhb_wdhb_item_hbzt.setText("未使用");
				}
				// The listener is replaced on each bind and captures the final position, so a
				// recycled row opens the dialog for the row it shows now.
				viewHolder.zh_wdhb_wdhb_item_hbcz.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final Dialog infoDialog=new Dialog(context);
						View contentview = LayoutInflater.from(context).inflate(R.layout.zh_wdhb_item_info_layout, null);
						// requestWindowFeature has to come before setContentView for the title
						// removal to apply.
						infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						infoDialog.setContentView(contentview);
						Button zh_wdhb_item_info_qd = (Button)contentview.findViewById(R.id.zh_wdhb_item_info_qd);
						zh_wdhb_item_info_qd.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								infoDialog.dismiss();
							}
						});
						// The row is read again at click time, from whatever User.hdHongbao holds
						// then.
						try {
							TextView zh_wdhb_item_info_hblx = (TextView)contentview.findViewById(R.id.zh_wdhb_item_info_hblx);
							zh_wdhb_item_info_hblx.setText("红包类型："+User.hdHongbao.getJSONArray("hongbao").getJSONObject(position).optString("type"));
							TextView zh_wdhb_item_info_mz = (TextView)contentview.findViewById(R.id.zh_wdhb_item_info_mz);
							zh_wdhb_item_info_mz.setText("面值："+User.hdHongbao.getJSONArray("hongbao").getJSONObject(position).optString("money"));
							TextView zh_wdhb_item_info_qtje = (TextView)contentview.findViewById(R.id.zh_wdhb_item_info_qtje);
							zh_wdhb_item_info_qtje.setText("起投金额："+User.hdHongbao.getJSONArray("hongbao").getJSONObject(position).optString("money_use"));
							TextView zh_wdhb_item_info_szm = (TextView)contentview.findViewById(R.id.zh_wdhb_item_info_szm);
							zh_wdhb_item_info_szm.setText("数字码："+User.hdHongbao.getJSONArray("hongbao").getJSONObject(position).optString("code"));
							TextView zh_wdhb_item_info_dqrq = (TextView)contentview.findViewById(R.id.zh_wdhb_item_info_dqrq);
							zh_wdhb_item_info_dqrq.setText("到期日期："+User.getStrTime(User.hdHongbao.getJSONArray("hongbao").getJSONObject(position).optString("endtime"), null));
							TextView zh_wdhb_item_info_zt = (TextView)contentview.findViewById(R.id.zh_wdhb_item_info_zt);
							if(User.hdHongbao.getJSONArray("hongbao").getJSONObject(position).optString("status").equals("1")){
								zh_wdhb_item_info_zt.setText("状态：已使用");
							}else{
								zh_wdhb_item_info_zt.setText("状态：未使用");
							}
							TextView zh_wdhb_item_info_bz = (TextView)contentview.findViewById(R.id.zh_wdhb_item_info_bz);
							zh_wdhb_item_info_bz.setText("备注："+User.hdHongbao.getJSONArray("hongbao").getJSONObject(position).optString("remark"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						infoDialog.show();
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}

		public class ViewHolder {
			TextView zh_wdhb_wdhb_item_hblx;
			TextView zh_wdhb_wdhb_item_hbmz;
			TextView zh_wdhb_wdhb_item_hbzt;
			TextView zh_wdhb_wdhb_item_hbcz;
		}
		
	}

	/**
	 * Follows the same pattern as WDHBAdapter over User.hdHongbaoHistory, sized by
	 * LIST_COUNT_SYJL; rows show debtid, and the dialog shows usetime in place of status, expiry
	 * and remark.
	 */
	class SYJLAdapter extends BaseAdapter{
		Context context;
		public SYJLAdapter(Context context){
			this.context = context;
		}
		@Override
		public int getCount() {
			return LIST_COUNT_SYJL;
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
			return false;
		}
		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			SYJLAdapter.ViewHolder viewHolder;
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.zh_wdhb_syjl_item_layout, null);
				viewHolder.zh_wdhb_syjl_item_hblx = (TextView)convertView.findViewById(R.id.zh_wdhb_syjl_item_hblx);
				viewHolder.zh_wdhb_syjl_item_hbmz = (TextView)convertView.findViewById(R.id.zh_wdhb_syjl_item_hbmz);
				viewHolder.zh_wdhb_syjl_item_syqk = (TextView)convertView.findViewById(R.id.zh_wdhb_syjl_item_syqk);
				viewHolder.zh_wdhb_syjl_item_hbcz = (TextView)convertView.findViewById(R.id.zh_wdhb_syjl_item_hbcz);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			try {
				viewHolder.zh_wdhb_syjl_item_hblx.setText(User.hdHongbaoHistory.getJSONArray("hongbao").getJSONObject(position).optString("type"));
				viewHolder.zh_wdhb_syjl_item_hbmz.setText(User.hdHongbaoHistory.getJSONArray("hongbao").getJSONObject(position).optString("money"));
				viewHolder.zh_wdhb_syjl_item_syqk.setText("投标编号:"+User.hdHongbaoHistory.getJSONArray("hongbao").getJSONObject(position).optString("debtid"));
				viewHolder.zh_wdhb_syjl_item_hbcz.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final Dialog infoDialog=new Dialog(context);
						// Uses its own dialog layout and ids, separate from the first list's
						// dialog.
						View contentview = LayoutInflater.from(context).inflate(R.layout.zh_wdhb1_item_info_layout, null);
						infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						infoDialog.setContentView(contentview);
						Button zh_wdhb1_item_info_qd = (Button)contentview.findViewById(R.id.zh_wdhb1_item_info_qd);
						zh_wdhb1_item_info_qd.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								infoDialog.dismiss();
							}
						});
						try {
							TextView zh_wdhb1_item_info_hblx = (TextView)contentview.findViewById(R.id.zh_wdhb1_item_info_hblx);
							zh_wdhb1_item_info_hblx.setText("红包类型："+User.hdHongbaoHistory.getJSONArray("hongbao").getJSONObject(position).optString("type"));
							TextView zh_wdhb1_item_info_mz = (TextView)contentview.findViewById(R.id.zh_wdhb1_item_info_mz);
							zh_wdhb1_item_info_mz.setText("面值："+User.hdHongbaoHistory.getJSONArray("hongbao").getJSONObject(position).optString("money"));
							TextView zh_wdhb1_item_info_szm = (TextView)contentview.findViewById(R.id.zh_wdhb1_item_info_szm);
							zh_wdhb1_item_info_szm.setText("数字码："+User.hdHongbaoHistory.getJSONArray("hongbao").getJSONObject(position).optString("code"));
							TextView zh_wdhb1_item_info_syrq = (TextView)contentview.findViewById(R.id.zh_wdhb1_item_info_syrq);
							zh_wdhb1_item_info_syrq.setText("使用日期："+User.getStrTime(User.hdHongbaoHistory.getJSONArray("hongbao").getJSONObject(position).optString("usetime"), null));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						infoDialog.show();
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}

		public class ViewHolder {
			TextView zh_wdhb_syjl_item_hblx;
			TextView zh_wdhb_syjl_item_hbmz;
			TextView zh_wdhb_syjl_item_syqk;
			TextView zh_wdhb_syjl_item_hbcz;
		}
		
	}
}
