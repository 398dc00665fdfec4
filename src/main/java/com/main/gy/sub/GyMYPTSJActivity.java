/*
 * Loads a list of text entries for one period from MMDHttpPost.shujuMeiyue on a background thread
 * and shows them in the main list, with a popup list of periods for picking another. Each load
 * sends one Message to MYPTSJHandler: arg1 carries the outcome (0 data, 1 null reply, 401
 * exception) and arg2 the ID that was asked for. On success the handler stores the reply in
 * User.shujuMiyue and calls setViewData, which rebuilds both adapters. The adapters read that
 * shared object on every getCount and getView call. Tapping a popup row sets ID and starts the
 * next load, so ID ties the click, the thread and the handler together.
 */
package com.main.gy.sub;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import org.json.JSONObject;

/**
 * Shows the entries for one period ID. Each load runs on a background thread; MYPTSJHandler stores
 * the response in User.shujuMiyue and renders it on the main thread.
 */
public class GyMYPTSJActivity extends BaseActivity implements OnClickListener {
	private LayoutInflater mLayoutInflater; // 显示popupwindows
	private ListView gy_myptjssj_listview;// 显示主页面信息
	private ListView gy_myptjssj_popupwindows_listview;// 显示弹出框时间信息
	private Button gy_myptsj_nav_fh;// 返回按钮
	private Button gy_myptsj_nav_time;// 筛选时间按钮
	private TextView gy_myptjssj_title;
	private View menuView;
	private PopupWindow popupWindow;// 弹出页面
	private MYPTSJHandler handler;
	/**
	 * Starts at 0 for the first load; only a popup row click changes it, on the main thread,
	 * before it starts the next load.
	 */
	private int ID = 0;// 月份的ID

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

		// App.isBack becomes true when the screen is off or the app has gone to the background;
		// the else branch covers the screen on with the app in front, which sets it false.
		if (!pm.isScreenOn()
				|| User.isApplicationBroughtToBackground(GyMYPTSJActivity.this)) {
			App.isBack = true;
		} else {
			if (pm.isScreenOn()
					&& !User.isApplicationBroughtToBackground(GyMYPTSJActivity.this)) {
				App.isBack = false;
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gy_myptsj_layout);
		AppManager.getAppManager().addActivity(this);
		// The handler is made here on the main thread, so its handleMessage runs there and may
		// touch views, while the loads run on other threads.
		handler = new MYPTSJHandler();
		gy_myptsj_nav_fh = (Button) findViewById(R.id.gy_myptsj_nav_fh);
		gy_myptsj_nav_fh.setOnClickListener(this);
		gy_myptjssj_title = (TextView) findViewById(R.id.gy_myptjssj_title);
		gy_myptsj_nav_time = (Button) findViewById(R.id.gy_myptsj_nav_time);
		gy_myptjssj_listview = (ListView) findViewById(R.id.gy_myptjssj_listview);

		mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The popup content is inflated once; setViewData wraps this same view in a new
		// PopupWindow after each successful load.
		menuView = mLayoutInflater.inflate(
				R.layout.gy_myptsj_popupwindows_layout, null, true);
		gy_myptjssj_popupwindows_listview = (ListView) menuView
				.findViewById(R.id.gy_myptjssj_popupwindows_listview);

		// First load, with ID still 0.
		new thread().start();
	}

	class thread extends Thread {
		/**
		 * Each thread instance owns one new Message and sends it once, so each load produces
		 * exactly one message.
		 */
		Message msg = new Message();

