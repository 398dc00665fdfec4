/*
 * Shows the user's investment records for one of five categories in a pull-to-refresh list,
 * fetching each list from the server on a worker thread. onCreate builds the views, the loading
 * dialog, the category popup and the details dialog, then starts the first fetch; a category
 * choice, a pull-to-refresh and a load-more each start another one. Each thread run posts one
 * Message to WDTZHandler, which on the UI thread drops replies for a category no longer shown,
 * stores a good reply in the shared User.invest and its "yemiancount" in LIST_COUNT, and rebuilds
 * the list through setViewData. WDTZAdapter and the details dialog read rows straight from
 * User.invest's "bid" array, laid out by the current TYPE.
 */
package com.main.zh.sub;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.PopupWindow;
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
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This screen lists the user's investments under five tabs chosen from a popup. Data is fetched on
 * a background thread, put into User.invest by the handler and shown through WDTZAdapter.
 */
public class ZhWDTZActivity extends BaseActivity implements OnClickListener,IXListViewListener{
	
	/**
	 * Created in onCreate on the UI thread, so handleMessage runs there even though every thread
	 * instance posts to it.
	 */
	private WDTZHandler handler;
	
	private Button zh_wdtz_fh;
	private XListView zh_wdtz_listview;
	
	private TextView zh_wdtz_1;
	private TextView zh_wdtz_2;
	private TextView zh_wdtz_3;
	private TextView zh_wdtz_4;
	
	/**
	 * Opens the category popup, and its text names the category now shown.
	 */
	private Button wdtz_type;
	
	/**
	 * Full-screen loading dialog, shown at creation and on each category switch and dismissed by
	 * the handler once a reply for the current TYPE arrives, whatever its outcome.
	 */
	private Dialog loadDialog;
	
	private LayoutInflater mLayoutInflater;
	private View menuView;
	private PopupWindow popupWindow;
	
	private Button zh_wdtz_popupwindows_qbtz;
	private Button zh_wdtz_popupwindows_tbz;
	private Button zh_wdtz_popupwindows_hsz;
	private Button zh_wdtz_popupwindows_ywc;
	private Button zh_wdtz_popupwindows_ycz;
	
	/*******************
	 * 列表信息查看详情弹出框
	 ****************/
	private Dialog infoDialog;
	private View contentView;
	private TextView zh_wdtz_info_text;
	private Button zh_wdtz_info_qd;
	
	
	/**
	 * Written only in onClick on the UI thread, read by each worker when it runs and compared by
	 * the handler with the TYPE a reply was fetched for; it picks the endpoint, the column
	 * headings and the row layout.
	 */
	private int TYPE=1;	//1.全部投资	2.投标中	3.回收中	4.已完成	5.已撤资
	/**
	 * Row count the adapter reports; set from the reply's "yemiancount" on success and zeroed on a
	 * category switch, so it can be smaller than LIST_LOAD.
	 */
	private int LIST_COUNT;
	/**
	 * Total rows asked of the server: starts at 20, grows by 20 per load-more, shrinks back by 20
	 * when that load-more fails, and returns to 20 on a category switch.
	 */
	private int LIST_LOAD=20;
	
	/**
	 * True while a pull-to-refresh fetch is outstanding, so its animation can be stopped when the
	 * reply or a category switch comes.
	 */
	private boolean refresh=false;
	/**
	 * True while a load-more fetch is outstanding; also tells setViewData to scroll back to the
	 * newly added rows.
	 */
	private boolean loadmore=false;
	
