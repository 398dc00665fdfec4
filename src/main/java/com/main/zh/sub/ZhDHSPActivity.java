/*
 * Shows a pull-to-refresh, load-more list of rows from the server's "shop" array, with no loading
 * dialog. A new thread calls MMDHttpPost.shop with the row count LIST_LOAD and posts a result code
 * and the JSON reply to DHSPHandler on the UI thread. On success the handler stores the reply in
 * the static User.shop, and setViewData installs a new DHSPAdapter that reads each row from that
 * object. Load-more re-fetches the whole list 20 rows longer; the refresh and loadmore flags tell
 * the handler which indicator to stop.
 */
package com.main.zh.sub;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class ZhDHSPActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener {
	private DHSPHandler handler;
	private Button zh_dhsp_fh;
	private XListView zh_dhsp_dhls;
	private int LIST_COUNT;
	/**
	 * Rows asked for per fetch: 20 at first, plus 20 per load-more, minus 20 when that load-more
	 * fails.
	 */
	private int LIST_LOAD=20;
	private boolean refresh=false;
	private boolean loadmore=false;
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// App.isBack becomes true when the screen is off or the app is in the background, and
		// false otherwise.
		if(!pm.isScreenOn()||User.isApplicationBroughtToBackground(this)){
			App.isBack=true;
		}else{
			if(!pm.isScreenOn()||User.isApplicationBroughtToBackground(this)){
				
			}else{
				App.isBack=false;
			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zh_dhsp_layout);
		AppManager.getAppManager().addActivity(this);
		
		handler=new DHSPHandler();
		
		zh_dhsp_fh=(Button)findViewById(R.id.zh_dhsp_fh);
		zh_dhsp_fh.setOnClickListener(this);
		zh_dhsp_dhls=(XListView)findViewById(R.id.zh_dhsp_dhls);
		zh_dhsp_dhls.setPullLoadEnable(true);
		zh_dhsp_dhls.setPullRefreshEnable(true);
		zh_dhsp_dhls.setXListViewListener(this);
		
		// The first fetch starts at once; until a successful reply arrives the list has no
		// adapter.
		new thread().start();
	}
	private void setViewData(){
		zh_dhsp_dhls.setAdapter(new DHSPAdapter(this));
        // More rows may exist only if the reply filled the request: LIST_LOAD 40 with a count of
        // 40 keeps pull-up on, a count of 25 turns it off.
        if(LIST_COUNT==LIST_LOAD) zh_dhsp_dhls.setPullLoadEnable(true);
        else zh_dhsp_dhls.setPullLoadEnable(false);
        
        if(refresh==true){
        	refresh=false;
    		onLoad();
        }
        if(loadmore==true){
            // After growing from 20 to 40 rows this jumps to row 20, the first new one, since the
            // adapter was replaced.
            zh_dhsp_dhls.setSelection(LIST_LOAD-20);
        	loadmore=false;
    		onLoad();
        }
	}
	private void onLoad() {
		// Ends both indicators, whichever was running, and shows the current time such as "09:30"
		// as the last refresh.
		zh_dhsp_dhls.stopRefresh();
		zh_dhsp_dhls.stopLoadMore();
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		java.util.Date curDate = new java.util.Date(System.currentTimeMillis());
		String strTime = formatter.format(curDate);
		zh_dhsp_dhls.setRefreshTime(strTime);
	}
	
	@Override
	public void onRefresh() {
		refresh=true;
		new thread().start();
	}
	@Override
	public void onLoadMore() {
		loadmore=true;
		// Raised before the thread starts so the request already asks for the larger count.
		LIST_LOAD=LIST_LOAD+20;
		new thread().start();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zh_dhsp_fh:
			finish();
			break;
		default:
			break;
		}
	}
	class DHSPAdapter extends BaseAdapter{
		Context context;
		public DHSPAdapter(Context context){
			this.context=context;
		}

		@Override
		public int getCount() {
			return LIST_COUNT;
		}

		@Override
		public Object getItem(int position) {
			// Item and id just echo the position; rows carry no ids of their own.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public boolean isEnabled(int position) {
			// Every row is disabled, so taps on rows do nothing.
			return false;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if(convertView==null){
				viewHolder=new ViewHolder();
				convertView=LayoutInflater.from(context).inflate(R.layout.zh_dhsp_dhls_item_layout, null);
				viewHolder.zh_dhsp_dhls_item_spmc=(TextView)convertView.findViewById(R.id.zh_dhsp_dhls_item_spmc);
				viewHolder.zh_dhsp_dhls_item_jf=(TextView)convertView.findViewById(R.id.zh_dhsp_dhls_item_jf);
				viewHolder.zh_dhsp_dhls_item_dhsj=(TextView)convertView.findViewById(R.id.zh_dhsp_dhls_item_dhsj);
				viewHolder.zh_dhsp_dhls_item_zt=(TextView)convertView.findViewById(R.id.zh_dhsp_dhls_item_zt);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder)convertView.getTag();
			}
			try {
				// Rows are read by position from the "shop" array, which must hold at least
				// LIST_COUNT entries.
				viewHolder.zh_dhsp_dhls_item_spmc.setText(User.shop.getJSONArray("shop").getJSONObject(position).optString("name"));
				viewHolder.zh_dhsp_dhls_item_jf.setText(User.shop.getJSONArray("shop").getJSONObject(position).optString("integration"));
				// The "time" field is shown in the "MM-dd HH:mm" pattern.
				viewHolder.zh_dhsp_dhls_item_dhsj.setText(User.getStrTime(User.shop.getJSONArray("shop").getJSONObject(position).optString("time"), "MM-dd HH:mm"));
				// Only a "status" of "1" shows 已发; any other value, a missing one included, shows
				// 未发.
				if(User.shop.getJSONArray("shop").getJSONObject(position).optString("status").equals("1")) viewHolder.zh_dhsp_dhls_item_zt.setText("已发");
				else viewHolder.zh_dhsp_dhls_item_zt.setText("未发");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}

		public class ViewHolder{
			TextView zh_dhsp_dhls_item_spmc;
			TextView zh_dhsp_dhls_item_jf;
			TextView zh_dhsp_dhls_item_dhsj;
			TextView zh_dhsp_dhls_item_zt;
		}
	}
	
	class DHSPHandler extends Handler{
		public void handleMessage(Message msg){
			// Result codes come from thread: 0 success, 1 server status not "true", 401 network or
			// JSON exception.
			// 失败时停止下拉刷新/加载更多，并退回加载更多所加的条数
			if (msg.arg1 == 1 || msg.arg1 == 401) { if(loadmore)LIST_LOAD-=20; if(refresh||loadmore){refresh=false;loadmore=false;onLoad();} }
			switch (msg.arg1) {
			case 0:
				User.shop=(JSONObject)msg.obj;
				// A missing "yemiancount" gives 0: the list is empty and, as 0 differs from
				// LIST_LOAD, pull-up is switched off.
				LIST_COUNT=User.shop.optInt("yemiancount");
				setViewData();
				break;
			case 1:
				Toast.makeText(ZhDHSPActivity.this, "加载失败", 1000).show();
				break;
			case 401:
				Toast.makeText(ZhDHSPActivity.this, "网络异常", 1000).show();
				break;
			}
			super.handleMessage(msg);
		}
	}
	class thread extends Thread{
		/**
		 * Each thread builds its own Message, so two fetches never share one.
		 */
		Message msg=new Message();
		@Override
		public void run() {
			try {
				JSONObject json=MMDHttpPost.shop(LIST_LOAD);
				// The reply rides in obj: the handler, on the UI thread, makes it the shown list and
				// its "yemiancount" the row count just before setViewData.
				msg.obj=json;
				if(json.optString("status").equals("true")){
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
				msg.arg1=401;
				e.printStackTrace();
			}
			// The handler was created on the UI thread in onCreate, so handleMessage runs there
			// and may update the views.
			handler.sendMessage(msg);
			super.run();
		}
	}
}
