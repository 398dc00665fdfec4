/*
 * Shows the user's points history and summary. A background thread fetches up to LIST_LOAD records
 * with MMDHttpPost.integral and posts the reply to WDJFHandler on the UI thread. On success the
 * handler stores the reply in the shared User.integral and its "yemiancount" in LIST_COUNT, then
 * calls setViewData to rebuild the list and the three totals. Pull-to-refresh and load-more each
 * start a new fetch, and load-more first raises LIST_LOAD by 20, so every request asks for the
 * whole list so far rather than an offset. The refresh and loadmore flags carry the pending
 * gesture from the listener to the handler, which clears them and stops the list's spinners.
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
 * 我的积分详情界面
 * 
 */
public class ZhWDJFActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener{
	private Button zh_wdjf_fh;
	private TextView zh_wdjf_zjf, zh_wdjf_kyjf, zh_wdjf_xhjf;
	private XListView zh_wdjf_jfls;
	private WDJFHandler handler;

	/**
	 * Row count for the adapter, taken from the reply; setViewData compares it with LIST_LOAD to
	 * decide whether more rows may exist.
	 */
	private int LIST_COUNT;		//记录多少条数据
	/**
	 * Total rows requested per fetch: 20 at start, raised by 20 on each load-more and lowered by
	 * 20 again when that fetch fails.
	 */
	private int LIST_LOAD = 20;	//记录每页加载的条数,自增20
	/**
	 * Set by onRefresh and cleared either in setViewData or in the handler's failure path, which
	 * also stops the spinner.
	 */
	private boolean refresh = false;	//onRefresh()
	private boolean loadmore = false;	//onLoadMore()

	protected void onResume() {
		super.onResume();
	}

	/**
	 * Sets the shared App.isBack to false when the screen is on and the app is still in front, and
	 * to true when the screen is off or the app went to the background.
	 */
	protected void onPause() {
		super.onPause();
		PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		if (pm.isScreenOn() && !User.isApplicationBroughtToBackground(this)) {//按了返回键，使内部activity跳转，或出了bug。
			if (pm.isScreenOn() && !User.isApplicationBroughtToBackground(this)) {//按了返回键，使内部activity跳转，或出了bug。
				App.isBack = false;
			}
		}else{
			App.isBack = true;//处于后台
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zh_wdjf_layout);
		AppManager.getAppManager().addActivity(this);
		// Created in onCreate on the UI thread so its messages run there; it must exist before any
		// thread starts, because run() always ends with handler.sendMessage.
		handler=new WDJFHandler();

		zh_wdjf_fh=(Button)findViewById(R.id.zh_wdjf_fh);
		zh_wdjf_fh.setOnClickListener(this);
		zh_wdjf_zjf=(TextView)findViewById(R.id.zh_wdjf_zjf);
		zh_wdjf_kyjf=(TextView)findViewById(R.id.zh_wdjf_kyjf);
		zh_wdjf_xhjf=(TextView)findViewById(R.id.zh_wdjf_xhjf);
		zh_wdjf_jfls=(XListView)findViewById(R.id.zh_wdjf_jfls);
		zh_wdjf_jfls.setPullLoadEnable(true);
		zh_wdjf_jfls.setPullRefreshEnable(true);
		zh_wdjf_jfls.setXListViewListener(this);

		// First fetch with LIST_LOAD at 20; neither flag is set, so setViewData does not call
		// onLoad.
		new thread().start();
	}

	/**
	 * Installs a fresh adapter on every successful reply, which resets the scroll position; the
	 * load-more branch moves the list back to the new rows.
	 */
	private void setViewData() throws JSONException {
		zh_wdjf_jfls.setAdapter(new WDJFAdapter(this));
		// A full page means more rows may exist, e.g. LIST_LOAD 40 with 40 rows keeps load-more
		// on, while 33 rows turns it off.
		if (LIST_COUNT==LIST_LOAD) {
			zh_wdjf_jfls.setPullLoadEnable(true);
		}else{
			zh_wdjf_jfls.setPullLoadEnable(false);
		}
		if (refresh==true) {
			refresh=false;
			onLoad();
		}
		if (loadmore==true){
			// LIST_LOAD was already raised before the fetch, so LIST_LOAD-20 is the first new row,
			// e.g. 40 selects position 20.
			zh_wdjf_jfls.setSelection(LIST_LOAD-20);
			loadmore=false;
			onLoad();
		}
		// With no rows the totals read "0"; otherwise all three come from history element 0.
		if (LIST_COUNT==0) {
			zh_wdjf_zjf.setText("0");
			zh_wdjf_kyjf.setText("0");
			zh_wdjf_xhjf.setText("0");
		}else{
			zh_wdjf_zjf.setText(User.integral.getJSONArray("history").getJSONObject(0).optString("total"));
			zh_wdjf_kyjf.setText(User.integral.getJSONArray("history").getJSONObject(0).optString("available"));
			zh_wdjf_xhjf.setText(User.integral.getJSONArray("history").getJSONObject(0).optString("used"));
		}
	}