	@Override
	protected void onResume() {
		super.onResume();
		
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// App.isBack becomes true when the screen is off or User.isApplicationBroughtToBackground
		// reports the app is in the background, and false when the screen is on and the app is in
		// front.
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		if(!powerManager.isScreenOn()|| User.isApplicationBroughtToBackground(this)){
			App.isBack = true;
		}else {
			if(powerManager.isScreenOn()&& !User.isApplicationBroughtToBackground(this)){
				App.isBack = false;
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zh_wdtz_layout);
		
		// Registers this activity with the shared AppManager.
		AppManager.getAppManager().addActivity(this);
		
		// Must exist before the first thread starts at the end of onCreate, since the thread posts
		// straight to it.
		handler=new WDTZHandler();
		
		zh_wdtz_fh=(Button) findViewById(R.id.zh_wdtz_fh);
		zh_wdtz_fh.setOnClickListener(this);
		
		zh_wdtz_listview=(XListView) findViewById(R.id.zh_wdtz_listview);
		// Both pull gestures start enabled; setViewData turns load-more off once a reply comes
		// back short.
		zh_wdtz_listview.setPullLoadEnable(true);
		zh_wdtz_listview.setPullRefreshEnable(true);
		zh_wdtz_listview.setXListViewListener(this);
		
		zh_wdtz_1=(TextView) findViewById(R.id.zh_wdtz_1);
		zh_wdtz_2=(TextView) findViewById(R.id.zh_wdtz_2);
		zh_wdtz_3=(TextView) findViewById(R.id.zh_wdtz_3);
		zh_wdtz_4=(TextView) findViewById(R.id.zh_wdtz_4);
		
		loadDialog = new Dialog(ZhWDTZActivity.this,R.style.Dialog_Fullscreen_NoTitle);
		View contentView = LayoutInflater.from(ZhWDTZActivity.this).inflate(R.layout.loading_dialog_layout, null);
		loadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		loadDialog.setContentView(contentView);
		// Stays up until the handler takes the first reply for the current TYPE.
		loadDialog.show();
		
		wdtz_type=(Button) findViewById(R.id.wdtz_type);
		wdtz_type.setOnClickListener(this);
		
		mLayoutInflater=(LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// The popup content is inflated once here; its five buttons all route to this activity's
		// onClick.
		menuView=mLayoutInflater.inflate(R.layout.zh_wdtz_popupwindow_layout, null, true);
	
		zh_wdtz_popupwindows_qbtz=(Button) menuView.findViewById(R.id.zh_wdtz_popupwindows_qbtz);
		zh_wdtz_popupwindows_qbtz.setOnClickListener(this);
		zh_wdtz_popupwindows_tbz=(Button) menuView.findViewById(R.id.zh_wdtz_popupwindows_tbz);
		zh_wdtz_popupwindows_tbz.setOnClickListener(this);
		zh_wdtz_popupwindows_hsz=(Button) menuView.findViewById(R.id.zh_wdtz_popupwindows_hsz);
		zh_wdtz_popupwindows_hsz.setOnClickListener(this);
		zh_wdtz_popupwindows_ywc=(Button) menuView.findViewById(R.id.zh_wdtz_popupwindows_ywc);
		zh_wdtz_popupwindows_ywc.setOnClickListener(this);
		zh_wdtz_popupwindows_ycz=(Button) menuView.findViewById(R.id.zh_wdtz_popupwindows_ycz);
		zh_wdtz_popupwindows_ycz.setOnClickListener(this);
		
		popupWindow=new PopupWindow(menuView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		popupWindow.setFocusable(true);
		// A background drawable together with outside-touchable lets a touch outside the popup
		// dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		
		
		// The details dialog is built once and refilled by each row's details click.
		infoDialog=new Dialog(ZhWDTZActivity.this);
		contentView=LayoutInflater.from(ZhWDTZActivity.this).inflate(R.layout.zh_wdtz_item_info_layout, null);
		infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		infoDialog.setContentView(contentView);
		zh_wdtz_info_text=(TextView) contentView.findViewById(R.id.zh_wdtz_info_text);
		zh_wdtz_info_qd=(Button) contentView.findViewById(R.id.zh_wdtz_info_qd);
		zh_wdtz_info_qd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				infoDialog.dismiss();
			}
		});
		
		// First fetch, for TYPE 1 and LIST_LOAD 20.
		new thread().start();
	}
	
