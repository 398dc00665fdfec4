/*
 * Shows a pull-to-refresh list of lending items fetched by MMDHttpPost.lend, filtered by a status
 * that is picked from a popup menu. Each fetch runs on a new worker thread and posts its result to
 * LCHandler on the main thread. For a good reply, the handler stores it in User.lend, reads the
 * item count and rebuilds both adapters through setViewData. The adapters and the row-click
 * handler read User.lend directly, so they always reflect the latest good reply. Load-more grows
 * LIST_LOAD by 20 and fetches the whole larger page again rather than appending.
 */
package com.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.http.MMDHttpPost;
import com.http.User;
import com.listview.view.XListView;
import com.main.lc.sub.LcInfoActivity;
import com.zalbetro.R;
import com.way.pattern.App;
import com.widget.CircleImageView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 理财页面
public class LcActivity extends Activity implements XListView.IXListViewListener,View.OnClickListener{
	
	/**
	 * This activity is its refresh/load-more listener, and it has a header row, so click positions
	 * are one past the data index.
	 */
	private XListView lc_listview;
	
	/**
	 * Only LIST_LOAD is initialised. LIST_COUNT starts at 0 and is replaced from "yemiancount"
	 * on the main thread after each successful fetch.
	 */
	private int LIST_COUNT,LIST_LOAD = 20;
	
	/**
	 * refresh and loadmore record which pull gesture started the pending fetch so its indicator
	 * can be stopped; isOnCreated lets onResume skip the fetch that onCreate already started.
	 */
	private boolean refresh = false,loadmore = false,isOnCreated=false;
	
	/**
	 * Time of the last back press that showed the exit prompt; starting at 0 makes the first press
	 * always prompt.
	 */
	private long exitTime = 0;
	
	/**
	 * Made visible by setViewData only when LIST_COUNT is 0.
	 */
	private LinearLayout lc_no_biao_view;
	
	/**
	 * lc_nav_type shows the current filter title followed by " ▼" and opens the popup; the other
	 * button switches to the first status whose title contains 成功.
	 */
	private Button lc_no_biao_view_cklsb,lc_nav_type;
	
	/**
	 * Not cancelable by back; the handler dismisses it for codes 0, 1 and 401.
	 */
	private Dialog loadDialog;
	
	private LCHandler handler;
	
	/**
	 * Rows are the "debt_stat" objects of the last good reply, supplied by PopListviewAdapter.
	 */
	private ListView popListView;
	
	private PopupWindow popupWindow;
	
	private View menuView;
	
	private ProgressBar titleProgressBar;
	
	/**
	 * Status code sent with every fetch, taken from a chosen "debt_stat" entry's "status"; being
	 * static, it keeps its value across instances of this activity.
	 */
	public static String TYPE = "";
	
	private Button lc_nav_popupwindows_ycg,lc_nav_popupwindows_ylb,lc_nav_popupwindows_zbz,lc_nav_popupwindows_yyq,lc_nav_popupwindows_dsh;
	
	/**
	 * A one-shot worker: every fetch starts a new instance, so quick repeated gestures can leave
	 * several requests in flight at once.
	 */
	class thread extends Thread{
		/**
		 * A fresh Message per worker, filled in by run and sent to handler once.
		 */
		Message msg = new Message();
		@Override
		public void run() {
			try {
				// Runs off the UI thread, so results reach the screen only through handler: the
				// reply travels in obj, and the handler makes it the shown list. arg1 is 0 when
				// status is "true", 1 for any other status, and 401 on a network or JSON failure.
				JSONObject lend = MMDHttpPost.lend(LIST_LOAD,TYPE);
				msg.obj = lend;
				if(lend.optString("status").equals("true")){
					msg.arg1 = 0;
				}else{msg.arg1 = 1;}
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
			// Sent for success and for each caught failure alike, so the handler can hide the
			// spinner and dismiss the dialog in every one of these cases.
			handler.sendMessage(msg);
			super.run();
		}
	}
	
	@Override
	protected void onResume() {
		// The first resume follows onCreate, which already started a fetch, so only later resumes
		// refetch, showing the title spinner meanwhile.
		if(!isOnCreated){
			titleProgressBar.setVisibility(View.VISIBLE);
			new thread().start();
		}
		isOnCreated = false;
		super.onResume();
	}
	

