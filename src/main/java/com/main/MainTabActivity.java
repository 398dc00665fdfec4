/*
 * Hosts the app's five-tab main screen, registers for push messages, checks for and installs app
 * updates, and sends the user to the gesture lock when returning from the background or after
 * login. onCreate builds the tab host, while setSelectTab and getSelectTab translate between the
 * static radio buttons, the tab tags and the static currentTab code, which is also kept through
 * onSaveInstanceState. onStart starts one background version check per instance, and its result
 * reaches dlHandler as a Message arg1 code. Code 2 opens the download dialog, which starts InitPD
 * to fetch the APK, compare its signing with the installed app and launch the installer. onStop
 * and onResume share the isBack flags to decide when to ask for the gesture pattern.
 */
package com.main;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.http.MMDHttpPost;
import com.http.User;
import com.zalbetro.R;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;
import com.way.pattern.App;
import com.way.pattern.CreateGesturePasswordActivity;
import com.way.pattern.UnlockGesturePasswordActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class MainTabActivity extends TabActivity implements View.OnClickListener{
	private final static String TAG = "MainTabActivity";

	/**
	 * Static so the static setSelectTab and getSelectTab can reach them; each onCreate reassigns
	 * them to the newest instance's views.
	 */
	public static RadioButton tab_home_r, tab_zh_r, tab_lc_r, tab_sc_r,
	tab_gy_r;
	/**
	 * Raised in onStop when the app went to the background, and restored as true from a saved
	 * state; together with App.isBack it makes onResume ask for the pattern.
	 */
	private boolean isBack = false;
	private boolean isFromLogin = false;
	private boolean isFromLogout = false;
	/**
	 * Makes updateVersion run at most once per instance, although onStart runs on every return to
	 * the foreground.
	 */
	private boolean isUpdateChecked;
	private ProgressDialog pd;
	private InitPD initUpAPK;
	private final static int CURRENTTAB_SY = 1, CURRENTTAB_ZH = 2,
			CURRENTTAB_LC = 3, CURRENTTAB_GY = 4;
	public static MainTabActivity MAINTABACTIVITY;
	public static TabHost tabHost;
	/**
	 * Static, so it outlives the activity instance within the process; -1 means no tab was chosen
	 * yet, and onCreate then falls back to the home tab.
	 */
	private static int currentTab = -1 ;
	
	dlHandler handler ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "isFromLogin---"+isFromLogin);
		handler = new dlHandler();
		//判断从其他界面带回。是否要解锁
		isFromLogin = getIntent().getBooleanExtra("is_from_login", false);
		isFromLogout = getIntent().getBooleanExtra("is_from_logout", false);
		Log.i(TAG, "getIntent() isFromLogin---"+isFromLogin);
		// A non-null bundle means the activity is being recreated, so the static User login is
		// reloaded from preferences if it is empty, and the saved values replace the intent's
		// is_from_login and the current tab.
		if(savedInstanceState!=null){
			if(User.userName==null){
				initLoginInfo();
			}
			isFromLogin = savedInstanceState.getBoolean("is_from_login");
			isBack = savedInstanceState.getBoolean("is_back");
			currentTab = savedInstanceState.getInt("current_tab");
		}

         Log.e(TAG, "oncreate----------------------");
		MAINTABACTIVITY = this;
		this.setContentView(R.layout.main_layout);
		AppManager.getAppManager().addActivity(this);
		Context context = getApplicationContext();
		XGPushManager.registerPush(context);
		Intent service = new Intent(context,XGPushService.class);
		context.startService(service);
		
		tab_home_r = (RadioButton) findViewById(R.id.tab_home_r);
		tab_zh_r = (RadioButton) findViewById(R.id.tab_zh_r);
		tab_lc_r = (RadioButton) findViewById(R.id.tab_lc_r);
		tab_sc_r = (RadioButton) findViewById(R.id.tab_sc_r);
		tab_gy_r = (RadioButton) findViewById(R.id.tab_gy_r);
		// initTabHost must run before setSelectTab, which switches tabHost by tag.
		initTabHost();
		tab_home_r.setOnClickListener(this);
		tab_zh_r.setOnClickListener(this);
		tab_lc_r.setOnClickListener(this);
		tab_sc_r.setOnClickListener(this);
		tab_gy_r.setOnClickListener(this);
		if (currentTab == -1) {
			currentTab = CURRENTTAB_SY;
		}
		// Returning from logout always resets to the home tab, overriding a saved or static tab.
		if(isFromLogout){
			currentTab = CURRENTTAB_SY;
		}
		// getSelectTab returns null for a code it does not map, so currentTab must hold one of the
		// four codes here.
		setSelectTab(getSelectTab(currentTab));
		((RadioButton) getSelectTab(currentTab)).setChecked(true);
		

	}
	
	/**
	 * 初始化登陆信息
	 */
	private void initLoginInfo(){
		// Both fields are copied only when a username is stored; otherwise User keeps its current
		// values.
		SharedPreferences sp = this.getSharedPreferences("userlogin", MODE_PRIVATE);
		if(sp.getString("username", null)!=null){
			User.userName = sp.getString("username", null);
			User.userPassword = sp.getString("password", null);
		}
	}
	private void restartApplication() { 
	      final Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());  
	      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
	      startActivity(intent); 
	 }
	/**
	 * 初始化首页
	 */
	public void initTabHost(){
		// The tags added here are the ones setSelectTab passes to setCurrentTabByTag; each tab
		// hosts a separate activity started from its Intent.
		tabHost = getTabHost();
		tabHost.addTab(tabHost
				.newTabSpec("home").setIndicator("home")
				.setContent(new Intent(this, HomeActivity.class)));
		tabHost.addTab(tabHost
				.newTabSpec("zh").setIndicator("zh")
				.setContent(new Intent(this, ZhActivity.class)));
		tabHost.addTab(tabHost
				.newTabSpec("lc").setIndicator("lc")
				.setContent(new Intent(this, LcActivity.class)));
		tabHost.addTab(tabHost
				.newTabSpec("sc").setIndicator("sc")
				.setContent(new Intent(this, ScActivity.class)));
		tabHost.addTab(tabHost
				.newTabSpec("gy").setIndicator("gy")
				.setContent(new Intent(this, GyActivity.class)));
	}

	@SuppressLint("NewApi")
	public static void setSelectTab(View selectButton) {
		// Color.alpha(1) takes the top byte of 1, which is 0, so every button first gets a fully
		// transparent background before the chosen one is painted blue.
		tab_home_r.setBackgroundColor(Color.alpha(1));
		tab_zh_r.setBackgroundColor(Color.alpha(1));
		tab_lc_r.setBackgroundColor(Color.alpha(1));
		tab_sc_r.setBackgroundColor(Color.alpha(1));
		tab_gy_r.setBackgroundColor(Color.alpha(1));
		selectButton.setBackgroundColor(Color.rgb(46, 168, 215));
		selectButton.setClickable(true);
		// The switch keys on the view id, so only the five tab buttons move the tab host; any
		// other view is only recoloured.
		switch (selectButton.getId()) {
		case R.id.tab_home_r:
			tabHost.setCurrentTabByTag("home");
			currentTab = CURRENTTAB_SY;
			break;
		case R.id.tab_zh_r:
			tabHost.setCurrentTabByTag("zh");
			currentTab = CURRENTTAB_ZH;
			break;
		case R.id.tab_lc_r:
			tabHost.setCurrentTabByTag("lc");
			currentTab = CURRENTTAB_LC;
			break;
		case R.id.tab_sc_r:
			tabHost.setCurrentTabByTag("sc");
			currentTab = CURRENTTAB_SY;
			break;
		case R.id.tab_gy_r:
			tabHost.setCurrentTabByTag("gy");
			currentTab = CURRENTTAB_GY;
			break;
		default:
			break;
		}
	}

	@SuppressLint("NewApi")
	public static View getSelectTab(int currentTab) {
		View selectButton = null;
		switch (currentTab) {
		case CURRENTTAB_SY:
			selectButton = tab_home_r;
			break;
		case CURRENTTAB_ZH:
			selectButton = tab_zh_r;
			break;
		case CURRENTTAB_LC:
			selectButton = tab_lc_r;
			break;
		case CURRENTTAB_GY:
			selectButton = tab_gy_r;
			break;
		default:
			break;
		}
		return selectButton;
	}

	@Override
	public void onClick(View v) {
		// Every button goes through setSelectTab, which both recolours the bar and switches the
		// tab.
		switch(v.getId()){
		case R.id.tab_home_r:
			setSelectTab(tab_home_r);
			break;
		case R.id.tab_zh_r:
			setSelectTab(tab_zh_r);
			break;
		case R.id.tab_lc_r:
			setSelectTab(tab_lc_r);
			break;
		case R.id.tab_sc_r:
			setSelectTab(tab_sc_r);
			break;
		case R.id.tab_gy_r:
			setSelectTab(tab_gy_r);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		Log.e(TAG, "onStart--------------");
		if (!isUpdateChecked) {
			updateVersion();// 后台检查新版本
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e(TAG, "onResume----------------------");
		// A successful unlock sets ISUNLOCKED; consuming it here skips the lock once, so returning
		// from the unlock screen does not open it again.
		if(UnlockGesturePasswordActivity.ISUNLOCKED){
			UnlockGesturePasswordActivity.ISUNLOCKED=false;
		}
		else if(isBack&&App.isBack||isFromLogin)
		{
			// Reached when both background flags are set or right after login, because && binds
			// tighter than ||. A saved pattern leads to the unlock screen; without one the user is
			// sent to create a pattern.
			if(App.getInstance().getLockPatternUtils().savedPatternExists()) {
				Intent toUN = new Intent();
				toUN.setClass(this, UnlockGesturePasswordActivity.class);
				startActivity(toUN);
			} else {
				Intent toCR = new Intent();
				toCR.setClass(this, CreateGesturePasswordActivity.class);
				startActivity(toCR);
			}
		}
		// Both flags are cleared on every resume, so one trip to the background or one login
		// triggers the lock at most once.
		App.isBack =false;
		isFromLogin =false;
	}

	/**
	 * Runs the check off the main thread and reports through handler with arg1: 2 when the server
	 * status is "true", -2 when the local version lookup returned "-1" or the status differs, and
	 * 401 on a network or JSON exception. The server reply stays in User.BBGX for the download
	 * dialog and InitPD.
	 */
	private void updateVersion() {
		// Set before the thread starts, so another onStart during the check does not launch a
		// second one.
		isUpdateChecked = true;
		new Thread(){
			Message msg = new Message();
			public void run(){
				try {
					String version = User.getVersion(MainTabActivity.this);
					if("-1".equals(version)){
						// Toast 只能在主线程显示
						MainTabActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(MainTabActivity.this, "获取版本号失败", Toast.LENGTH_SHORT).show();
							}
						});
						msg.arg1 = -2;
					}else{
						User.BBGX = MMDHttpPost.app(version);
						if(User.BBGX.optString("status").equals("true")){
							msg.arg1 = 2;
							
						}else{
							msg.arg1 = -2;
						}
					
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
				// Sent on every path, failures included; dlHandler acts only on codes 2 and 5.
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// is_back is saved as true so a recreated activity treats its next resume as a return that
		// needs unlocking, while is_from_login is cleared.
		outState.putBoolean("is_from_login", false);
		outState.putBoolean("is_back", true);
		outState.putInt("current_tab", currentTab);	
	}
	
	protected void onPause() {
		super.onPause();
		Log.e(TAG, "onpause--------------");
	}

	@Override
	protected void onStop() {
		super.onStop();
		// When User.isApplicationBroughtToBackground reports true, both the shared App flag and
		// this instance's flag are raised for onResume.
		if(User.isApplicationBroughtToBackground(this))
		{
			App.isBack = true;
			isBack =true;
		}
		
		Log.e(TAG, "onStop--------------");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "onDestroy--------------");
	}
	/**
	 * Created in onCreate on the main thread, so handleMessage runs there and can touch dialogs
	 * and views for the worker threads. Code 2 comes from updateVersion, and code 5 comes from
	 * InitPD after a failed download or a signature mismatch.
	 */
	class dlHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg) {
			switch(msg.arg1)
			{
			    case 2:
			    	try {
						showDownloadDialog("发现新版本，是否下载安装?");
					} catch (Exception e) {
						e.printStackTrace();
					}
			    	break;
			    case 5:
			    	// pd is created by downLoadApk before InitPD starts, so it is set whenever
			    	// code 5 arrives.
			    	pd.dismiss();
			    	Toast.makeText(MainTabActivity.this, "下载失败", 1000).show();
			    	break;
			    default:
			    	break;
			}
			super.handleMessage(msg);
		}
	}
	/**
	 * Reuses a shared dialog layout and hides its fenxiang section; confirming starts the
	 * download, and both buttons dismiss the dialog.
	 */
	private void showDownloadDialog(String msg){
		 final Dialog updateDialog = new Dialog(this);//初始化一个自定义的Dialog
		 View updateContentView = LayoutInflater.from(this).inflate(R.layout.zh_yhk_dialog_layout, null);
		 updateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 updateDialog.setContentView(updateContentView);
		 LinearLayout fenxiang = (LinearLayout)updateContentView.findViewById(R.id.fenxiang);
		 fenxiang.setVisibility(View.GONE);
		 TextView dialog_msg = (TextView)updateContentView.findViewById(R.id.zh_yhk_dialog_msg);
		 dialog_msg.setText(msg);
		 Button dialog_qd = (Button)updateContentView.findViewById(R.id.zh_yhk_dialog_qd);
		 Button dialog_qx = (Button)updateContentView.findViewById(R.id.zh_yhk_dialog_qx);
		 dialog_qd.setOnClickListener(new View.OnClickListener() {
			   @Override
			   public void onClick(View arg0) {
				   try {
					    downLoadApk();
					} catch (JSONException e) {
					    e.printStackTrace();
				    }
				   updateDialog.dismiss();
			   }
			});
         dialog_qx.setOnClickListener(new View.OnClickListener() {
			   @Override
			   public void onClick(View arg0) {
				   updateDialog.dismiss();
			   }
						});
		 updateDialog.show();
   }
