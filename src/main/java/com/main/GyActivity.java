/*
 * Shows an "about" screen whose news list comes from the server, and offers links to info pages,
 * an app update check with APK download and install, and logout. A worker thread calls
 * MMDHttpPost.aboutIndex, stores the reply in User.about and posts a Message whose arg1 is a
 * result code. gyHandler receives that code on the main thread, hides the loading indicators and
 * either fills the list through GYAdapter or shows a toast or dialog. The update path runs the
 * same way: a version check fills User.BBGX, showDownloadDialog asks the user, and InitPD
 * downloads the APK into pd's progress bar, checks its signature and installs it. State is shared
 * through User's static fields and this activity's handler, pd and loadDialog fields.
 */
package com.main;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.http.MMDHttpPost;
import com.http.User;
import com.main.gy.sub.GyGYMMD2Activity;
import com.main.gy.sub.GyGYMMDActivity;
import com.main.gy.sub.GyMYPTSJActivity;
import com.main.gy.sub.GyPTJSSJActivity;
import com.main.gy.sub.GyTSActivity;
import com.main.gy.sub.GyWZGGActivity;
import com.zalbetro.R;
import com.way.pattern.App;
import com.way.pattern.UnlockGesturePasswordActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GyActivity extends Activity implements View.OnClickListener {
	/**
	 * Set true in onCreate so the first onResume after creation skips its own fetch, because
	 * onCreate has already started one; onResume resets it so every later resume fetches again.
	 */
	private boolean isOnCreated = false;
	private ListView gyLV;
	private List<News> list;
	gyHandler handler;
	private TextView gy_gymmd, gy_ptgz, gy_lxwm, gy_wzgg, gy_myptsj, gy_ptjssj,
			gy_ts, gy_tc;
	private ProgressBar titleProgressBar;
	private InitPD initUpAPK;
	private ProgressDialog pd;
	private Dialog loadDialog;
	private TextView zh_gy_version;

	@Override
	protected void onResume() {
		// Trace: on creation onCreate sets the flag and fetches, onResume sees true, skips and
		// clears it; on return from a sub-screen onResume sees false, shows the title progress bar
		// and refetches.
		if (!isOnCreated) {
			titleProgressBar.setVisibility(View.VISIBLE);
			new Thread(new Runnable() {
				// arg1 becomes 100 on success or 4 on any protocol, IO or JSON failure; gyHandler
				// branches on that code.
				Message msg = new Message();

				@Override
				public void run() {
					// Restores credentials from the "userlogin" preferences when the static user
					// name is null; missing entries become empty strings.
					if (User.userName == null) {
						SharedPreferences sp = getSharedPreferences("userlogin",
								MODE_PRIVATE);
						String username = sp.getString("username", "");
						String password = sp.getString("password", "");
						User.userName = username;
						User.userPassword = password;
					}
					try {
						User.about = MMDHttpPost.aboutIndex(User.userName,
								User.userPassword);
						msg.arg1 = 100;
					} catch (ClientProtocolException e) {
						e.printStackTrace();
						msg.arg1 = 4;
					} catch (IOException e) {
						e.printStackTrace();
						msg.arg1 = 4;
					} catch (JSONException e) {
						e.printStackTrace();
						msg.arg1 = 4;
					}
					// Sent from the worker thread; handler was built on the main thread in
					// onCreate, so handleMessage runs on the UI thread.
					handler.sendMessage(msg);
				}

			}).start();
		}
		isOnCreated = false;
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		/*
		 * 标记应用是否已退到后台或屏幕已关闭
		 */
		PowerManager p = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// App.isBack becomes true when the screen is off or the app is in the background, and
		// false otherwise.
		if (!p.isScreenOn() || User.isApplicationBroughtToBackground(this)) {
			App.isBack = true;
		} else if (p.isScreenOn()) {
			if (!p.isScreenOn() || User.isApplicationBroughtToBackground(this)) {
			} else {
				App.isBack = false;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isOnCreated = true;
		list = new ArrayList<News>();
		setContentView(R.layout.gy_layout);
		// Registers with AppManager so that AppExit can later finish this activity along with the
		// others.
		AppManager.getAppManager().addActivity(this);
		// Must exist before the worker threads below call handler.sendMessage.
		handler = new gyHandler();

		titleProgressBar = (ProgressBar) findViewById(R.id.gy_title_progress);

		gyLV = (ListView) findViewById(R.id.gy_lv);
		gyLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Type "2" opens GyWZGGActivity with no extras; any other type opens
				// GyGYMMD2Activity with the item's id and title.
				News news = (News) gyLV.getItemAtPosition(position);
				String type = news.getType();
				Intent toInfoIntent = null;
				if ("2".equals(type)) {
					toInfoIntent = new Intent(GyActivity.this,
							GyWZGGActivity.class);

				} else {
					toInfoIntent = new Intent(GyActivity.this,
							GyGYMMD2Activity.class);
					toInfoIntent.putExtra("id", news.getId());
					toInfoIntent.putExtra("title", news.getTitle());
				}
				startActivity(toInfoIntent);
			}
		});
		gy_gymmd = (TextView) findViewById(R.id.gy_gymmd);
		gy_gymmd.setOnClickListener(this);
		gy_ptgz = (TextView) findViewById(R.id.gy_ptgz);
		gy_ptgz.setOnClickListener(this);
		gy_lxwm = (TextView) findViewById(R.id.gy_lxwm);
		gy_lxwm.setOnClickListener(this);
		gy_wzgg = (TextView) findViewById(R.id.gy_wzgg);
		gy_wzgg.setOnClickListener(this);
		gy_myptsj = (TextView) findViewById(R.id.gy_myptsj);
		gy_myptsj.setOnClickListener(this);
		gy_ptjssj = (TextView) findViewById(R.id.gy_ptjssj);
		gy_ptjssj.setOnClickListener(this);
		gy_ts = (TextView) findViewById(R.id.gy_ts);
		gy_ts.setOnClickListener(this);
		gy_tc = (TextView) findViewById(R.id.gy_tc);
		gy_tc.setOnClickListener(this);
		zh_gy_version = (TextView) findViewById(R.id.gy_version);
		zh_gy_version.setOnClickListener(this);

		// Full-screen loading dialog that stays up until gyHandler dismisses it on the first
		// reply.
		loadDialog = new Dialog(GyActivity.this, R.style.Dialog_Fullscreen_NoTitle);
		View contentView = LayoutInflater.from(GyActivity.this).inflate(
				R.layout.loading_dialog_layout, null);
		loadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		loadDialog.setContentView(contentView);
		loadDialog.show();
		// Same credential restore and aboutIndex fetch as in onResume.
		new Thread(new Runnable() {
			Message msg = new Message();

			@Override
			public void run() {
				if (User.userName == null) {
					SharedPreferences sp = getSharedPreferences("userlogin",
							MODE_PRIVATE);
					String username = sp.getString("username", "");
					String password = sp.getString("password", "");
					User.userName = username;
					User.userPassword = password;
				}
				try {
					User.about = MMDHttpPost.aboutIndex(User.userName,
							User.userPassword);
					msg.arg1 = 100;
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					msg.arg1 = 4;
				} catch (IOException e) {
					e.printStackTrace();
					msg.arg1 = 4;
				} catch (JSONException e) {
					e.printStackTrace();
					msg.arg1 = 4;
				}
				handler.sendMessage(msg);
			}

		}).start();

	}

	/**
	 * Time of the last back press that showed the toast; starting at 0 makes the first press
	 * always show it.
	 */
	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {

			// Two presses within 2000 ms exit. Example: a press at t=10000 stores 10000; a second
			// press at 11500 gives 1500 and exits, while one at 12500 gives 2500, shows the toast
			// again and resets the time.
			if ((System.currentTimeMillis() - exitTime) > 2000) // System.currentTimeMillis()无论何时调用，肯定大于2000
			{
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				User.login = null;
				AppManager.getAppManager().AppExit(this);
			}
			// Consuming the event stops the default back handling from finishing the activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// Stays null for the version and logout cases, which do their own work; only a non-null
		// intent is started after the switch.
		Intent toInfoIntent = null;
		switch (v.getId()) {
		case R.id.gy_gymmd:
			toInfoIntent = new Intent(this, GyGYMMDActivity.class);
			// GyGYMMDActivity serves three items, which it tells apart by the "type" extra.
			toInfoIntent.putExtra("type", "gymmd");
			break;
		case R.id.gy_ptgz:
			toInfoIntent = new Intent(this, GyGYMMDActivity.class);
			toInfoIntent.putExtra("type", "ptgz");
			break;
		case R.id.gy_wzgg:
			toInfoIntent = new Intent(this, GyWZGGActivity.class);
			break;
		case R.id.gy_lxwm:
			toInfoIntent = new Intent(this, GyGYMMDActivity.class);
			toInfoIntent.putExtra("type", "lxwm");
			break;
		case R.id.gy_ptjssj:
			toInfoIntent = new Intent(this, GyPTJSSJActivity.class);
			break;
		case R.id.gy_myptsj:
			toInfoIntent = new Intent(this, GyMYPTSJActivity.class);
			break;
		case R.id.gy_ts:
			toInfoIntent = new Intent(this, GyTSActivity.class);
			break;
		// Result codes: -3 when User.getVersion returns "-1" (its toast goes through runOnUiThread
		// because this is a worker thread), 2 when the server status is "true", -2 for any other
		// status, and 4 on an exception. User.BBGX is kept for the download dialog and InitPD.
		case R.id.gy_version:
			loadDialog.show();
			new Thread() {
				Message msg = new Message();
				@Override
				public void run() {
					try {
						String version = User.getVersion(GyActivity.this);
						if ("-1".equals(version)) {
							// Toast 只能在主线程中显示
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(GyActivity.this, "获取版本号失败", Toast.LENGTH_SHORT).show();
								}
							});
							msg.arg1 = -3;
						} else {
							User.BBGX = MMDHttpPost.app(version);
							if (User.BBGX.optString("status").equals("true")) {
								msg.arg1 = 2;
							} else {
								msg.arg1 = -2;
							}
						}
					} catch (ClientProtocolException e) {
						msg.arg1 = 4;
						e.printStackTrace();
					} catch (IOException e) {
						msg.arg1 = 4;
						e.printStackTrace();
					} catch (JSONException e) {
						msg.arg1 = 4;
						e.printStackTrace();
					}
					handler.sendMessage(msg);
				}
			}.start();
			break;
		// Logout clears the static credentials, writes is_login=false synchronously with commit,
		// resets ZhActivity.isWJMM and the gesture-unlock flag, then opens LoginActivity with
		// "is_from_logout" and finishes.
		case R.id.gy_tc:
			User.login = null;
			User.userName = null;
			User.userPassword = null;
			SharedPreferences sp = getSharedPreferences("userlogin",
					MODE_PRIVATE);
			SharedPreferences.Editor spEdit = sp.edit();
			spEdit.putBoolean("is_login", false);
			spEdit.commit();
			ZhActivity.isWJMM = false;
			UnlockGesturePasswordActivity.ISUNLOCKED = false;

			Intent toMain = new Intent(this, LoginActivity.class);
			toMain.putExtra("is_from_logout", true);
			startActivity(toMain);
			finish();
			break;
		default:
			break;
		}
		if (toInfoIntent != null) {
			startActivity(toInfoIntent);
		}
	}

	/**
	 * Reuses zh_yhk_dialog_layout with its fenxiang section hidden. Confirm starts downLoadApk and
	 * then dismisses the dialog; cancel only dismisses it.
	 */
	private void showDownloadDialog(String hint) {
		final Dialog delDialog = new Dialog(this);
		View delContentView = LayoutInflater.from(this).inflate(
				R.layout.zh_yhk_dialog_layout, null);
		delDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		delDialog.setContentView(delContentView);
		TextView dialog_msg = (TextView) delContentView
				.findViewById(R.id.zh_yhk_dialog_msg);
		LinearLayout fenxiang= (LinearLayout) delContentView.findViewById(R.id.fenxiang);
		fenxiang.setVisibility(View.GONE);
		dialog_msg.setText(hint);
		Button dialog_qd = (Button) delContentView
				.findViewById(R.id.zh_yhk_dialog_qd);
		Button dialog_qx = (Button) delContentView
				.findViewById(R.id.zh_yhk_dialog_qx);
		dialog_qd.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					// 下载apk文件，完成更新
					downLoadApk();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				delDialog.dismiss();
			}
		});
		dialog_qx.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				delDialog.dismiss();
			}
		});
		delDialog.show();
	}

	/**
	 * Reads User.BBGX, so it relies on the version check having filled it. Creates the
	 * non-cancelable horizontal dialog that InitPD updates and dismisses.
	 */
	protected void downLoadApk() throws JSONException {
		pd = new ProgressDialog(this);
		pd.setCancelable(false);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setTitle("正在下载更新");
		pd.setMessage(User.BBGX.optString("apprelease"));
		pd.show();
		// 开启新线程
		initUpAPK = new InitPD();
		initUpAPK.start();
	}

	/**
	 * Builds the APK name as "MMD" plus appversion in the external storage root. An existing file
	 * is reused only if MainTabActivity.isSignedLikeThisApp accepts it; otherwise it is deleted
	 * and downloaded again.
	 */
	class InitPD extends Thread {
		HttpURLConnection conn;
		File file;
		Message msg = new Message();

		@Override
		public void run() {

			// Environment.getExternalStorageDirectory()） <uses-permission
			// android:name="android.permission.WRITE_EXTERNAL_STORAGE" />
			file = new File(Environment.getExternalStorageDirectory(),
					"MMD" + User.BBGX.optString("appversion") + ".apk");
			try {
				if (file.exists() && !MainTabActivity.isSignedLikeThisApp(GyActivity.this, file)) {
					file.delete();
				}
				if (!file.exists()) {
					// 下载
					URL url = new URL(
							User.BBGX.optString("appurl").trim());
					conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(5000);
					// 获取到文件的大小
					pd.setMax(conn.getContentLength());
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(file);
					BufferedInputStream bis = new BufferedInputStream(is);
					byte[] buffer = new byte[1024];
					int len;
					int total = 0;
					// Copies 1024-byte chunks and keeps a running total for the bar; for example,
					// after three full reads total is 3072.
					while ((len = bis.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
						total += len;
						// 获取当前下载量
						pd.setProgress(total);
					}
					fos.close();
					bis.close();
					is.close();
					pd.dismiss();
					// The new download is verified before install; if it fails, the file is
					// deleted and arg1=5 reports the failure.
					if (MainTabActivity.isSignedLikeThisApp(GyActivity.this, file)) {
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
			// When an install was started, arg1 stays 0, which matches no case, so the handler
			// only hides the loading indicators.
			handler.sendMessage(msg);
		}
	}

	/**
	 * A VIEW intent with the file Uri and the package-archive MIME type opens the system
	 * installer, then AppExit closes the registered activities.
	 */
	protected void installApk(File file) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
		AppManager.getAppManager().AppExit(this);
	}

	/**
	 * Every message first hides the title progress bar and the loading dialog, then branches on
	 * arg1.
	 */
	class gyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			titleProgressBar.setVisibility(View.GONE);
			if (loadDialog.isShowing()) {
				loadDialog.dismiss();
			}
			switch (msg.arg1) {
			case 1:
				loadDialog.dismiss();
				Toast.makeText(GyActivity.this, msg.obj.toString(), 1000).show();
				break;
			case -2:// 最新版本
				try {
					Toast.makeText(GyActivity.this, "已经是最新版本", Toast.LENGTH_SHORT)
							.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2:
				try {
					showDownloadDialog("发现新版本，是否下载安装?");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 4:
				Toast.makeText(GyActivity.this, "网络异常", 1000).show();
				break;
			case 5:
				pd.dismiss();
				Toast.makeText(GyActivity.this, "下载失败", 1000).show();
				break;
			case 100:
				loadDialog.dismiss();
				// Clearing first makes a refetch on resume replace the entries instead of
				// appending to them.
				list.clear();
				try {
					// Each news entry must supply title, id and type strings; on a JSONException,
					// entries parsed before the bad one stay in the list.
					JSONArray ja = User.about.getJSONArray("news");
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.getJSONObject(i);
						String title = jo.getString("title");
						String id = jo.getString("id");
						String type = jo.getString("type");
						News news = new News();
						news.setId(id);
						news.setTitle(title);
						news.setType(type);
						list.add(news);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// A new adapter is attached on every successful fetch, and it wraps the same list
				// instance.
				GYAdapter gyAdapter = new GYAdapter(GyActivity.this, list);
				gyLV.setAdapter(gyAdapter);
				break;
			case 401:
				if (loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				Toast.makeText(GyActivity.this, "网络异常", 1000).show();
				break;
			}
			super.handleMessage(msg);
		}

	}

	/**
	 * Reads the list it is given directly, so changes to list show after the next setAdapter; an
	 * item's id is just its position.
	 */
	class GYAdapter extends BaseAdapter {
		List<News> data;
		Context context;
		LayoutInflater inflater;

		public GYAdapter(Context context, List<News> data) {
			this.context = context;
			this.data = data;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A row is inflated only when there is no recycled view; the ViewHolder stored as its
			// tag lets recycled rows skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.gy_item, parent, false);
				holder.title = (TextView) convertView.findViewById(R.id.gy_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.title.setText(data.get(position).getTitle());
			return convertView;
		}

	}

	class ViewHolder {
		TextView title;
	}

	/**
	 * Holds the id, title and type strings of one entry from the "news" array.
	 */
	class News {
		String id;
		String title;
		String type;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

	}
}