	private void setViewData(){
		// A fresh adapter on every successful reply; it reads LIST_COUNT and User.invest, both set
		// by the handler just before.
		zh_wdtz_listview.setAdapter(new WDTZAdapter(ZhWDTZActivity.this));
		
		// A reply holding exactly as many rows as requested may have more behind it, so load-more
		// stays on; a shorter one is the end of the list. Example: LIST_LOAD 40 and yemiancount 40
		// keep it on, yemiancount 33 turns it off.
		if(LIST_COUNT==LIST_LOAD){
			zh_wdtz_listview.setPullLoadEnable(true);
		}else {
			zh_wdtz_listview.setPullLoadEnable(false);
		}
		
		if (refresh) {
			refresh=false;
			onLoad();
		}
		if (loadmore) {
			// Setting a new adapter puts the list back at the top; LIST_LOAD-20 is where the
			// previous batch ended, e.g. 20 after growing to 40, so the view returns to the newly
			// loaded rows.
			zh_wdtz_listview.setSelection(LIST_LOAD-20);
			loadmore=false;
			onLoad();
		}
	}

	@Override
	public void onClick(View v) {
		// Each popup choice sets TYPE, the button text and the four column headings the adapter
		// fills for that TYPE, then resetLoad starts a new fetch.
		switch (v.getId()) {
		case R.id.zh_wdtz_fh:
			finish();
			break;
		case R.id.wdtz_type:
			// Drops the category popup down under the button.
			popupWindow.showAsDropDown(wdtz_type);
			break;
		
		case R.id.zh_wdtz_popupwindows_qbtz:
			TYPE=1;
			wdtz_type.setText("全部投资  ▼");
			zh_wdtz_1.setText("借款标题");
			zh_wdtz_2.setText("投标金额");
			zh_wdtz_3.setText("年利率");
			zh_wdtz_4.setText("进度");
			resetLoad();
			break;
		case R.id.zh_wdtz_popupwindows_tbz:
			wdtz_type.setText("投标中  ▼");
			zh_wdtz_1.setText("借款标题");
			zh_wdtz_2.setText("投标金额");
			zh_wdtz_3.setText("年利率");
			zh_wdtz_4.setText("进度");
			TYPE=2;
			resetLoad();
			break;
		case R.id.zh_wdtz_popupwindows_hsz:
			wdtz_type.setText("回收中  ▼");
			zh_wdtz_1.setText("借款人");
			zh_wdtz_2.setText("借款类型");
			zh_wdtz_3.setText("最近还款日");
			zh_wdtz_4.setText("月收本息");
			TYPE=3;
			resetLoad();
			break;
		case R.id.zh_wdtz_popupwindows_ywc:
			wdtz_type.setText("已完成  ▼");
			zh_wdtz_1.setText("借款编号");
			zh_wdtz_2.setText("投标金额");
			zh_wdtz_3.setText("年利率");
			zh_wdtz_4.setText("期限");
			TYPE=4;
			resetLoad();
			break;
		case R.id.zh_wdtz_popupwindows_ycz:
			wdtz_type.setText("已撤资  ▼");
			zh_wdtz_1.setText("借款编号");
			zh_wdtz_2.setText("借款类型");
			zh_wdtz_3.setText("撤资时间");
			zh_wdtz_4.setText("撤资状态");
			TYPE=5;
			resetLoad();
			break;
		default:
			break;
		}
	}
	/**
	 * Switching tabs goes back to a first batch of 20 rows. It stops a pull animation still
	 * running for the old tab, whose reply the handler drops, then clears both flags so that
	 * setViewData neither scrolls nor stops pull animations that were never started. The shown
	 * list is told at once that its rows are gone.
	 */
	private void resetLoad(){
		popupWindow.dismiss();
		loadDialog.show();
		if(refresh||loadmore)onLoad();
		LIST_COUNT=0;
		// The list wraps WDTZAdapter in a HeaderViewListAdapter, so the inner BaseAdapter is
		// unwrapped to notify it; with LIST_COUNT now 0 it shows no rows until the new reply
		// comes.
		if(zh_wdtz_listview.getAdapter()!=null)((BaseAdapter)((HeaderViewListAdapter)zh_wdtz_listview.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
		LIST_LOAD=20;
		refresh=false;
		loadmore=false;
		new thread().start();
	}
	
	private void onLoad() {  
		// Stops both pull animations whichever one ran, then stamps the time of day as HH:mm as
		// the last refresh time.
		zh_wdtz_listview.stopRefresh();
		zh_wdtz_listview.stopLoadMore();
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");       
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间       
        String strTime = formatter.format(curDate);    
        zh_wdtz_listview.setRefreshTime(strTime); 
    } 
	
	/**
	 * Reports LIST_COUNT rows, not the length of the "bid" array, and builds each row from the
	 * "bid" entry at the same position under the current TYPE.
	 */
	class WDTZAdapter extends BaseAdapter{
		Context context;
		public WDTZAdapter(Context context){
			this.context=context;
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
			// Rows themselves can't be clicked; details open only through each row's
			// zh_wdtz_item_xq view.
			return false;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;
			// A new row view gets its holder and its details listener once; a recycled one brings
			// back the holder stored in its tag.
			if(convertView==null){
				viewHolder=new ViewHolder();
				convertView=LayoutInflater.from(context).inflate(R.layout.zh_wdtz_item_layout, null);
				viewHolder.zh_wdtz_item_title=(TextView) convertView.findViewById(R.id.zh_wdtz_item_title);
				viewHolder.zh_wdtz_item_tbje=(TextView) convertView.findViewById(R.id.zh_wdtz_item_tbje);
				viewHolder.zh_wdtz_item_nll=(TextView) convertView.findViewById(R.id.zh_wdtz_item_nll);
				viewHolder.zh_wdtz_item_jd=(TextView) convertView.findViewById(R.id.zh_wdtz_item_jd);
				viewHolder.zh_wdtz_item_xq=(TextView) convertView.findViewById(R.id.zh_wdtz_item_xq);
				viewHolder.zh_wdtz_item_xq.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// recycled rows keep this listener, so read the row currently bound to the view
						final int position=(Integer) v.getTag();
						try{
							String lx;
							// The dialog text is built at click time from the same "bid" entry the
							// row shows, so it follows the TYPE current when clicked. optString
							// gives an empty string for a missing key, while a missing array or
							// index throws JSONException, which is logged.
							switch (TYPE) {
							case 1://全部投资
								infoDialog.show();
								zh_wdtz_info_text.setText("借款编号："+User.invest.getJSONArray("bid").getJSONObject(position).optString("id")+"\n" +
										"借款标题："+User.invest.getJSONArray("bid").getJSONObject(position).optString("title")+"\n" +
										"投标金额："+User.invest.getJSONArray("bid").getJSONObject(position).optString("uamount")+"元\n" +
										"年利率："+User.invest.getJSONArray("bid").getJSONObject(position).optString("rate")+"%\n" +
										"状态："+User.invest.getJSONArray("bid").getJSONObject(position).optString("status")+"\n" +
										"进度："+User.invest.getJSONArray("bid").getJSONObject(position).optString("debt_load")+"%");
								break;
							case 2://投标中
								infoDialog.show();
								lx=null;
								// A "returnCycle" of "1" puts a days suffix on "repayperiod"; any
								// other value puts a months suffix.
								if(User.invest.getJSONArray("bid").getJSONObject(position).optString("returnCycle").equals("1")){
									lx=User.invest.getJSONArray("bid").getJSONObject(position).optString("repayperiod")+ "天";
								}else{
									lx=User.invest.getJSONArray("bid").getJSONObject(position).optString("repayperiod")+"个月";
								}
								zh_wdtz_info_text.setText("借款编号："+User.invest.getJSONArray("bid").getJSONObject(position).optString("debtid")+"\n" +
										"借款标题："+User.invest.getJSONArray("bid").getJSONObject(position).optString("title")+"\n" +
										"投标金额："+User.invest.getJSONArray("bid").getJSONObject(position).optString("amount")+"\n" +
										"年利率："+User.invest.getJSONArray("bid").getJSONObject(position).optString("rate")+"%\n" +
										"期限："+lx+"\n" +
										"进度："+User.invest.getJSONArray("bid").getJSONObject(position).optString("debt_load")+"\n" +
										"状态："+User.invest.getJSONArray("bid").getJSONObject(position).optString("debt_status"));
								break;
							case 3://回收中
								lx="";
								// "type" codes 1 to 4 each map to one loan-type label; any other
								// code leaves lx empty.
								if(User.invest.getJSONArray("bid").getJSONObject(position).optString("type").equals("1")){
									lx="信用标";
								}else if (User.invest.getJSONArray("bid").getJSONObject(position).optString("type").equals("2")) {
									lx="抵押标";
								}else if (User.invest.getJSONArray("bid").getJSONObject(position).optString("type").equals("3")) {
									lx="担保标";
								}else if (User.invest.getJSONArray("bid").getJSONObject(position).optString("type").equals("4")) {
									lx="秒标";
								}
								infoDialog.show();
								zh_wdtz_info_text.setText("借款编号："+User.invest.getJSONArray("bid").getJSONObject(position).optString("debtid")+"\n" +
										"借款人："+User.invest.getJSONArray("bid").getJSONObject(position).optString("username")+"\n" +
										"借款类型："+lx+"\n" +
										"最近还款日："+User.getStrTime(User.invest.getJSONArray("bid").getJSONObject(position).optString("recentPaydate"), "yyyy-MM-dd")+"\n" +
										"月收本息："+User.invest.getJSONArray("bid").getJSONObject(position).optString("monthrepay2")+"元\n" +
										"总期数/剩余期数："+User.invest.getJSONArray("bid").getJSONObject(position).optString("allterms")+"/"+User.invest.getJSONArray("bid").getJSONObject(position).optString("leaveTerms")+"\n" +
										"剩余本金："+User.invest.getJSONArray("bid").getJSONObject(position).optString("leaveMoney2")+"元");
								break;
							case 4://已完成
								lx=null;
								if(User.invest.getJSONArray("bid").getJSONObject(position).optString("returnCycle").equals("1")){
									lx=User.invest.getJSONArray("bid").getJSONObject(position).optString("repayperiod")+ "天";
								}else{
									lx=User.invest.getJSONArray("bid").getJSONObject(position).optString("repayperiod")+"个月";
								}
								infoDialog.show();
								zh_wdtz_info_text.setText("借款编号："+User.invest.getJSONArray("bid").getJSONObject(position).optString("id")+"\n" +
										"投标金额："+User.invest.getJSONArray("bid").getJSONObject(position).optString("amount")+"元\n" +
										"年利率："+User.invest.getJSONArray("bid").getJSONObject(position).optString("rate")+"%\n" +
										"期限："+lx+"\n" +
										"所得利息："+User.invest.getJSONArray("bid").getJSONObject(position).optString("totalinterest")+"元\n" +
										"借款时间："+User.invest.getJSONArray("bid").getJSONObject(position).optString("repaytime")+"\n" +
										"回款时间："+User.getStrTime(User.invest.getJSONArray("bid").getJSONObject(position).optString("finishtime"),"yyyy-MM-dd"));
								break;
							case 5://已撤资
								lx="";
								if(User.invest.getJSONArray("bid").getJSONObject(position).optString("type").equals("1")){
									lx="信用标";
								}else if (User.invest.getJSONArray("bid").getJSONObject(position).optString("type").equals("2")) {
									lx="抵押标";
								}else if (User.invest.getJSONArray("bid").getJSONObject(position).optString("type").equals("3")) {
									lx="担保标";
								}else if (User.invest.getJSONArray("bid").getJSONObject(position).optString("type").equals("4")) {
									lx="秒标";
								}
								String czzt="";
								// Only a "status" of "-10" or "0" gets a withdrawal label; any
								// other leaves it empty.
								if(User.invest.getJSONArray("bid").getJSONObject(position).optString("status").equals("-10")){
									czzt="全部撤资";
								}else if (User.invest.getJSONArray("bid").getJSONObject(position).optString("status").equals("0")) {
									czzt="部分撤资";
								}
								String jkzt="";
								// Six "bstatus" codes each map to a loan-status label; any other
								// code leaves it empty.
								if(User.invest.getJSONArray("bid").getJSONObject(position).optString("bstatus").equals("-1")){
									jkzt="还款退回";
								}else if (User.invest.getJSONArray("bid").getJSONObject(position).optString("bstatus").equals("120")) {
									jkzt="还款中";
								}else if (User.invest.getJSONArray("bid").getJSONObject(position).optString("bstatus").equals("121")) {
									jkzt="已还清";
								}else if (User.invest.getJSONArray("bid").getJSONObject(position).optString("bstatus").equals("130")) {
									jkzt="已逾期";
								}else if (User.invest.getJSONArray("bid").getJSONObject(position).optString("bstatus").equals("132")) {
									jkzt="已垫付";
								}else if (User.invest.getJSONArray("bid").getJSONObject(position).optString("bstatus").equals("133")) {
									jkzt="逾期已还清";
								}
								infoDialog.show();
								zh_wdtz_info_text.setText("借款编号："+User.invest.getJSONArray("bid").getJSONObject(position).optString("debtid")+"\n" +
										"借款类型："+lx+"\n" +
										"撤资时间："+User.getStrTime(User.invest.getJSONArray("bid").getJSONObject(position).optString("addtime"),"yyyy-MM-dd")+"\n" +
										"撤资状态："+czzt+"\n" +
										"借款状态："+jkzt+"\n" +
										"撤资资金："+User.invest.getJSONArray("bid").getJSONObject(position).optString("amount")+"元");
								break;
							default:
								break;
							}
						}catch(JSONException e){
							e.printStackTrace();}
					}
				});
				
				convertView.setTag(viewHolder);
			}else {
				viewHolder=(ViewHolder) convertView.getTag();
			}
			// Set on every bind, after the holder is found on either path, so the details listener
			// reads the position this view shows now.
			viewHolder.zh_wdtz_item_xq.setTag(position);
			try{
				// Each case fills the four columns in the order of the headings onClick set for
				// the same TYPE; e.g. TYPE 3 puts "username" in the title column and a loan-type
				// label in the second.
				switch (TYPE) {
						case 1:
							viewHolder.zh_wdtz_item_title.setText(User.invest.getJSONArray("bid").getJSONObject(position).optString("title"));
							viewHolder.zh_wdtz_item_tbje.setText(User.invest.getJSONArray("bid").getJSONObject(position).optString("uamount")+"元");
							viewHolder.zh_wdtz_item_nll.setText(User.invest.getJSONArray("bid").getJSONObject(position).optString("rate")+"%");
							// The fourth column shows the progress percentage and, on a second
							// line, the "status" value.
							viewHolder.zh_wdtz_item_jd.setText(User.invest.getJSONArray("bid").getJSONObject(position).optString("debt_load")+"%"+" \n "+User.invest.getJSONArray("bid").getJSONObject(position).optString("status"));
							break;
						case 2:
							viewHolder.zh_wdtz_item_title.setText(User.invest.getJSONArray("bid").getJSONObject(position).optString("title"));
							viewHolder.zh_wdtz_item_tbje.setText(User.invest.getJSONArray("bid").getJSONObject(position).optString("amount")+"元");
							viewHolder.zh_wdtz_item_nll.setText(User.invest.getJSONArray("bid").getJSONObject(position).optString("rate")+"%");
							viewHolder.zh_wdtz_item_jd.setText(User.invest.getJSONArray("bid").getJSONObject(position).optString("debt_status"));
							break;
						case 3:
							viewHolder.zh_wdtz_item_title.setText(User.invest.getJSONArray("bid").getJSONObject(position).optString("username"));
							if(User.invest.getJSONArray("bid").getJSONObject(position).optString("type").equals("1")){
								viewHolder.zh_wdtz_item_tbje.setText("信用标");
							}else if (User.invest.getJSONArray("bid").getJSONObject(position).optString("type").equals("2")) {
								viewHolder.zh_wdtz_item_tbje.setText("抵押标");
							}else if (User.invest.getJSONArray("bid").getJSONObject(position).optString("type").equals("3")) {
								viewHolder.zh_wdtz_item_tbje.setText("担保标");
							}else if (User.invest.getJSONArray("bid").getJSONObject(position).optString("type").equals("4")) {
								viewHolder.zh_wdtz_item_tbje.setText("秒标");
							}else{
								viewHolder.zh_wdtz_item_tbje.setText("");
							}
							viewHolder.zh_wdtz_item_nll.setText(User.getStrTime(User.invest.getJSONArray("bid").getJSONObject(position).optString("recentPaydate"), "yyyy-MM-dd"));
							viewHolder.zh_wdtz_item_jd.setText(User.invest.getJSONArray("bid").getJSONObject(position).optString("monthrepay2")+"元");
							break;
						case 4:
							viewHolder.zh_wdtz_item_title.setText(User.invest.getJSONArray("bid").getJSONObject(position).optString("id"));
							viewHolder.zh_wdtz_item_tbje.setText(User.invest.getJSONArray("bid").getJSONObject(position).optString("amount")+"元");
							viewHolder.zh_wdtz_item_nll.setText(User.invest.getJSONArray("bid").getJSONObject(position).optString("rate")+"%");
							if(User.invest.getJSONArray("bid").getJSONObject(position).optString("returnCycle").equals("1")){
								viewHolder.zh_wdtz_item_jd.setText(User.invest.getJSONArray("bid").getJSONObject(position).optString("repayperiod")+ "天");
							}else{
								viewHolder.zh_wdtz_item_jd.setText(User.invest.getJSONArray("bid").getJSONObject(position).optString("repayperiod")+"个月");
							}
							break;
						case 5:
							viewHolder.zh_wdtz_item_title.setText(User.invest.getJSONArray("bid").getJSONObject(position).optString("debtid"));
							if(User.invest.getJSONArray("bid").getJSONObject(position).optString("type").equals("1")){
								viewHolder.zh_wdtz_item_tbje.setText("信用标");
							}else if (User.invest.getJSONArray("bid").getJSONObject(position).optString("type").equals("2")) {
								viewHolder.zh_wdtz_item_tbje.setText("抵押标");
							}else if (User.invest.getJSONArray("bid").getJSONObject(position).optString("type").equals("3")) {
								viewHolder.zh_wdtz_item_tbje.setText("担保标");
							}else if (User.invest.getJSONArray("bid").getJSONObject(position).optString("type").equals("4")) {
								viewHolder.zh_wdtz_item_tbje.setText("秒标");
							}else{
								viewHolder.zh_wdtz_item_tbje.setText("");
							}
							viewHolder.zh_wdtz_item_nll.setText(User.getStrTime(User.invest.getJSONArray("bid").getJSONObject(position).optString("addtime"),"yyyy-MM-dd"));
							// A status of "0" or "-10" gets a withdrawal label here; anything else
							// is cleared, again for recycled views.
							if(User.invest.getJSONArray("bid").getJSONObject(position).optString("status").equals("0")){
								viewHolder.zh_wdtz_item_jd.setText("部分撤资");
							}else if(User.invest.getJSONArray("bid").getJSONObject(position).optString("status").equals("-10")){
								viewHolder.zh_wdtz_item_jd.setText("完全撤资");
							}else{
								viewHolder.zh_wdtz_item_jd.setText("");
							}
							break;
					default:
						break;
					}
			}catch(JSONException e){
				e.printStackTrace();
			}
			return convertView;
		}
		
