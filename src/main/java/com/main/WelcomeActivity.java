/*
 * Splash screen that may show a server-supplied advert before moving on to `LoginActivity`. A
 * background thread fetches the advert JSON and decodes its image, while a 2 s timer posts message
 * 1 to the handler. At that point the advert is shown if its JSON has arrived with status "true";
 * otherwise the login screen opens at once. Message 2 later closes the advert after "miaosu"
 * seconds, and message 3 fills in an image that arrived after the 2 s mark.
 */
package com.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.http.MMDHttpPost;
import com.pelrolix.cache.ImageLoader;
import com.pelrolix.cache.ImageService;
import com.zalbetro.R;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends Activity{
	private ImageView img;
	private TextView xyb;
	private handler advertHandler;
	private ImageLoader mImageLoader;
	private boolean isXYB=false;//判断是否单击了"下一步"
	/**
	 * These three fields are written by the fetch thread and read on the main thread, hence
	 * volatile.
	 */
	private volatile JSONObject guanggaoJsonObject;
	private volatile boolean isTWO=false;//判断2s时是否已显示广告
	private volatile Bitmap bitmap;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		advertHandler=new handler();
		img=(ImageView) findViewById(R.id.img);
		xyb=(TextView) findViewById(R.id.xyb);
		xyb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isXYB=true;
				Intent toLog=new Intent(WelcomeActivity.this,LoginActivity.class);
				startActivity(toLog);
				finish();
			}
		});
		new Thread(){
			Message msg=new Message();
		
			public void run() {
				try {
					guanggaoJsonObject=MMDHttpPost.guanggao();
					if(guanggaoJsonObject.optString("status").equals("true")){
						byte[] data = ImageService.getImage(guanggaoJsonObject.optString("tpurl"));
						bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
						msg.arg1=3;
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Sends only if the 2 s step has already shown the advert. Example: the JSON
				// arrives at 1.5 s and the image at 2.5 s; at 2 s `bitmap` is still null, so
				// message 3 sets it later. A failed fetch sends arg1 0, which the handler ignores.
				if(isTWO){
					advertHandler.sendMessage(msg);
				}
			};
		}.start();
		//2秒后显示广告或跳转登陆界面
		advertHandler.postDelayed(new Runnable() {
			Message msg=new Message();
			public void run() {
				msg.arg1=1;
				advertHandler.sendMessage(msg);
			}
		}, 2000);
	}
	
	class handler extends Handler{  
        @SuppressLint("NewApi")
		@Override  
        public void handleMessage(Message msg) {  
            super.handleMessage(msg);  
            switch (msg.arg1) {  
                case 1:  
                	if(guanggaoJsonObject!=null){
        				if(guanggaoJsonObject.optString("status").equals("true")){
        					isTWO=true;
        					if(bitmap!=null){
        						img.setBackground(new BitmapDrawable(bitmap));
        					}
        					xyb.setVisibility(View.VISIBLE);
        					postDelayed(new Runnable() {
        						Message msg=new Message();
        						public void run() {
        							msg.arg1=2;
        							advertHandler.sendMessage(msg);
        						}
        					}, guanggaoJsonObject.optInt("miaosu")*1000);
        				}else{
        					Intent toLog=new Intent(WelcomeActivity.this,LoginActivity.class);
        					startActivity(toLog);
        					finish();
        				}
        			}else{
        				Intent toLog=new Intent(WelcomeActivity.this,LoginActivity.class);
        				startActivity(toLog);
        				finish();
        			}
                	break;  
                case 2:
                	// Skipped after a tap on `xyb`, which has already opened the login screen, so
                	// the login screen is not opened a second time.
                	if(!isXYB){
	                	Intent toLog=new Intent(WelcomeActivity.this,LoginActivity.class);
						startActivity(toLog);
						finish();
                	}
                	break;
                case 3:
                	img.setBackground(new BitmapDrawable(bitmap));
                	break;
            }  
        }  
    }
	@Override
	protected void onDestroy() {
		// The pending 2 s and advert steps are dropped, and the decoded ad bitmap, which belongs to
		// this activity, is released here.
		advertHandler.removeCallbacksAndMessages(null);
		if(bitmap!=null){
			bitmap.recycle();
		}
		super.onDestroy();
	}
}
