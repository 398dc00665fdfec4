/*
 * A form for sending a message of one of four types, with the logged-in user's name and phone
 * taken from User.login. On submit it shows a loading dialog and, on a background thread, first
 * fetches the user's profile for its "sex" value, then posts the form through MMDHttpPost.jianyi
 * and stores the reply in User.jianyi. TSHandler, on the main thread, closes the dialog and toasts
 * the result, and on success also closes the screen.
 */
package com.main.gy.sub;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.BaseActivity;
import com.http.MMDHttpPost;
import com.http.User;
import com.main.AppManager;
import com.zalbetro.R;
import com.way.pattern.App;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class GyTSActivity extends BaseActivity implements OnClickListener {
	private Button gy_ts_fh;//返回按钮
	private Spinner gy_ts_lx;//留言类型
	private TextView gy_ts_name;//您的姓名
	private TextView gy_ts_lxdh;//联系电话
	private EditText gy_ts_nr;//留言内容
	private Button gy_ts_tj;//提交
	private TSHandler handler;//投诉Handler
	/**
	 * Shown on each submit and dismissed by TSHandler when the result message arrives, for any
	 * outcome code.
	 */
	private Dialog loadDialog;//加载Dialog
	/**
	 * Spinner labels; the submit sends the selected index plus 1, so these map to 1 through 4.
	 */
	private String[] types={"建议","投诉","心里话","其他"};
	@Override
	protected void onResume() {
		super.onResume();
	}
	@SuppressWarnings("deprecation")
	@Override
	protected void onPause() {
		super.onPause();
		// 程序后台
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

		if (!pm.isScreenOn() || User.isApplicationBroughtToBackground(GyTSActivity.this)) {
			App.isBack = true;
		} else {
			if (pm.isScreenOn() && !User.isApplicationBroughtToBackground(GyTSActivity.this)) {
				App.isBack = false;
			}
		}

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gy_ts_layout);
		AppManager.getAppManager().addActivity(this);
		handler=new TSHandler();
		loadDialog=new Dialog(GyTSActivity.this,R.style.Dialog_Fullscreen_NoTitle);
		View contentView = LayoutInflater.from(GyTSActivity.this).inflate(R.layout.loading_dialog_layout, null);
		// The window feature is requested before setContentView, the order a Dialog needs for
		// window features to take effect.
		loadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		loadDialog.setContentView(contentView);
		
		gy_ts_name=(TextView) findViewById(R.id.gy_ts_name);
		gy_ts_lxdh=(TextView) findViewById(R.id.gy_ts_lxdh);
		gy_ts_fh=(Button) findViewById(R.id.gy_ts_fh);
		gy_ts_fh.setOnClickListener(this);
		try {
			// If "user" is missing, both labels keep their layout text. The submit sends the
			// name and phone from User.login, without the labels' prefix text.
			gy_ts_name.setText("您的姓名："+User.login.getJSONObject("user").optString("truename"));
			gy_ts_lxdh.setText("联系电话："+User.login.getJSONObject("user").optString("mobile"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		gy_ts_lx=(Spinner) findViewById(R.id.gy_ts_lx);
		ArrayAdapter<String> adapter=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, types);
		gy_ts_lx.setAdapter(adapter);
		gy_ts_nr=(EditText) findViewById(R.id.gy_ts_nr);
		gy_ts_tj=(Button) findViewById(R.id.gy_ts_tj);
		gy_ts_tj.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each tap shows the dialog and starts its own submit thread.
				loadDialog.show();
				new Thread(){
					Message msg=new Message();
					public void run() {
						try {
							// Two requests run in order, the profile fetch for "sex" and then the
							// submit; an exception from either skips the rest and reports 401.
							int sex=MMDHttpPost.userPerson().getJSONObject("user").optInt("sex");
							// Name and phone come from User.login, not from the labels; the type
							// is the spinner index plus 1, so the second entry is sent as 2.
							User.jianyi=MMDHttpPost.jianyi(sex,User.login.getJSONObject("user").optString("truename"), User.login.getJSONObject("user").optString("mobile"), gy_ts_nr.getText().toString(), gy_ts_lx.getSelectedItemPosition()+1);
							// A "status" other than the string "true", including a missing one,
							// counts as failure; either way the server's "message" text goes in
							// obj for the toast.
							if(User.jianyi.optString("status").equals("true")){
								msg.arg1=0;
								msg.obj=User.jianyi.optString("message");
							}else{
								msg.arg1=1;
								msg.obj=User.jianyi.optString("message");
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
						// One message per tap; TSHandler was made on the main thread in onCreate,
						// so it handles the message there.
						handler.sendMessage(msg);
					};
				}.start();
			}
		});
	}
	
	//*****************************************处理Handler数据*******************************************************************	
		class TSHandler extends Handler{
			@Override
			public void handleMessage(Message msg) {
				// Dismissed before the switch so the dialog closes for every outcome the handler
				// receives.
				if(loadDialog.isShowing()){
					loadDialog.dismiss();
				}
				switch(msg.arg1){
				case 0://提交成功
					// On success the server's message is shown and the form closes; on failure the
					// form stays open with its text for another try.
					Toast.makeText(GyTSActivity.this, msg.obj.toString(), 1000).show();
					GyTSActivity.this.finish();
					break;
				case 1://提交失败
					Toast.makeText(GyTSActivity.this, msg.obj.toString(), 1000).show();
					break;
				case 401:
					// Outcome 401 carries no obj, so a fixed text is shown instead.
					Toast.makeText(GyTSActivity.this, "网络异常", 1000).show();
					break;
				}
				super.handleMessage(msg);
			}
			
		}
	
	
	
	//*****************************************按钮之间的切换***********************************************************************
	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.gy_ts_fh://点击返回按钮
				GyTSActivity.this.finish();
				break;
		}
	}

}