		public class ViewHolder{
			TextView zh_wdtz_item_title;
			TextView zh_wdtz_item_tbje;
			TextView zh_wdtz_item_nll;
			TextView zh_wdtz_item_jd;
			TextView zh_wdtz_item_xq;
		}
	}
	
	/**
	 * Worker that fetches the current tab's list. It reads TYPE and LIST_LOAD when it runs, not
	 * when it is created, so a tab switch made before it runs changes what it fetches. Each run
	 * sends exactly one message to the handler, with the TYPE it fetched in arg2.
	 */
	class thread extends Thread{
		/**
		 * Created along with the thread object, so each run fills and posts its own Message; a
		 * thread is never started twice.
		 */
		Message msg=new Message();
		@Override
		public void run() {
			try{
				// TYPE is read once here; the switch below uses this copy, so the endpoint fetched
				// and the TYPE the handler checks always agree even if the user switches
				// categories mid-fetch.
				msg.arg2=TYPE;
				// Any TYPE outside 1 to 5 leaves the current User.invest as the reply.
				JSONObject json=User.invest;
				switch (msg.arg2) {
				case 1:
					// LIST_LOAD is the total number of rows requested, not a page offset. Loading
					// more asks again for the whole list, now 20 rows longer, and the reply, once
					// the handler takes it, replaces User.invest.
					json=MMDHttpPost.invest(LIST_LOAD,"invest");
					break;
				case 2:
					json=MMDHttpPost.invest(LIST_LOAD,"invest_lend_swing");
					break;
				case 3:
					json=MMDHttpPost.invest(LIST_LOAD,"invest_lend_payment");
					break;
				case 4:
					json=MMDHttpPost.invest(LIST_LOAD,"invest_lend_ok");
					break;
				case 5:
					json=MMDHttpPost.invest(LIST_LOAD,"invest_lend_backout");
					break;
				default:
					break;
				}
				// The reply rides in obj; on success the handler, on the UI thread, makes it the
				// shown list and its "yemiancount" the adapter's row count.
				msg.obj=json;
				// arg1 carries the outcome: 0 when the reply's "status" is "true", 1 for any other
				// status, and 401 below when the request or parsing throws.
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
			// Sent after the try block, so the handler gets a message on success and on each
			// caught failure alike.
			handler.sendMessage(msg);
			super.run();
		}
		
	}
	
	class WDTZHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			// A reply fetched for a tab the user has since left is dropped; the tab now shown has
			// its own fetch under way.
			if(msg.arg2!=TYPE)return;
			// Dismissed for success and failure alike, since either way the fetch for the shown
			// category has ended.
			if(loadDialog.isShowing()){
				loadDialog.dismiss();
			}
			// 失败时停止下拉刷新/加载更多，并退回加载更多所加的条数
			if (msg.arg1 == 1 || msg.arg1 == 401) { if(loadmore)LIST_LOAD-=20; if(refresh||loadmore){refresh=false;loadmore=false;onLoad();} }
			switch (msg.arg1) {
			case 0:
				// The whole list is replaced, since each fetch asks for all LIST_LOAD rows from
				// the start.
				User.invest=(JSONObject)msg.obj;
				// The row count comes from the reply's "yemiancount"; a reply without it gives 0
				// and an empty list.
				LIST_COUNT=User.invest.optInt("yemiancount");
				setViewData();
				break;
			case 1:
				// Failure keeps the rows already shown: User.invest and LIST_COUNT are only
				// changed on success.
				Toast.makeText(ZhWDTZActivity.this, "获取失败", 1000).show();
				break;
			case 401:
				Toast.makeText(ZhWDTZActivity.this, "网络异常", 1000).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
		
	}
	
	
	@Override
	public void onRefresh() {
		// Asks again for the current LIST_LOAD rows, so the list keeps its length after a refresh.
		refresh=true;
		new thread().start();
	}

	@Override
	public void onLoadMore() {
		loadmore=true;
		// Grows the request before the fetch starts; the handler takes the 20 back if the fetch
		// fails.
		LIST_LOAD+=20;
		new thread().start();
	}
	
	
	
}
