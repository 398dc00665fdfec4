/*
 * Screen for topping up the account from a saved bank card. onCreate shows a blocking loading
 * dialog and fetches the holder's name, ID number, cards and bank list on a worker thread. onClick
 * checks the amount and the card, maps the card's bank to an index and posts the charge on a
 * second thread. Both threads report a result code in arg1 to ChargeHandler, which runs on the
 * main thread: it dismisses the dialog and updates the screen, and after a successful charge it
 * closes the screen with RESULT_OK.
 */
package com.main.zh.sub;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.BaseActivity;
import com.http.MMDHttpPost;
import com.http.User;
import com.main.AppManager;
import com.zalbetro.R;
import com.way.pattern.App;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @todo 在线充值
 * */
public class ChargeActivity extends BaseActivity implements OnClickListener {
	/**
	 * Created in onCreate on the main thread, so its messages are handled on that thread.
	 */
	private ChargeHandler handler;
	private Dialog loadDialog;
	private TextView name;
	private TextView idcard;
	private Spinner select_cardid;
	private EditText money_charge;
	// Reply of money_charge without data: truename, identity, card[], bank[].
	private JSONObject chargeInfo;

	@Override
	protected void onPause() {
		super.onPause();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// App.isBack records whether this pause left the app, meaning the screen is off or none of
		// the app's activities is started.
		if (!pm.isScreenOn() || User.isApplicationBroughtToBackground(this)) {
			App.isBack = true;
		} else {
			App.isBack = false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zh_charge);
		// Registered so that AppManager.AppExit can finish this screen.
		AppManager.getAppManager().addActivity(this);
		handler = new ChargeHandler();
		loadDialog = new Dialog(this, R.style.Dialog_Fullscreen_NoTitle);
		View loadContentView = LayoutInflater.from(this).inflate(R.layout.loading_dialog_layout, null);
		loadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		loadDialog.setContentView(loadContentView);
		// Not cancelable, so the screen stays blocked until a handler message dismisses the
		// dialog.
		loadDialog.setCancelable(false);
		name = (TextView) findViewById(R.id.name);
		idcard = (TextView) findViewById(R.id.idcard);
		select_cardid = (Spinner) findViewById(R.id.select_cardid);
		money_charge = (EditText) findViewById(R.id.money_charge);
		findViewById(R.id.jump_btn).setOnClickListener(this);

		// Shown before the thread starts, so the dialog is already up when a reply dismisses it.
		loadDialog.show();
		new Thread() {
			// A fresh Message for each thread; arg1 is set on every path shown below.
			Message msg = new Message();

			@Override
			public void run() {
				try {
					chargeInfo = MMDHttpPost.charge();
					// Codes: 0 loaded, 1 refused, 401 network or JSON error.
					msg.arg1 = chargeInfo.optString("status").equals("true") ? 0 : 1;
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
				// Sent after each caught failure as well, so the dialog is dismissed once the
				// request ends in any of these ways.
				handler.sendMessage(msg);
			}
		}.start();
	}

	private void setViewData() {
		// optString gives "" for a missing key, so an absent field shows only its label.
		name.setText("持卡人：" + chargeInfo.optString("truename"));
		idcard.setText("身份证号：" + chargeInfo.optString("identity"));
		List<String> cards = new ArrayList<String>();
		JSONArray card = chargeInfo.optJSONArray("card");
		// A missing "card" array leaves the spinner empty. With nothing selected, onClick then
		// asks the user to add a card.
		for (int i = 0; card != null && i < card.length(); i++) {
			// Each entry reads "bankid cardnumber". Spinner positions follow the order of "card",
			// which onClick relies on.
			cards.add(card.optJSONObject(i).optString("bankid") + " " + card.optJSONObject(i).optString("cardnumber"));
		}
		select_cardid.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, cards));
	}

	@Override
	public void onClick(View v) {
		final String money = money_charge.getText().toString().trim();
		// Only emptiness is checked; the amount is sent as typed.
		if (money.length() == 0) {
			Toast.makeText(this, "请输入充值金额", 1000).show();
			return;
		}
		// chargeInfo stays null until the first request returns, and it stays null if that request
		// threw.
		if (chargeInfo == null || select_cardid.getSelectedItemPosition() < 0) {
			Toast.makeText(this, "请先添加银行卡", 1000).show();
			return;
		}
		// The spinner position is the index into "card", because setViewData built the spinner
		// list in array order.
		final JSONObject card = chargeInfo.optJSONArray("card").optJSONObject(select_cardid.getSelectedItemPosition());
		// bankid is sent as the bank's index in the "bank" list, as when a card is added.
		JSONArray bank = chargeInfo.optJSONArray("bank");
		int index = 0;
		// There is no break, so if several entries match, the last one wins; no match leaves 0.
		// For example, bank ["A","B","C"] with bankid "B" gives 1.
		for (int i = 0; bank != null && i < bank.length(); i++) {
			if (bank.optString(i).equals(card.optString("bankid"))) {
				index = i;
			}
		}
		// Copied to a final local so the anonymous thread can capture it.
		final int bankid = index;
		loadDialog.show();
		new Thread() {
			Message msg = new Message();

			@Override
			public void run() {
				try {
					// Sends the bank index, the card's bank_p and bank_c, the holder's name and ID
					// number from the first reply, the card number and the typed amount.
					JSONObject result = MMDHttpPost.charge(bankid, card.optString("bank_p"), card.optString("bank_c"),
							chargeInfo.optString("truename"), chargeInfo.optString("identity"),
							card.optString("cardnumber"), money);
					// Codes: 2 charged, 3 refused, 401 network or JSON error.
					msg.arg1 = result.optString("status").equals("true") ? 2 : 3;
					// The server's message is shown both on success and on refusal. After an
					// exception, obj stays unset, and code 401 does not read it.
					msg.obj = result.optString("message");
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
			}
		}.start();
	}

	class ChargeHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Every code dismisses the dialog first, including unknown codes.
			loadDialog.dismiss();
			switch (msg.arg1) {
			case 0:
				// Code 0 fills in the holder fields and the card list.
				setViewData();
				break;
			case 1:
				Toast.makeText(ChargeActivity.this, "获取失败", 1000).show();
				break;
			case 2:
				Toast.makeText(ChargeActivity.this, msg.obj.toString(), 1000).show();
				// The caller receives RESULT_OK only after a successful charge.
				setResult(Activity.RESULT_OK);
				finish();
				break;
			case 3:
				Toast.makeText(ChargeActivity.this, msg.obj.toString(), 1000).show();
				break;
			case 401:
				Toast.makeText(ChargeActivity.this, "网络异常", 1000).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}
}