	@Override
	protected void onPause() {
		super.onPause();
		// 应用切换到后台
		PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		// App.isBack becomes true when the screen is off or the app is in the background, and
		// false when the screen is on and the app is in front.
		if (!pm.isScreenOn() || User.isApplicationBroughtToBackground(this)) 
		{App.isBack = true;}else if(pm.isScreenOn() && !User.isApplicationBroughtToBackground(this)){App.isBack = false;}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isOnCreated = true;
		setContentView(R.layout.lc_layout);
		
		// Registers this activity so that AppExit in onKeyDown can close it.
		AppManager.getAppManager().addActivity(this);
		
		handler = new LCHandler();
		loadDialog=new Dialog(this, R.style.Dialog_Fullscreen_NoTitle);
		View v =LayoutInflater.from(this).inflate(R.layout.loading_dialog_layout, null);
		loadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		loadDialog.setContentView(v);
		loadDialog.setCancelable(false);// 是否可以按返回键关闭
		// Shown at once so it covers the first fetch started at the end of onCreate.
		loadDialog.show();
		
		titleProgressBar = (ProgressBar) findViewById(R.id.lc_title_progress);
		
		lc_no_biao_view = (LinearLayout) findViewById(R.id.lc_no_biao_view);
		lc_no_biao_view_cklsb = (Button) findViewById(R.id.lc_no_biao_view_cklsb);
		
		lc_no_biao_view_cklsb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Scans "debt_stat" of the last good reply in order and uses the first title
					// containing 成功; if User.lend is null or nothing matches, the click does
					// nothing.
					if(User.lend!=null){
						JSONArray array = User.lend.getJSONArray("debt_stat");
						for (int i = 0; i < array.length(); i++) {
							JSONObject jo = array.getJSONObject(i);
							String title = jo.getString("title");
							if(title!=null){
								if(title.contains("成功")){
									lc_nav_type.setText(title+" ▼");
									TYPE=jo.getString("status");
									loadDialog.show();
									new thread().start();
									return;
								}
							}
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		});
		
		menuView = LayoutInflater.from(this).inflate(R.layout.lc_popupwindow_layout,
				null);
		popListView = (ListView) menuView.findViewById(R.id.pop_lv);
		popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// The item is the JSONObject returned by PopListviewAdapter.getItem for this row.
				JSONObject jo = (JSONObject) popListView.getItemAtPosition(position);
				loadDialog.show();
				try {
					lc_nav_type.setText(jo.getString("title") + " ▼");
					TYPE = jo.getString("status");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				popupWindow.dismiss();
				new thread().start();
			}
		});