		@SuppressWarnings("deprecation")
		@Override
		public void run() {
			try {
				// Adapters read User.shujuMiyue directly, so the response travels in obj with
				// the id it was asked for, and the handler stores it on the main thread.
				msg.arg2 = ID;
				JSONObject shujuMiyue = MMDHttpPost.shujuMeiyue(msg.arg2);
				msg.obj = shujuMiyue;
				// A null reply gives outcome 1; any of the three exceptions below gives 401 with
				// obj left null, since the call threw before obj was set.
				if (shujuMiyue != null) {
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
			// Sent from this worker thread; the handler processes it later on the main thread.
			handler.sendMessage(msg);
			super.run();
		}

	}

	/**
	 * Called after every successful load of the period last picked. It rebuilds the popup list
	 * (type 2), a new PopupWindow and the main list (type 1). It throws if "result" is missing, or
	 * is empty while ID is 0.
	 */
	private void setViewData() throws JSONException {
		gy_myptjssj_popupwindows_listview.setAdapter(new MYPTSJAdapter(
				GyMYPTSJActivity.this, 2));

		// A new window is made after every successful load; focusable, a background drawable and
		// outside touch are set so a tap outside the window can close it.
		popupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		// After a pick with a nonzero ID the click handler has already set both labels; with ID 0
		// they come from the first result entry, e.g. a name "May" gives the button text "May ▼".
		if (ID == 0) {
			gy_myptsj_nav_time
					.setText(User.shujuMiyue.getJSONArray("result")
							.getJSONObject(0).optString("name")
							+ " ▼");
			gy_myptjssj_title.setText(User.shujuMiyue.getJSONArray("result")
					.getJSONObject(0).optString("name"));
		}

		// Replaced on every load; the listener reads the popupWindow field at click time, so it
		// shows the latest window.
		gy_myptsj_nav_time.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popupWindow.showAsDropDown(gy_myptsj_nav_time);
			}
		});
		gy_myptjssj_listview.setAdapter(new MYPTSJAdapter(
				GyMYPTSJActivity.this, 1));
	}

	class MYPTSJAdapter extends BaseAdapter {
		private Context context;
		private int type;

		MYPTSJAdapter(Context context, int type) {
			this.context = context;
			this.type = type;
		}

		@Override
		public int getCount() {
			if (type == 1) {
				// The main list size comes from "concount", 0 when missing; with concount 3,
				// getView shows con0, con1 and con2.
				return User.shujuMiyue.optInt("concount");
			} else {
				try {
					// A missing or non-array "result" is caught here and yields 0 rows.
					return User.shujuMiyue.getJSONArray("result").length();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Rows of the main list ignore taps; only popup rows are enabled.
		 */
		public boolean isEnabled(int position) {
			if (type == 1) {
				return false;
			} else {
				return true;
			}
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (type == 1) {
				ViewHolder viewHolder = null;
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = LayoutInflater.from(context).inflate(
							R.layout.gy_myptsj_item, null);
					viewHolder.gy_myptsj_item_title = (TextView) convertView
							.findViewById(R.id.gy_myptsj_item_title);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				// A missing "conN" key shows as empty text through optString.
				viewHolder.gy_myptsj_item_title.setText(User.shujuMiyue
						.optString("con" + position));
			} else {
				ViewHolder viewHolder = null;
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = LayoutInflater.from(context).inflate(
							R.layout.gy_myptsj_popupwindows_item, null);
					viewHolder.gy_myptsj_item_title = (TextView) convertView
							.findViewById(R.id.gy_myptsj_popupwindows_item_time);
					// The listener is attached only when a row is inflated. Rows taken from
					// convertView are reused for other positions, so it reads the row's current
					// position from a tag on the title, which is set on every call.
					viewHolder.gy_myptsj_item_title
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View view) {
									int position = (Integer) view.getTag(R.id.gy_myptsj_popupwindows_item_time);
									try {
										// ID changes before the thread starts, so the new thread
										// sends this ID and the handler accepts only replies
										// tagged with it.
										ID = User.shujuMiyue
												.getJSONArray("result")
												.getJSONObject(position)
												.optInt("id");
										gy_myptjssj_title
												.setText(User.shujuMiyue
														.getJSONArray("result")
														.getJSONObject(position)
														.optString("name"));
										gy_myptsj_nav_time.setText(User.shujuMiyue
												.getJSONArray("result")
												.getJSONObject(position)
												.optString("name")
												+ " ▼");
										popupWindow.dismiss();
										// For example, tapping a row whose id is 7 sets ID to 7
										// and starts a load tagged 7; if a row with id 9 is tapped
										// before that reply arrives, the reply tagged 7 is
										// dropped.
										new thread().start();
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				viewHolder.gy_myptsj_item_title.setTag(R.id.gy_myptsj_popupwindows_item_time, position);
				try {
					// On a JSONException the row keeps whatever text it had, which for a reused
					// row is an earlier name.
					viewHolder.gy_myptsj_item_title.setText(User.shujuMiyue
							.getJSONArray("result").getJSONObject(position)
							.optString("name"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return convertView;
		}

		public class ViewHolder {
			TextView gy_myptsj_item_title;
		}
	}

	// 按钮之间的切换
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.gy_myptsj_nav_fh:
			GyMYPTSJActivity.this.finish();
			break;
		}
	}

	class MYPTSJHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 0:// 查找成功
				// A reply for a period picked before the last pick is not shown.
				if (msg.arg2 != ID) {
					break;
				}
				// Stored before setViewData because the new adapters read User.shujuMiyue as soon
				// as they are set.
				User.shujuMiyue = (JSONObject) msg.obj;
				try {
					setViewData();
				} catch (JSONException e) {
					// When setViewData throws at the "result" lookup, the popup adapter and window
					// are already replaced but the main list keeps its old adapter.
					Toast.makeText(GyMYPTSJActivity.this, "加载失败", 1000).show();
					e.printStackTrace();
				}
				break;
			case 1:// 查找失败
				// Outcome 1 means a null reply; 401 below covers network and parse exceptions.
				Toast.makeText(GyMYPTSJActivity.this, "加载失败", 1000).show();
				break;
			case 401:
				Toast.makeText(GyMYPTSJActivity.this, "网络异常", 1000).show();
				break;
			}
			super.handleMessage(msg);
		}

	}
}
