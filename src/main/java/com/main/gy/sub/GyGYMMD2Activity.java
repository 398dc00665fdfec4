/*
 * Shows one content item in a WebView, with its title taken from the launching intent. onCreate
 * creates the main-thread handler before it starts the worker thread, because the worker posts its
 * result to that handler. The worker fetches the item by the intent's "id" and stores it in the
 * static User.gyContent. It then sends a message whose arg1 picks the outcome: 0 renders the
 * stored content, 401 shows a network-error toast.
 */
package com.main.gy.sub;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.webkit.WebView;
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

public class GyGYMMD2Activity extends BaseActivity implements View.OnClickListener  {
	
	private Button gy_gymmd_nav_fh;
	private WebView gy_gymmd_textview;
	private GYMMDHandler handler;
	private TextView gy_gymmd_nav_title;
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		// The two conditions are exact opposites, so each pause sets App.isBack to true when the
		// screen is off or the app went to the background, and to false otherwise.
		if (!pm.isScreenOn()||User.isApplicationBroughtToBackground(this)) {
			App.isBack = true;
		}
		if(pm.isScreenOn()&&!User.isApplicationBroughtToBackground(this)){
			App.isBack = false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gy_gymmd_layout2);
		AppManager.getAppManager().addActivity(this);
		handler = new GYMMDHandler();
		gy_gymmd_nav_title = (TextView) this.findViewById(R.id.gy_gymmd_nav_title);
		gy_gymmd_textview = (WebView) this.findViewById(R.id.gy_gymmd_textview);
		gy_gymmd_nav_fh = (Button) this.findViewById(R.id.gy_gymmd_nav_fh);
		gy_gymmd_nav_fh.setOnClickListener(this);
		
		Bundle bundle = this.getIntent().getExtras();
		gy_gymmd_nav_title.setText(bundle.getString("title"));
		// Must follow the handler assignment, since run() calls handler.sendMessage.
		new thread().start();
	}
	@SuppressWarnings("deprecation")
	private void setViewData() throws JSONException{

		// optString yields "" when the key is absent, so a missing field renders an empty page
		// rather than throwing.
		String htmlData = User.gyContent.optString("content"), htmlStr = "";
		// The content comes escaped twice: the first "&amp;" undoes the outer escaping, the rest
		// the inner one ("&amp;" last), e.g. "&amp;lt;p&amp;gt;A &amp;amp;amp; B" becomes
		// "<p>A &amp; B".
		htmlData = htmlData.replaceAll("&amp;", "&").replaceAll("&quot;", "\"")
		.replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("&amp;", "&");
		// The wrapper class and style scale images to the view width and keep their aspect ratio.
		htmlStr = "<div class='Content_Over'>" + htmlData + "</div>";
		htmlStr += "<style type='text/css'> "
				+ ".Content_Over{width:100%;float:left;overflow:hidden; }"
				+ ".Content_Over img{max-width:100%; float:left;height:auto;} "
				+ "</style>";
		gy_gymmd_textview.loadDataWithBaseURL(null, htmlStr,
				"text/html", "utf-8", null);


	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gy_gymmd_nav_fh:
			this.finish();
			break;

		default:
			break;
		}

	}
	/**
	 * Bound to the main thread's looper because it is created in onCreate, so setViewData can
	 * touch the WebView.
	 */
	class GYMMDHandler extends Handler{
		public void handleMessage(android.os.Message msg) {
			switch (msg.arg1) {
			case 0:
				try {
					setViewData();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 1:
				Toast.makeText(GyGYMMD2Activity.this, "加载失败", 1000).show();
				break;
			case 401:
				Toast.makeText(GyGYMMD2Activity.this, "网络异常", 1000).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	class thread extends Thread{
		Message msg = new Message();
		public void run() {
			try {
				// The "id" extra is a string and is parsed to an int before the request.
				User.gyContent = MMDHttpPost.aboutItem(Integer.valueOf(GyGYMMD2Activity.this.getIntent().getExtras().getString("id")));
				msg.arg1 = 0;
			} catch (ClientProtocolException e) {
				// Protocol, I/O and JSON failures all map to 401, so each shows the same network
				// toast.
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
			super.run();
		}
	}
}
