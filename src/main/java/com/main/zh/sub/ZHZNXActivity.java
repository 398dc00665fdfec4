/*
 * Shows a pull-to-refresh, load-more list of notices from the server. Each fetch runs on a new
 * thread, which calls MMDHttpPost.hdNotice with the row count LIST_LOAD and posts a result code
 * and the JSON reply to ZNXHandler on the UI thread. On success the handler stores the reply in
 * the static User.hdNotice, and setViewData rebuilds the adapter, which reads every row straight
 * from that object. Load-more asks again for the whole list, 20 rows longer, rather than appending
 * a page.
 */
package com.main.zh.sub;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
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
import com.pelrolix.cache.ImageLoader;
import com.main.AppManager;
import com.zalbetro.R;
import com.way.pattern.App;

import java.io.IOException;
import java.text.SimpleDateFormat;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class ZHZNXActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener{

	public static String TYPE="";
	private Dialog loadDialog;
	private ZNXHandler handler;
	private XListView zh_znx_listview;
	private Button zh_znx_fh;
	/**
	 * Row count the adapter reports; compared with LIST_LOAD to decide whether more rows may
	 * exist.
	 */
	private int LIST_COUNT;
	/**
	 * Rows asked for on each fetch: 20 at first, plus 20 per load-more, minus 20 when that
	 * load-more fails.
	 */
	private int LIST_LOAD=20;
	/**
	 * Set by onRefresh and onLoadMore and cleared once the reply is handled, so the matching
	 * XListView indicator gets stopped.
	 */
	private boolean refresh=false;
	private boolean loadmore=false;
	

	@Override
	protected void onResume() {
		super.onResume();

		
	}
	@Override
	protected void onPause() {
		super.onPause();
		// App.isBack becomes true when the screen is off or the app has gone to the background,
		// and false otherwise.
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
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
		setContentView(R.layout.zh_znx_layout);
		AppManager.getAppManager().addActivity(this);
		
		handler=new ZNXHandler();
		zh_znx_fh=(Button)findViewById(R.id.zh_znx_fh);
		zh_znx_fh.setOnClickListener(this);
		zh_znx_listview=(XListView)findViewById(R.id.zh_znx_listview);
		zh_znx_listview.setPullLoadEnable(true);
		zh_znx_listview.setPullRefreshEnable(true);
		zh_znx_listview.setXListViewListener(this);
		
		// This blocking dialog stays up until the first reply reaches ZNXHandler, which dismisses
		// it whatever the outcome.
		loadDialog=new Dialog(this, R.style.Dialog_Fullscreen_NoTitle);
		View contentView = LayoutInflater.from(this).inflate(R.layout.loading_dialog_layout, null);
		loadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		loadDialog.setContentView(contentView);
		loadDialog.setCancelable(false);
		loadDialog.show();
        new thread().start();  
	}
	
	public void setViewData(){
        // A fresh adapter makes the list re-read User.hdNotice and LIST_COUNT.
        zh_znx_listview.setAdapter(new adapter(this));
        // A full reply means more rows may exist: with LIST_LOAD 40 and a count of 40 pull-up
        // stays on, with a count of 33 it is switched off.
        if(LIST_COUNT==LIST_LOAD) zh_znx_listview.setPullLoadEnable(true);
        else zh_znx_listview.setPullLoadEnable(false);
        
        if(refresh==true){
        	refresh=false;
    		onLoad();
        }
        if(loadmore==true){
            // After a load-more from 20 to 40 rows this selects row 20, the first new one, since
            // the whole list was rebuilt.
            zh_znx_listview.setSelection(LIST_LOAD-20);
        	loadmore=false;
    		onLoad();
        }
	}
	class adapter extends BaseAdapter{
		private Context context;
		public adapter(Context context){
			this.context=context;
		}
		@Override
		public int getCount() {
			return LIST_COUNT;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		private ImageLoader mImageLoader;
		class ViewHolder{
			private TextView zh_znx_listview_title;
			private TextView zh_znx_listview_zw;
			private TextView zh_znx_listview_time;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if(convertView==null){
				viewHolder=new ViewHolder();
				convertView=LayoutInflater.from(context).inflate(R.layout.zh_znx_lisview_item, null);
				viewHolder.zh_znx_listview_title=(TextView)convertView.findViewById(R.id.zh_znx_listview_title);
				viewHolder.zh_znx_listview_zw=(TextView)convertView.findViewById(R.id.zh_znx_listview_zw);
				viewHolder.zh_znx_listview_time=(TextView)convertView.findViewById(R.id.zh_znx_listview_time);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder)convertView.getTag();
			}
			try {
				// Lets links inside the HTML content be tapped.
				viewHolder.zh_znx_listview_zw.setMovementMethod(LinkMovementMethod.getInstance());
				// Rows are read by position from the "notice" array while the count comes from
				// "yemiancount", so the array must hold at least that many entries.
				viewHolder.zh_znx_listview_title.setText(User.hdNotice.getJSONArray("notice").getJSONObject(position).optString("title"));
				viewHolder.zh_znx_listview_zw.setText(Html.fromHtml(User.hdNotice.getJSONArray("notice").getJSONObject(position).optString("content")));
				viewHolder.zh_znx_listview_time.setText(User.getStrTime(User.hdNotice.getJSONArray("notice").getJSONObject(position).optString("addtime"), null));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
		
	}
	/**
	 * 停止刷新和加载，更新刷新时间
	 */
	private void onLoad() {
		// Ends both indicators, whichever gesture was pending, and stamps the header with the
		// current time, such as "14:05".
		zh_znx_listview.stopRefresh();
		zh_znx_listview.stopLoadMore();
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		java.util.Date curDate = new java.util.Date(System.currentTimeMillis());
		String strTime = formatter.format(curDate);
		zh_znx_listview.setRefreshTime(strTime);
	}

	@Override
	public void onRefresh() {
		refresh=true;
		new thread().start();
	}
	@Override
	public void onLoadMore() {
		loadmore=true;
		// Raised before the thread starts so the request already uses the larger count.
		LIST_LOAD=LIST_LOAD+20;
		new thread().start();
	}
	
	
	class ZNXHandler extends Handler{
		public void handleMessage(Message msg){
			if(loadDialog.isShowing())loadDialog.dismiss();
			// 失败时停止下拉刷新/加载更多，并退回加载更多所加的条数
			if (msg.arg1 == 1 || msg.arg1 == 401) { if(loadmore)LIST_LOAD-=20; if(refresh||loadmore){refresh=false;loadmore=false;onLoad();} }
			switch (msg.arg1) {
			case 0:
				User.hdNotice=(JSONObject)msg.obj;
				LIST_COUNT=User.hdNotice.optInt("yemiancount");
				setViewData();
				break;
			// Code 1 means the server replied but its "status" was not "true"; the list already
			// shown is kept.
			case 1:
				Toast.makeText(ZHZNXActivity.this, "加载失败", 1000).show();
				break;
			case 401:
				Toast.makeText(ZHZNXActivity.this, "网络异常", 1000).show();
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
				JSONObject json=MMDHttpPost.hdNotice(LIST_LOAD);
				// The reply rides in obj: the handler, on the UI thread, makes it the shown list and
				// its "yemiancount" the row count. A missing field gives 0, which shows an empty list.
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
			// and may touch the views.
			handler.sendMessage(msg);
			super.run();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zh_znx_fh:
			finish();
			break;

		default:
			break;
		}
	}
}
