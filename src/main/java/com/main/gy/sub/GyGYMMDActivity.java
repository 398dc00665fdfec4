/*
 * Shows one of three built-in HTML texts, picked by the intent's "type" extra, or loads an
 * announcement from the server when "type" holds any other value. The server path runs on a worker
 * thread. That thread stores the JSON reply in the shared static User.content and sends a Message
 * whose arg1 encodes the outcome. GYMMDHandler reads that code on the UI thread and either renders
 * the reply or shows a toast. onPause records in App.isBack whether the app left the foreground.
 */
package com.main.gy.sub;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.Html;
import android.view.View;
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

/**
 * 此页面为公告和相关信息页面
 */
public class GyGYMMDActivity extends BaseActivity implements View.OnClickListener {

	private Button gy_gymmd_nav_fh;
	private TextView gy_gymmd_nav_title, gy_gymmd_textview;
	/**
	 * Built in onCreate on the UI thread, so messages sent from the worker thread are handled on
	 * that thread, where views may be touched.
	 */
	private GYMMDHandler handler;

	protected void onResume() {
		super.onResume();
	}

	@SuppressWarnings("deprecation")
	protected void onPause() {
		super.onPause();
		// App.isBack becomes true when the screen is off or the app has gone to the background,
		// and false otherwise.
		PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		if (pm.isScreenOn() && !User.isApplicationBroughtToBackground(this)) {
			if (pm.isScreenOn() && !User.isApplicationBroughtToBackground(this)) {
				App.isBack = false;
			}
		} else {
			App.isBack = true;
		}

	}

	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gy_gymmd_layout);
		AppManager.getAppManager().addActivity(this);
		// Created before the worker thread can start, so run() always finds a handler to post to.
		handler = new GYMMDHandler();
		gy_gymmd_nav_title = (TextView) findViewById(R.id.gy_gymmd_nav_title);
		gy_gymmd_textview = (TextView) findViewById(R.id.gy_gymmd_textview);
		gy_gymmd_nav_fh = (Button) findViewById(R.id.gy_gymmd_nav_fh);
		gy_gymmd_nav_fh.setOnClickListener(this);
		String gymmdString = "示例平台，系示例商务信息咨询有限公司旗下P2P民间借贷网络信息服务平台，通过线上与线下相结合的方式，让民间借贷更快速更有效地帮助中小微企业解决一时之难，以此来服务微金融，助推金改下的温州更快更好地发展。<br>企业宗旨：我为大家&nbsp;大家为我<br>企业文化：崇真尚礼&nbsp;团结合作&nbsp;激情向上&nbsp;客户至上<br>使命：全心全意为用户服务，为投资者寻找优质借款者，帮借款者及时借到资金，开网贷一方净土，为民间借贷贡献一份力量<br>愿景：做最大最安全的网络民间借贷信息服务平台<br>服务承诺：态度诚恳&nbsp;文明用语&nbsp;服务及时&nbsp;信息保密<br>示例平台资质：<br>温州民间借贷登记服务中心首家会员单位<br>获得工商局许可“民间借贷撮合业务”经营资质<br>获得“中华人民共和国增值电信业务经营许可证”网站<br>中国电子商务协会会员单位<br>中国电子商务协会会员单位认可“诚信网站”<br>温州理财协会理事单位<br>拥有工商行政管理总局“示例平台”商标许可<br><br>示例平台投资理财年化收益：15%~18%<br>现月成交量：5000万左右<br>最低投资额：仅需50元，即可投资理财<br>示例平台经营房产、车辆、贵金属抵押与质押，以及承兑汇票等银行配套服务，流程便捷、放款快，有借款需求的客户请直接致电400-0000-000<br>";
		String ptgzString = "一、利息管理：<br>投资示例平台，按照年化利率，将会获得一定的利息收益。示例平台将按照会员等级，收取10%~5%的利息管理费。<br>二、等级规则：<br>示例平台会员分为6个等级，等级越高，收取利息管理费越低。初始状态为普通会员，会员可以通过积分兑换会员等级。<br>一般会员将收取所赚利息的10%作为管理费。<br>铜牌会员将收取所赚利息的9%作为管理费。<br>银牌会员将收取所赚利息的8%作为管理费。<br>金牌会员将收取所赚利息的7%作为管理费。<br>白金会员将收取所赚利息的6%作为管理费。<br>钻石会员将收取所赚利息的5%作为管理费。<br>三、积分规则：<br>积分获取有4种方式：<br>1、投标。积分获得计算方式为：以100元=1个积分（1个月）为基准；200元=1个积分（15天）；300元=1个积分（10天）；积分实际到账时间为投资者所投的标成功放款后。<br>2、签到。点击签到，就可获取相应的积分，签到1天，可获1个积分，签到2天可获2个积分，最高可获7积分，如中途有一天没签到，则从第一天开始算，获1积分。微信端也可以签到。<br>3、邀请好友可获取相应积分&nbsp;。可把推广链接发送至你的好友，以此来获取推广值，推广值兑换积分。<br>4、参加活动。示例平台将不定期有平台活动，将会有不同程度积分送出。<br>四、VIP规则：<br>投资用户VIP取消，如遇逾期，所有用户将在24小时之内由示例平台风险备用金百分百本息垫付。<br>五、充值规则：充值全免费。<br>六、提现规则：<br>（1）农业银行、工商银行：<br>单笔提现金额5W以下（含5W），提现手续为2元/笔&nbsp;，<br>5W&lt;提现金额≤10W，提现手续费为4元，<br>10W&lt;提现金额≤15W，提现手续费为6元，&nbsp;以此类推。<br>最高单笔提现无限制，同一帐户每日累计提现总额无限制。<br>（2）其它银行提现：&nbsp;<br>单笔提现金额5W以下（含5W）的提现，提现手续费为3元/笔，<br>5W&lt;提现金额≤10W，提现手续费为6元，<br>10W&lt;提现金额≤15W，提现手续费为9元，以此类推。<br>最高单笔提现无限制，同一帐户每日累计提现总额无限制。<br>（3）用户自充值起不投标的，收取提现金额的1%费用。<br>（4）提现时间：周一到周六，16：30以前的提现，当天处理，农行即时到帐，其它银行的提现，按照跨行实际到帐时间为准，一般24小时内到帐；周一到周五，16：30以后的提现，第二天处理，周六以后的提现，将统一下一个周一进行处理，周日不处理提现。<br>";
		String lxwmString = "官方微博、邮箱<br>博客：http://blog.lendplatform.example<br>微博：http://weibo.lendplatform.example<br>邮箱：service@lendplatform.example<br><p> 如果您个人或者企业，对示例平台有好的建议，或有意向跟示例平台合作，请可以通过微博跟我们互动或者发资料到我们公司官方邮箱，我们客服人员将及时处理你的问题和建议。对于给示例平台提出合理建设性意见者，示例平台一旦采纳，我们将给予表彰和一定奖励。</p><p> 如果您在使用示例平台（lendplatform.example）的过程中有任何疑问请您与示例平台客服人员联系。</p><p>客服电话：400-0000-000 <a href='tel:4000000000'></a></p><p>公司地址：示例省示例市示例路示例大厦B栋502  邮编：000000<br></p>";
		// The intent must carry extras with a "type" string. The keys "gymmd", "ptgz" and "lxwm"
		// select static text, and any other value takes the server path below.
		if (getIntent().getExtras().getString("type").equals("gymmd")) {
			gy_gymmd_textview.setText(Html.fromHtml(gymmdString));
			gy_gymmd_nav_title.setText("关于示例平台");
		} else if (getIntent().getExtras().getString("type").equals("ptgz")) {
			gy_gymmd_textview.setText(Html.fromHtml(ptgzString));
			gy_gymmd_nav_title.setText("平台规则");
		} else if (getIntent().getExtras().getString("type").equals("lxwm")) {
			gy_gymmd_textview.setText(Html.fromHtml(lxwmString));
			gy_gymmd_nav_title.setText("联系我们");
		} else {
			// any other type is an announcement id loaded from the server
			gy_gymmd_nav_title.setText("公告详情");
			// The result comes back to the UI through handler, not from this call.
			new thread().start();
		}

	}

	/**
	 * Expects User.content to hold a reply with a "text" object; getJSONObject throws
	 * JSONException if it is absent, while a missing "content" field gives "" and thus an empty
	 * view.
	 */
	private void setViewData() throws JSONException {
		gy_gymmd_textview.setText(Html.fromHtml(User.content.getJSONObject("text").optString("content")));

		gy_gymmd_nav_title.setText("公告详情");
	}

	class thread extends Thread {
		/**
		 * arg1 is the outcome code: 0 for success, 1 for a reply without a true status, 401 for an
		 * exception.
		 */
		Message msg = new Message();

		@Override
		public void run() {
			try {
				// On this path the extra is parsed as a decimal id, for example "12" requests
				// announcement 12.
				User.content = MMDHttpPost.content(Integer.valueOf(getIntent().getExtras().getString("type")));
				// The status is compared as the string "true". A missing status reads as ""
				// through optString, so it becomes code 1.
				if (User.content.optString("status").equals("true")) {
					msg.arg1 = 0;
				} else {
					msg.arg1 = 1;
				}
			} catch (ClientProtocolException e) {
				// Protocol, I/O and JSON failures all map to 401, which the handler shows as a
				// network error.
				msg.arg1 = 401;
				e.printStackTrace();
			} catch (IOException e) {
				msg.arg1 = 401;
				e.printStackTrace();
			} catch (JSONException e) {
				msg.arg1 = 401;
				e.printStackTrace();
			}
			// Sent on every outcome, so the UI always responds once per load.
			handler.sendMessage(msg);
			super.run();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the navigation back button is registered, and it closes the page.
		switch (v.getId()) {
		case R.id.gy_gymmd_nav_fh:
			finish();
			break;
		}
	}

	class GYMMDHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Any code other than 0, 1 or 401 is ignored.
			switch (msg.arg1) {
			case 0:
				try {
					// A JSON error while rendering is only logged, and the text view keeps its
					// previous content.
					setViewData();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 1:
				Toast.makeText(GyGYMMDActivity.this, "加载失败", 1000).show();
				break;
			case 401:
				Toast.makeText(GyGYMMDActivity.this, "网络异常", 1000).show();
				break;
			}
			super.handleMessage(msg);
		}
	}

}
