/*
 * Shows one loan listing, loaded by the "id" extra, and lets the user bid on it through a dialog
 * that can carry an optional hongbao code, then offers to share through WX. Worker threads make
 * every HTTP call through MMDHttpPost and post a Message whose arg1 code tells InfoHandler, on the
 * main thread, what to show next. Results are shared through the static User.details and
 * User.hdHongbao and the userInfoJsonObject and lendJsonObject fields, which setViewData, the
 * adapters and share read only after a worker has filled them. A successful bid reloads the
 * details, and that reload opens the share prompts.
 */
package com.main.lc.sub;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.BaseActivity;
import com.http.MMDHttpPost;
import com.http.User;
import com.listview.view.XListView;
import com.listview.view.XListView.IXListViewListener;
import com.main.AppManager;
import com.main.zh.sub.ZHXTSZXGMMActivity;
import com.zalbetro.R;
import com.zalbetro.Util;
import com.zalbetro.uikit.CameraUtil;
import com.tencent.mm.sdk.openapi.GetMessageFromWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.way.pattern.App;
import com.widget.CircleImageView;
import com.widget.MyProgress;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the back button and the two radio tabs, and as the XListView
 * listener that drives pull refresh and load more on the hongbao list.
 */
public class LcInfoActivity extends BaseActivity implements OnClickListener,IXListViewListener{
	/**
	 * Loan detail views, filled by setViewData from the "debt" object of User.details.
	 */
	private TextView lc_info_title;
	private TextView lc_info_jkje;
	private TextView lc_info_nll;
	private TextView lc_info_jkqx;
	private TextView lc_info_bxgj;
	private TextView lc_info_ytje;
	private TextView lc_info_hxje;
	private TextView lc_info_hkzq;
	private TextView lc_info_hkfs;
	private TextView lc_info_jkyt;
	private TextView lc_info_jkzlx;
	
	/**
	 * Only one of these two sections is visible at a time; setViewData picks one from the debt
	 * "type".
	 */
	private LinearLayout lc_info_qyyh;
	private LinearLayout lc_info_gryh;
	/**
	 * Filled from the "userCompany" object, used when the debt type is not "2".
	 */
	private TextView lc_info_qyyh_mc;
	private TextView lc_info_qyyh_lx;
	private TextView lc_info_qyyh_zz;
	private TextView lc_info_qyyh_hy;
	private TextView lc_info_qyyh_szs;
	private TextView lc_info_qyyh_szss;
	private TextView lc_info_qyyh_gm;
	private TextView lc_info_qyyh_dh;
	private TextView lc_info_qyyh_clsj;
	private TextView lc_info_qyyh_gdrs;
	/**
	 * Filled from the "useri" object, used when the debt type is "2".
	 */
	private TextView lc_info_gryh_yhm;
	private TextView lc_info_gryh_xb;
	private TextView lc_info_gryh_nl;
	private TextView lc_info_gryh_hy;
	private TextView lc_info_gryh_gzcs;
	private TextView lc_info_gryh_gshy;
	private TextView lc_info_gryh_gsgm;
	private TextView lc_info_gryh_zw;
	private TextView lc_info_gryh_sfgf;
	private TextView lc_info_gryh_sffd;
	private TextView lc_info_gryh_sfgc;
	private TextView lc_info_gryh_sfcd;
	private TextView lc_info_gryh_gzsr;
	private TextView lc_info_jksm;
	/**
	 * setViewData sets this button's label, and sets its click action only when the debt status
	 * matches "bid_status".
	 */
	private Button lc_info_tb;
	private Button lc_info_fh;
	private RadioButton lc_info_radio_jkxq;
	private RadioButton lc_info_radio_tbjl;
	
	/**
	 * The radio buttons switch between this list and the scroll view by toggling visibility.
	 */
	private ListView lc_info_tbjl;
	private ScrollView lc_info_jkxq;
	/**
	 * Shown before each background request; InfoHandler dismisses it first for every message code,
	 * so no branch has to remember to.
	 */
	private Dialog loadDialog;
	private View loadContentView;
	private CircleImageView lc_listview_img;
	private CircleImageView lc_listview_img_new;
	
	/**
	 * Created in onCreate on the main thread, so handleMessage runs on the UI thread even though
	 * the workers call sendMessage.
	 */
	private InfoHandler handler;
	/**
	 * Result of MMDHttpPost.loansend. A "status" of "0" sends the bid button to password setup;
	 * "money" and "shengyu_amount" fill the bid dialog.
	 */
	private JSONObject userInfoJsonObject;
	
	/**
	 * Bid dialog: amount, password and the optional hongbao checkbox, code field and buttons.
	 */
	private Dialog infoDialog;
	private View contentView;
	private TextView lc_tb_info_dialog_ktye;
	private TextView lc_tb_info_dialog_tzje;
	private TextView lc_tb_info_dialog_zfmm;
	private TextView lc_tb_info_dialog_hb_code;
	private CheckBox lc_tb_info_dialog_hb;
	private Button lc_tb_info_dialog_hb_qx;
	private Button lc_tb_info_dialog_hb_wdhb;
	private Button lc_tb_info_dialog_qd;
	private Button lc_tb_info_dialog_qx;
	private TextView lc_tb_info_dialog_kyye;
	
