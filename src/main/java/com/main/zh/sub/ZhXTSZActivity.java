/*
 * Settings screen whose back button closes it and whose three entries open the change-password,
 * GyTSActivity and ZhSSMMActivity screens. The logout entry clears the login fields in User, saves
 * "is_login" as false, resets two static unlock flags, opens LoginActivity and finishes both this
 * screen and the main tab activity if one is held.
 */
package com.main.zh.sub;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.BaseActivity;
import com.http.User;
import com.main.AppManager;
import com.main.LoginActivity;
import com.main.MainTabActivity;
import com.main.ZhActivity;
import com.main.gy.sub.GyTSActivity;
import com.zalbetro.R;
import com.way.pattern.App;
import com.way.pattern.UnlockGesturePasswordActivity;

/**
 * 系统设置界面
 * 
 */
public class ZhXTSZActivity extends BaseActivity implements View.OnClickListener{
	private Button zh_xtsz_fh;
	private TextView zh_xtsz_xgmm,zh_xtsz_ts,zh_xtsz_ssmm,zh_xtsz_tc;

	protected void onResume() {
		super.onResume();
	}

	/**
	 * Same App.isBack rule as the points screen: false while the app stays in front with the
	 * screen on, otherwise true.
	 */
	protected void onPause() {
		super.onPause();
		PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		if (pm.isScreenOn() && !User.isApplicationBroughtToBackground(this)) {//按了返回键，使内部activity跳转，或出了bug。
			if (pm.isScreenOn() && !User.isApplicationBroughtToBackground(this)) {//按了返回键，使内部activity跳转，或出了bug。
				App.isBack = false;
			}
		}else{
			App.isBack = true;//处于后台
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zh_xtsz_layout);
		AppManager.getAppManager().addActivity(this);

		zh_xtsz_fh=(Button)findViewById(R.id.zh_xtsz_fh);
		zh_xtsz_fh.setOnClickListener(this);
		zh_xtsz_xgmm=(TextView)findViewById(R.id.zh_xtsz_xgmm);
		zh_xtsz_xgmm.setOnClickListener(this);
		zh_xtsz_ts=(TextView)findViewById(R.id.zh_xtsz_ts);
		zh_xtsz_ts.setOnClickListener(this);
		zh_xtsz_tc=(TextView)findViewById(R.id.zh_xtsz_tc);
		zh_xtsz_tc.setOnClickListener(this);
		zh_xtsz_ssmm=(TextView)findViewById(R.id.zh_xtsz_ssmm);
		zh_xtsz_ssmm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zh_xtsz_fh:
			finish();
			break;
		case R.id.zh_xtsz_xgmm:
			Intent toXGMM=new Intent(this,ZHXTSZXGMMActivity.class);
			startActivity(toXGMM);
			break;
		case R.id.zh_xtsz_ts:
			Intent toTS=new Intent(this,GyTSActivity.class);
			startActivity(toTS);
			break;
		case R.id.zh_xtsz_ssmm:
			Intent toSSMM=new Intent(this,ZhSSMMActivity.class);
			startActivity(toSSMM);
			break;
		case R.id.zh_xtsz_tc:
			// Logout clears the in-memory login, name and password before the saved flag.
			User.login=null;
			User.userName=null;
			User.userPassword=null;
			SharedPreferences sp=getSharedPreferences("userlogin", MODE_PRIVATE);
			SharedPreferences.Editor spEdit=sp.edit();
			spEdit.putBoolean("is_login", false);
			// commit writes synchronously, so "is_login" is already false when LoginActivity
			// starts.
			spEdit.commit();
			ZhActivity.isWJMM=false;
			UnlockGesturePasswordActivity.ISUNLOCKED=false;
			Intent toLogin=new Intent(this,LoginActivity.class);
			startActivity(toLogin);
			finish();
			// The static main tab reference can be null, so it is checked before finishing it.
			if (MainTabActivity.MAINTABACTIVITY!=null) {
				MainTabActivity.MAINTABACTIVITY.finish();
			}
			break;
		default:
			break;
		}
	}
}