/**
 *  新版本下载
 * @throws JSONException
 */
	protected void downLoadApk() throws JSONException {
		// The dialog cannot be cancelled, so the user waits until InitPD dismisses it; its message
		// is the apprelease text from the version reply.
		pd = new ProgressDialog(this);
		pd.setCancelable(false);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setTitle("正在下载更新");
		pd.setMessage(User.BBGX.optString("apprelease"));
		pd.show();
		initUpAPK = new InitPD();
		initUpAPK.start();
		
	}
	/**
	 * 安装最新版本
	 */
	protected void installApk(File apkName) {
		Intent intent = new Intent();
		//执行动作
		intent.setAction(Intent.ACTION_VIEW);
		//执行的数据类型
		intent.setDataAndType(Uri.fromFile(apkName),"application/vnd.android.package-archive");
		startActivity(intent);
		// AppManager.AppExit runs right after the installer intent is sent, closing the app's
		// activities.
		AppManager.getAppManager().AppExit(this);
	}

	/**
	 * Returns true only when the archive parses, carries at least one signature, declares this
	 * app's package name, and its signature array equals the installed app's element by element in
	 * the same order; a failed lookup gives false.
	 */
	static boolean isSignedLikeThisApp(Context context, File apk) {
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !context.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo own = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(own.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}


	/**
	 * 下载安装包并安装
	 */
	 class InitPD extends Thread{
		 HttpURLConnection conn;
		 File file ;
		 Message msg = new Message();
			/**
			 * Saves to external storage under a name built from appversion, so a file left from an
			 * earlier download of the same version is reused if its signature matches and deleted
			 * otherwise.
			 */
			public void run(){
				
				file = new File(Environment.getExternalStorageDirectory(),"MMD"+User.BBGX.optString("appversion")+".apk");
				try {
					if(file.exists() && !isSignedLikeThisApp(MainTabActivity.this, file))
					{
						file.delete();
					}
					if(!file.exists())
					{
					URL url = new URL(User.BBGX.optString("appurl").trim());
					conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(5000);
					// The bar counts bytes: after three 1024-byte reads it shows 3072 of the
					// reported content length.
					pd.setMax(conn.getContentLength());
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(file);
					BufferedInputStream bis = new BufferedInputStream(is);
					int len =0;
					int total =0;
					byte[] buffer = new byte[1024];
					while ((len=bis.read(buffer))!=-1) {
						fos.write(buffer, 0, len);
						total+=len;
						//将长度传到进度条
						pd.setProgress(total);
					}
					fos.close();
					bis.close();
					is.close();
					pd.dismiss();//关闭下载进度条
					// The signature is checked again after the download; on a mismatch the file is
					// deleted and code 5 makes dlHandler show the failure toast.
					if(isSignedLikeThisApp(MainTabActivity.this, file))
					{
						installApk(file);
					}
					else
					{
						file.delete();
						msg.arg1 = 5;
					}
					}
					else
					{
						// An existing file has already passed the signature check above, so it is
						// installed without downloading.
						pd.dismiss();//关闭下载进度条
						installApk(file);
					}
				} catch (IOException e) {
					msg.arg1 = 5;
					e.printStackTrace();
				}
				// Also sent after installApk; with arg1 left at 0, dlHandler does nothing with it.
				handler.sendMessage(msg);
			}
	 }
}