		// The focusable window with a background drawable and outside touch enabled closes when
		// the user taps outside it.
		popupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT,
		ViewGroup.LayoutParams.WRAP_CONTENT,true);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(true);
		
		lc_nav_type = (Button) findViewById(R.id.lc_nav_type);
		lc_nav_type.setOnClickListener(this);
		
		lc_listview = (XListView) findViewById(R.id.lc_listview);
		// Both gestures start enabled; after each good fetch setViewData re-decides whether
		// load-more stays on.
		lc_listview.setPullLoadEnable(true);
		lc_listview.setPullRefreshEnable(true);
		lc_listview.setXListViewListener(this);
		
		// Only the label is set here; TYPE keeps whatever value it already holds for the first
		// fetch.
		lc_nav_type.setText("投标中 ▼");
		new thread().start();
	}
	
	/**
	 * Called only for a good reply. It rebuilds both adapters from User.lend each time, so the
	 * list jumps back to the top unless a load-more restores the position below.
	 */
	private void setViewData(){
		try {
			PopListviewAdapter popAdapter=new PopListviewAdapter(this,User.lend.getJSONArray("debt_stat"));
			popListView.setAdapter(popAdapter);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if(LIST_COUNT==0){
			lc_no_biao_view.setVisibility(View.VISIBLE);
		}else{lc_no_biao_view.setVisibility(View.GONE);}
		lc_listview.setAdapter(new LcListviewAdapter(LcActivity.this));
		// Load-more stays on only when the server returned exactly as many rows as asked: asking
		// for 40 and getting 40 means more may exist, while getting 35 turns it off.
		if(LIST_COUNT==LIST_LOAD){
			lc_listview.setPullLoadEnable(true);
		}else{lc_listview.setPullLoadEnable(false);}
		if(refresh){refresh=false;onLoad();}
		if(loadmore){
			// Scrolls to the first newly added row: after a second load-more LIST_LOAD is 60, so
			// the list moves to row 40.
			lc_listview.setSelection(LIST_LOAD-20);
			loadmore=false;onLoad();
		}
		lc_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, final int position,
					long arg3) {
				// 列表带头部，位置减一
				Intent toInfo = new Intent(LcActivity.this,LcInfoActivity.class);
				try {
					// Subtracts one for the header and reads User.lend at click time, so the
					// intent carries the row currently on screen.
					toInfo.putExtra("id", User.lend.getJSONArray("debt").getJSONObject(position - 1).optInt("id"));
					toInfo.putExtra("goods", User.lend.getJSONArray("debt").getJSONObject(position - 1).optString("goods"));
					toInfo.putExtra("type", User.lend.getJSONArray("debt").getJSONObject(position - 1).optString("type"));
					toInfo.putExtra("new_user", User.lend.getJSONArray("debt").getJSONObject(position - 1).optString("new_user"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				startActivity(toInfo);
			}
		});	
	}
	
	/**
	 * Ends both pull indicators and shows the current time as HH:mm in the header.
	 */
	private void onLoad() {
		lc_listview.stopRefresh();
		lc_listview.stopLoadMore();
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		Date curDate = new Date(System.currentTimeMillis());
		String strTime = formatter.format(curDate);
		lc_listview.setRefreshTime(strTime);
	}
	
	@Override
	public void onRefresh() {
		// LIST_LOAD is kept, so a refresh refetches the current, possibly enlarged, page size.
		refresh=true;
		new thread().start();
	}

	@Override
	public void onLoadMore() {
		loadmore=true;
		// Raised before the fetch. If it fails, the handler takes the 20 back: a request growing
		// from 40 to 60 that fails returns LIST_LOAD to 40.
		LIST_LOAD+=20;
		new thread().start();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lc_nav_type:
			 // Opens the status menu directly below the filter button.
			 popupWindow.showAsDropDown(lc_nav_type);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Created in onCreate, so it runs on the main thread and may touch views. The title spinner is
	 * hidden for every result; a failure stops the pull indicators and undoes a load-more's size;
	 * codes other than 0, 1 and 401 change nothing else.
	 */
	class LCHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			titleProgressBar.setVisibility(View.GONE);
			// 失败时停止下拉刷新/加载更多，并退回加载更多所加的条数
			if (msg.arg1 == 1 || msg.arg1 == 401) { if(loadmore)LIST_LOAD-=20;if(refresh||loadmore){refresh=false;loadmore=false;onLoad();} }
			switch (msg.arg1) {
			case 0:loadDialog.dismiss();
				// Stored globally; both adapters and the row-click handler read this object, not a
				// copy.
				User.lend = (JSONObject) msg.obj;
				// If "yemiancount" is absent, optInt yields 0, so the empty view is shown and
				// load-more is turned off.
				LIST_COUNT = User.lend.optInt("yemiancount");
				setViewData();
				break;
			case 1:loadDialog.dismiss();Toast.makeText(LcActivity.this, "加载失败", 1000).show();
				break;
			case 401:loadDialog.dismiss();Toast.makeText(LcActivity.this, "网络异常", 1000).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}
	
	/**
	 * The row count is LIST_COUNT and each row reads "debt" at its own position from User.lend, so
	 * LIST_COUNT must not exceed that array's length; getItem gives null, so callers read
	 * User.lend instead.
	 */
	class LcListviewAdapter extends BaseAdapter{
		private Context context;
		public LcListviewAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return LIST_COUNT;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int pisition, View view, ViewGroup arg2) {
			ViewHolder vh;
			// Inflates and caches the child views only for a new row; recycled rows reuse the
			// holder stored in the tag.
			if(view==null){
				vh=new ViewHolder();
				view=LayoutInflater.from(context).inflate(R.layout.lc_lisview_item, null);
				vh.lc_title=(TextView)view.findViewById(R.id.lc_listview_title);
				vh.lc_listview_jkje=(TextView)view.findViewById(R.id.lc_listview_jkje);
				vh.lc_listview_haixu=(TextView)view.findViewById(R.id.lc_listview_haixu);
				vh.lc_listview_nll=(TextView)view.findViewById(R.id.lc_listview_nll);
				vh.lc_listview_jkqx=(TextView)view.findViewById(R.id.lc_listview_jkqx);
				vh.lc_listview_hkzt = (TextView) view.findViewById(R.id.lc_listview_hkzt);
				vh.lc_listview_img = (CircleImageView) view.findViewById(R.id.lc_listview_img);
				vh.lc_listview_img_new = (CircleImageView) view.findViewById(R.id.lc_listview_img_new);
				view.setTag(vh);
			}else{vh=(ViewHolder)view.getTag();}
			try {
				vh.lc_title.setText(User.lend.getJSONArray("debt").getJSONObject(pisition).optString("title"));
				vh.lc_listview_jkje.setText(User.lend.getJSONArray("debt").getJSONObject(pisition).optString("amount")+"万");
				vh.lc_listview_haixu.setText(User.lend.getJSONArray("debt").getJSONObject(pisition).optString("haixu")+"万");
				vh.lc_listview_nll.setText(User.lend.getJSONArray("debt").getJSONObject(pisition).optString("rate")+"%");
				// "是否为天标，0不是 是月标，1是 是天标"
				if(User.lend.getJSONArray("debt").getJSONObject(pisition).optString("returnCycle").equals("0")){
					vh.lc_listview_jkqx.setText(User.lend.getJSONArray("debt").getJSONObject(pisition).optString("repayperiod")+"月");
				}else if(User.lend.getJSONArray("debt").getJSONObject(pisition).optString("returnCycle").equals("1")){
					vh.lc_listview_jkqx.setText(User.lend.getJSONArray("debt").getJSONObject(pisition).optString("repayperiod")+"天");
				}else if(User.lend.getJSONArray("debt").getJSONObject(pisition).optString("returnCycle").equals("2")){
					vh.lc_listview_jkqx.setText("秒标");
				}
				// "goods" equal to "6" is tested before "type", so such an item shows 农 in green
				// whatever its type; types 1 to 4 show a letter on grey, and any other type gets
				// only the grey background.
				if(User.lend.getJSONArray("debt").getJSONObject(pisition).optString("goods").equals("6")){
					vh.lc_listview_img.setText("农");
					vh.lc_listview_img.setBgShape("#66CC00");
				}else if(User.lend.getJSONArray("debt").getJSONObject(pisition).optString("type").equals("2")){
					vh.lc_listview_img.setText("押");
					vh.lc_listview_img.setBgShape("#aab3bd");
				}else if(User.lend.getJSONArray("debt").getJSONObject(pisition).optString("type").equals("3")){
					vh.lc_listview_img.setText("保");
					vh.lc_listview_img.setBgShape("#aab3bd");
				}else if(User.lend.getJSONArray("debt").getJSONObject(pisition).optString("type").equals("1")){
					vh.lc_listview_img.setText("信");
					vh.lc_listview_img.setBgShape("#aab3bd");
				}else if(User.lend.getJSONArray("debt").getJSONObject(pisition).optString("type").equals("4")){
					vh.lc_listview_img.setText("秒");
					vh.lc_listview_img.setBgShape("#aab3bd");
				}else{
					vh.lc_listview_img.setBgShape("#aab3bd");
				}
				// 新手标
				if("1".equals(User.lend.getJSONArray("debt").getJSONObject(pisition).optString("new_user"))){
					vh.lc_listview_img_new.setBgShape("#fe7b4d");
					vh.lc_listview_img_new.setVisibility(View.VISIBLE);
				}else{
					vh.lc_listview_img_new.setBgShape("#fe7b4d");
					vh.lc_listview_img_new.setVisibility(View.GONE);
				}
				vh.lc_listview_hkzt.setText(User.lend.getJSONArray("debt").getJSONObject(pisition).optString("status"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return view;
		}
		
		class ViewHolder{
			private TextView lc_title,lc_listview_jkje,lc_listview_haixu,lc_listview_nll,lc_listview_jkqx,lc_listview_hkzt;
			private CircleImageView lc_listview_img,lc_listview_img_new;
		}
	}
	
	/**
	 * Backed by the "debt_stat" array of the reply current when setViewData ran; each row shows an
	 * entry's "title".
	 */
	class PopListviewAdapter extends BaseAdapter{
		private Context context;
		private JSONArray data;
		
		public PopListviewAdapter(Context context,JSONArray data) {
			this.context = context;
			this.data=data;
		}

		@Override
		public int getCount() {
			return data.length();
		}

		@Override
		public Object getItem(int position) {
			JSONObject jo=null;
			try {
				// Returns null when the entry at this position is not a JSON object.
				jo = data.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jo;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder vh;
			if(view==null){
				vh = new ViewHolder();
				view=LayoutInflater.from(context).inflate(R.layout.lc_pop_item, null);
				vh.lc_title=(TextView)view.findViewById(R.id.title);
				view.setTag(vh);
			}else{vh = (ViewHolder) view.getTag();}
			try {
				vh.lc_title.setText(data.getJSONObject(position).optString("title"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return view;
		}
		
		class ViewHolder{
			private TextView lc_title;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press more than 2000 ms after the last prompt shows the prompt again and restarts
		// the timer; a second press within 2000 ms clears User.login and exits through AppManager.
		// Returning true stops the default back handling from closing the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - exitTime) > 2000){
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();  
				exitTime = System.currentTimeMillis();
			}else{
				User.login = null;
				AppManager.getAppManager().AppExit(this);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
