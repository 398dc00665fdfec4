/*
 * Shows the gesture lock when the app comes back from the background or opens right after login.
 * onStop sets this activity's isBack and the shared App.isBack once the app goes to the
 * background. onResume then starts the unlock screen if a pattern is saved, or the pattern
 * creation screen if not, and clears the shared flag. After the process is recreated, onCreate
 * reloads the stored credentials into User and restores the flags.
 */
package com;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.http.User;
import com.main.lc.sub.LcInfoActivity;
import com.way.pattern.App;
import com.way.pattern.CreateGesturePasswordActivity;
import com.way.pattern.UnlockGesturePasswordActivity;

public class BaseActivity extends Activity {
	
	 private static final String TAG = "BaseActivity";
	 private boolean isBack = false;
	 private boolean isFromLogin = false;

	
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 isFromLogin = getIntent().getBooleanExtra("is_from_login",false);
		 if (savedInstanceState != null  ){
			 initLoginInfo();
			 isFromLogin = savedInstanceState.getBoolean("is_from_login");
			 isBack = savedInstanceState.getBoolean("is_back");
		 }
	}
	 
	 
	 /******************************************************************
	  * init login info
	  *****************************************************************/
	 private void initLoginInfo()
	 {
		 SharedPreferences sp = this.getSharedPreferences("userlogin", MODE_PRIVATE);
	     String un = sp.getString("username", null);
		 if (un != null)
		 {
			 User.userName = sp.getString("username", null);
			 User.userPassword = sp.getString("password", null);
		 }
	 }
	 
	 private void restartApplication(){
		 Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());  
		 intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
		 startActivity(intent);
	 }

	@Override
	protected void onResume() {
		super.onResume();
		// When ISUNLOCKED is true, it is cleared and this resume starts no lock screen.
		if(UnlockGesturePasswordActivity.ISUNLOCKED){
			UnlockGesturePasswordActivity.ISUNLOCKED=false;
		}else if (((isBack == true) && (App.isBack == true)) || (isFromLogin == true)){
			if (App.getInstance().getLockPatternUtils().savedPatternExists()) {
				Intent toUN = new Intent(BaseActivity.this,UnlockGesturePasswordActivity.class);
				startActivity(toUN);	
			} else {
				Intent toCR = new Intent(BaseActivity.this,CreateGesturePasswordActivity.class);
				startActivity(toCR);
			}
		}
		App.isBack = false;
		isFromLogin = false;
	}
	 
	 @Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores true whatever isBack holds, so a recreated activity locks on its first resume if
		// App.isBack is also set.
		outState.putBoolean("is_back", true);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (User.isApplicationBroughtToBackground(this)) {
			// While isBidShare is true, going to the background leaves both flags unset, so coming
			// back shows no lock.
			if(!LcInfoActivity.isBidShare){
				App.isBack = true;
				isBack = true;
			}
		}
		Log.e(TAG, "onStop--------------");

	}
}
