/*
 * Shows a scrollable list of shop items fetched from the server, which the user can filter by
 * category and extend page by page. Each fetch runs `MMDHttpPost.shoplist(LIST_LOAD, TYPE)` on a
 * fresh `thread` and posts the reply to `SCHandler` on the main thread. On success the handler
 * stores the reply in `User.shoplist`, sets `LIST_COUNT` and calls `setViewData`, which rebuilds
 * the `adapter`. The popup menu buttons, pull-to-refresh and load-more all start that same thread
 * after changing `TYPE`, `refresh`, `loadmore` or `LIST_LOAD`, and the handler clears these flags.
 */
package com.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.http.MMDHttpPost;
import com.http.User;
import com.listview.view.XListView;
import com.pelrolix.cache.ImageLoader;
import com.main.sc.sub.ScInfoActivity;
import com.zalbetro.R;
import com.way.pattern.App;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class ScActivity extends Activity implements XListView.IXListViewListener,View.OnClickListener{
	
	/**
	 * Row count the server reports in "yemiancount". The adapter's `getCount` returns it, and
	 * comparing it with `LIST_LOAD` decides whether load-more stays enabled.
	 */
	private int LIST_COUNT;
	/**
	 * Number of rows asked for in each request: it starts at 20, grows by 20 on each load-more,
	 * and the handler takes the 20 back when that request fails.
	 */
	private int LIST_LOAD=20;
	private XListView sc_listview;
	private SCHandler handler;
	private boolean refresh=false;
	private boolean loadmore=false;
	private Dialog loadDialog;
	/**标题重设*/
	private Button sc_nav_type;
	private LayoutInflater mLayoutInflater;  //用于给另一个xml布局添加引用
	private View menuView;
	private PopupWindow popupWindow;
	private Button sc_nav_popupwindows_qbsp;
	private Button sc_nav_popupwindows_smcp;
	private Button sc_nav_popupwindows_jjsh;
	private Button sc_nav_popupwindows_hwzb;
	private Button sc_nav_popupwindows_jydq;
	private Button sc_nav_popupwindows_rcyp;
	private Button sc_nav_popupwindows_cycb;
	private Button sc_nav_popupwindows_czhf;
	private Button sc_nav_popupwindows_hfyp;
	/**
	 * Category code sent with every request, where the empty string means all categories. It is
	 * static, so it is shared by every instance of this activity and keeps its value while the
	 * process lives.
	 */
	public static String TYPE="";
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
		PowerManager pm;  
		pm = (PowerManager) getSystemService(ScActivity.this.POWER_SERVICE);  
		// Marks the app as backgrounded in `App.isBack` when the screen is off or another app is
		// in front. The else branch is exactly the opposite condition, so it clears the flag in
		// every other case.
		if (!pm.isScreenOn() || User.isApplicationBroughtToBackground(ScActivity.this)) {  
		    
			App.isBack=true;
		}else if(pm.isScreenOn()&&!User.isApplicationBroughtToBackground(ScActivity.this)){
			 
			App.isBack=false;
		}
	}
	/** 第一次点击返回键的时间*/
	private long exitTime = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sc_layout);
		// Registers with `AppManager` so that `AppExit` in `onKeyDown` can close this activity
		// along with the others.
		AppManager.getAppManager().addActivity(this);
		handler=new SCHandler();
		loadDialog=new Dialog(this, R.style.Dialog_Fullscreen_NoTitle);
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.loading_dialog_layout, null);
		loadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		loadDialog.setContentView(contentView);
		
		// Shown before the first fetch. The handler dismisses it on all three result codes, so
		// each fetch that ends in one of them closes it.
		loadDialog.show();
		
		/**悬浮窗菜单设置*/
		sc_nav_type=(Button) findViewById(R.id.sc_nav_type);
		sc_nav_type.setOnClickListener(this);
		mLayoutInflater = (LayoutInflater) getSystemService(ScActivity.LAYOUT_INFLATER_SERVICE);
		menuView =mLayoutInflater.inflate(R.layout.sc_popupwindow_layout,null,true);
		sc_nav_popupwindows_qbsp=(Button) menuView.findViewById(R.id.sc_nav_popupwindows_qbsp);
		sc_nav_popupwindows_qbsp.setOnClickListener(this);
		sc_nav_popupwindows_smcp=(Button) menuView.findViewById(R.id.sc_nav_popupwindows_smcp);
		sc_nav_popupwindows_smcp.setOnClickListener(this);
		sc_nav_popupwindows_jjsh=(Button) menuView.findViewById(R.id.sc_nav_popupwindows_jjsh);
		sc_nav_popupwindows_jjsh.setOnClickListener(this);
		sc_nav_popupwindows_hwzb=(Button) menuView.findViewById(R.id.sc_nav_popupwindows_hwzb);
		sc_nav_popupwindows_hwzb.setOnClickListener(this);
		sc_nav_popupwindows_jydq=(Button) menuView.findViewById(R.id.sc_nav_popupwindows_jydq);
		sc_nav_popupwindows_jydq.setOnClickListener(this);
		sc_nav_popupwindows_rcyp=(Button) menuView.findViewById(R.id.sc_nav_popupwindows_rcyp);
		sc_nav_popupwindows_rcyp.setOnClickListener(this);
		sc_nav_popupwindows_cycb=(Button) menuView.findViewById(R.id.sc_nav_popupwindows_cycb);
		sc_nav_popupwindows_cycb.setOnClickListener(this);
		sc_nav_popupwindows_czhf=(Button) menuView.findViewById(R.id.sc_nav_popupwindows_czhf);
		sc_nav_popupwindows_czhf.setOnClickListener(this);
		sc_nav_popupwindows_hfyp=(Button) menuView.findViewById(R.id.sc_nav_popupwindows_hfyp);
		sc_nav_popupwindows_hfyp.setOnClickListener(this);
		
		popupWindow=new PopupWindow(menuView,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
		popupWindow.setFocusable(true);//必须要负值焦点，否则用按键操作不了PopupWindow
		popupWindow.setBackgroundDrawable(new BitmapDrawable());//点击PopupWindow界面消失的时候必须这两行代码才能实现
		popupWindow.setOutsideTouchable(true);
		
		/**ListView设置*/
		sc_listview=(XListView) findViewById(R.id.sc_listview);
		sc_listview.setPullLoadEnable(true);
		sc_listview.setPullRefreshEnable(true);
		sc_listview.setXListViewListener(this);
		
		//获取本页商品信息
		new thread().start();
	}
	
	
	
	/**
	 * Sets a new adapter on every result, which scrolls the list back to the top. Load-more stays
	 * enabled only when the server filled the whole request: with `LIST_LOAD` 40, a count of 40
	 * keeps it on, and a count of 33 turns it off.
	 */
	public void setViewData(){
		sc_listview.setAdapter(new adapter(this));
		if(LIST_COUNT==LIST_LOAD){
			sc_listview.setPullLoadEnable(true);
		}else{
			sc_listview.setPullLoadEnable(false);
		}
		if(refresh){
			refresh=false;
			onLoad();
		}
		if(loadmore){
			// After a load-more from 20 to 40 rows, this jumps to position 20, so the user lands
			// near where the previous page ended instead of at the top.
			sc_listview.setSelection(LIST_LOAD-20);
			loadmore=false;
			onLoad();
		}
		sc_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent toInfo=new Intent(ScActivity.this,ScInfoActivity.class);
				try {
					// The clicked position is shifted down by one to index the "shop" array. If
					// the row can't be read, the detail screen still opens, just without an "id"
					// extra.
					toInfo.putExtra("id",User.shoplist.getJSONArray("shop").getJSONObject(position-1).optInt("id"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				startActivity(toInfo);
			}
		});
	}
	/**
	 * Ends both the pull-down and the pull-up animations, and labels the header with the current
	 * time as hours and minutes.
	 */
	private void onLoad() {
		sc_listview.stopRefresh();
		sc_listview.stopLoadMore();
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");     
		Date curDate = new Date(System.currentTimeMillis());
		String strTime = formatter.format(curDate); 
		sc_listview.setRefreshTime(strTime);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sc_nav_type:
			popupWindow.showAsDropDown(sc_nav_type);
			break;
		case R.id.sc_nav_popupwindows_qbsp:
			loadDialog.show();
			popupWindow.dismiss();
			sc_nav_type.setText(sc_nav_popupwindows_qbsp.getText()+" ▼");
			TYPE="";
			new thread().start();
			break;
		case R.id.sc_nav_popupwindows_smcp:
			loadDialog.show();
			sc_nav_type.setText(sc_nav_popupwindows_smcp.getText()+" ▼");
			popupWindow.dismiss();
			TYPE="12";
			new thread().start();
			break;
		case R.id.sc_nav_popupwindows_jjsh:
			loadDialog.show();
			sc_nav_type.setText(sc_nav_popupwindows_jjsh.getText()+" ▼");
			popupWindow.dismiss();
			TYPE="15";
			new thread().start();
			break;
		case R.id.sc_nav_popupwindows_hwzb:
			loadDialog.show();
			sc_nav_type.setText(sc_nav_popupwindows_hwzb.getText()+" ▼");
			popupWindow.dismiss();
			TYPE="2";
			new thread().start();
			break;
		case R.id.sc_nav_popupwindows_jydq:
			loadDialog.show();
			sc_nav_type.setText(sc_nav_popupwindows_jydq.getText()+" ▼");
			popupWindow.dismiss();
			TYPE="1";
			new thread().start();
			break;
		case R.id.sc_nav_popupwindows_rcyp:
			loadDialog.show();
			sc_nav_type.setText(sc_nav_popupwindows_rcyp.getText()+" ▼");
			popupWindow.dismiss();
			TYPE="14";
			new thread().start();
			break;
		case R.id.sc_nav_popupwindows_cycb:
			loadDialog.show();
			sc_nav_type.setText(sc_nav_popupwindows_cycb.getText()+" ▼");
			popupWindow.dismiss();
			TYPE="17";
			new thread().start();
			break;
		case R.id.sc_nav_popupwindows_czhf:
			loadDialog.show();
			sc_nav_type.setText(sc_nav_popupwindows_czhf.getText()+" ▼");
			popupWindow.dismiss();
			TYPE="16";
			new thread().start();
			break;
		case R.id.sc_nav_popupwindows_hfyp:
			loadDialog.show();
			sc_nav_type.setText(sc_nav_popupwindows_hfyp.getText()+" ▼");
			popupWindow.dismiss();
			TYPE="21";
			new thread().start();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// The flag is consumed in setViewData, or by the handler on a failure, which then stops
		// the pull animation.
		refresh=true;
		new thread().start();
	}
	@Override
	public void onLoadMore() {
		loadmore=true;
		// Raised before the thread starts, so the request asks for every row so far plus 20 more:
		// 20 becomes 40, then 60.
		LIST_LOAD+=20;
		new thread().start();
	}
	
	/**
	 * Created in `onCreate` on the main thread, so `handleMessage` runs there and may touch the
	 * views.
	 */
	class SCHandler extends Handler{
        @Override  
        public void handleMessage(Message msg) {  
            // arg1 is 0 for success, 1 when the server status is not "true", and 401 for network
            // or JSON errors.
            // 失败时停止下拉刷新/加载更多，并退回加载更多所加的条数
            if (msg.arg1 == 1 || msg.arg1 == 401) { if(loadmore)LIST_LOAD-=20;if(refresh||loadmore){refresh=false;loadmore=false;onLoad();} }
            switch (msg.arg1) {  
            case 0:  
                loadDialog.dismiss();
                // The reply replaces the shared list only on success. On code 1 the old
                // `User.shoplist` and the old rows stay on screen.
                User.shoplist=(JSONObject)msg.obj;
                LIST_COUNT=User.shoplist.optInt("yemiancount");
                setViewData();
                break; 
            case 1:  
            	loadDialog.dismiss();
            	Toast.makeText(ScActivity.this, "加载失败",1000).show();
                break; 
            case 401:  
            	loadDialog.dismiss();
            	Toast.makeText(ScActivity.this, "网络异常", 1000).show();
                break; 
            default:  
                break;  
            }  
            super.handleMessage(msg);  
        }  
    }
	/**
	 * One thread is used per fetch. It reads `LIST_LOAD` and `TYPE` when it runs, not when it is
	 * created, and always ends by sending exactly one message.
	 */
	class thread extends Thread{
		Message msg=new Message();
		@Override
		public void run() {
			try {
				// User.shoplist is shared. The adapter and the item click listener read rows from
				// it, so the reply travels in obj and the handler replaces it on the main thread,
				// just before it rebuilds the list.
				JSONObject shoplist=MMDHttpPost.shoplist(LIST_LOAD,TYPE);
				msg.obj=shoplist;
				// Success is the string "true" in "status". Any other value, or a missing value,
				// gives code 1.
				if(shoplist.optString("status").equals("true")){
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
			handler.sendMessage(msg);
			super.run();
		}
	}
	
	/**
	 * Lists `LIST_COUNT` rows and reads each one by index from `User.shoplist` at display time.
	 * `getItem` and `getItemId` return placeholders because nothing here calls them.
	 */
	class adapter extends BaseAdapter{

		private Context context;
		
		/**图片自动加载*/
		private ImageLoader mImageLoader;

		public adapter(Context context) {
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
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			// Inflates a row and caches its four views in a `ViewHolder` only when there is no
			// recycled view; recycled rows reuse the holder stored in their tag.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.sc_lisview_item, null);
				vh.sc_img=(ImageView) convertView.findViewById(R.id.sc_listview_img);
				vh.sc_title=(TextView) convertView.findViewById(R.id.sc_listview_title);
				vh.sc_jf=(TextView) convertView.findViewById(R.id.sc_listview_jf);
				vh.sc_jl=(TextView) convertView.findViewById(R.id.sc_listview_jl);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			try {
				vh.sc_title.setText(User.shoplist.getJSONArray("shop").getJSONObject(position).optString("name"));
				vh.sc_jf.setText("所需积分："+User.shoplist.getJSONArray("shop").getJSONObject(position).optString("integration"));
				vh.sc_jl.setText("购买次数："+User.shoplist.getJSONArray("shop").getJSONObject(position).optString("buy_num"));
				// The logo is set first so a recycled row does not keep the previous item's
				// picture while the new one loads.
				vh.sc_img.setImageResource(R.drawable.login_logo);
				// Created lazily on the first row. Because `setViewData` builds a new adapter each
				// time, each rebuild gets its own loader.
				if (mImageLoader == null) {
					mImageLoader = new ImageLoader(context);
				}
				// The image URL is `shopImageUrl`, then "s_", then the item's "pic" value.
				mImageLoader.DisplayImage(MMDHttpPost.shopImageUrl+"s_"+User.shoplist.getJSONArray("shop").getJSONObject(position).optString("pic"), vh.sc_img,false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
		class ViewHolder {
			private ImageView sc_img;
			private TextView sc_title;
			private TextView sc_jf;
			private TextView sc_jl;
		}
	}
	/**
	 * Exits only on two back presses within 2000 ms. The first press always shows the toast,
	 * because `exitTime` starts at 0. A second press 1.5 s later clears `User.login` and exits;
	 * one 3 s later shows the toast again and restarts the window. The back press is consumed
	 * either way.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				User.login=null;
				AppManager.getAppManager().AppExit(this);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
