/*
 * Login screen that fills in saved credentials, logs in automatically when an earlier session was
 * flagged, and otherwise logs in when the button is pressed. Each login runs MMDHttpPost.login on
 * a new thread, keeps the JSON reply in User.login, and posts a result code in Message.arg1 to
 * dlHandler. dlHandler runs on the UI thread and chooses the next screen. Code 0 (manual login)
 * saves credentials before moving on, while 6 (automatic login) only re-sets is_login. Code 2
 * starts an APK update through downLoadApk and InitPD, which ends by opening the installer and
 * calling AppExit.
 */
package com.main;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.http.MMDHttpPost;
import com.http.User;
import com.zalbetro.R;
import com.way.pattern.App;
import com.way.pattern.CreateGesturePasswordActivity;
import com.zc.ZCActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class LoginActivity extends Activity implements OnClickListener{

	private EditText login_zh;
	private EditText login_mm;
	private Button login_dl;
	private Button login_zc;
	/**
	 * Written by the login threads when the server returns status "2", and read by the handler's
	 * case 222 to pass on to ZCActivity.
	 */
	private String regNotDonePhone;
	private boolean isFromLogout;
	/**
	 * Created in onCreate, so it is bound to the UI thread's looper; worker threads must reach the
	 * UI only through it.
	 */
	private dlHandler handler;
	private ProgressDialog pd;
	private InitPD initUpAPK;
	private Dialog loadDialog;
	boolean is_forget;
	
	/**
	 * Time of the last Back press that showed the exit hint; 0 makes the first press always show
	 * the hint.
	 */
	private long exitTime = 0;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		is_forget = getIntent().getBooleanExtra("is_forget", false);
		setContentView(R.layout.home_layout);
		isFromLogout = getIntent().getBooleanExtra("is_from_logout", false);
		// Registers the activity with AppManager so that AppExit can close it along with the
		// others.
		AppManager.getAppManager().addActivity(LoginActivity.this);
		handler = new dlHandler();
		login_dl = (Button) findViewById(R.id.login_dl);
		login_dl.setOnClickListener(this);
		login_zc = (Button) findViewById(R.id.login_zc);
		login_zc.setOnClickListener(this);
		login_zh = (EditText) findViewById(R.id.login_zh);
		login_mm = (EditText) findViewById(R.id.login_mm);
		
		// Non-cancellable, so input is blocked while a login is running; handleMessage dismisses
		// it for every result code.
		loadDialog = new Dialog(this, R.style.Dialog_Fullscreen_NoTitle);
		View contentView  = LayoutInflater.from(this).inflate(R.layout.loading_dialog_layout, null);
		loadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		loadDialog.setContentView(contentView);
		loadDialog.setCancelable(false);
		
		SharedPreferences sp = getSharedPreferences("userlogin", MODE_PRIVATE);
		login_zh.setText(sp.getString("loginname", null));
		boolean isLogin = sp.getBoolean("is_login", false);
		// Auto-login needs both the is_login flag and a stored username, which
		// setSharedPreferences writes after a successful manual login.
		if(isLogin && sp.getString("username", null) != null){
			login_mm.setText(sp.getString("password", null));
			// With is_forget set, the fields are still filled but no request is sent, so the user
			// logs in by hand and reaches the gesture setup screen through case 0.
			if(!is_forget){
				loadDialog.show();
				new Thread(){
					Message msg = new Message();
					public void run() {
						try {
							User.login = MMDHttpPost.login(login_zh.getText().toString(), login_mm.getText().toString());
							// Status "true" maps to 6 rather than 0, so the handler skips
							// setSharedPreferences for a login built from values that are already
							// saved.
							if(User.login.optString("status").equals("true")){
								msg.arg1 = 6;
								User.userName = User.login.getJSONObject("user").optString("username");
								User.userPassword = login_mm.getText().toString();
							} else if("2".equals(User.login.optString("status"))){
								msg.arg1 = 222;
								regNotDonePhone = User.login.optString("reg_phone");
								msg.obj = User.login.optString("message");
							} else {
								msg.arg1 = 1;
								msg.obj = User.login.optString("message");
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
		}
	}
	
	/**
	 * Saves the login name, password and server username, and marks the session as logged in for
	 * the next start's auto-login.
	 */
	public void setSharedPreferences(){
		SharedPreferences sp = getSharedPreferences("userlogin", MODE_PRIVATE);
		Editor spEdit = sp.edit();
		spEdit.putBoolean("is_login", true);
		spEdit.putString("loginname", login_zh.getText().toString());
		try {
			String username = User.login.getJSONObject("user").optString("username");
			String usernameSaved = sp.getString("username", null);
			// A different account than the one last saved clears the stored lock pattern, so the
			// earlier user's gesture is not reused; a first-ever login has no saved name and keeps
			// it.
			if(usernameSaved!=null && !usernameSaved.equals(username)){
				App.getInstance().getLockPatternUtils().clearLock();
			}
			spEdit.putString("username", username);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		spEdit.putString("password", login_mm.getText().toString());
		spEdit.commit();
	}
	
	// Handles result codes posted by the login and update threads
	class dlHandler extends Handler{
		public void handleMessage(android.os.Message msg) {
			// Dismissed before the switch, so the per-case dismiss calls below have no further
			// effect.
			if(loadDialog.isShowing())
				loadDialog.dismiss();
			
			SharedPreferences sp = getSharedPreferences("userlogin", MODE_PRIVATE);
			
			switch (msg.arg1) {
			case 6:
				loadDialog.dismiss();
				sp.edit().putBoolean("is_login", true).commit();
				Intent main = new Intent(LoginActivity.this, MainTabActivity.class);
				main.putExtra("is_from_login", true);
				startActivity(main);
				LoginActivity.this.finish();
				break;
			case 401:
				if(loadDialog.isShowing())
					loadDialog.dismiss();
				Toast.makeText(LoginActivity.this, "网络异常",1000).show();
				break;
			// Repeats the auto-login from saved preferences; unlike onCreate, a status of "2"
			// falls through to the generic failure code 1.
			case 3:
				if(sp.getString("username", null) != null){
					login_zh.setText(sp.getString("loginname", null));
					login_mm.setText(sp.getString("password", null));
					loadDialog.show();
					new Thread(){
						Message msg = new Message();
						public void run() {
							try {
								User.login = MMDHttpPost.login(login_zh.getText().toString(), login_mm.getText().toString());
								if(User.login.optString("status").equals("true")){
									msg.arg1 = 6;
									User.userName = User.login.getJSONObject("user").optString("username");
									User.userPassword = login_mm.getText().toString();
								} else {
									msg.arg1 = 1;
									msg.obj = User.login.optString("message");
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
				break;
				
			// Starts the update download; the JSONException is only logged, so a failure leaves no
			// dialog.
			case 2:
				try {
					downLoadApk();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Reported by InitPD when the download throws or the file's signature does not match
			// this app.
			case 5:
				pd.dismiss();
				Toast.makeText(LoginActivity.this, "下载失败", 1000).show();
				break;
			case 1:
				loadDialog.dismiss();
				Toast.makeText(LoginActivity.this, msg.obj.toString(),1000).show();
				break;
			// Manual login success: credentials are saved first so that the next start can
			// auto-login.
			case 0:
				loadDialog.dismiss();
				setSharedPreferences();

				Intent toMain;
				// After a forgotten gesture, the home tab is preselected and the user goes to
				// create a new pattern instead of going to the main tabs.
				if(is_forget){
					MainTabActivity.setSelectTab(MainTabActivity.tab_home_r);
					toMain = new Intent(LoginActivity.this, CreateGesturePasswordActivity.class);
				}
				else{
					toMain = new Intent(LoginActivity.this, MainTabActivity.class);
					toMain.putExtra("is_from_login", true);
					toMain.putExtra("is_from_logout", isFromLogout);
				}
				startActivity(toMain);
				finish();
				break;
			// Registration is unfinished; the user is sent to ZCActivity with the typed
			// credentials and phone, and this activity stays open.
			case 222:
				loadDialog.dismiss();
				Toast.makeText(LoginActivity.this, msg.obj.toString(),1000).show();
				Intent toZC = new Intent(LoginActivity.this,ZCActivity.class);
				toZC.putExtra("reg_not_done", true);
				toZC.putExtra("regNotDonePhone", regNotDonePhone);
				toZC.putExtra("zh", login_zh.getText().toString());
				toZC.putExtra("mm", login_mm.getText().toString());
				startActivity(toZC);
				break;
			case 4:
				Toast.makeText(LoginActivity.this, "网络异常", 1000).show();
				break;
			}
			super.handleMessage(msg);
		};
	}
	
	/**
	 * Shows a non-cancellable horizontal progress bar whose message is the release text from
	 * User.BBGX, then downloads on an InitPD thread.
	 */
	protected void downLoadApk() throws JSONException {
		pd = new ProgressDialog(LoginActivity.this);
		pd.setCancelable(false);

		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setTitle("正在下载更新");
		pd.setMessage(User.BBGX.optString("apprelease"));
		pd.show();
		initUpAPK = new InitPD();
		initUpAPK.start();
	}

	/**
	 * Downloads the APK named by User.BBGX, checks its signature, and installs it; it posts to the
	 * handler only on failure.
	 */
	class InitPD extends Thread {

		File file;
		HttpURLConnection conn;
		/**
		 * arg1 starts at 0, and only failure paths change it to 5.
		 */
		Message msg = new Message();

		@Override
		public void run() {
			// The name is built from the version, e.g. appversion "2.1" gives MMD2.1.apk in
			// external storage, so each version gets its own file.
			file = new File(Environment.getExternalStorageDirectory(), "MMD" + User.BBGX.optString("appversion")
					+ ".apk");
			InputStream is;
			try {
				// A leftover file is reused only if it is signed like this app; otherwise it is
				// deleted and downloaded again.
				if (file.exists() && !MainTabActivity.isSignedLikeThisApp(LoginActivity.this, file)) {
					file.delete();
				}
				if (!file.exists()) {
					URL url = new URL(User.BBGX.optString("appurl").trim());
					conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(5 * 1000);
					// The bar's maximum is the reported content length and progress is the running
					// byte total, e.g. three full 1024-byte reads show 3072.
					pd.setMax(conn.getContentLength());
					is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(file);
					BufferedInputStream bis = new BufferedInputStream(is);
					byte[] buffer = new byte[1024];
					int len;
					int total = 0;
					while ((len = bis.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
						total += len;
						pd.setProgress(total);
					}
					fos.close();
					bis.close();
					is.close();
					pd.dismiss();
					// A freshly downloaded file must also pass the signature check before install;
					// otherwise it is removed and the failure is reported.
					if (MainTabActivity.isSignedLikeThisApp(LoginActivity.this, file)) {
						installApk(file);
					} else {
						file.delete();
						msg.arg1 = 5;
					}
				} else {
					pd.dismiss();
					installApk(file);
				}
			} catch (IOException e) {
				e.printStackTrace();
				msg.arg1 = 5;
			}
			// 只报告失败：0 是登录成功的代码
			if (msg.arg1 != 0) handler.sendMessage(msg);
		}
	}

	/**
	 * Hands the file to the package installer, then calls AppExit so the app does not keep running
	 * during the install.
	 */
	protected void installApk(File file) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		startActivity(intent);
		AppManager.getAppManager().AppExit(LoginActivity.this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_dl:
			final String username = login_zh.getText().toString();
			final String password = login_mm.getText().toString();
			// Empty fields are caught here before any request, each with its own prompt.
			if("".equals(username)){
				Toast.makeText(LoginActivity.this, "请输入用户名/手机/邮箱", Toast.LENGTH_SHORT).show();
			}else if("".equals(password)){
				Toast.makeText(LoginActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
			}else{
				loadDialog.show();
				new Thread(){
					Message msg = new Message();
					public void run() {
						try {
							User.login = MMDHttpPost.login(username, password);
							if(User.login.optString("status").equals("true")){
								// Code 0, not 6, so the handler saves these newly typed
								// credentials.
								msg.arg1 = 0;
								User.userName = User.login.getJSONObject("user").optString("username");
								User.userPassword = login_mm.getText().toString();
							} else if("2".equals(User.login.optString("status"))){
								msg.arg1 = 222;
								regNotDonePhone = User.login.optString("reg_phone");
								msg.obj = User.login.optString("message");
							} else {
								msg.arg1 = 1;
								msg.obj = User.login.optString("message");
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
			break;
		// Opens registration with no extras, unlike the unfinished-registration path, which passes
		// the credentials.
		case R.id.login_zc:
			Intent toZC = new Intent(this,ZCActivity.class);
			startActivity(toZC);
			break;
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Two Back presses within 2000 ms exit, e.g. a press at t=10000 shows the hint, and a
			// second one at t=11500 (1500 ms apart) exits.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				// Clears the cached login reply before all activities are closed.
				User.login = null;
				AppManager.getAppManager().AppExit(this);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
