/*
 * Shows a home screen that, once a user name is set, fetches index data over HTTP on a background
 * thread and fills an image banner, a featured bid panel and an animated circular rate gauge from
 * it. BannerThread stores the response in the shared static User.indexInfo and posts a Message
 * whose arg1 is 0 on success or 401 on an exception. HomeHandler then runs on the main thread,
 * reads that field back and calls handlerDate, setBanderData, setBidBanner and animate in that
 * order. Banner rotation starts in onResume and stops in onPause, and a second back press within
 * two seconds exits the app.
 */
package com.main;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.http.MMDHttpPost;
import com.http.User;
import com.main.lc.sub.LcInfoActivity;
import com.main.zh.sub.ZhXTSZActivity;
import com.zalbetro.R;
import com.pascalwelsch.holocircularprogressbar.HoloCircularProgressBar;
import com.way.pattern.App;
import com.way.pattern.UnlockGesturePasswordActivity;
import com.widget.BannerView;
import com.widget.adapter.AdsImage;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends Activity {

	private static final String TAG = "HomeActivity";
	private HoloCircularProgressBar holoCircularPB;
	private ObjectAnimator mProgressBarAnimator;
	protected boolean mAnimationHasEnded = false;
	private HomeHandler handler;
	/**
	 * Set on the first fetch, so only the first qualifying resume shows the full-screen loading
	 * dialog; later fetches show the small title progress bar instead.
	 */
	private boolean isThreadRuned;
	private boolean isPress;
	private Dialog loadDialog;
	private BannerView bannerView;
	private LinearLayout bidBanner;
	private TextView bidTitle;
	private TextView bidMoney;
	private TextView bidPeriod;

	ProgressBar syTitleProgress;
	/**
	 * Target fraction for the gauge, where 0.125 is drawn as 12.5%. It is written by setBidBanner
	 * and read by the handler when it starts the animation.
	 */
	private float rate = 0;

	private TextView rateTV;
	private ImageView invset;
	/**
	 * Counts onResume calls since onCreate last reset it to zero.
	 */
	private int numForAnmi = 0;

	private TextView CirTitle;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "-----home onCreate-----");
		numForAnmi = 0;
		setContentView(R.layout.sy_layout);
		AppManager.getAppManager().addActivity(this);
		initView();
		// Created on the main thread, so it is bound to the main looper and handleMessage can
		// touch views with results posted from BannerThread.
		handler = new HomeHandler();
		loadDialog = new Dialog(HomeActivity.this,
				R.style.Dialog_Fullscreen_NoTitle);
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.loading_dialog_layout, null);
		loadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置Dialog要显示的布局
		loadDialog.setContentView(contentView);
	}

	/**
	 * 给banner 设置数据源
	 * 
	 * @param imgUrls
	 */
	private void setBanderData(List<AdsImage> imgUrls) {
		// An empty list leaves the banner's current images in place rather than clearing them.
		if (imgUrls.size() != 0) {
			bannerView.setImageUrls(imgUrls);
		}
	}

	/**
	 * 开启轮播
	 */
	private void startBannder() {
		bannerView.startUpdateImg();
	}

	/**
	 * 停止轮播
	 */
	public void stopBannder() {
		bannerView.shutDownTask();
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i(TAG, "-----home onStart-----");
	}

	@Override
	protected void onResume() {
		numForAnmi++;
		Log.i(TAG, "-----home onResume-----");
		startBannder();
		super.onResume();
		// A fetch starts only when a user name is present and the gesture screen's notify flag is
		// false; each such resume starts a new thread, so returning to the screen refreshes the
		// data.
		if (User.userName != null) {
			if(!UnlockGesturePasswordActivity.FLAG_NOTIFY_HOME){
				if (!isThreadRuned) {
					isThreadRuned = true;
					loadDialog.show();
				} else {
					syTitleProgress.setVisibility(View.VISIBLE);
				}
				new BannerThread().start();
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TAG, "-----home onPause-----");
		stopBannder();
		PowerManager pm = (PowerManager) this
				.getSystemService(Context.POWER_SERVICE);
		// App.isBack becomes true when the screen is off or the app has gone to the background;
		// the else branch's test is the negation of the first, so it always sets false when
		// reached.
		if (!pm.isScreenOn() || User.isApplicationBroughtToBackground(this)) {
			App.isBack = true;
		} else {
			if (pm.isScreenOn()
					&& !User.isApplicationBroughtToBackground(this)) {
				App.isBack = false;
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i(TAG, "-----home onStop-----");
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before super.onDestroy so its window does not outlive the
		// activity.
		if (loadDialog.isShowing()) {
			loadDialog.dismiss();
		}
		super.onDestroy();
		Log.i(TAG, "-----home onDestroy-----");
	}

	/**
	 * Zeros the gauge and shows 0.0% when there is no index data or it holds no debt object; when
	 * a debt exists, the rate text is left unchanged.
	 */
	private void resetRate() {
		if (User.indexInfo != null) {
			JSONObject debt = null;
			try {
				debt = User.indexInfo.getJSONObject("debt");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (debt == null) {
				rateTV.setText("0.0%");
			}

		} else {
			rateTV.setText("0.0%");
		}
		holoCircularPB.setProgress(0f);
	}

	/**
	 * With no debt, rate is taken from top_gain as is and the bid panel is hidden. With a debt,
	 * the panel is shown and filled from the debt's fields.
	 */
	private void setBidBanner(JSONObject debt) {
		if (debt == null) {
			Double gain = User.indexInfo.optDouble("top_gain");
			rate = Float.valueOf("" + gain);
			bidBanner.setVisibility(View.GONE);
		} else {
			CirTitle.setText("当前收益可达");
			bidBanner.setVisibility(View.VISIBLE);
			try {
				// bfb is a percentage string, for example "12.5" becomes 12.5f and then 0.125
				// after the division. The gauge uses that fraction, while rateTV shows the debt's
				// separate "rate" string. A JSONException stops the remaining fields, and those
				// already set keep their new values.
				rate = Float.parseFloat(debt.getString("bfb"));
				rate = rate / 100;
				rateTV.setText(debt.getString("rate") + "%");
				bidTitle.setText(debt.getString("title"));
				bidMoney.setText(debt.getString("amount") + "元");
				int returnCycle = debt.getInt("returnCycle");
				String unit = "";
				// A returnCycle of 2 appends "秒还标", 0 "个月", 1 "天", and any other value
				// appends nothing.
				switch (returnCycle) {
				case 2:
					unit = "秒还标";
					break;
				case 0:
					unit = "个月";
					break;
				case 1:
					unit = "天";
					break;
				default:
					break;
				}
				bidPeriod.setText(debt.getString("repayperiod") + unit);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds one AdsImage per entry of the "pic" array, mapping "id" to id, "address" to url and
	 * "url" to imageUrl.
	 */
	private List<AdsImage> handlerDate() {
		User.indexInfo.optInt("pic_count");
		User.indexInfo.optInt("top_gain");
		List<AdsImage> imgUrls = new ArrayList<AdsImage>();
		try {
			JSONArray pics = User.indexInfo.getJSONArray("pic");
			// If "pic" is missing or an entry lacks a field, the JSONException is caught and the
			// images built so far are returned.
			for (int i = 0; i < pics.length(); i++) {
				JSONObject jo = (JSONObject) pics.get(i);
				AdsImage indexPic = new AdsImage();
				indexPic.setId((String) jo.get("id"));
				indexPic.setUrl((String) jo.get("address"));
				indexPic.setImageUrl((String) jo.get("url"));
				imgUrls.add(indexPic);
			}
			return imgUrls;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return imgUrls;
	}

	private TextView setting;

	private void initView() {
		setting = (TextView) findViewById(R.id.title_setting);
		setting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivity.this,
						ZhXTSZActivity.class);
				startActivity(intent);
			}
		});
		syTitleProgress = (ProgressBar) findViewById(R.id.sy_title_progress);
		rateTV = (TextView) findViewById(R.id.rate);
		invset = (ImageView) findViewById(R.id.invest);
		bannerView = (BannerView) findViewById(R.id.banner);

		bidBanner = (LinearLayout) findViewById(R.id.bid_banner);
		CirTitle = (TextView) findViewById(R.id.sy_cir_title);
		bidBanner.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent toInfo = new Intent(HomeActivity.this,
						LcInfoActivity.class);
				JSONObject debt = null;
				try {
					// Reads the debt from the current User.indexInfo at click time, so the extras
					// match the last fetch. The id string is parsed to an int.
					debt = User.indexInfo.getJSONObject("debt");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				toInfo.putExtra("id", Integer.parseInt(debt.optString("id")));
				toInfo.putExtra("goods", debt.optString("goods"));
				toInfo.putExtra("type", debt.optString("type"));
				startActivity(toInfo);
			}
		});
		bidTitle = (TextView) findViewById(R.id.bid_title);
		bidMoney = (TextView) findViewById(R.id.bid_money);
		bidPeriod = (TextView) findViewById(R.id.bid_period);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bannerView.getLayoutParams();
		// The banner's height is a quarter of the display width, for example 270 px on a 1080 px
		// wide screen.
		params.height = (int) (getWindowManager().getDefaultDisplay().getWidth()*0.25);
		bannerView.setLayoutParams(params);
		holoCircularPB = (HoloCircularProgressBar) findViewById(R.id.holoCircularProgressBar);
		holoCircularPB.setProgress(0f);
		// At this point rate is still 0, and the ".0" pattern formats zero as ".0", so the text
		// reads ".0%" until data arrives.
		DecimalFormat decimalFormat = new DecimalFormat(".0");
		rateTV.setText(decimalFormat.format(rate * 100) + "%");

		invset.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

	}

	/**
	 * Uses a default duration of 3000 ms.
	 */
	private void animate(HoloCircularProgressBar progressBar, float progress,
			AnimatorListener l) {
		int duration = 3000;
		animate(progressBar, l, progress, duration);
	}

	@SuppressLint("NewApi")
	private void animate(final HoloCircularProgressBar progressBar,
			final AnimatorListener l, final float progress, int duration) {

		// When given a single value, ObjectAnimator reads the start value from the "progress"
		// property's getter, so the gauge moves from where it is now to the target.
		mProgressBarAnimator = ObjectAnimator.ofFloat(progressBar, "progress",
				progress);
		mProgressBarAnimator.setDuration(duration);

		mProgressBarAnimator.addListener(new AnimatorListener() {

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Sets the exact target at the end, so the final drawn value does not depend on
				// the last animation frame.
				progressBar.setProgress(progress);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationStart(Animator animation) {
			}
		});
		if (l != null) {
			mProgressBarAnimator.addListener(l);
		}
		// Copies each animated value into rateTV as a percentage only when there is no debt or no
		// index data; with a debt, the text keeps the debt's "rate" string. For example, 0.125 is
		// shown as "12.5%".
		mProgressBarAnimator
				.addUpdateListener(new AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						JSONObject debt = null;
						try {
							debt = User.indexInfo.getJSONObject("debt");
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						try {
							if (User.indexInfo != null) {
								if (debt == null) {
									float progress = (Float) animation
											.getAnimatedValue();
									DecimalFormat decimalFormat = new DecimalFormat(
											"0.0");
									rateTV.setText(decimalFormat.format(progress * 100) + "%");
								}
							} else {
								float progress = (Float) animation
										.getAnimatedValue();
								DecimalFormat decimalFormat = new DecimalFormat(
										"0.0");
								rateTV.setText(decimalFormat.format(progress * 100) + "%");
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});

		mProgressBarAnimator.start();
	}

	// 再点击一次退出
	private long exitTime = 0;

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// A first press, or one more than 2000 ms after the last, shows a toast and records
			// the time. A press within 2000 ms clears User.login and exits through AppManager.
			// Returning true consumes the back key so the default handling does not finish the
			// activity.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				User.login = null;
				AppManager.getAppManager().AppExit(this);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	class BannerThread extends Thread {
		/**
		 * Each thread instance creates one Message along with the thread and sends it exactly
		 * once.
		 */
		Message msg = new Message();

		@Override
		public void run() {
			try {
				// The network call runs off the main thread, and the shared static is written
				// before the message is posted so the handler can read it. arg1 is 0 on success
				// and 401 after any of the three caught exceptions.
				User.indexInfo = MMDHttpPost.getIndexInfo();
				msg.arg1 = 0;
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

	class HomeHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// The title progress bar is hidden for every message, whichever indicator onResume
			// showed. BannerThread sets arg1 only to 0 or 401.
			syTitleProgress.setVisibility(View.GONE);
			switch (msg.arg1) {
			case 0:
				loadDialog.dismiss();
				List<AdsImage> list = handlerDate();
				setBanderData(list);
				JSONObject debt = null;
				try {
					debt = User.indexInfo.getJSONObject("debt");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// setBidBanner must run before animate because it sets rate, and the 1200 ms
				// animation targets that value.
				setBidBanner(debt);
				animate(holoCircularPB, null, rate, 1200);
				break;
			case 1:
				loadDialog.dismiss();
				Toast.makeText(HomeActivity.this, "加载失败", 1000).show();
				break;
			case 401:
				loadDialog.dismiss();
				Toast.makeText(HomeActivity.this, "网络异常", 1000).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

}