	/**
	 * Full-screen picker that lists the hongbao entries through WDHBAdapter.
	 */
	private Dialog xzhbDialog;
	private View xzhbContentView;
	private XListView lc_info_tb_xzhb_listview;
	
	/**
	 * Its percentage comes from the debt "bfb" value once details load.
	 */
	MyProgress pbProgressbar;
	private TextView plus_tobid;
	/**
	 * Row count reported by the server as "yemiancount". WDHBAdapter.getCount returns this value
	 * rather than the array length.
	 */
	private int LIST_COUNT;
	/**
	 * Number of hongbao rows to request. It starts at 20, grows by 20 on each load more, and drops
	 * back by 20 when that request fails. After two load mores it is 60.
	 */
	private int LIST_LOAD = 20;
	/**
	 * Mark which XListView gesture is pending, so the handler knows which animation to stop and
	 * whether to scroll.
	 */
	private boolean refresh = false;
	private boolean loadmore = false;
	
	/**
	 * Response of lendSubmit. share reads "url", "urltitle" and "content" from it, so sharing only
	 * has data after a bid has been sent.
	 */
	JSONObject lendJsonObject;
	/**
	 * Static flag set by share. It makes onPause keep App.isBack false while the user is away in
	 * WX.
	 */
	public static boolean isBidShare;
	
