/*
 * Sets up process-wide state at startup. onCreate calls initClass, then checkUpgrade, then
 * initImageLoader. initImageLoader configures the ImageLoader singleton once, so later
 * getInstance() calls share these settings.
 */
package com;

import android.app.Application;
import android.content.SharedPreferences;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * Application
 */
public class MMDApplication extends Application{
	private static final String TAG = "MMDApplication";
	public static MMDApplication mApplication;
	public static SharedPreferences mPref ;
	
	@Override
	public void onCreate() {
		Log.i(TAG, "[IndustryApplication] 全局Application创建");
		super.onCreate();
		
		initClass();
		checkUpgrade();	
		
		initImageLoader();

		
	}
	
	
	private void initImageLoader()
	{
		ImageLoaderConfiguration.Builder localBuilder = new ImageLoaderConfiguration.Builder(getApplicationContext());
		localBuilder.threadPriority(3);
		// Keeps one decoded size per image in the memory cache.
		localBuilder.denyCacheImageMultipleSizesInMemory();
		localBuilder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		// 50 * 1024 * 1024 = 52,428,800 bytes of disk cache.
		localBuilder.diskCacheSize(50 * 1024 * 1024);
		// LIFO loads the most recently requested images first.
		localBuilder.tasksProcessingOrder(QueueProcessingType.LIFO);
		localBuilder.writeDebugLogs();
		ImageLoader.getInstance().init(localBuilder.build());
	}
	

	private void initClass()
	{
	}
	

	private void checkUpgrade()
	{
	}




}
