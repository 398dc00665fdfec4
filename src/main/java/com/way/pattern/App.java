/*
 * Application subclass that runs once per process, before any activity. It stores itself for
 * getInstance, builds the LockPatternUtils that the gesture screens share, and counts started
 * activities through lifecycle callbacks. isBack and the WeChat API object are plain statics.
 * getWXAPI creates and registers the API on first use and returns the same object after that.
 */
package com.way.pattern;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.MMDApplication;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * The application: the gesture lock, the background flags and the WeChat API.
 */
public class App extends MMDApplication {
	// WeChat app id, set per deployment.
	public static String APP_ID = "WX_APP_ID_PLACEHOLDER";
	public static boolean isBack = false;
	public static IWXAPI api;
	// Activities between onStart and onStop; 0 means the app is in the background.
	public static int startedCount = 0;
	private static App instance;
	private LockPatternUtils mLockPatternUtils;

	@Override
	public void onCreate() {
		super.onCreate();
		// Activities are created after Application.onCreate, so getInstance is non-null by the
		// time they call it.
		instance = this;
		mLockPatternUtils = new LockPatternUtils(this);
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityStarted(Activity activity) {
				// Start and stop come in pairs. When one activity opens another, the count goes 1,
				// 2, 1 without touching 0, so only leaving the app brings it to 0.
				startedCount++;
			}

			public void onActivityStopped(Activity activity) {
				startedCount--;
			}

			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			public void onActivityResumed(Activity activity) {
			}

			public void onActivityPaused(Activity activity) {
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			public void onActivityDestroyed(Activity activity) {
			}
		});
	}

	public static App getInstance() {
		return instance;
	}

	public LockPatternUtils getLockPatternUtils() {
		return mLockPatternUtils;
	}

	public static IWXAPI getWXAPI(Context context, boolean checkSignature) {
		if (api == null) {
			// Uses the application context so no activity is held. checkSignature only counts on
			// the first call, because later calls return the cached api.
			api = WXAPIFactory.createWXAPI(context.getApplicationContext(), APP_ID, checkSignature);
			api.registerApp(APP_ID);
		}
		return api;
	}
}