	/**
	 * Set when a bid succeeds and cleared when the following reload finishes, which is what opens
	 * the share prompt.
	 */
	private boolean isBidSuccess;
	/**
	 * Points at the most recent prompt. Each showPromptDialog call builds a new dialog and
	 * overwrites this field, and the click handlers dismiss through it.
	 */
	Dialog delDialogHongbao;
	/**
	 * Hongbao code sent with the bid; null means none. It is reset whenever the code row is hidden
	 * or the bid dialog closes.
	 */
	private String strHB = null;
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	/**
	 * goods "6" wins over any debttype; otherwise debttype "1" to "4" picks a label, and any other
	 * value only sets the grey background with no text. For example goods "6" and debttype "2"
	 * give "农" on green. goods and debttype must be non-null because equals is called on them;
	 * new_user may be null because the literal is on the left. The new-user badge is only ever
	 * made visible here, never hidden.
	 */
	private void setCircleImageView(CircleImageView txt,CircleImageView txtNew,String goods,String debttype,String new_user ){
		if(goods.equals("6")){
			txt.setText("农");
			txt.setBgShape("#66CC00");
		}else if(debttype.equals("2")){
			txt.setText("押");
			txt.setBgShape("#aab3bd");
		}else if(debttype.equals("3")){
			txt.setText("保");
			txt.setBgShape("#aab3bd");
		}else if(debttype.equals("1")){
			txt.setText("信");
			txt.setBgShape("#aab3bd");
		}else if(debttype.equals("4")){
			txt.setText("秒");
			txt.setBgShape("#aab3bd");
		}else{
			txt.setBgShape("#aab3bd");
		}
		if("1".equals(new_user)){
			txtNew.setBgShape("#fe7b4d");
			txtNew.setVisibility(View.VISIBLE);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE); 
		if (pm.isScreenOn() && !User.isApplicationBroughtToBackground(this)) { 
			if (pm.isScreenOn() && !User.isApplicationBroughtToBackground(this)) { 
				App.isBack = false;
			} 
		}else{ 
			if(!isBidShare){
				App.isBack = true;
			}else{
				App.isBack = false;
			}
		}
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		bundle = intent.getExtras();
		setIntent(intent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getWXAPI(this,true);
		
		bundle = getIntent().getExtras();  // 获取通过startActivity传递进来的消息
		
		// These extras only drive the badge in setCircleImageView; "id" is read later by each
		// worker thread.
		String goods = getIntent().getStringExtra("goods");		//类别
		String type = getIntent().getStringExtra("type"); 		//担保类型
		String new_user = getIntent().getStringExtra("new_user"); 		//新手标
		setContentView(R.layout.lc_info_layout);
		AppManager.getAppManager().addActivity(this);
		handler = new InfoHandler();
		pbProgressbar = (MyProgress) findViewById(R.id.pb_progressbar);
		pbProgressbar.setProgress(0);
		loadDialog = new Dialog(this, R.style.Dialog_Fullscreen_NoTitle);
		loadContentView = LayoutInflater.from(this).inflate(R.layout.loading_dialog_layout, null);
		loadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		loadDialog.setContentView(loadContentView);

		xzhbDialog = new Dialog(this, R.style.Dialog_Fullscreen_XZHB);
		xzhbContentView = LayoutInflater.from(this).inflate(R.layout.lc_info_tb_xzhb_dialog_layout, null);
		xzhbDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		xzhbDialog.setContentView(xzhbContentView);
		
		lc_info_tb_xzhb_listview = (XListView) xzhbContentView.findViewById(R.id.lc_info_tb_xzhb_listview);
		// Both pull gestures come back through onRefresh and onLoadMore on this activity.
		lc_info_tb_xzhb_listview.setPullLoadEnable(true);
		lc_info_tb_xzhb_listview.setPullRefreshEnable(true);
		lc_info_tb_xzhb_listview.setXListViewListener(this);
		
		infoDialog = new Dialog(this);
		contentView = LayoutInflater.from(this).inflate(R.layout.lc_tb_info_dialog_layout, null);
		infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		infoDialog.setContentView(contentView);
		lc_tb_info_dialog_kyye = (TextView) contentView.findViewById(R.id.lc_tb_info_dialog_kyye);
		plus_tobid = (TextView) contentView.findViewById(R.id.plus_tobid);
		plus_tobid.setOnClickListener((new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		}));
		lc_tb_info_dialog_ktye = (TextView) contentView.findViewById(R.id.lc_tb_info_dialog_ktye);
		lc_tb_info_dialog_tzje = (TextView) contentView.findViewById(R.id.lc_tb_info_dialog_tzje);
		lc_tb_info_dialog_zfmm = (TextView) contentView.findViewById(R.id.lc_tb_info_dialog_zfmm);
		lc_tb_info_dialog_hb_code = (TextView) contentView.findViewById(R.id.lc_tb_info_dialog_hb_code);
		lc_tb_info_dialog_hb = (CheckBox) contentView.findViewById(R.id.lc_tb_info_dialog_hb);
		lc_tb_info_dialog_hb_qx = (Button) contentView.findViewById(R.id.lc_tb_info_dialog_hb_qx);
		// Hides the code row; this also unchecks the checkbox and clears strHB.
		lc_tb_info_dialog_hb_qx.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showTBDialogSYHB(false);
			}
		});
		lc_tb_info_dialog_hb_wdhb = (Button) contentView.findViewById(R.id.lc_tb_info_dialog_hb_wdhb);
		// Opens the picker at once and fetches with the current LIST_LOAD; the list fills when
		// message 4 arrives.
		lc_tb_info_dialog_hb_wdhb.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				xzhbDialog.show();
				new xzhbThread().start();
			}
		});
		lc_tb_info_dialog_qd = (Button) contentView.findViewById(R.id.lc_tb_info_dialog_qd);
		lc_tb_info_dialog_qd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The code is checked only when the checkbox is ticked. An empty code shows a
				// toast and returns before any request. When the box is unticked, strHB is already
				// null from showTBDialogSYHB.
				if(lc_tb_info_dialog_hb.isChecked())
				{
					if(lc_tb_info_dialog_hb_code.getText().toString().length()<=0)
					{
						Toast.makeText(LcInfoActivity.this, "未填写红包", 1000).show();
						return;
					}
					else
					{
						strHB = lc_tb_info_dialog_hb_code.getText().toString();
					}
				}
				loadDialog.show();
				// Posts 2 with the server message when "status" is "true", 3 with the message
				// otherwise, and 401 on network or JSON errors.
				new Thread(){
					Message msg = new Message();
					@Override
					public void run() {
						try {
							// Amount and password go as the raw field text; nothing on this side
							// checks them.
							lendJsonObject = MMDHttpPost.lendSubmit(getIntent().getExtras().getInt("id"), lc_tb_info_dialog_tzje.getText().toString(), lc_tb_info_dialog_zfmm.getText().toString(),strHB);
							if(lendJsonObject.optString("status").equals("true")){
								msg.arg1 = 2;
								msg.obj = lendJsonObject.optString("message");
							}else{
								msg.arg1 = 3;
								msg.obj = lendJsonObject.optString("message");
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
		});
		lc_tb_info_dialog_qx = (Button) contentView.findViewById(R.id.lc_tb_info_dialog_qx);
		lc_tb_info_dialog_qx.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				infoDialog.dismiss();
			}
		});
		
		// Ticking shows the code row. Unticking hides it and clears strHB.
		lc_tb_info_dialog_hb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				showTBDialogSYHB(isChecked);
				
			}
		});
		
		// However the bid dialog closes, the hongbao row and the chosen code are reset, so a
		// reopened dialog starts without one.
		infoDialog.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				showTBDialogSYHB(false);
				strHB = null;
			}
		});
		showTBDialogSYHB(false);
		
		lc_listview_img = (CircleImageView) findViewById(R.id.lc_listview_img);
		lc_listview_img_new = (CircleImageView) findViewById(R.id.lc_listview_img_new);
		setCircleImageView(lc_listview_img,lc_listview_img_new, goods,type,new_user);
		
		lc_info_tb = (Button) findViewById(R.id.lc_info_tb);
		lc_info_fh = (Button) findViewById(R.id.lc_info_fh);
		lc_info_fh.setOnClickListener(this);
		lc_info_title = (TextView) findViewById(R.id.lc_info_title);
		lc_info_jkje = (TextView) findViewById(R.id.lc_info_jkje);
		lc_info_nll = (TextView) findViewById(R.id.lc_info_nll);
		lc_info_jkqx = (TextView) findViewById(R.id.lc_info_jkqx);
		lc_info_bxgj = (TextView) findViewById(R.id.lc_info_bxgj);
		lc_info_ytje = (TextView) findViewById(R.id.lc_info_ytje);
		lc_info_hxje = (TextView) findViewById(R.id.lc_info_hxje);
		lc_info_hkzq = (TextView) findViewById(R.id.lc_info_hkzq);
		lc_info_hkfs = (TextView) findViewById(R.id.lc_info_hkfs);
		lc_info_jkyt = (TextView) findViewById(R.id.lc_info_jkyt);
		lc_info_jkzlx = (TextView) findViewById(R.id.lc_info_jkzlx);
		
		lc_info_qyyh = (LinearLayout) findViewById(R.id.lc_info_qyyh);
		lc_info_gryh = (LinearLayout) findViewById(R.id.lc_info_gryh);
		
		
		lc_info_qyyh_mc = (TextView) findViewById(R.id.lc_info_qyyh_mc);
		lc_info_qyyh_lx = (TextView) findViewById(R.id.lc_info_qyyh_lx);
		lc_info_qyyh_zz = (TextView) findViewById(R.id.lc_info_qyyh_zz);
		lc_info_qyyh_hy = (TextView) findViewById(R.id.lc_info_qyyh_hy);
		lc_info_qyyh_szs = (TextView) findViewById(R.id.lc_info_qyyh_szs);
		lc_info_qyyh_szss = (TextView) findViewById(R.id.lc_info_qyyh_szss);
		lc_info_qyyh_gm = (TextView) findViewById(R.id.lc_info_qyyh_gm);
		lc_info_qyyh_dh = (TextView) findViewById(R.id.lc_info_qyyh_dh);
		lc_info_qyyh_clsj = (TextView) findViewById(R.id.lc_info_qyyh_clsj);
		lc_info_qyyh_gdrs = (TextView) findViewById(R.id.lc_info_qyyh_gdrs);
		lc_info_gryh_yhm = (TextView) findViewById(R.id.lc_info_gryh_yhm);
		lc_info_gryh_xb = (TextView) findViewById(R.id.lc_info_gryh_xb);
		lc_info_gryh_nl = (TextView) findViewById(R.id.lc_info_gryh_nl);
		lc_info_gryh_hy = (TextView) findViewById(R.id.lc_info_gryh_hy);
		lc_info_gryh_gzcs = (TextView) findViewById(R.id.lc_info_gryh_gzcs);
		lc_info_gryh_gshy = (TextView) findViewById(R.id.lc_info_gryh_gshy);
		lc_info_gryh_gsgm = (TextView) findViewById(R.id.lc_info_gryh_gsgm);
		lc_info_gryh_zw = (TextView) findViewById(R.id.lc_info_gryh_zw);
		lc_info_gryh_sfgf = (TextView) findViewById(R.id.lc_info_gryh_sfgf);
		lc_info_gryh_sffd = (TextView) findViewById(R.id.lc_info_gryh_sffd);
		lc_info_gryh_sfgc = (TextView) findViewById(R.id.lc_info_gryh_sfgc);
		lc_info_gryh_sfcd = (TextView) findViewById(R.id.lc_info_gryh_sfcd);
		lc_info_gryh_gzsr = (TextView) findViewById(R.id.lc_info_gryh_gzsr);
		lc_info_jksm = (TextView) findViewById(R.id.lc_info_jksm);
		
		lc_info_radio_jkxq = (RadioButton) findViewById(R.id.lc_info_radio_jkxq);
		// Both tabs route through onClick below.
		lc_info_radio_jkxq.setOnClickListener(this);
		lc_info_radio_tbjl = (RadioButton) findViewById(R.id.lc_info_radio_tbjl);
		lc_info_radio_tbjl.setOnClickListener(this);
		lc_info_tbjl = (ListView) findViewById(R.id.lc_info_tbjl);
		lc_info_jkxq = (ScrollView) findViewById(R.id.lc_info_jkxq);
		
		// The worker posts 0 or 1 from the details "status", or 401.
		loadDialog.show();
		new thread().start();
	}
	/**
	 * Stops both the header and footer animations and stamps the header with the current time as
	 * HH:mm, for example 14:05.
	 */
	private void onLoad() {
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		Date curDate = new Date(System.currentTimeMillis());
		String strTime = formatter.format(curDate);
		lc_info_tb_xzhb_listview.stopRefresh();
		lc_info_tb_xzhb_listview.stopLoadMore();
		lc_info_tb_xzhb_listview.setRefreshTime(strTime);
	}
	@Override
	public void onRefresh() {
		refresh = true;
		new xzhbThread().start();
	}
	@Override
	public void onLoadMore() {
		loadmore = true;
		LIST_LOAD += 20;
		new xzhbThread().start();
	}
	
	private void showTBDialogSYHB(boolean isShow)
	{
		lc_tb_info_dialog_hb_code.setText("");
		if(isShow)
		{
			lc_tb_info_dialog_hb_code.setVisibility(View.VISIBLE);
			lc_tb_info_dialog_hb_qx.setVisibility(View.VISIBLE);
			lc_tb_info_dialog_hb_wdhb.setVisibility(View.VISIBLE);
		}
		else
		{
			strHB = null;
			lc_tb_info_dialog_hb_code.setVisibility(View.GONE);
			lc_tb_info_dialog_hb_qx.setVisibility(View.GONE);
			lc_tb_info_dialog_hb_wdhb.setVisibility(View.GONE);
			lc_tb_info_dialog_hb.setChecked(false);
		}
	}
	
	/**
	 * An empty hint switches the dialog to share mode: the share icons show and the confirm button
	 * and message hide. Any other hint shows it as a prompt with a confirm button. Confirm
	 * dismisses before running surelistener, so that listener may open another prompt over this
	 * one.
	 */
	private void showPromptDialog(String hint,OnClickListener surelistener) {
		delDialogHongbao = new Dialog(LcInfoActivity.this);
		View delContentView = LayoutInflater.from(LcInfoActivity.this).inflate(R.layout.zh_yhk_dialog_layout, null);
		delDialogHongbao.requestWindowFeature(Window.FEATURE_NO_TITLE);
		delDialogHongbao.setContentView(delContentView);

		TextView tip = (TextView) delContentView.findViewById(R.id.tip);
		LinearLayout layout = (LinearLayout) delContentView.findViewById(R.id.bottom);
		LinearLayout fenxiang = (LinearLayout) delContentView.findViewById(R.id.fenxiang);
		ImageView penyouquan = (ImageView) delContentView.findViewById(R.id.penyouquan);
		ImageView friend = (ImageView) delContentView.findViewById(R.id.friend);
		// Each icon closes the dialog and shares to a different WX scene: timeline or session.
		penyouquan.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				delDialogHongbao.dismiss();
				share(SendMessageToWX.Req.WXSceneTimeline);
			}
		});
		friend.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				delDialogHongbao.dismiss();
				share(SendMessageToWX.Req.WXSceneSession);
			}
		});
		Button dialog_qd = (Button) delContentView.findViewById(R.id.zh_yhk_dialog_qd);
		Button dialog_qx = (Button) delContentView.findViewById(R.id.zh_yhk_dialog_qx);
		TextView dialog_msg = (TextView) delContentView.findViewById(R.id.zh_yhk_dialog_msg);
		if("".equals(hint))
		{
			tip.setText("分享到");
			dialog_qd.setVisibility(View.GONE);
			fenxiang.setVisibility(View.VISIBLE);
			
			dialog_msg.setVisibility(View.GONE);
		}
		else
		{

			tip.setText("提示");
			dialog_qd.setVisibility(View.VISIBLE);
			fenxiang.setVisibility(View.GONE);
			
			dialog_msg.setVisibility(View.VISIBLE);
			dialog_msg.setText(hint);
		}
		dialog_qd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				delDialogHongbao.dismiss();
				surelistener.onClick(v);
			}
		});
		dialog_qx.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				delDialogHongbao.dismiss();
			}
		});
		delDialogHongbao.show();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUESTCODE_XGMM:
			if (Activity.RESULT_OK == resultCode) {
				loadDialog.show();
				new Thread(new Runnable() {
					Message msg = new Message();

					@Override
					public void run() {
						try {
							userInfoJsonObject = MMDHttpPost.loansend(getIntent()
									.getExtras().getInt("id"));
							if (User.details.optString("status").equals("true")) {
								msg.arg1 = 2000;
							} else {
								msg.arg1 = 2001;
							}
						} catch (ClientProtocolException e) {
							e.printStackTrace();

							msg.arg1 = 2001;
						} catch (IOException e) {
							e.printStackTrace();

							msg.arg1 = 2001;
						} catch (JSONException e) {
							e.printStackTrace();

							msg.arg1 = 2001;
						}

						handler.sendMessage(msg);
					}

				}).start();
			}
			break;
			
		// For request code 256 with RESULT_OK, wraps the photo path in an app-extend object with a
		// 150x150 thumbnail. It answers WX with the transaction from the launching bundle, then
		// finishes.
		case 256:
			if (resultCode == Activity.RESULT_OK) {
				WXAppExtendObject appdata = new WXAppExtendObject();
				
				String path = CameraUtil.getResultPhotoPath(this, data, "/mnt/sdcard/tencent/");
				appdata.filePath = path;
				appdata.extInfo = "this is ext info";

				WXMediaMessage msg = new WXMediaMessage();
				
				msg.setThumbImage(Util.extractThumbNail(path,150,150,true));
				msg.title = "this is title";
				msg.description = "this is description";
				msg.mediaObject = appdata;

				GetMessageFromWX.Resp resp = new GetMessageFromWX.Resp();
				resp.transaction = getTransaction();
				resp.message = msg;

				App.api.sendResp(resp);
				finish();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Bid-history rows from the "bid" array of User.details. A missing array gives a count of 0
	 * because the JSONException is caught.
	 */
	class LCAdapter extends BaseAdapter{
		private Context context;
		public LCAdapter(Context context) {
			this.context = context;
		}
		@Override
		public int getCount() {
			int length = 0;
			try {
				length = User.details.getJSONArray("bid").length();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return length;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.lc_info_tbjl_item_layout, null);
				vh.lc_info_tbjl_item_info = (TextView) convertView.findViewById(R.id.lc_info_tbjl_item_info);
				vh.lc_info_tbjl_item_info2 = (TextView) convertView.findViewById(R.id.lc_info_tbjl_item_info2);
				vh.lc_info_tbjl_item_info3 = (TextView) convertView.findViewById(R.id.lc_info_tbjl_item_info3);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			
			// Each row looks up the array again by position and formats "addtime" as MM-dd HH:mm
			// and "amount" with a 元 suffix.
			try {	vh.lc_info_tbjl_item_info.setText(User.details.getJSONArray("bid").getJSONObject(position).optString("username"));
					vh.lc_info_tbjl_item_info2.setText(User.getStrTime(User.details.getJSONArray("bid").getJSONObject(position).optString("addtime"), "MM-dd HH:mm"));
					vh.lc_info_tbjl_item_info3.setText(User.details.getJSONArray("bid").getJSONObject(position).optString("amount") + "元");
					
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
		@Override
		public boolean isEnabled(int position) {
			return false;
		}
		class ViewHolder {
			private TextView lc_info_tbjl_item_info;
			private TextView lc_info_tbjl_item_info2;
			private TextView lc_info_tbjl_item_info3;
		}
	}
	
	/**
	 * Hongbao rows read from User.hdHongbao. The count comes from LIST_COUNT, so the "yemiancount"
	 * value and the "hongbao" array are expected to match.
	 */
	class WDHBAdapter extends BaseAdapter{
		Context context;
		public WDHBAdapter(Context context) {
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.lc_info_tb_xzhb_dialog_item_layout, null);
				viewHolder.lc_info_xzhb_dialog_item_hblx = (TextView)convertView.findViewById(R.id.lc_info_xzhb_dialog_item_hblx);
				viewHolder.lc_info_xzhb_dialog_item_mz = (TextView)convertView.findViewById(R.id.lc_info_xzhb_dialog_item_mz);
				viewHolder.lc_info_xzhb_dialog_item_qtje = (TextView)convertView.findViewById(R.id.lc_info_xzhb_dialog_item_qtje);
				viewHolder.lc_info_xzhb_dialog_item_dqrq = (TextView)convertView.findViewById(R.id.lc_info_xzhb_dialog_item_dqrq);
				viewHolder.lc_info_xzhb_dialog_item_sy = (TextView)convertView.findViewById(R.id.lc_info_xzhb_dialog_item_sy);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			try {
				viewHolder.lc_info_xzhb_dialog_item_hblx.setText(User.hdHongbao.getJSONArray("hongbao").getJSONObject(position).optString("type"));
				viewHolder.lc_info_xzhb_dialog_item_mz.setText(User.hdHongbao.getJSONArray("hongbao").getJSONObject(position).optString("money"));
				viewHolder.lc_info_xzhb_dialog_item_qtje.setText(User.hdHongbao.getJSONArray("hongbao").getJSONObject(position).optString("money_use"));
				viewHolder.lc_info_xzhb_dialog_item_dqrq.setText(User.getStrTime(User.hdHongbao.getJSONArray("hongbao").getJSONObject(position).optString("endtime"), "yyyy-MM-dd"));
				// The use button copies that row's "code" into the bid dialog and closes the
				// picker. The code reaches strHB only when the bid is confirmed with the box
				// ticked.
				viewHolder.lc_info_xzhb_dialog_item_sy.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							xzhbDialog.dismiss();
							lc_tb_info_dialog_hb_code.setText(User.hdHongbao.getJSONArray("hongbao").getJSONObject(position).optString("code"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
		@Override
		public boolean isEnabled(int position) {
			return false;
		}
		public class ViewHolder {
			TextView lc_info_xzhb_dialog_item_hblx;
			TextView lc_info_xzhb_dialog_item_mz;
			TextView lc_info_xzhb_dialog_item_qtje;
			TextView lc_info_xzhb_dialog_item_dqrq;
			TextView lc_info_xzhb_dialog_item_sy;
		}
	}
	
	private String getTransaction() {
		// Reads the transaction id from the extras WX used to start this screen, so the reply in
		// onActivityResult can be matched to that request.
		final GetMessageFromWX.Req req = new GetMessageFromWX.Req(bundle);
		return req.transaction;
	}
	
	private String buildTransaction(final String type) {
		// Prefixes the current millisecond count with the type, giving "webpage" followed by the
		// digits; a null type gives the digits alone.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : (type + System.currentTimeMillis());
	}
	
	private void share(int wxScene) {
		// Set before sending, because leaving for WX triggers onPause.
		isBidShare = true;
		
		WXWebpageObject webpage = new WXWebpageObject();
		WXMediaMessage msg = new WXMediaMessage(webpage);
		// If lendJsonObject lacks a key, the catch leaves later fields unset; a missing "url" also
		// leaves title and description empty.
		try {
			
			webpage.webpageUrl = lendJsonObject.getString("url");
			msg.title = lendJsonObject.getString("urltitle");
			msg.description = lendJsonObject.getString("content");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.hb);
		msg.thumbData = Util.bmpToByteArray(thumb, true);
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = wxScene;
		App.api.sendReq(req);
	}

	private void setViewData() throws JSONException{
		// The button gets a click action only when the debt "status" equals "bid_status";
		// otherwise it just shows "debt_status".
		if(User.details.getJSONObject("debt").optString("status").equals(User.details.optString("bid_status"))){
			lc_info_tb.setText(User.details.getJSONObject("debt").optString("debt_status"));
			lc_info_tb.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Status "0" from loansend means no pay password is set yet; the prompt's
					// confirm opens the password screen for a result.
					if("0".equals(userInfoJsonObject.optString("status")))
					{
						showPromptDialog("尚未设置支付密码，是否设置？",new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(LcInfoActivity.this,ZHXTSZXGMMActivity.class);
								intent.putExtra("is_from_lc", true);
								startActivityForResult(intent, REQUESTCODE_XGMM);
							}
						});
					}
					else
					{
						// Clears the previous amount and password before each opening. The
						// balances are read from the latest loansend result.
						lc_tb_info_dialog_tzje.setText("");
						lc_tb_info_dialog_zfmm.setText("");
						
						infoDialog.show();
						lc_tb_info_dialog_kyye.setText(userInfoJsonObject.optString("money"));
						lc_tb_info_dialog_ktye.setText(userInfoJsonObject.optString("shengyu_amount"));
					}		
				}
			});
		}else{
			lc_info_tb.setText(User.details.getJSONObject("debt").optString("debt_status"));
		}
		lc_info_title.setText(User.details.getJSONObject("debt").optString("title"));
		// Suffixes are added to the raw text: an "amount" of 5 shows as 5万 and a "rate" of 8 as
		// 8%.
		lc_info_jkje.setText(User.details.getJSONObject("debt").optString("amount")+"万");
		lc_info_nll.setText(User.details.getJSONObject("debt").optString("rate")+"%");
		lc_info_jkqx.setText(User.details.getJSONObject("debt").optString("repayperiod"));
		lc_info_bxgj.setText(User.details.getJSONObject("debt").optString("bengxizongji")+"元");
		lc_info_ytje.setText(User.details.getJSONObject("debt").optString("yitou")+"元");
		lc_info_hxje.setText(User.details.getJSONObject("debt").optString("haixu")+"元");
		lc_info_hkzq.setText(User.details.getJSONObject("debt").optString("returnCycle"));
		lc_info_hkfs.setText(User.details.getJSONObject("debt").optString("returnMethod"));
		lc_info_jkyt.setText(User.details.getJSONObject("debt").optString("purpose"));
		// Type "2" selects the personal section from "useri"; any other value selects the company
		// section from "userCompany". In each yes/no flag only "1" counts as yes.
		if(User.details.getJSONObject("debt").optString("type").equals("2")){
			lc_info_gryh.setVisibility(View.VISIBLE);
			lc_info_qyyh.setVisibility(View.GONE);
			lc_info_jkzlx.setText("个人借款信息");
			lc_info_gryh_yhm.setText("用户名:"+User.details.getJSONObject("useri").optString("username"));
			if(User.details.getJSONObject("useri").optString("sex").equals("1"))
			lc_info_gryh_xb.setText("性别:男");
			else
			{
				lc_info_gryh_xb.setText("性别:女");
			}
			lc_info_gryh_nl.setText("年龄:"+User.details.getJSONObject("useri").optString("age"));
			if(User.details.getJSONObject("useri").optString("marry_if").equals("1"))
				lc_info_gryh_hy.setText("婚姻:已婚");
			else
				lc_info_gryh_hy.setText("婚姻:未婚");
			lc_info_gryh_gzcs.setText("工作城市:"+User.details.getJSONObject("useri").optString("account_location_c"));
			lc_info_gryh_gshy.setText("公司行业:"+User.details.getJSONObject("useri").optString("companytype"));
			lc_info_gryh_gsgm.setText("公司规模:"+User.details.getJSONObject("useri").optString("person_num"));
			lc_info_gryh_zw.setText("职位:"+User.details.getJSONObject("useri").optString("post"));
			lc_info_gryh_gzsr.setText("工作收入:"+User.details.getJSONObject("useri").optString("income"));
			if(User.details.getJSONObject("useri").optString("house_if").equals("1") )
				lc_info_gryh_sfgf.setText("是否购房:有");
			else
				lc_info_gryh_sfgf.setText("是否购房:无");
			if(User.details.getJSONObject("useri").optString("house_loan_if").equals("1") )
				lc_info_gryh_sffd.setText("是否有房贷:有");
			else
				lc_info_gryh_sffd.setText("是否有房贷:无");
			if(User.details.getJSONObject("useri").optString("car_if").equals("1") )
				lc_info_gryh_sfgc.setText("是否购车:有");
			else
				lc_info_gryh_sfgc.setText("是否购车:无");
			if(User.details.getJSONObject("useri").optString("car_loan_if").equals("1") )
				lc_info_gryh_sfcd.setText("是否有车贷:有");
			else
				lc_info_gryh_sfcd.setText("是否有车贷:无");	
			
		}else{
			lc_info_gryh.setVisibility(View.GONE);
			lc_info_qyyh.setVisibility(View.VISIBLE);
			lc_info_jkzlx.setText("企业借款信息");
			lc_info_qyyh_mc.setText("名称:"+User.details.getJSONObject("userCompany").optString("companyname"));
			lc_info_qyyh_lx.setText("类型:"+User.details.getJSONObject("userCompany").optString("companytype"));
			lc_info_qyyh_zz.setText("营业执照:"+User.details.getJSONObject("userCompany").optString("license"));
			lc_info_qyyh_hy.setText("行业:"+User.details.getJSONObject("userCompany").optString("industry"));
			lc_info_qyyh_szs.setText("所在省:"+User.details.getJSONObject("userCompany").optString("location_p"));
			lc_info_qyyh_szss.setText("所在市:"+User.details.getJSONObject("userCompany").optString("location_c"));
			lc_info_qyyh_gm.setText("规模:"+User.details.getJSONObject("userCompany").optString("person_num"));
			lc_info_qyyh_dh.setText("电话:"+User.details.getJSONObject("userCompany").optString("phone"));
			lc_info_qyyh_clsj.setText("成立时间:"+User.details.getJSONObject("userCompany").optString("registertime"));
			lc_info_qyyh_gdrs.setText("股东人数:"+User.details.getJSONObject("userCompany").optString("ownnum"));
		}
		lc_info_jksm.setText(User.details.getJSONObject("debt").optString("description"));
		// A fresh adapter is set on every reload, so the bid history always reflects the current
		// User.details.
		lc_info_tbjl.setAdapter(new LCAdapter(this));
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lc_info_fh:
			finish();
			break;
		case R.id.lc_info_radio_jkxq:
			lc_info_tbjl.setVisibility(View.GONE);
			lc_info_jkxq.setVisibility(View.VISIBLE);
			break;
		case R.id.lc_info_radio_tbjl:
			lc_info_tbjl.setVisibility(View.VISIBLE);
			lc_info_jkxq.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Receives every worker result by arg1 code: 0/1 for the details load, 2/3 for the bid, 4/5
	 * for the hongbao list, 401 for network errors, and 2000/2001 for the password-return reload.
	 */
	class InfoHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if(loadDialog.isShowing())
			loadDialog.dismiss();
			// 失败时停止下拉刷新/加载更多，并退回加载更多所加的条数
			if (msg.arg1 == 5 || msg.arg1 == 401) { if (loadmore) LIST_LOAD -= 20; if (refresh || loadmore) { refresh = false; loadmore = false; onLoad(); } }
			switch (msg.arg1) {
			// Details loaded: sets the progress bar, fills the views, then offers sharing if this
			// reload followed a successful bid.
			case 0:
				try {
					if (User.details != null) {
						if (User.details.getJSONObject("debt") != null) {
							pbProgressbar.setPercentage(Float.parseFloat(User.details.getJSONObject("debt").optString("bfb")));
						}
						setViewData();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Confirming the first prompt opens a second one in share mode, because an empty
				// hint selects the share icons. Its own confirm button is hidden, so its empty
				// listener never runs.
				if(isBidSuccess)
				{
					isBidSuccess = false;
					showPromptDialog("是否分享本次投标所得红包?",new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							delDialogHongbao.dismiss();
							showPromptDialog("", new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									
								}
							});
						}
					});
				}
				break;
			case 1:
				
				Toast.makeText(LcInfoActivity.this, "加载失败", 1000).show();
				break;
			// Bid accepted: closes the bid dialog, marks isBidSuccess and reloads the details, so
			// the share prompt appears once message 0 arrives.
			case 2:
				loadDialog.dismiss();
				infoDialog.dismiss();
				loadDialog.show();
				isBidSuccess = true;
				new thread().start();
				Toast.makeText(LcInfoActivity.this, msg.obj.toString(), 1000).show();
				break;
			case 3:
				loadDialog.dismiss();
				Toast.makeText(LcInfoActivity.this, msg.obj.toString(), 1000).show();
				break;
			// Load more stays enabled only when the server returned exactly the requested count.
			// With LIST_LOAD at 40, a "yemiancount" of 40 keeps it on and 33 turns it off. After a
			// load more the list scrolls to LIST_LOAD - 20, the first new row (index 20 here).
			case 4:
				User.hdHongbao = (JSONObject) msg.obj;
				LIST_COUNT = User.hdHongbao.optInt("yemiancount");
				lc_info_tb_xzhb_listview.setAdapter(new WDHBAdapter(LcInfoActivity.this));
				if(LIST_COUNT==LIST_LOAD)
				{
					lc_info_tb_xzhb_listview.setPullLoadEnable(true);
				}
				else
				{
					lc_info_tb_xzhb_listview.setPullLoadEnable(false);
				}
				if (refresh) {
					refresh = false;
					onLoad();
				}
				if (loadmore) {
					lc_info_tb_xzhb_listview.setSelection(LIST_LOAD - 20);
					loadmore = false;
					onLoad();
				}
				break;
			// Hongbao request answered with a status other than "true"; the shared block above has
			// already undone the extra 20 rows.
			case 5:
				Toast.makeText(LcInfoActivity.this, msg.obj.toString(), 1000).show();
				break;
			case 401:
				Toast.makeText(LcInfoActivity.this, "网络异常", 1000).show();
				break;
			case 2000:
				loadDialog.dismiss();
				break;
			case 2001:
				loadDialog.dismiss();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}
	/**
	 * Fetches details and then loansend in sequence with the same "id". Only the details "status"
	 * decides 0 or 1, and an exception from either call gives 401.
	 */
	class thread extends Thread {
		Message msg = new Message();
		@Override
		public void run() {
			try {
				User.details = MMDHttpPost.details(getIntent().getExtras().getInt("id"));
				userInfoJsonObject = MMDHttpPost.loansend(getIntent().getExtras().getInt("id"));
				if (User.details.optString("status").equals("true")) {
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
			handler.sendMessage(msg);
			// Thread.run does nothing here because no Runnable was passed in.
			super.run();
		}
	}
	/**
	 * Requests LIST_LOAD hongbao rows and posts 4 with the whole response, 5 with its message, or
	 * 401.
	 */
	class xzhbThread extends Thread{
		Message msg = new Message();
		@Override
		public void run() {
			try {
				JSONObject hdHongbao = MMDHttpPost.hdHongbao(LIST_LOAD);
				if (hdHongbao.optString("status").equals("true")) {
					msg.arg1 = 4;
					msg.obj = hdHongbao;
				} else {
					msg.arg1 = 5;
					msg.obj = hdHongbao.optString("message");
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
	}

	private IWXAPI api;
	/**
	 * Extras of the current intent, set in onCreate and onNewIntent and read by getTransaction.
	 */
	private Bundle bundle;
	/**
	 * Request code for the password screen, matched in onActivityResult.
	 */
	private static final int REQUESTCODE_XGMM = 10;
}
