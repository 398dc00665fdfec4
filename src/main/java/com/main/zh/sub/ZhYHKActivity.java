/*
 * Shows up to two saved bank cards for the current user and lets the user view, add or delete
 * them. Background threads do the network calls through MMDHttpPost. Each thread posts a Message
 * whose arg1 is a result code to YHKHandler, which updates the UI on the main thread. The card
 * list, the bank list and the holder's name are all read from the shared static User.userBankCard,
 * which the thread class refreshes. So the initial fetch, and every refetch after a successful add
 * or delete, must reach the handler before the views and the add dialog reflect the server state.
 */
package com.main.zh.sub;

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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.BaseActivity;
import com.http.MMDHttpPost;
import com.http.User;
import com.pelrolix.cache.ImageLoader;
import com.main.AppManager;
import com.zalbetro.R;
import com.way.pattern.App;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZhYHKActivity extends BaseActivity implements OnClickListener{
	
	private Button zh_yhk_fh;
	private TextView zh_yhk_tjyhk1,zh_yhk_tjyhk2;
	private LinearLayout zh_yhk_yhk1,zh_yhk_yhk2;
	private ImageView zh_yhk_img1,zh_yhk_img2;
	private TextView zh_yhk_name1,zh_yhk_user_name1,zh_yhk_kh1,zh_yhk_xq1,zh_yhk_sc1;
	private TextView zh_yhk_name2,zh_yhk_user_name2,zh_yhk_kh2,zh_yhk_xq2,zh_yhk_sc2;
	
	/**
	 * Receives result codes from the worker threads: 0 load done, 2 or 3 add succeeded or failed,
	 * 4 or 5 delete succeeded or failed, and 401 for any caught network or JSON exception.
	 */
	private YHKHandler handler;
	private Dialog loadDialog,delDialog,addInfoDialog;
	
	/**
	 * Holds the 1-based slot chosen for deletion; set to 1 or 2 by the delete taps, and the
	 * confirm button subtracts 1 to index the card array.
	 */
	private int delNum = 0;
	private View delContentView;
	private TextView dialog_msg;
	private Button dialog_qd,dialog_qx;
	
	/**
	 * Province list parsed from the bundled asset; each element is an object with a "name" string
	 * and a "cities" array.
	 */
	private JSONArray ssJsonArray = new JSONArray();
	/**
	 * Cities of the currently selected province, replaced by the province spinner listener and
	 * read by position when an add is submitted.
	 */
	private JSONArray sssJsonArray = new JSONArray();
	
	/**
	 * Created lazily, only when a card's bank id matches an entry in the bank list.
	 */
	private ImageLoader mImageLoader;
	
	@Override
	protected void onResume() {
	    super.onResume();
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	    PowerManager pm = (PowerManager)this.getSystemService(Context.POWER_SERVICE);
		if(!pm.isScreenOn()||User.isApplicationBroughtToBackground(ZhYHKActivity.this)){
			App.isBack = true;
		}else{
			if(pm.isScreenOn() && !User.isApplicationBroughtToBackground(ZhYHKActivity.this)){
				App.isBack = false;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zh_yhk_layout);
		AppManager.getAppManager().addActivity(ZhYHKActivity.this);
		handler = new YHKHandler();
		loadDialog = new Dialog(this,R.style.Dialog_Fullscreen_NoTitle);
		View loadContentView = LayoutInflater.from(this).inflate(R.layout.loading_dialog_layout, null);
		loadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		loadDialog.setContentView(loadContentView);
		
		delDialog = new Dialog(this);
		delContentView = LayoutInflater.from(this).inflate(R.layout.zh_yhk_dialog_layout, null);
		delDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		delDialog.setContentView(delContentView);
		
		dialog_msg = (TextView) delContentView.findViewById(R.id.zh_yhk_dialog_msg);
		
		dialog_qd = (Button) delContentView.findViewById(R.id.zh_yhk_dialog_qd);
		// Confirming a delete hides both buttons and swaps in a progress text, so a second tap
		// cannot start another request; onClick makes them visible again the next time the dialog
		// opens.
		dialog_qd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog_msg.setText("删除中,请稍后..");
				dialog_qd.setVisibility(View.INVISIBLE);
				dialog_qx.setVisibility(View.INVISIBLE);
				new Thread(){
					// Each click creates a new Thread and so a new Message, which is filled in by
					// the outcome and then sent once.
					Message msg = new Message();
					public void run() {
						try {
							// Deletes by the server-side "id" of the chosen card; for example, a
							// tap on the second row's delete sets delNum to 2, which selects card
							// index 1.
							JSONObject delObj = MMDHttpPost.userBankCardDelete(User.userBankCard.getJSONArray("card").getJSONObject(delNum-1).optInt("id"));
							if (delObj.optString("status").equals("true")) {
								msg.arg1 = 4;
								msg.obj=delObj.optString("message");
							}else {
								msg.arg1 = 5;
								msg.obj=delObj.optString("message");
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
						// Sent after the success branch or any caught exception, so the handler
						// learns of every one of these outcomes.
						handler.sendMessage(msg);
					};
				}.start();
				
			}
		});
		dialog_qx = (Button) delContentView.findViewById(R.id.zh_yhk_dialog_qx);
		dialog_qx.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				delDialog.dismiss();
			}
		});
		
		zh_yhk_fh = (Button) findViewById(R.id.zh_yhk_fh);
		zh_yhk_fh.setOnClickListener(this);
		
		zh_yhk_tjyhk1 = (TextView) findViewById(R.id.zh_yhk_tjyhk1);
		zh_yhk_tjyhk1.setOnClickListener(this);
		zh_yhk_tjyhk2 = (TextView) findViewById(R.id.zh_yhk_tjyhk2);
		zh_yhk_tjyhk2.setOnClickListener(this);
		zh_yhk_yhk1 = (LinearLayout) findViewById(R.id.zh_yhk_yhk1);
		zh_yhk_yhk2 = (LinearLayout) findViewById(R.id.zh_yhk_yhk2);
		
		zh_yhk_img1 = (ImageView) findViewById(R.id.zh_yhk_img1);
		zh_yhk_name1 = (TextView) findViewById(R.id.zh_yhk_name1);
		zh_yhk_user_name1 = (TextView) findViewById(R.id.zh_yhk_user_name1);
		zh_yhk_kh1 = (TextView) findViewById(R.id.zh_yhk_kh1);
		zh_yhk_xq1 = (TextView) findViewById(R.id.zh_yhk_xq1);
		zh_yhk_xq1.setOnClickListener(this);
		zh_yhk_sc1 = (TextView) findViewById(R.id.zh_yhk_sc1);
		zh_yhk_sc1.setOnClickListener(this);
		
		zh_yhk_img2 = (ImageView) findViewById(R.id.zh_yhk_img2);
		zh_yhk_name2 = (TextView) findViewById(R.id.zh_yhk_name2);
		zh_yhk_user_name2 = (TextView) findViewById(R.id.zh_yhk_user_name2);
		zh_yhk_kh2 = (TextView) findViewById(R.id.zh_yhk_kh2);
		zh_yhk_xq2 = (TextView) findViewById(R.id.zh_yhk_xq2);
		zh_yhk_xq2.setOnClickListener(this);
		zh_yhk_sc2 = (TextView) findViewById(R.id.zh_yhk_sc2);
		zh_yhk_sc2.setOnClickListener(this);
		// First load; the views stay in their layout-defined state until this fetch posts code 0.
		new thread().start();
	}
	
	/**
	 * Runs on the main thread from handler code 0. It reloads the province asset, rebuilds the add
	 * dialog from the fresh data, and then shows one or two card rows or add entries according to
	 * "cardcount".
	 */
	private void setViewData() throws JSONException{
		try {
			// The buffer is sized from available() and filled by a single read, and the bytes are
			// then decoded as UTF-8 JSON; on an exception the previous ssJsonArray is kept.
			InputStream is = getAssets().open("ssjson.txt");
		    int size = is.available();
		    byte[] buffer = new byte[size];
		    is.read(buffer);
		    is.close();
		    ssJsonArray = new JSONArray(new String(buffer, "UTF-8"));
		} catch (IOException ex) {
		    ex.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The add dialog is rebuilt on every refresh, so addInfoDialog stays null until the first
		// load reaches the handler; the layout keeps the add entries hidden until then.
		try {
			initAddInfoDialog();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		// A count of 1 shows the first card row and the second add entry; 2 shows both rows; any
		// other value, including a missing key read as 0, shows both add entries and no rows.
		if (User.userBankCard.optInt("cardcount")==1) {
			
			zh_yhk_yhk1.setVisibility(View.VISIBLE);
			zh_yhk_tjyhk1.setVisibility(View.GONE);
			
			zh_yhk_yhk2.setVisibility(View.GONE);
			zh_yhk_tjyhk2.setVisibility(View.VISIBLE);
			
			// The bank's index in the "bank" array picks the logo file; for example, a bankid
			// matching bank index 3 loads tpdz + "3.png" into the first image.
			for (int i = 0; i < User.userBankCard.getJSONArray("bank").length(); i++) {
				if (User.userBankCard.getJSONArray("card").getJSONObject(0).optString("bankid").equals(User.userBankCard.getJSONArray("bank").optString(i))) {
					if (mImageLoader == null) {
						mImageLoader = new ImageLoader(this);
					}
					mImageLoader.DisplayImage(User.userBankCard.optString("tpdz")+i+".png", zh_yhk_img1, false);
				}
			}
			zh_yhk_name1.setText(User.userBankCard.getJSONArray("card").getJSONObject(0).optString("bankid"));
			zh_yhk_kh1.setText("("+User.userBankCard.getJSONArray("card").getJSONObject(0).optString("cardnumber")+")");
			// The masked name is the holder's first character followed by stars.
			zh_yhk_user_name1.setText(maskName(User.userBankCard.optString("truename")));
			
		}else if (User.userBankCard.optInt("cardcount")==2) {
			
			zh_yhk_yhk1.setVisibility(View.VISIBLE);
			zh_yhk_tjyhk1.setVisibility(View.GONE);
			
			zh_yhk_yhk2.setVisibility(View.VISIBLE);
			zh_yhk_tjyhk2.setVisibility(View.GONE);
			
			for (int i = 0; i < User.userBankCard.getJSONArray("bank").length(); i++) {
				if (User.userBankCard.getJSONArray("card").getJSONObject(0).optString("bankid").equals(User.userBankCard.getJSONArray("bank").optString(i))) {
					if (mImageLoader == null) {
						mImageLoader = new ImageLoader(this);
					}
					mImageLoader.DisplayImage(User.userBankCard.optString("tpdz")+i+".png", zh_yhk_img1, false);
				}
			}
			zh_yhk_name1.setText(User.userBankCard.getJSONArray("card").getJSONObject(0).optString("bankid"));
			zh_yhk_kh1.setText("("+User.userBankCard.getJSONArray("card").getJSONObject(0).optString("cardnumber")+")");
			zh_yhk_user_name1.setText(maskName(User.userBankCard.optString("truename")));
			
			// Same lookup for the second card, drawing into the second row's image view.
			for (int i = 0; i < User.userBankCard.getJSONArray("bank").length(); i++) {
				if (User.userBankCard.getJSONArray("card").getJSONObject(1).optString("bankid").equals(User.userBankCard.getJSONArray("bank").optString(i))) {
					if (mImageLoader == null) {
						mImageLoader = new ImageLoader(this);
					}
					mImageLoader.DisplayImage(User.userBankCard.optString("tpdz")+i+".png", zh_yhk_img2, false);
				}
			}
			zh_yhk_name2.setText(User.userBankCard.getJSONArray("card").getJSONObject(1).optString("bankid"));
			zh_yhk_kh2.setText("("+User.userBankCard.getJSONArray("card").getJSONObject(1).optString("cardnumber")+")");
			zh_yhk_user_name2.setText(maskName(User.userBankCard.optString("truename")));
			
		}else {
			
			zh_yhk_yhk1.setVisibility(View.GONE);
			zh_yhk_tjyhk1.setVisibility(View.VISIBLE);
			
			zh_yhk_yhk2.setVisibility(View.GONE);
			zh_yhk_tjyhk2.setVisibility(View.VISIBLE);
			
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zh_yhk_fh:
			ZhYHKActivity.this.finish();
			break;
		case R.id.zh_yhk_tjyhk1:
			addInfoDialog.show();
			break;
		case R.id.zh_yhk_xq1:
			initInfoDialog(0);
			break;
		case R.id.zh_yhk_sc1:
			delNum = 1;
			delDialog.show();
			// These buttons must be made visible again here because the previous confirmation left
			// them invisible.
			dialog_qd.setVisibility(View.VISIBLE);
			dialog_qx.setVisibility(View.VISIBLE);
			dialog_msg.setText("确定删除?");
			break;
		case R.id.zh_yhk_tjyhk2:
			addInfoDialog.show();
			break;
		case R.id.zh_yhk_xq2:
			initInfoDialog(1);
			break;
		case R.id.zh_yhk_sc2:
			delNum = 2;
			delDialog.show();
			dialog_qd.setVisibility(View.VISIBLE);
			dialog_qx.setVisibility(View.VISIBLE);
			dialog_msg.setText("确定删除?");
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a new dialog on each tap, filled from the card at the given 0-based index; a
	 * JSONException leaves the remaining fields unset, but the dialog still shows.
	 */
	private void initInfoDialog(int index){
		final Dialog infoDialog = new Dialog(this);
		View contentView = LayoutInflater.from(this).inflate(R.layout.zh_yhk_info_layout, null);
		infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		infoDialog.setContentView(contentView);
		
		try {
			
			TextView zh_yhk_info_khyh = (TextView) contentView.findViewById(R.id.zh_yhk_info_khyh);
			zh_yhk_info_khyh.setText("开户银行："+User.userBankCard.getJSONArray("card").getJSONObject(index).optString("bankid"));
			TextView zh_yhk_info_khr = (TextView) contentView.findViewById(R.id.zh_yhk_info_khr);
			zh_yhk_info_khr.setText("开户人："+User.userBankCard.optString("truename"));
			TextView zh_yhk_info_khdq = (TextView) contentView.findViewById(R.id.zh_yhk_info_khdq);
			zh_yhk_info_khdq.setText("开户地区："+User.userBankCard.getJSONArray("card").getJSONObject(index).optString("bank_p")+"-"+User.userBankCard.getJSONArray("card").getJSONObject(index).optString("bank_c"));
			TextView zh_yhk_info_khwd = (TextView) contentView.findViewById(R.id.zh_yhk_info_khwd);
			zh_yhk_info_khwd.setText("开户网点："+User.userBankCard.getJSONArray("card").getJSONObject(index).optString("bankdetail"));
			TextView zh_yhk_info_yhkh = (TextView) contentView.findViewById(R.id.zh_yhk_info_yhkh);
			// The detail view reads "cardnumber1", while the list row shows "cardnumber".
			zh_yhk_info_yhkh.setText("银行卡号："+User.userBankCard.getJSONArray("card").getJSONObject(index).optString("cardnumber1"));
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		Button zh_yhk_info_qd = (Button) contentView.findViewById(R.id.zh_yhk_info_qd);
		zh_yhk_info_qd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				infoDialog.dismiss();
			}
		});
		infoDialog.show();
	}
	
	/**
	 * Replaces addInfoDialog with a new instance bound to the current bank list, holder name and
	 * province data; it throws if "bank" is absent from User.userBankCard.
	 */
	private void initAddInfoDialog() throws JSONException{
		addInfoDialog = new Dialog(this);
		View contentView = LayoutInflater.from(this).inflate(R.layout.zh_yhk_add_layout, null);
		addInfoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		addInfoDialog.setContentView(contentView);
		
		final Spinner zh_yhk_tjyhk_info_khyh = (Spinner) contentView.findViewById(R.id.zh_yhk_tjyhk_info_khyh);
		List<String> bankS = new ArrayList<String>();
		// Spinner positions follow the "bank" array order, and the submit sends the selected
		// position, so both lists must stay in the same order.
		for (int i = 0; i < User.userBankCard.getJSONArray("bank").length(); i++) {
			bankS.add(User.userBankCard.getJSONArray("bank").optString(i));
		}
		zh_yhk_tjyhk_info_khyh.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, bankS));
		
		TextView zh_yhk_tjyhk_info_khr = (TextView) contentView.findViewById(R.id.zh_yhk_tjyhk_info_khr);
		zh_yhk_tjyhk_info_khr.setText(User.userBankCard.optString("truename"));
		final Spinner zh_yhk_tjyhk_info_sf = (Spinner) contentView.findViewById(R.id.zh_yhk_tjyhk_info_sf);
		final Spinner zh_yhk_tjyhk_info_cs = (Spinner) contentView.findViewById(R.id.zh_yhk_tjyhk_info_cs);
		
		List<String> sf = new ArrayList<String>();
		
		for (int i = 0; i < ssJsonArray.length(); i++) {
			sf.add(ssJsonArray.getJSONObject(i).optString("name"));
		}
		zh_yhk_tjyhk_info_sf.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, sf));
		
		// Each province selection replaces sssJsonArray and the city spinner's adapter with that
		// province's "cities" list.
		zh_yhk_tjyhk_info_sf.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
				try {
					sssJsonArray = ssJsonArray.getJSONObject(position).getJSONArray("cities");
					List<String> cs = new ArrayList<String>();
					for (int i = 0; i < ssJsonArray.getJSONObject(position).getJSONArray("cities").length(); i++) {
						cs.add(ssJsonArray.getJSONObject(position).getJSONArray("cities").optString(i));
						zh_yhk_tjyhk_info_cs.setAdapter(new ArrayAdapter<String>(ZhYHKActivity.this, android.R.layout.simple_spinner_item, cs));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }
            
			@Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
		});
		// Preselects fixed positions, and the province selection fires the listener above, which
		// fills the city spinner.
		zh_yhk_tjyhk_info_sf.setSelection(10);
		zh_yhk_tjyhk_info_cs.setSelection(3);
		
		final EditText zh_yhk_tjyhk_info_khwd = (EditText) contentView.findViewById(R.id.zh_yhk_tjyhk_info_khwd);
		final EditText zh_yhk_tjyhk_info_yhkh = (EditText) contentView.findViewById(R.id.zh_yhk_tjyhk_info_yhkh);
		final EditText zh_yhk_tjyhk_info_zfmm = (EditText) contentView.findViewById(R.id.zh_yhk_tjyhk_info_zfmm);
		
		Button zh_yhk_tjyhk_info_qd = (Button) contentView.findViewById(R.id.zh_yhk_tjyhk_info_qd);
		zh_yhk_tjyhk_info_qd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Shown until the handler receives the add result, whatever the code, because
				// handleMessage dismisses it first.
				loadDialog.show();
				new Thread(){
					Message msg = new Message();
					public void run() {
						try {
							// The request gets the bank position, the province name, the city name
							// taken from sssJsonArray at the city spinner's position, and the
							// three typed fields in on-screen order.
							JSONObject addObj = MMDHttpPost.userBankCardAdd(zh_yhk_tjyhk_info_khyh.getSelectedItemPosition(),ssJsonArray.getJSONObject(zh_yhk_tjyhk_info_sf.getSelectedItemPosition()).optString("name"),sssJsonArray.optString(zh_yhk_tjyhk_info_cs.getSelectedItemPosition()),zh_yhk_tjyhk_info_khwd.getText().toString(),zh_yhk_tjyhk_info_yhkh.getText().toString(),zh_yhk_tjyhk_info_zfmm.getText().toString());
							if(addObj.optString("status").equals("true")){
								msg.arg1=2;
								msg.obj=addObj.optString("message");
							}else{
								msg.arg1=3;
								msg.obj=addObj.optString("message");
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
			}
		});
		Button zh_yhk_tjyhk_info_qx = (Button) contentView.findViewById(R.id.zh_yhk_tjyhk_info_qx);
		zh_yhk_tjyhk_info_qx.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addInfoDialog.dismiss();
			}
		});
	}
	
	/**
	 * Keeps the first character and appends one star for each remaining character; for example,
	 * "Lee" has length 3, so the loop runs twice and gives "L**".
	 */
	public String maskName(String name){
		String masked = name.substring(0, 1);
		for (int i = 0; i < name.length()-1; i++) {
			masked = masked+"*";
		}
		return masked;
	}
	
	
	/**
	 * Constructed in onCreate on the main thread, so handleMessage runs there and may touch views
	 * and dialogs.
	 */
	class YHKHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			// Any result hides the loading dialog first, which also covers the add flow that
			// showed it.
			if(loadDialog.isShowing()){
				loadDialog.dismiss();
			}
			switch (msg.arg1) {
			case 0:
				try {
					// Fresh card data has just been stored in User.userBankCard, so the views and
					// the add dialog are rebuilt from it.
					setViewData();
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				break;
			case 2:
				Toast.makeText(ZhYHKActivity.this, msg.obj.toString(), 1000).show();
				addInfoDialog.dismiss();
				// After a successful add the dialog closes and the list is refetched, which in
				// turn rebuilds the add dialog through code 0.
				new thread().start();
				break;
			case 3:
				Toast.makeText(ZhYHKActivity.this, msg.obj.toString(), 1000).show();
				break;
			case 4:
				delDialog.dismiss();
				Toast.makeText(ZhYHKActivity.this, msg.obj.toString(), 1000).show();
				// A successful delete triggers the same refetch so the rows and the card count
				// match the server.
				new thread().start();
				break;
			case 5:
				delDialog.dismiss();
				Toast.makeText(ZhYHKActivity.this, msg.obj.toString(), 1000).show();
				break;
			case 401:
				Toast.makeText(ZhYHKActivity.this, "网络异常", 1000).show();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	}
	
	/**
	 * Fetches the user's card data, stores it in the static User.userBankCard that every view
	 * reads, and reports 0 or 401 to the handler.
	 */
	class thread extends Thread{
		Message msg = new Message();
		public void run() {
			try {
				User.userBankCard = MMDHttpPost.userBankCard();
				this.msg.arg1 = 0;
			} catch (ClientProtocolException e) {
				this.msg.arg1 = 401;
				e.printStackTrace();
			} catch (IOException e) {
				this.msg.arg1 = 401;
				e.printStackTrace();
			} catch (JSONException e) {
				this.msg.arg1 = 401;
				e.printStackTrace();
			}
			// Posts through the activity's handler so that setViewData runs on the main thread,
			// not on this worker.
			ZhYHKActivity.this.handler.sendMessage(this.msg);
			super.run();
		}
	}

}
