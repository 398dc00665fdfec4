/*
 * Fetches one set of summary figures from MMDHttpPost.shujuJishi on a background thread when the
 * screen is created and fills six text views with them. The thread stores the reply in
 * User.shujuJishi and sends one Message whose arg1 holds the outcome. PTJSSJHandler, on the main
 * thread, calls setViewData for 0 and shows a toast for 1 or 401. The back button finishes the
 * activity.
 */
package com.main.gy.sub;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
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

public class GyPTJSSJActivity extends BaseActivity implements OnClickListener {
	private Button gy_gymmd_nav_fh;//返回按钮
	private TextView gy_ptjssj_dqcjze;//当前出借总额
	private TextView gy_ptjssj_dqcjbs;//当前出借笔数
	private TextView gy_ptjssj_dqzdse;//当前最大收益
	private TextView gy_ptjssj_zhys;//账户余数
	private TextView gy_ptjssj_fxbyje;//风险保证金金额
	private TextView gy_ptjssj_czbyjje;//存在保证金金额
	private PTJSSJHandler handler;//平台实时数据的Handler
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

		// App.isBack is true when the screen is off or the app is in the background, and false
		// when the screen is on with the app in front.
		if (!pm.isScreenOn() || User.isApplicationBroughtToBackground(GyPTJSSJActivity.this)) {
			App.isBack = true;
		} else {
			if (pm.isScreenOn() && !User.isApplicationBroughtToBackground(GyPTJSSJActivity.this)) {
				App.isBack = false;
			}
		}

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gy_ptjssj_layout);
		AppManager.getAppManager().addActivity(this);
		// Created on the main thread in onCreate, so handleMessage runs there and can set the text
		// views.
		handler=new PTJSSJHandler();
		gy_gymmd_nav_fh=(Button) findViewById(R.id.gy_gymmd_nav_fh);
		gy_gymmd_nav_fh.setOnClickListener(this);
		gy_ptjssj_dqcjze=(TextView) findViewById(R.id.gy_ptjssj_dqcjze);
		gy_ptjssj_dqcjbs=(TextView) findViewById(R.id.gy_ptjssj_dqcjbs);
		gy_ptjssj_dqzdse=(TextView) findViewById(R.id.gy_ptjssj_dqzdse);
		gy_ptjssj_zhys=(TextView) findViewById(R.id.gy_ptjssj_zhys);
		gy_ptjssj_fxbyje=(TextView) findViewById(R.id.gy_ptjssj_fxbyje);
		gy_ptjssj_czbyjje=(TextView) findViewById(R.id.gy_ptjssj_czbyjje);
		// One load per creation; nothing on this screen reloads the figures.
		new thread().start();
	}
	
	
	//*****************************************获取实时数据******************************************************************
	class thread extends Thread{
		Message msg=new Message();
		@SuppressWarnings("deprecation")
		@Override
		public void run() {
				try {
					// The shared field is written on this worker thread before the message is
					// sent, so the handler reads it only after the write.
					User.shujuJishi=MMDHttpPost.shujuJishi();
					// A null reply gives outcome 1 and any of the three exceptions gives 401, so
					// setViewData runs only after a non-null reply.
					if(User.shujuJishi!=null){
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
	//******************************************设置页面*********************************************************************
	private void setViewData() throws JSONException {
		// Every figure comes from the "count" object; getJSONObject throws when it is missing,
		// which the handler turns into a failure toast. optString gives an empty string for a
		// missing field, so debt_amount "1500" shows "1500元" while a missing one shows only the
		// unit.
		gy_ptjssj_dqcjze.setText(User.shujuJishi.getJSONObject("count").optString("debt_amount")+"元");
		gy_ptjssj_dqcjbs.setText(User.shujuJishi.getJSONObject("count").optString("debt_count")+"笔");
		gy_ptjssj_dqzdse.setText(User.shujuJishi.getJSONObject("count").optString("receive_sum")+"元");
		// This figure is shown without a unit suffix.
		gy_ptjssj_zhys.setText(User.shujuJishi.getJSONObject("count").optString("user"));
		gy_ptjssj_fxbyje.setText(User.shujuJishi.getJSONObject("count").optString("fxbyj")+"元");
		gy_ptjssj_czbyjje.setText(User.shujuJishi.getJSONObject("count").optString("czbyj")+"元");
		
		
	}
	
	//*****************************************处理Handler数据*******************************************************************	
	class PTJSSJHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			switch(msg.arg1){
			case 0://查找成功
				try {
					setViewData();
				} catch (JSONException e) {
					Toast.makeText(GyPTJSSJActivity.this, "获取失败", 1000).show();
					e.printStackTrace();
				}
				break;
			case 1://查找失败
				Toast.makeText(GyPTJSSJActivity.this, "获取失败", 1000).show();
				break;
			case 401:
				Toast.makeText(GyPTJSSJActivity.this, "网络异常", 1000).show();
				break;
			}
			super.handleMessage(msg);
		}
		
	}
	
	
	
	
	//*****************************************按钮之间的切换***********************************************************************
	@Override
	public void onClick(View view) {
		switch(view.getId()){
			// Only the back button is registered with this listener; it ends the activity.
			case R.id.gy_gymmd_nav_fh://点击返回按钮
				GyPTJSSJActivity.this.finish();
				break;
		}
	}

}
