/*
 * Shows one shop item with its HTML description and a paged history of who exchanged it, and lets
 * the user buy the item with points. onCreate starts a thread that fetches the item using the
 * current LIST_LOAD. The same thread also calls MMDHttpPost.buy with mode 0 and keeps that reply
 * in userInfoJsonObject. InfoHandler stores the item in User.shopcontent and calls setViewData,
 * and scrolling the history to its end fetches 20 more rows the same way. The buy button opens a
 * form filled from userInfoJsonObject, and its submit button sends the purchase on another thread
 * whose result comes back through the same handler.
 */
package com.main.sc.sub;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.BaseActivity;
import com.http.MMDHttpPost;
import com.http.User;
import com.innerscrollview.view.InnerListView;
import com.pelrolix.cache.ImageLoader;
import com.main.AppManager;
import com.zalbetro.R;
import com.way.pattern.App;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ScInfoActivity extends BaseActivity implements View.OnClickListener {
	private Button sc_info_fh;
	private Button sc_info_gmsp;
	private RadioButton sc_info_radio_spxq;
	private RadioButton sc_info_radio_gmjl;
	private InnerListView sc_info_gmjl_view;
	private WebView sc_info_spxq_view;
	private TextView sc_info_name;
	private TextView sc_info_sxjf;
	private ScrollView sc_info_scroll;
	private RadioGroup sc_info_radiogroup;
	private ImageView sc_info_img;

	private LinearLayout sc_info_gm_view;
	private TextView sc_info_gm_view_sjr;
	private TextView sc_info_gm_view_shdz;
	private TextView sc_info_gm_view_lxdh;
	private TextView sc_info_gm_view_zfmm;
	private Button sc_info_gm_view_tj;

	private ImageLoader mImageLoader;

	/**
	 * History row count taken from "yemiancount" and used as the adapter's size.
	 */
	private int LIST_COUNT;
	/**
	 * Number of history rows requested. It grows by 20 per load-more and is taken back when that
	 * load fails.
	 */
	private int LIST_LOAD = 20;
	/**
	 * True from a scroll-triggered request until its reply is handled. setViewData uses it to keep
	 * the position in the list.
	 */
	private boolean loadmore = false;

	private InfoHandler handler;

	/**
	 * Reply to the mode-0 buy call. onClick reads its "isgm", "message" and "user" fields. It
	 * stays null until the fetch thread assigns it.
	 */
	private org.json.JSONObject userInfoJsonObject;

	@Override
	protected void onResume() {
		super.onResume();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onPause() {
		super.onPause();
		// App.isBack ends up true when the screen is off or the app is in the background, and
		// false otherwise.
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
		setContentView(R.layout.sc_info_layout);
		AppManager.getAppManager().addActivity(this);
		handler = new InfoHandler();
		sc_info_gm_view = (LinearLayout) findViewById(R.id.sc_info_gm_view);
		sc_info_fh = (Button) findViewById(R.id.sc_info_fh);
		sc_info_fh.setOnClickListener(this);
		sc_info_img = (ImageView) findViewById(R.id.sc_info_img);
		sc_info_gmsp = (Button) findViewById(R.id.sc_info_gmsp);
		sc_info_radio_spxq = (RadioButton) findViewById(R.id.sc_info_radio_spxq);
		sc_info_radio_spxq.setOnClickListener(this);
		sc_info_radio_gmjl = (RadioButton) findViewById(R.id.sc_info_radio_gmjl);
		sc_info_radio_gmjl.setOnClickListener(this);
		sc_info_gmjl_view = (InnerListView) findViewById(R.id.sc_info_gmjl_view);

		sc_info_spxq_view = (WebView) findViewById(R.id.sc_info_spxq_view);
		sc_info_name = (TextView) findViewById(R.id.sc_info_name);
		sc_info_sxjf = (TextView) findViewById(R.id.sc_info_sxjf);
		sc_info_scroll = (ScrollView) findViewById(R.id.sc_info_scroll);
		sc_info_radiogroup = (RadioGroup) findViewById(R.id.sc_info_radiogroup);

		sc_info_gm_view_sjr = (TextView) findViewById(R.id.sc_info_gm_view_sjr);
		sc_info_gm_view_shdz = (TextView) findViewById(R.id.sc_info_gm_view_shdz);
		sc_info_gm_view_lxdh = (TextView) findViewById(R.id.sc_info_gm_view_lxdh);
		sc_info_gm_view_zfmm = (TextView) findViewById(R.id.sc_info_gm_view_zfmm);
		sc_info_gm_view_tj = (Button) findViewById(R.id.sc_info_gm_view_tj);
		sc_info_gm_view_tj.setOnClickListener(this);

		new thread().start();
	}

	/**
	 * Hides the tabs and both panels so that only the purchase form shows.
	 */
	private void GMShow() {

		sc_info_gm_view.setVisibility(View.VISIBLE);
		sc_info_radiogroup.setVisibility(View.GONE);
		sc_info_gmjl_view.setVisibility(View.GONE);
		sc_info_spxq_view.setVisibility(View.GONE);

	}

	/**
	 * Closes the form and returns to the description tab, with the web view visible and the
	 * history hidden.
	 */
	private void GMDis() {
		sc_info_gm_view.setVisibility(View.GONE);
		sc_info_radiogroup.setVisibility(View.VISIBLE);
		sc_info_radio_spxq.setChecked(true);
		sc_info_gmjl_view.setVisibility(View.GONE);
		sc_info_spxq_view.setVisibility(View.VISIBLE);
	}

	@SuppressWarnings("deprecation")
	private void setViewData() throws JSONException {

		sc_info_gmjl_view.setAdapter(new SCAdapter(this));
		if (loadmore) {
			// The rebuilt adapter starts at the top, so this jumps to the first new row. With
			// LIST_LOAD at 40, it selects row 20.
			sc_info_gmjl_view.setSelection(LIST_LOAD - 20);
			loadmore = false;
		}
		sc_info_gmjl_view.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Runs on every scroll state change while the last row is visible. A fetch starts
				// only when the last page was full, e.g. 20 rows returned for 20 asked. Otherwise
				// "no more" is shown.
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					if (LIST_COUNT == LIST_LOAD) {
						Toast.makeText(ScInfoActivity.this, "正在加载", 1000).show();
						loadmore = true;
						LIST_LOAD += 20;
						new thread().start();
					} else {
						Toast.makeText(ScInfoActivity.this, "暂无更多", 1000).show();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		// The history list sits inside sc_info_scroll. Its 400 height cap is replaced at the end
		// of this method by the space left below the tabs.
		sc_info_gmjl_view.setParentScrollView(sc_info_scroll);
		sc_info_gmjl_view.setMaxHeight(400);
		// The tab label carries the total exchange count, for example 购买记录(12) when "zongcount" is
		// 12.
		sc_info_radio_gmjl.setText("购买记录("
				+ User.shopcontent.optString("zongcount") + ")");
		// The logo stays in place until the loader shows the remote picture, whose URL is
		// MMDHttpPost.shopImageUrl + "b_" + the "pic" name.
		sc_info_img.setImageResource(R.drawable.login_logo);
		if (mImageLoader == null) {
			mImageLoader = new ImageLoader(this);
		}
		// Passes false as the third argument to DisplayImage.
		mImageLoader.DisplayImage(MMDHttpPost.shopImageUrl
				+ "b_"
				+ User.shopcontent.getJSONObject("shop").optString("pic"),
				sc_info_img, false);
		sc_info_gmsp.setOnClickListener(this);
		// The description is an HTML string loaded with no base URL. SINGLE_COLUMN then fits its
		// layout to the view's width.
		sc_info_spxq_view.loadDataWithBaseURL(null, User.shopcontent
				.getJSONObject("shop").optString("con"), "text/html", "UTF-8",
				null);
		WebSettings webSettings = sc_info_spxq_view.getSettings();
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		sc_info_name.setText("商品名称："
				+ User.shopcontent.getJSONObject("shop").optString("name"));
		sc_info_sxjf.setText("所需积分："
				+ User.shopcontent.getJSONObject("shop").optString(
						"integration"));
		// Height left below the tabs: scroll height minus the tab group's top and height. For
		// example, 1200 - 300 - 80 gives 820.
		sc_info_gmjl_view.setMaxHeight((sc_info_scroll.getHeight()
				- (int) sc_info_radiogroup.getY() - sc_info_radiogroup
				.getHeight()));
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		WindowManager wm = getWindowManager();

		wm.getDefaultDisplay().getWidth();

		wm.getDefaultDisplay().getHeight();

		switch (v.getId()) {
		case R.id.sc_info_fh:
			ScInfoActivity.this.finish();
			break;
		case R.id.sc_info_gmsp:
			try {
				// Available points must be at least the item's "integration" cost, so 500 points
				// can buy an item that costs 500. After that, the mode-0 reply must also say
				// "isgm" is "true".
				if (User.login.getJSONObject("integral").optInt("available") >= User.shopcontent
						.getJSONObject("shop").optInt("integration")) {
					if (userInfoJsonObject.optString("isgm").equals("true")) {
						// The recipient, address and phone come prefilled from the server's user
						// record. The password field is left for the user to type.
						sc_info_gm_view_sjr.setText(userInfoJsonObject
								.getJSONObject("user").optString("truename"));
						sc_info_gm_view_shdz.setText(userInfoJsonObject
								.getJSONObject("user").optString("address"));
						sc_info_gm_view_lxdh.setText(userInfoJsonObject
								.getJSONObject("user").optString("mobile"));
						GMShow();
					} else {
						Toast.makeText(ScInfoActivity.this,
								userInfoJsonObject.optString("message"), Toast.LENGTH_LONG)
								.show();
					}
				} else {
					Toast.makeText(ScInfoActivity.this, "积分不足", Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.sc_info_radio_spxq:
			sc_info_gmjl_view.setVisibility(View.GONE);
			sc_info_spxq_view.setVisibility(View.VISIBLE);
			break;
		case R.id.sc_info_radio_gmjl:
			sc_info_gmjl_view.setVisibility(View.VISIBLE);
			sc_info_spxq_view.setVisibility(View.GONE);
			break;
		case R.id.sc_info_gm_view_tj:
			// Sends the form with 1 as the second argument to buy, where the fetch thread passes 0
			// and nulls. Status "1" posts arg1 2 with the server message, which closes the form.
			// Any other status posts 3, and errors post 401 with no message object. The button
			// stays off until the reply is handled, so one tap sends one purchase.
			sc_info_gm_view_tj.setEnabled(false);
			new Thread() {
				Message msg = new Message();

				@Override
				public void run() {
					try {
						org.json.JSONObject buyjsonObject = MMDHttpPost.buy(
								getIntent().getExtras().getInt("id"), 1,
								sc_info_gm_view_sjr.getText().toString(),
								sc_info_gm_view_shdz.getText().toString(),
								sc_info_gm_view_lxdh.getText().toString(),
								sc_info_gm_view_zfmm.getText().toString());
						if (buyjsonObject.optString("status").equals("1")) {
							msg.arg1 = 2;
							msg.obj = buyjsonObject.optString("message");
						} else {
							msg.arg1 = 3;
							msg.obj = buyjsonObject.optString("message");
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
					handler.sendMessage(msg);
				};
			}.start();
			break;
		default:
			break;
		}

	}

	class InfoHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Codes: 0 fetch ok, 1 fetch status not "true", 2 purchase accepted, 3 purchase
			// refused, 401 network or JSON error.
			// 失败的加载更多退回所加的条数
			if (msg.arg1 == 1 || msg.arg1 == 401) { if (loadmore) { LIST_LOAD -= 20; loadmore = false; } }
			switch (msg.arg1) {
			case 401:
				Toast.makeText(ScInfoActivity.this, "网络异常", 1000).show();
				// A 401 can come from either the fetch thread or the purchase thread, so the
				// submit button is turned back on in both cases.
				sc_info_gm_view_tj.setEnabled(true);
				break;
			case 1:
				Toast.makeText(ScInfoActivity.this, "加载失败", 1000).show();
				break;
			case 0:
				// Stored on the main thread because the adapter and setViewData read rows and item
				// fields from this shared object.
				User.shopcontent = (JSONObject) msg.obj;
				LIST_COUNT = User.shopcontent.optInt("yemiancount");
				try {
					// Each successful fetch builds a new adapter and attaches a new scroll
					// listener.
					setViewData();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				sc_info_gm_view_tj.setEnabled(true);
				// An accepted purchase closes the form and shows the server's message.
				GMDis();
				Toast.makeText(ScInfoActivity.this, msg.obj.toString(), 1000)
						.show();
				break;
			case 3:
				sc_info_gm_view_tj.setEnabled(true);
				Toast.makeText(ScInfoActivity.this, msg.obj.toString(), 1000)
						.show();
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Rows come from the "history" array in User.shopcontent. isEnabled returns false for every
	 * row, so no row can be tapped.
	 */
	class SCAdapter extends BaseAdapter {

		private Context context;

		public SCAdapter(Context context) {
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
		public boolean isEnabled(int position) {
			return false;

		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.lc_info_tbjl_item_layout, null);
				vh.lc_info_tbjl_item_info = (TextView) convertView
						.findViewById(R.id.lc_info_tbjl_item_info);
				vh.lc_info_tbjl_item_info2 = (TextView) convertView
						.findViewById(R.id.lc_info_tbjl_item_info2);
				vh.lc_info_tbjl_item_info3 = (TextView) convertView
						.findViewById(R.id.lc_info_tbjl_item_info3);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			try {
				// Each row shows the masked username, the time formatted as MM-dd HH:mm and a
				// fixed "exchanged this item" text.
				vh.lc_info_tbjl_item_info.setText(getName(User.shopcontent
						.getJSONArray("history").getJSONObject(position)
						.optString("username")));
				vh.lc_info_tbjl_item_info2.setText(User.getStrTime(
						User.shopcontent.getJSONArray("history")
								.getJSONObject(position).optString("time"),
						"MM-dd HH:mm"));
				vh.lc_info_tbjl_item_info3.setText("兑换了该商品");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;

		}

		class ViewHolder {
			private TextView lc_info_tbjl_item_info;
			private TextView lc_info_tbjl_item_info2;
			private TextView lc_info_tbjl_item_info3;
		}

	}

	// Keeps the first character and masks the rest with '*'
	public String getName(String name) {
		String starStr = name.substring(0, 1);
		// Adds one star for each character after the first, so "alice" becomes "a****" and a
		// one-letter name gets no stars.
		for (int i = 0; i < name.length() - 1; i++) {
			starStr += "*";
		}
		return starStr;
	}

	class thread extends Thread {
		/**
		 * arg1 and obj are set from the item reply only. An exception from either request posts
		 * 401.
		 */
		Message msg = new Message();

		@Override
		public void run() {
			try {
				// Bundle.getInt returns 0 when "id" is absent, and getExtras returns null when the
				// intent carries no extras.
				// The item and its history travel in obj: the history list shown reads them, so
				// the handler stores them on the main thread.
				JSONObject shopcontent = MMDHttpPost.shopcontent(getIntent()
						.getExtras().getInt("id"), LIST_LOAD);
				msg.obj = shopcontent;
				// Mode 0 with null form fields asks whether this user may buy the item. The reply
				// is assigned to the field from this thread, and the item reply's status decides
				// arg1.
				userInfoJsonObject = MMDHttpPost.buy(
						getIntent().getExtras().getInt("id"), 0, null, null,
						null, null);
				if (shopcontent.optString("status").equals("true")) {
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
			handler.sendMessage(msg);
			super.run();
		}

	}
}