	/**
	 * Ends both the refresh and load-more spinners and stamps the header with the current time as
	 * HH:mm, e.g. "14:05".
	 */
	private void onLoad() {
		zh_wdjf_jfls.stopRefresh();
		zh_wdjf_jfls.stopLoadMore();
		SimpleDateFormat   formatter   =   new   SimpleDateFormat   ("HH:mm");       
		Date   curDate   =   new   Date(System.currentTimeMillis());//获取当前时间       
		String   strTime   =   formatter.format(curDate); 
		zh_wdjf_jfls.setRefreshTime(strTime);
	}

	@Override
	public void onRefresh() {
		refresh=true;
		new thread().start();
	}

	@Override
	public void onLoadMore() {
		loadmore=true;
		// Raised before the thread starts, because run() reads LIST_LOAD for the request size.
		LIST_LOAD+=20;
		new thread().start();	//每页加载条数+20条
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zh_wdjf_fh:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Reads every row straight from User.integral's "history" array by position, so it only works
	 * after a successful reply has set User.integral; an index past the array throws
	 * JSONException, which is printed and leaves the row's old text.
	 */
	class WDJFAdapter extends BaseAdapter{
		Context context;

		public WDJFAdapter(Context context){
			this.context=context;
		}
		@Override
		public int getCount() {
			return LIST_COUNT;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the JSON record.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public class ViewHolder{
			TextView zh_wdjf_item_bdyy,zh_wdjf_item_se,zh_wdjf_item_jlsj,zh_wdjf_item_xq;
		}
		@Override
		public boolean isEnabled(int position) {
			return false;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder=new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.zh_wdjf_item_layout, null);
				viewHolder.zh_wdjf_item_bdyy=(TextView)convertView.findViewById(R.id.zh_wdjf_item_bdyy);
				viewHolder.zh_wdjf_item_se=(TextView)convertView.findViewById(R.id.zh_wdjf_item_se);
				viewHolder.zh_wdjf_item_jlsj=(TextView)convertView.findViewById(R.id.zh_wdjf_item_jlsj);
				viewHolder.zh_wdjf_item_xq=(TextView)convertView.findViewById(R.id.zh_wdjf_item_xq);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder)convertView.getTag();
			}
			try {
				viewHolder.zh_wdjf_item_bdyy.setText(User.integral.getJSONArray("history").getJSONObject(position).optString("reason"));
				// Status 1 shows changevalue with "+", any other status with "-", e.g. status 1
				// and "50" gives "+50".
				if (User.integral.getJSONArray("history").getJSONObject(position).optInt("status")==1) {
					viewHolder.zh_wdjf_item_se.setText("+"+User.integral.getJSONArray("history").getJSONObject(position).
							optString("changevalue"));
				}else{
					viewHolder.zh_wdjf_item_se.setText("-"+User.integral.getJSONArray("history").getJSONObject(position).
							optString("changevalue"));
				}
				viewHolder.zh_wdjf_item_jlsj.setText(User.getStrTime(User.integral.getJSONArray("history").getJSONObject(position).
						optString("edittime"), null));
				// Set on every bind so a recycled row's listener captures its current position.
				viewHolder.zh_wdjf_item_xq.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						final Dialog infoDialog = new Dialog(context);
						try {
							View contentView = LayoutInflater.from(context).inflate(R.layout.zh_wdjf_item_info_layout, null);
							infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							infoDialog.setContentView(contentView);
							TextView zh_wdjf_item_info_bz=(TextView)contentView.findViewById(R.id.zh_wdjf_item_info_bz);
							zh_wdjf_item_info_bz.setText("备注："+User.integral.getJSONArray("history").getJSONObject(position).optString("memo"));
						
							TextView zh_wdjf_item_info_bdyy=(TextView)contentView.findViewById(R.id.zh_wdjf_item_info_bdyy);
							zh_wdjf_item_info_bdyy.setText("变动原因："+User.integral.getJSONArray("history").getJSONObject(position).optString("reason"));
							TextView zh_wdjf_item_info_bdzt=(TextView)contentView.findViewById(R.id.zh_wdjf_item_info_bdzt);
							// Compares status as the string "1", the same rule the list row
							// applies with optInt.
							if (User.integral.getJSONArray("history").getJSONObject(position).optString("status").equals("1")) {
								zh_wdjf_item_info_bdzt.setText("变动状态：增加");
							}else{
								zh_wdjf_item_info_bdzt.setText("变动状态：减少");
							}
							TextView zh_wdjf_item_info_bdse=(TextView)contentView.findViewById(R.id.zh_wdjf_item_info_bdse);
							zh_wdjf_item_info_bdse.setText("变动数额："+User.integral.getJSONArray("history").getJSONObject(position).optString("changevalue"));
							TextView zh_wdjf_item_info_zjf=(TextView)contentView.findViewById(R.id.zh_wdjf_item_info_zjf);
							zh_wdjf_item_info_zjf.setText("总积分："+User.integral.getJSONArray("history").getJSONObject(position).optString("total"));
							TextView zh_wdjf_item_info_kyjf=(TextView)contentView.findViewById(R.id.zh_wdjf_item_info_kyjf);
							zh_wdjf_item_info_kyjf.setText("可用积分："+User.integral.getJSONArray("history").getJSONObject(position).optString("available"));
							TextView zh_wdjf_item_info_xhjf=(TextView)contentView.findViewById(R.id.zh_wdjf_item_info_xhjf);
							zh_wdjf_item_info_xhjf.setText("消耗积分："+User.integral.getJSONArray("history").getJSONObject(position).optString("used"));
							TextView zh_wdjf_item_info_sj=(TextView)contentView.findViewById(R.id.zh_wdjf_item_info_sj);
							zh_wdjf_item_info_sj.setText("时间："+User.getStrTime(User.integral.getJSONArray("history").getJSONObject(position).
									optString("edittime"), null));
							Button zh_wdjf_item_info_qd=(Button)contentView.findViewById(R.id.zh_wdjf_item_info_qd);
							zh_wdjf_item_info_qd.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									infoDialog.dismiss();
								}
							});
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						// Shown even if a JSONException stopped the filling partway, leaving the
						// remaining fields with their layout text.
						infoDialog.show();
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}

	}
	class WDJFHandler extends Handler{

		/**
		 * arg1 carries the outcome from the thread: 0 success, 1 server status not "true", 401
		 * request or parse exception.
		 */
		@Override
		public void handleMessage(Message msg) {
			// 失败时停止下拉刷新/加载更多，并退回加载更多所加的条数
			if (msg.arg1 == 1 || msg.arg1 == 401) { if(loadmore)LIST_LOAD-=20; if(refresh||loadmore){refresh=false;loadmore=false;onLoad();} }
			switch (msg.arg1) {
			case 0:
				// Replaced before setViewData so the adapter and totals read the new reply.
				User.integral=(JSONObject)msg.obj;
				LIST_COUNT=User.integral.optInt("yemiancount");
				try {
					setViewData();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 1:
				Toast.makeText(ZhWDJFActivity.this, "加载失败", 1000).show();
				break;
			case 401:
				Toast.makeText(ZhWDJFActivity.this, "网络异常", 1000).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	}

	class thread extends Thread{
		/**
		 * Each fetch builds a new thread and Message, since a Thread can run only once.
		 */
		Message msg=new Message();
		@Override
		public void run() {
			try {
				// The reply rides in obj: only a successful one replaces, in the handler on the UI
				// thread, the User.integral that the adapter reads by position, and the row count.
				JSONObject json=MMDHttpPost.integral(LIST_LOAD);
				msg.obj=json;
				// Any status other than the string "true", including a missing one, counts as
				// failure.
				if (json.optString("status").equals("true")) {
					msg.arg1=0;
				}else{
					msg.arg1=1;
				}
			} catch (ClientProtocolException e) {
				msg.arg1=401;
				e.printStackTrace();
			} catch (IOException e) {
				msg.arg1=401;
				e.printStackTrace();
			} catch (JSONException e) {
				// All three exceptions map to 401, so a JSON parse error also shows the network
				// toast.
				msg.arg1=401;
				e.printStackTrace();
			}
			// Sent on failure too, so the handler can undo load-more and stop the spinners.
			handler.sendMessage(msg);
			super.run();
		}

	}
}
