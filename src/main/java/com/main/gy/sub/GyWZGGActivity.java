/*
 * Shows a pull-to-refresh list of news titles that are fetched in pages growing by 20. Creation,
 * pull-down and pull-up each start a background thread that calls MMDHttpPost.news with the
 * current LIST_LOAD and posts the reply to WZGGHandler. On success the handler stores the reply in
 * User.news and rebuilds the list through setViewData. The refresh and loadmore flags are set
 * before the thread starts and tell setViewData which list animation to stop. Tapping a row opens
 * GyGYMMDActivity with that row's news id.
 */
package com.main.gy.sub;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.BaseActivity;
import com.http.MMDHttpPost;
import com.http.User;
import com.listview.view.XListView;
import com.main.AppManager;
import com.zalbetro.R;
import com.way.pattern.App;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class GyWZGGActivity extends BaseActivity implements
		XListView.IXListViewListener, View.OnClickListener {
	private XListView gy_wzgg_wzgg;
	private Button gy_gymmd_nav_fh;

	/**
	 * Row count taken from the reply's "yemiancount". The adapter reports it as its size, so it
	 * must not exceed the length of the "news" array.
	 */
	private int LIST_COUNT;
	/**
	 * Number of rows requested from the server. It starts at 20, grows by 20 on each load-more and
	 * is taken back by 20 when that load fails.
	 */
	private int LIST_LOAD = 20;

	private boolean refresh = false;
	private boolean loadmore = false;
	private WZGGHandler handler;

	@Override
	protected void onResume() {
		super.onResume();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onPause() {
		super.onPause();
		// App.isBack ends up true when the screen is off or the app has gone to the background,
		// and false otherwise.
		PowerManager pm = (PowerManager) this
				.getSystemService(Context.POWER_SERVICE);
		if (!pm.isScreenOn()) {
			App.isBack = true;
		} else {
			if (User.isApplicationBroughtToBackground(this)) {
				// 在后台。。。。。。
				App.isBack = true;
			} else {
				if (pm.isScreenOn()) {
					if (!(User.isApplicationBroughtToBackground(this))) {
						App.isBack = false;
					}
				}

			}

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gy_wzgg_layout);
		AppManager.getAppManager().addActivity(this);
		handler = new WZGGHandler();

		gy_gymmd_nav_fh = (Button) findViewById(R.id.gy_gymmd_nav_fh);
		gy_gymmd_nav_fh.setOnClickListener(this);
		gy_wzgg_wzgg = (XListView) findViewById(R.id.gy_wzgg_wzgg);

		gy_wzgg_wzgg.setPullLoadEnable(true);
		gy_wzgg_wzgg.setPullRefreshEnable(true);
		gy_wzgg_wzgg.setXListViewListener(this);
		new thread().start();
	}

	private void setViewData() {
		gy_wzgg_wzgg.setAdapter(new WZGGAdapter(this));
		// Pull-up stays available only when the server returned exactly as many rows as were asked
		// for. For example, 20 asked and 20 returned means more may exist, while 13 returned ends
		// paging.
		if (LIST_COUNT == LIST_LOAD) {
			gy_wzgg_wzgg.setPullLoadEnable(true);
		} else {
			gy_wzgg_wzgg.setPullLoadEnable(false);

		}
		if (refresh) {
			refresh = false;
			onLoad();
		}
		if (loadmore) {
			// The new adapter starts at the top, so this jumps to the first newly added row. With
			// LIST_LOAD at 40, it selects row 20.
			gy_wzgg_wzgg.setSelection(LIST_LOAD - 20);
			loadmore = false;
			onLoad();
		}

		gy_wzgg_wzgg.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent toInfoIntent = new Intent(GyWZGGActivity.this,
						GyGYMMDActivity.class);
				try {
					// The XListView header takes position 0, so row position 1 maps to news index
					// 0.
					toInfoIntent.putExtra(
							"type",
							User.news.getJSONArray("news").getJSONObject(
									position - 1).optString("id"));
					GyWZGGActivity.this.startActivity(toInfoIntent);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Ends both list animations and stamps the header with the current time as HH:mm.
	 */
	private void onLoad() {
		gy_wzgg_wzgg.stopRefresh();
		gy_wzgg_wzgg.stopLoadMore();
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String strTime = formatter.format(curDate);
		gy_wzgg_wzgg.setRefreshTime(strTime);
	}

	@Override
	public void onRefresh() {
		refresh = true;
		new thread().start();
	}

	@Override
	public void onLoadMore() {
		loadmore = true;
		// Raised before the request so the thread asks for 20 more rows. The handler subtracts it
		// again if the request fails.
		LIST_LOAD += 20;
		new thread().start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gy_gymmd_nav_fh:
			this.finish();
			break;
		}

	}

	/**
	 * Reads rows straight from User.news. The handler replaces that object and LIST_COUNT together
	 * on the main thread before building a new adapter.
	 */
	class WZGGAdapter extends BaseAdapter {

		Context context;

		public WZGGAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return LIST_COUNT;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A recycled row keeps its holder in the tag, so the title view is looked up only once
			// per inflated row.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.gy_wzgg_wzgg_item, null);
				viewHolder.gy_wzgg_wzgg_item_title = (TextView) convertView
						.findViewById(R.id.gy_wzgg_wzgg_item_title);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			try {
				viewHolder.gy_wzgg_wzgg_item_title.setText(User.news
						.getJSONArray("news").getJSONObject(position)
						.optString("title"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}

		public class ViewHolder {
			TextView gy_wzgg_wzgg_item_title;
		}
	}

	class WZGGHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// 失败时停止下拉刷新/加载更多，并退回加载更多所加的条数
			if (msg.arg1 == 1 || msg.arg1 == 401) { if (loadmore) LIST_LOAD -= 20; if (refresh || loadmore) { refresh = false; loadmore = false; onLoad(); } }
			switch (msg.arg1) {
			case 401:
				Toast.makeText(GyWZGGActivity.this, "网络异常", 1000).show();
				break;
			case 1:
				Toast.makeText(GyWZGGActivity.this, "加载失败", 1000).show();
				break;
			case 0:
				// The reply becomes the shown list here, on the main thread.
				User.news = (JSONObject) msg.obj;
				LIST_COUNT = User.news.optInt("yemiancount");
				setViewData();
				break;
			}
			super.handleMessage(msg);
		}
	}

	class thread extends Thread {
		/**
		 * One Message per thread. arg1 is 0 on success, 1 when status is not "true", and 401 for
		 * network or JSON errors. obj holds the reply and is read only on success.
		 */
		Message msg = new Message();

		@Override
		public void run() {
			try {
				JSONObject news = MMDHttpPost.news(LIST_LOAD);
				msg.obj = news;
				if (news.optString("status").equals("true")) {
					msg.arg1 = 0;
				} else {
					msg.arg1 = 1;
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
			// The handler was created on the main thread in onCreate, so handleMessage and every
			// view change run there.
			handler.sendMessage(msg);
			super.run();
		}

	}

}
