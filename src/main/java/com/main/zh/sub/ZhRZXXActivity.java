/*
 * Shows whether the cached user record has identity, mobile and email verified, and runs the
 * multi-step flows that send codes, check them, bind a mobile or email, change one, and submit an
 * identity check. onCreate binds every view, builds one reusable message dialog and starts a
 * worker that loads the user record into User.userPerson. Every worker thread reports back with a
 * single Message whose arg1 is an integer code. The static RZXXHandler turns that code into view
 * changes on the UI thread. A send-code step must come before its check step, because the check
 * reads the 'aa' object from the send reply kept in yzmInfoJsonObject, and a finished flow sets
 * isRZXX so the dialog's confirm button reloads the page.
 */
package com.main.zh.sub;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
 * Description:认证信息Activity
 */
public class ZhRZXXActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static so the static imgUpLoad can post to it. Each onCreate replaces it, so every worker's
     * message goes to whichever instance was created most recently, including after toRZXX has
     * replaced this one.
     */
    private static RZXXHandler handler;

    private ScrollView zh_rzxx_wdrz_view;
    private RelativeLayout zh_rzxx_tosmrz, zh_rzxx_toyxrz, zh_rzxx_tosjrz;
    private RadioButton zh_rzxx_radio_wdrz, zh_rzxx_radio_rzinfo;
    private LinearLayout zh_rzxx_smrz_view;
    private LinearLayout zh_rzxx_smrz_view_yrz, zh_rzxx_smrz_view_wrz;
    private TextView zh_rzxx_smrz_view_wrz_select_img1, zh_rzxx_smrz_view_wrz_select_img2, zh_rzxx_smrz_view_wrz_img1_path, zh_rzxx_smrz_view_wrz_img2_path;
    private Button zh_rzxx_smrz_view_wrz_tj;
    private LinearLayout zh_rzxx_sjrz_view;
    private LinearLayout zh_rzxx_sjrz_view_wrz, zh_rzxx_sjrz_view_bgrz, zh_rzxx_sjrz_view_xsjrz, zh_rzxx_sjrz_view_yrz;
    private LinearLayout zh_rzxx_yxrz_view;
    private LinearLayout zh_rzxx_yxrz_view_wrz, zh_rzxx_yxrz_view_bgrz, zh_rzxx_yxrz_view_xyxrz, zh_rzxx_yxrz_view_yrz;
    private Button zh_rzxx_sjrz_view_wrz_bd, zh_rzxx_sjrz_view_bgrz_yzysj, zh_rzxx_sjrz_view_bgrz_qxbgysj, zh_rzxx_sjrz_view_xsjrz_yzxsj, zh_rzxx_sjrz_view_xsjrz_qxbg, zh_rzxx_yxrz_view_wrz_bd, zh_rzxx_yxrz_view_bgrz_yzyyx, zh_rzxx_yxrz_view_bgrz_qxbg, zh_rzxx_yxrz_view_xyxrz_yzxyx, zh_rzxx_yxrz_view_xyxrz_qxbg, zh_rzxx_yxrz_view_yrz_bgyx;
    private TextView zh_rzxx_sjrz_view_wrz_hqsjyzm, zh_rzxx_sjrz_view_bgrz_hqysjyzm, zh_rzxx_sjrz_view_xsjrz_hqxsjyzm, zh_rzxx_sjrz_view_yrz_bgsj, zh_rzxx_yxrz_view_wrz_hqyxyzm, zh_rzxx_yxrz_view_bgrz_hqyyxyzm, zh_rzxx_yxrz_view_xyxrz_hqxyxyzm, zh_rzxx_smrz_view_wrz_sfzhm, zh_rzxx_smrz_view_wrz_shzt, zh_rzxx_smrz_view_wrz_zsxm, zh_rzxx_sjrz_view_wrz_sjh, zh_rzxx_smrz_view_yrz_sfzhm, zh_rzxx_smrz_view_yrz_shzt, zh_rzxx_smrz_view_yrz_zsxm, zh_rzxx_sjrz_view_wrz_sjyzm, zh_rzxx_sjrz_view_bgrz_ysj, zh_rzxx_sjrz_view_bgrz_ysjyzm, zh_rzxx_sjrz_view_xsjrz_ysj, zh_rzxx_sjrz_view_xsjrz_xsj, zh_rzxx_sjrz_view_xsjrz_xsjyzm, zh_rzxx_yxrz_view_wrz_yx, zh_rzxx_yxrz_view_wrz_yxyzm, zh_rzxx_yxrz_view_bgrz_yyx, zh_rzxx_yxrz_view_bgrz_yyxyzm, zh_rzxx_yxrz_view_xyxrz_yyx, zh_rzxx_yxrz_view_xyxrz_xyx, zh_rzxx_yxrz_view_xyxrz_xyxyzm, zh_rzxx_sjrz_view_yrz_yzsj, zh_rzxx_sjrz_view_yrz_shzt, zh_rzxx_yxrz_view_yrz_yzyx, zh_rzxx_yxrz_view_yrz_shzt;
    private Button zh_rzxx_fh;
    private TextView zh_rzxx_smrz, zh_rzxx_yxrz, zh_rzxx_sjrz;
    /**
     * Holds the reply of the most recent send-code request from any flow, mobile or email, bind or
     * change. Check steps pass its 'aa' object's code, time and value back to the server with the
     * typed code. It is null until the first send, and that null is the only thing most check
     * buttons test, so a reply from one flow is accepted by another flow's check button.
     */
    private JSONObject yzmInfoJsonObject;
    /**
     * infoDialog is built once in onCreate and shows both the wait text and the server reply.
     * loadDialog is created only when the submit button is pressed, so it stays null until then;
     * the 401 branch null-checks it, while codes 29 and 30 depend on the submit branch having
     * created it.
     */
    private Dialog infoDialog, loadDialog;
    private Button zh_rzxx_dialog_qd;
    private TextView zh_rzxx_dialog_msg;
    private View contentView;
    /**
     * Becomes true only in handler codes 7, 13, 17, 25 and 27, the codes that end a flow
     * successfully. The dialog's confirm button reads it to choose between reloading the page and
     * just closing the dialog.
     */
    private boolean isRZXX = false;
    // Selected image paths
    public static String img1 = "", img2 = "";

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // App.isBack ends up false only when the screen is on and
        // User.isApplicationBroughtToBackground returns false for this context. In every other
        // case, screen off or app reported in background, it is set to true.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (pm.isScreenOn() && !User.isApplicationBroughtToBackground(this)) {

            if (pm.isScreenOn() && !User.isApplicationBroughtToBackground(this)) {
                App.isBack = false;
            }
        } else {

            App.isBack = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or every lookup would return
        // null and the listener registrations would throw.
        this.setContentView(R.layout.zh_rzxx_layout);
        // Add to AppManager
        AppManager.getAppManager().addActivity(this);

        // Create handler
        handler = new RZXXHandler();

        // Init Dialog
        infoDialog = new Dialog(this);
        // One dialog serves every network step. The click branches hide its confirm button and
        // show a wait text, and the handler makes the button visible again with the server
        // message, so the button is only offered once a result is shown.
        contentView = LayoutInflater.from(this).inflate(R.layout.zh_rzxx_dialog_layout, null);
        infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        infoDialog.setContentView(contentView);
        zh_rzxx_dialog_qd = (Button) contentView.findViewById(R.id.zh_rzxx_dialog_qd);
        // With isRZXX set, toRZXX starts a fresh instance and finishes this one, so the new
        // onCreate refetches the user record and the summary reflects the new binding. Otherwise
        // only the dialog closes and the current panel, with whatever was typed, stays as it is.
        zh_rzxx_dialog_qd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If authentication succeeded, reopen this page
                if (isRZXX) {
                    toRZXX();
                }
                infoDialog.dismiss();
            }
        });
        zh_rzxx_dialog_msg = (TextView) contentView.findViewById(R.id.zh_rzxx_dialog_msg);

        // Get all widget from layout
        zh_rzxx_fh = (Button) findViewById(R.id.zh_rzxx_fh);
        // Every clickable view registers this activity as its listener, and onClick tells them
        // apart by view id. Adding a button therefore needs both a registration here and a case in
        // onClick.
        zh_rzxx_fh.setOnClickListener(this);
        zh_rzxx_smrz = (TextView) findViewById(R.id.zh_rzxx_smrz);
        zh_rzxx_tosmrz = (RelativeLayout) findViewById(R.id.zh_rzxx_tosmrz);
        zh_rzxx_tosmrz.setOnClickListener(this);
        zh_rzxx_yxrz = (TextView) findViewById(R.id.zh_rzxx_yxrz);
        zh_rzxx_toyxrz = (RelativeLayout) findViewById(R.id.zh_rzxx_toyxrz);
        zh_rzxx_toyxrz.setOnClickListener(this);
        zh_rzxx_sjrz = (TextView) findViewById(R.id.zh_rzxx_sjrz);
        zh_rzxx_tosjrz = (RelativeLayout) findViewById(R.id.zh_rzxx_tosjrz);
        zh_rzxx_tosjrz.setOnClickListener(this);
        zh_rzxx_radio_wdrz = (RadioButton) findViewById(R.id.zh_rzxx_radio_wdrz);
        zh_rzxx_radio_wdrz.setOnClickListener(this);
        zh_rzxx_radio_rzinfo = (RadioButton) findViewById(R.id.zh_rzxx_radio_rzinfo);
        // The summary scroll view stays hidden until setViewData makes it visible after the fetch
        // succeeds. The panel branches in onClick hide it again, and the first radio button brings
        // it back.
        zh_rzxx_wdrz_view = (ScrollView) findViewById(R.id.zh_rzxx_wdrz_view);
        // Each of the three panels holds several sub-layouts for different states, and onClick and
        // the handler show exactly one sub-layout of a panel at a time by toggling VISIBLE and
        // GONE.
        zh_rzxx_smrz_view = (LinearLayout) findViewById(R.id.zh_rzxx_smrz_view);
        // 已认证
        zh_rzxx_smrz_view_yrz = (LinearLayout) findViewById(R.id.zh_rzxx_smrz_view_yrz);
        zh_rzxx_smrz_view_yrz_zsxm = (TextView) findViewById(R.id.zh_rzxx_smrz_view_yrz_zsxm);
        zh_rzxx_smrz_view_yrz_sfzhm = (TextView) findViewById(R.id.zh_rzxx_smrz_view_yrz_sfzhm);
        zh_rzxx_smrz_view_yrz_shzt = (TextView) findViewById(R.id.zh_rzxx_smrz_view_yrz_shzt);
        // 未认证
        zh_rzxx_smrz_view_wrz = (LinearLayout) findViewById(R.id.zh_rzxx_smrz_view_wrz);
        zh_rzxx_smrz_view_wrz_zsxm = (TextView) findViewById(R.id.zh_rzxx_smrz_view_wrz_zsxm);
        zh_rzxx_smrz_view_wrz_sfzhm = (TextView) findViewById(R.id.zh_rzxx_smrz_view_wrz_sfzhm);
        zh_rzxx_smrz_view_wrz_shzt = (TextView) findViewById(R.id.zh_rzxx_smrz_view_wrz_shzt);
        zh_rzxx_smrz_view_wrz_select_img1 = (TextView) findViewById(R.id.zh_rzxx_smrz_view_wrz_select_img1);
        zh_rzxx_smrz_view_wrz_select_img1.setOnClickListener(this);
        zh_rzxx_smrz_view_wrz_select_img2 = (TextView) findViewById(R.id.zh_rzxx_smrz_view_wrz_select_img2);
        zh_rzxx_smrz_view_wrz_select_img2.setOnClickListener(this);
        zh_rzxx_smrz_view_wrz_img1_path = (TextView) findViewById(R.id.zh_rzxx_smrz_view_wrz_img1_path);
        zh_rzxx_smrz_view_wrz_img2_path = (TextView) findViewById(R.id.zh_rzxx_smrz_view_wrz_img2_path);
        zh_rzxx_smrz_view_wrz_tj = (Button) findViewById(R.id.zh_rzxx_smrz_view_wrz_tj);
        zh_rzxx_smrz_view_wrz_tj.setOnClickListener(this);
        zh_rzxx_sjrz_view = (LinearLayout) findViewById(R.id.zh_rzxx_sjrz_view);
        // 未认证
        zh_rzxx_sjrz_view_wrz = (LinearLayout) findViewById(R.id.zh_rzxx_sjrz_view_wrz);
        zh_rzxx_sjrz_view_wrz_sjh = (TextView) findViewById(R.id.zh_rzxx_sjrz_view_wrz_sjh);
        zh_rzxx_sjrz_view_wrz_sjyzm = (TextView) findViewById(R.id.zh_rzxx_sjrz_view_wrz_sjyzm);
        zh_rzxx_sjrz_view_wrz_hqsjyzm = (TextView) findViewById(R.id.zh_rzxx_sjrz_view_wrz_hqsjyzm);
        zh_rzxx_sjrz_view_wrz_hqsjyzm.setOnClickListener(this);
        zh_rzxx_sjrz_view_wrz_bd = (Button) findViewById(R.id.zh_rzxx_sjrz_view_wrz_bd);
        zh_rzxx_sjrz_view_wrz_bd.setOnClickListener(this);
        // 变更手机
        zh_rzxx_sjrz_view_bgrz = (LinearLayout) findViewById(R.id.zh_rzxx_sjrz_view_bgrz);
        zh_rzxx_sjrz_view_bgrz_ysj = (TextView) findViewById(R.id.zh_rzxx_sjrz_view_bgrz_ysj);
        zh_rzxx_sjrz_view_bgrz_ysjyzm = (TextView) findViewById(R.id.zh_rzxx_sjrz_view_bgrz_ysjyzm);
        zh_rzxx_sjrz_view_bgrz_hqysjyzm = (TextView) findViewById(R.id.zh_rzxx_sjrz_view_bgrz_hqysjyzm);
        zh_rzxx_sjrz_view_bgrz_hqysjyzm.setOnClickListener(this);
        zh_rzxx_sjrz_view_bgrz_yzysj = (Button) findViewById(R.id.zh_rzxx_sjrz_view_bgrz_yzysj);
        zh_rzxx_sjrz_view_bgrz_yzysj.setOnClickListener(this);
        zh_rzxx_sjrz_view_bgrz_qxbgysj = (Button) findViewById(R.id.zh_rzxx_sjrz_view_bgrz_qxbgysj);
        zh_rzxx_sjrz_view_bgrz_qxbgysj.setOnClickListener(this);
        // 新手机验证
        zh_rzxx_sjrz_view_xsjrz = (LinearLayout) findViewById(R.id.zh_rzxx_sjrz_view_xsjrz);
        zh_rzxx_sjrz_view_xsjrz_ysj = (TextView) findViewById(R.id.zh_rzxx_sjrz_view_xsjrz_ysj);
        zh_rzxx_sjrz_view_xsjrz_xsj = (TextView) findViewById(R.id.zh_rzxx_sjrz_view_xsjrz_xsj);
        zh_rzxx_sjrz_view_xsjrz_xsjyzm = (TextView) findViewById(R.id.zh_rzxx_sjrz_view_xsjrz_xsjyzm);
        zh_rzxx_sjrz_view_xsjrz_hqxsjyzm = (TextView) findViewById(R.id.zh_rzxx_sjrz_view_xsjrz_hqxsjyzm);
        zh_rzxx_sjrz_view_xsjrz_hqxsjyzm.setOnClickListener(this);
        zh_rzxx_sjrz_view_xsjrz_yzxsj = (Button) findViewById(R.id.zh_rzxx_sjrz_view_xsjrz_yzxsj);
        zh_rzxx_sjrz_view_xsjrz_yzxsj.setOnClickListener(this);
        zh_rzxx_sjrz_view_xsjrz_qxbg = (Button) findViewById(R.id.zh_rzxx_sjrz_view_xsjrz_qxbg);
        zh_rzxx_sjrz_view_xsjrz_qxbg.setOnClickListener(this);
        // 已认证
        zh_rzxx_sjrz_view_yrz = (LinearLayout) findViewById(R.id.zh_rzxx_sjrz_view_yrz);
        zh_rzxx_sjrz_view_yrz_yzsj = (TextView) findViewById(R.id.zh_rzxx_sjrz_view_yrz_yzsj);
        zh_rzxx_sjrz_view_yrz_shzt = (TextView) findViewById(R.id.zh_rzxx_sjrz_view_yrz_shzt);
        zh_rzxx_sjrz_view_yrz_bgsj = (TextView) findViewById(R.id.zh_rzxx_sjrz_view_yrz_bgsj);
        zh_rzxx_sjrz_view_yrz_bgsj.setOnClickListener(this);
        zh_rzxx_yxrz_view = (LinearLayout) findViewById(R.id.zh_rzxx_yxrz_view);
        // 未认证
        zh_rzxx_yxrz_view_wrz = (LinearLayout) findViewById(R.id.zh_rzxx_yxrz_view_wrz);
        zh_rzxx_yxrz_view_wrz_yx = (TextView) findViewById(R.id.zh_rzxx_yxrz_view_wrz_yx);
        zh_rzxx_yxrz_view_wrz_yxyzm = (TextView) findViewById(R.id.zh_rzxx_yxrz_view_wrz_yxyzm);
        zh_rzxx_yxrz_view_wrz_hqyxyzm = (TextView) findViewById(R.id.zh_rzxx_yxrz_view_wrz_hqyxyzm);
        zh_rzxx_yxrz_view_wrz_hqyxyzm.setOnClickListener(this);
        zh_rzxx_yxrz_view_wrz_bd = (Button) findViewById(R.id.zh_rzxx_yxrz_view_wrz_bd);
        zh_rzxx_yxrz_view_wrz_bd.setOnClickListener(this);
        // 变更邮箱
        zh_rzxx_yxrz_view_bgrz = (LinearLayout) findViewById(R.id.zh_rzxx_yxrz_view_bgrz);
        zh_rzxx_yxrz_view_bgrz_yyx = (TextView) findViewById(R.id.zh_rzxx_yxrz_view_bgrz_yyx);
        zh_rzxx_yxrz_view_bgrz_yyxyzm = (TextView) findViewById(R.id.zh_rzxx_yxrz_view_bgrz_yyxyzm);
        zh_rzxx_yxrz_view_bgrz_hqyyxyzm = (TextView) findViewById(R.id.zh_rzxx_yxrz_view_bgrz_hqyyxyzm);
        zh_rzxx_yxrz_view_bgrz_hqyyxyzm.setOnClickListener(this);
        zh_rzxx_yxrz_view_bgrz_yzyyx = (Button) findViewById(R.id.zh_rzxx_yxrz_view_bgrz_yzyyx);
        zh_rzxx_yxrz_view_bgrz_yzyyx.setOnClickListener(this);
        zh_rzxx_yxrz_view_bgrz_qxbg = (Button) findViewById(R.id.zh_rzxx_yxrz_view_bgrz_qxbg);
        zh_rzxx_yxrz_view_bgrz_qxbg.setOnClickListener(this);
        // 新邮箱验证
        zh_rzxx_yxrz_view_xyxrz = (LinearLayout) findViewById(R.id.zh_rzxx_yxrz_view_xyxrz);
        zh_rzxx_yxrz_view_xyxrz_yyx = (TextView) findViewById(R.id.zh_rzxx_yxrz_view_xyxrz_yyx);
        zh_rzxx_yxrz_view_xyxrz_xyx = (TextView) findViewById(R.id.zh_rzxx_yxrz_view_xyxrz_xyx);
        zh_rzxx_yxrz_view_xyxrz_xyxyzm = (TextView) findViewById(R.id.zh_rzxx_yxrz_view_xyxrz_xyxyzm);
        zh_rzxx_yxrz_view_xyxrz_hqxyxyzm = (TextView) findViewById(R.id.zh_rzxx_yxrz_view_xyxrz_hqxyxyzm);
        zh_rzxx_yxrz_view_xyxrz_hqxyxyzm.setOnClickListener(this);
        zh_rzxx_yxrz_view_xyxrz_yzxyx = (Button) findViewById(R.id.zh_rzxx_yxrz_view_xyxrz_yzxyx);
        zh_rzxx_yxrz_view_xyxrz_yzxyx.setOnClickListener(this);
        zh_rzxx_yxrz_view_xyxrz_qxbg = (Button) findViewById(R.id.zh_rzxx_yxrz_view_xyxrz_qxbg);
        zh_rzxx_yxrz_view_xyxrz_qxbg.setOnClickListener(this);
        // 已认证
        zh_rzxx_yxrz_view_yrz = (LinearLayout) findViewById(R.id.zh_rzxx_yxrz_view_yrz);
        zh_rzxx_yxrz_view_yrz_yzyx = (TextView) findViewById(R.id.zh_rzxx_yxrz_view_yrz_yzyx);
        zh_rzxx_yxrz_view_yrz_shzt = (TextView) findViewById(R.id.zh_rzxx_yxrz_view_yrz_shzt);
        zh_rzxx_yxrz_view_yrz_bgyx = (Button) findViewById(R.id.zh_rzxx_yxrz_view_yrz_bgyx);
        // All views are bound and registered before the fetch worker starts, so when code 1
        // reaches the handler every view that setViewData touches already exists.
        zh_rzxx_yxrz_view_yrz_bgyx.setOnClickListener(this);

        // Load user info
        new thread().start();
    }

    /**
     * 重新打开认证信息页
     */
    public void toRZXX() {
        // Starts a new instance of this activity first and then finishes the current one. The new
        // onCreate replaces the static handler and refetches the user record, which also resets
        // yzmInfoJsonObject, isRZXX and every typed field. The confirm button uses it after a
        // finished flow, and every cancel button uses it to drop a half-done change.
        Intent toRZXX = new Intent(ZhRZXXActivity.this, ZhRZXXActivity.class);
        startActivity(toRZXX);
        finish();
    }

    /**
     * 设置认证信息
     *
     * @throws JSONException
     */
    private void setViewData() throws JSONException {
        // Called only from handler code 1, after the fetch worker has stored a reply with status
        // "true". If the reply has no 'user' object, getJSONObject throws, the handler logs the
        // error, and the summary stays visible with the layout's default labels.
        zh_rzxx_wdrz_view.setVisibility(View.VISIBLE);
        // identitybind maps 0 to 未认证, 1 to 已认证, 2 to 审核中 and any other value to 审核失败. optInt
        // returns 0 for a missing key, so a record without it shows as 未认证. Only the verified case
        // recolors the label, white text on rgb(47, 168, 215).
        switch (User.userPerson.getJSONObject("user").optInt("identitybind")) {
            case 0:
                zh_rzxx_smrz.setText(" 未认证 ");
                break;
            case 1:
                zh_rzxx_smrz.setText(" 已认证 ");
                zh_rzxx_smrz.setTextColor(Color.WHITE);
                zh_rzxx_smrz.setBackgroundColor(Color.rgb(47, 168, 215));
                break;
            case 2:
                zh_rzxx_smrz.setText(" 审核中 ");
                break;
            default:
                zh_rzxx_smrz.setText(" 审核失败 ");
                break;
        }
        // Mobile and email are compared as the string "1". Any other value, including a missing
        // key for which optString returns "", shows 未认证 with the layout's default colors.
        if (User.userPerson.getJSONObject("user").optString("mobilebind").equals("1")) {
            zh_rzxx_sjrz.setText(" 已认证 ");
            zh_rzxx_sjrz.setTextColor(Color.WHITE);
            zh_rzxx_sjrz.setBackgroundColor(Color.rgb(47, 168, 215));
        } else {
            zh_rzxx_sjrz.setText(" 未认证 ");
        }

        if (User.userPerson.getJSONObject("user").optString("emailif").equals("1")) {
            zh_rzxx_yxrz.setText(" 已认证 ");
            zh_rzxx_yxrz.setTextColor(Color.WHITE);
            zh_rzxx_yxrz.setBackgroundColor(Color.rgb(47, 168, 215));
        } else {
            zh_rzxx_yxrz.setText(" 未认证 ");
        }
    }

    /**
     * 获取用户信息线程
     */
    class thread extends Thread {
        /**
         * The Message is created when the thread object is constructed and filled in during run,
         * so each instance sends exactly one message. The anonymous subclasses in onClick override
         * run without calling this version, so they never fetch the user record; each one declares
         * its own msg field, which hides this one.
         */
        Message msg = new Message();

        @Override
        public void run() {
            try {
                //提交获取用户信息的请求
                User.userPerson = MMDHttpPost.userPerson();
                // A status of "true" gives code 1, which fills the summary, and anything else
                // gives code 2, which shows a toast. Protocol, I/O and JSON failures give 401. Any
                // other exception leaves arg1 at 0, which falls into the handler's default branch
                // and changes nothing.
                if (User.userPerson.optString("status").equals("true")) {
                    msg.arg1 = 1;
                } else {
                    msg.arg1 = 2;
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
            } catch (Exception e) {
                e.printStackTrace();
            }
            // handler is read at send time, not at start time. A reply that arrives after toRZXX
            // is therefore handled by the newer instance.
            handler.sendMessage(msg);
            // Thread.run on a thread built without a Runnable does nothing, so the send above is
            // the last effect of this worker.
            super.run();
        }
    }

    public void updateInfo(String username) {
    }

    /**
     * Handler类
     */
    class RZXXHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // The handler was created in onCreate on the main thread, so this runs on the UI
            // thread and may touch views. Codes come in success/failure pairs: 3/4 send and 5/6
            // check for the old mobile, 9/10 send and 7/8 check for the new mobile, 11/12 and
            // 13/14 for binding a mobile, 15/16 and 17/18 for binding an email, 19/20 and 21/22
            // for the old email, 23/24 and 25/26 for the new email, 27/28 image upload, 29/30
            // identity check, and 401 for caught exceptions.
            switch (msg.arg1) {
                case 1:
                    //set View Data
                    try {
                        setViewData();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    Toast.makeText(ZhRZXXActivity.this, "信息获取失败", 1000).show();
                    break;
                // A successful send starts MyCountTimer on the exact button that was pressed for
                // that flow, and a failed send only shows the message. For codes 3 to 28 the
                // senders always put an optString result, never null, in msg.obj, so
                // msg.obj.toString is always safe to call here.
                case 3:   //发送手机验证码成功
                    new MyCountTimer(zh_rzxx_sjrz_view_bgrz_hqysjyzm).start();
                    zh_rzxx_dialog_qd.setVisibility(View.VISIBLE);
                    zh_rzxx_dialog_msg.setText(msg.obj.toString());
                    break;
                case 4:   //发送手机验证码失败
                    zh_rzxx_dialog_qd.setVisibility(View.VISIBLE);
                    zh_rzxx_dialog_msg.setText(msg.obj.toString());
                    break;
                // When the old number passes its check, the change sub-layout is swapped for the
                // new-number sub-layout. That sub-layout's old-number field is filled from the
                // cached 'mobile', so the user sees which number is being replaced.
                case 5:   //验证手机验证码成功
                    zh_rzxx_dialog_qd.setVisibility(View.VISIBLE);
                    //设置新手机
                    try {
                        zh_rzxx_sjrz_view_xsjrz_ysj.setText(User.userPerson.getJSONObject("user").optString("mobile"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    zh_rzxx_sjrz_view_bgrz.setVisibility(View.GONE);
                    zh_rzxx_sjrz_view_xsjrz.setVisibility(View.VISIBLE);
                    zh_rzxx_dialog_msg.setText(msg.obj.toString());
                    break;
                case 6:  //验证手机验证码失败
                    zh_rzxx_dialog_qd.setVisibility(View.VISIBLE);
                    zh_rzxx_dialog_msg.setText(msg.obj.toString());
                    break;
                // Codes 7, 13, 17 and 25 end a flow. Setting isRZXX makes the confirm button
                // reload the page so the summary is refetched rather than patched in place.
                case 7:
                    zh_rzxx_dialog_qd.setVisibility(View.VISIBLE);
                    isRZXX = true;
                    zh_rzxx_dialog_msg.setText(msg.obj.toString());
                    break;
                case 8:
                    zh_rzxx_dialog_qd.setVisibility(View.VISIBLE);
                    zh_rzxx_dialog_msg.setText(msg.obj.toString());
                    break;
                case 9:  //发送新手机验证码成功
                    new MyCountTimer(zh_rzxx_sjrz_view_xsjrz_hqxsjyzm).start();
                    zh_rzxx_dialog_qd.setVisibility(View.VISIBLE);
                    zh_rzxx_dialog_msg.setText(msg.obj.toString());
                    break;
                case 10: //发送新手机验证码失败
                    zh_rzxx_dialog_qd.setVisibility(View.VISIBLE);
                    zh_rzxx_dialog_msg.setText(msg.obj.toString());
                    break;
                case 11:  //发送手机验证码成功
                    new MyCountTimer(zh_rzxx_sjrz_view_wrz_hqsjyzm).start();
                    zh_rzxx_dialog_qd.setVisibility(View.VISIBLE);
                    zh_rzxx_dialog_msg.setText(msg.obj.toString());
                    break;
                case 12: //发送手机验证码失败
                    zh_rzxx_dialog_qd.setVisibility(View.VISIBLE);
                    zh_rzxx_dialog_msg.setText(msg.obj.toString());
                    break;
                case 13:
                    zh_rzxx_dialog_qd.setVisibility(View.VISIBLE);
                    isRZXX = true;
                    zh_rzxx_dialog_msg.setText(msg.obj.toString());
                    break;
                case 14:
                    zh_rzxx_dialog_qd.setVisibility(View.VISIBLE);
                    zh_rzxx_dialog_msg.setText(msg.obj.toString());
                    break;
                case 15:  //发送邮箱验证码成功
                    new MyCountTimer(zh_rzxx_yxrz_view_wrz_hqyxyzm).start();
                    zh_rzxx_dialog_qd.setVisibility(View.VISIBLE);
                    zh_rzxx_dialog_msg.setText(msg.obj.toString());
                    break;
                case 16: //发送邮箱验证码失败
                    zh_rzxx_dialog_qd.setVisibility(View.VISIBLE);
                    zh_rzxx_dialog_msg.setText(msg.obj.toString());
                    break;
                case 17:
                    zh_rzxx_dialog_qd.setVisibility(View.VISIBLE);
                    isRZXX = true;
                    zh_rzxx_dialog_msg.setText(msg.obj.toString());
                    break;
                case 18:
                    zh_rzxx_dialog_qd.setVisibility(View.VISIBLE);
                    zh_rzxx_dialog_msg.setText(msg.obj.toString());
                    break;
                case 19:  //发送邮箱验证码成功
                    new MyCountTimer(zh_rzxx_yxrz_view_bgrz_hqyyxyzm).start();
                    zh_rzxx_dialog_qd.setVisibility(View.VISIBLE);
                    zh_rzxx_dialog_msg.setText(msg.obj.toString());
                    break;
                case 20: //发送邮箱验证码失败
                    zh_rzxx_dialog_qd.setVisibility(View.VISIBLE);
                    zh_rzxx_dialog_msg.setText(msg.obj.toString());
                    break;
                case 21:  //验证邮箱验证码成功
                    zh_rzxx_dialog_qd.setVisibility(View.VISIBLE);
                    //设置新邮箱
                    try {
                        zh_rzxx_yxrz_view_xyxrz_yyx.setText(User.userPerson.getJSONObject("user").optString("email"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    zh_rzxx_yxrz_view_bgrz.setVisibility(View.GONE);
                    zh_rzxx_yxrz_view_xyxrz.setVisibility(View.VISIBLE);
                    zh_rzxx_dialog_msg.setText(msg.obj.toString());
                    break;
                case 22: //验证邮箱验证码失败
                    zh_rzxx_dialog_qd.setVisibility(View.VISIBLE);
                    zh_rzxx_dialog_msg.setText(msg.obj.toString());
                    break;
                case 23:  //发送新邮箱验证码成功
                    new MyCountTimer(zh_rzxx_yxrz_view_xyxrz_hqxyxyzm).start();
                    zh_rzxx_dialog_qd.setVisibility(View.VISIBLE);
                    zh_rzxx_dialog_msg.setText(msg.obj.toString());
                    break;
                case 24: //发送新邮箱验证码失败
                    zh_rzxx_dialog_qd.setVisibility(View.VISIBLE);
                    zh_rzxx_dialog_msg.setText(msg.obj.toString());
                    break;
                case 25:
                    zh_rzxx_dialog_qd.setVisibility(View.VISIBLE);
                    isRZXX = true;
                    zh_rzxx_dialog_msg.setText(msg.obj.toString());
                    break;
                case 26:
                    zh_rzxx_dialog_qd.setVisibility(View.VISIBLE);
                    zh_rzxx_dialog_msg.setText(msg.obj.toString());
                    break;
                // Codes 27 and 28 are posted by the static imgUpLoad, which no click in this class
                // opens a dialog for, so these branches show infoDialog themselves before setting
                // the text.
                case 27:
                    infoDialog.show();
                    zh_rzxx_dialog_qd.setVisibility(View.VISIBLE);
                    isRZXX = true;
                    zh_rzxx_dialog_msg.setText(msg.obj.toString());
                    break;
                case 28:
                    infoDialog.show();
                    zh_rzxx_dialog_qd.setVisibility(View.VISIBLE);
                    zh_rzxx_dialog_msg.setText(msg.obj.toString());
                    break;
                // Only the submit branch creates loadDialog and starts IdentifyThread, the sole
                // sender of 29 and 30, so loadDialog is non-null whenever these codes arrive.
                case 29:// 身份信息审核识别成功
                    if (loadDialog.isShowing()) {
                        loadDialog.dismiss();
                    }

                    try {
                        // Patches the cached record instead of refetching. The string "1" matches
                        // the optString comparison in the panel branch, and optInt in setViewData
                        // reads it as 1, so both views treat the identity as verified until the
                        // next fetch.
                        User.userPerson.getJSONObject("user").put("identitybind", "1");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    zh_rzxx_smrz_view_yrz.setVisibility(View.VISIBLE);
                    zh_rzxx_smrz_view_wrz.setVisibility(View.GONE);
                    try {
                        zh_rzxx_smrz_view_yrz_zsxm.setText("真实姓名：" + User.userPerson.getJSONObject("user").optString("truename"));
                        zh_rzxx_smrz_view_yrz_sfzhm.setText("身份证号码：" + User.userPerson.getJSONObject("user").optString("identity"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    zh_rzxx_smrz_view_yrz_shzt.setText("已认证");
                    zh_rzxx_smrz.setText(" 已认证 ");
                    zh_rzxx_smrz.setTextColor(Color.WHITE);
                    zh_rzxx_smrz.setBackgroundColor(Color.rgb(47, 168, 215));

                    // The toast follows the panel update, so the verified sub-layout is already
                    // showing when the server message appears.
                    if (msg.obj != null)
                        Toast.makeText(ZhRZXXActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                    break;
                case 30:// 身份信息审核识别失败
                    if (loadDialog.isShowing()) {
                        loadDialog.dismiss();
                    }

                    if (msg.obj != null)
                        Toast.makeText(ZhRZXXActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                    break;
                // 401 can come from any worker, so this branch closes whichever dialog is open.
                // loadDialog needs the null check because only the submit button creates it, while
                // infoDialog always exists after onCreate.
                case 401:// 网络或其他异常
                    if (infoDialog.isShowing()) {
                        infoDialog.dismiss();
                    }
                    if (loadDialog != null && loadDialog.isShowing()) {
                        loadDialog.dismiss();
                    }
                    Toast.makeText(ZhRZXXActivity.this, "网络或者其他异常", 1000).show();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    }


    @Override
    public void onClick(View v) {
        // Every network case follows the same order: hide the confirm button, show the dialog with
        // a wait text, then start a worker whose result code the handler turns into dialog text.
        // Check cases first return early with a toast when their precondition fails, and in that
        // case no dialog is shown.
        switch (v.getId()) {
            case R.id.zh_rzxx_fh:// 返回按钮
                finish();
                break;
            // Returns to the summary and hides all three panels. It also clears the second radio's
            // label, which each panel branch sets to that panel's name.
            case R.id.zh_rzxx_radio_wdrz:
                zh_rzxx_wdrz_view.setVisibility(View.VISIBLE);
                zh_rzxx_smrz_view.setVisibility(View.GONE);
                zh_rzxx_sjrz_view.setVisibility(View.GONE);
                zh_rzxx_yxrz_view.setVisibility(View.GONE);
                zh_rzxx_radio_rzinfo.setText("");
                break;
            // The request code, 1 here and 2 below, is the only thing that tells onActivityResult
            // whether to fill img1 and the first path label or img2 and the second.
            case R.id.zh_rzxx_smrz_view_wrz_select_img1:// 选择图片正面
                Intent intent1 = new Intent();
                intent1.setType("image/*");
                intent1.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent1, 1);
                break;
            case R.id.zh_rzxx_smrz_view_wrz_select_img2:// 选择图片反面
                Intent intent2 = new Intent();
                intent2.setType("image/*");
                intent2.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent2, 2);
                break;
            // The worker gets yztruename, yzidentity and id from the cached record. A missing key
            // gives "" through optString. A missing 'user' object is only logged, and the check
            // still starts with "" in each value that was not yet read.
            case R.id.zh_rzxx_smrz_view_wrz_tj:// 认证按钮
                String name = "", identity = "", uid = "";
                try {
                    name = User.userPerson.getJSONObject("user").optString("yztruename");
                    identity = User.userPerson.getJSONObject("user").optString("yzidentity");
                    uid = User.userPerson.getJSONObject("user").optString("id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A new full-screen loading dialog is built on every press and replaces the field.
                // It stays up until handler code 29, 30 or 401 dismisses it.
                loadDialog = new Dialog(this, R.style.Dialog_Fullscreen_NoTitle);
                View contentView = LayoutInflater.from(this).inflate(R.layout.loading_dialog_layout, null);

                loadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                loadDialog.setContentView(contentView);

                loadDialog.show();

                new IdentifyThread(name, identity, uid).start();

                break;
            // Calls userCertEmail with "1" in the fourth argument and nulls for the code fields.
            // The bind case below calls it with null there and passes the typed code plus the
            // stored code, time and value instead. For this call, a status of "1" counts as
            // success.
            case R.id.zh_rzxx_yxrz_view_wrz_hqyxyzm:// 获取邮箱验证码
                zh_rzxx_dialog_qd.setVisibility(View.INVISIBLE);
                zh_rzxx_dialog_msg.setText("验证码发送中，请稍候...");
                infoDialog.show();
                new thread() {
                    Message msg = new Message();

                    @Override
                    public void run() {
                        try {
                            // The reply replaces the shared field whatever its status, so even a
                            // failed send makes yzmInfoJsonObject non-null for the next check
                            // button.
                            yzmInfoJsonObject = MMDHttpPost.userCertEmail(User.userName, User.userPassword, zh_rzxx_yxrz_view_wrz_yx.getText().toString(), "1", null, null, null, null);
                            if (yzmInfoJsonObject.optString("status").equals("1")) {
                                msg.arg1 = 15;
                                msg.obj = yzmInfoJsonObject.optString("message");
                            } else {
                                msg.arg1 = 16;
                                msg.obj = yzmInfoJsonObject.optString("message");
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
                    }

                }.start();
                break;
            case R.id.zh_rzxx_yxrz_view_wrz_bd:// 认证邮箱
                // Only checks that some send reply exists. If the reply has no 'aa', optJSONObject
                // returns null inside run, the resulting exception is caught by the last catch,
                // and the result is reported as 401.
                if (yzmInfoJsonObject == null) {
                    Toast.makeText(this, "请先发送验证码", 1000).show();
                    return;
                }
                zh_rzxx_dialog_qd.setVisibility(View.INVISIBLE);
                zh_rzxx_dialog_msg.setText("验证中，请稍候...");
                infoDialog.show();
                new thread() {
                    Message msg = new Message();

                    @Override
                    public void run() {
                        try {
                            // The address is read again from the same field used for sending, so
                            // editing it between the two steps sends a different address with the
                            // stored code values.
                            JSONObject jsonObject = MMDHttpPost.userCertEmail(User.userName, User.userPassword, zh_rzxx_yxrz_view_wrz_yx.getText().toString(), null, zh_rzxx_yxrz_view_wrz_yxyzm.getText().toString(), yzmInfoJsonObject.optJSONObject("aa").optString("code"),
                                    yzmInfoJsonObject.optJSONObject("aa").optString("time"), yzmInfoJsonObject.optJSONObject("aa").optString("value"));
                            if (jsonObject.optString("status").equals("1")) {
                                msg.arg1 = 17;
                                msg.obj = jsonObject.optString("message");
                            } else {
                                msg.arg1 = 18;
                                msg.obj = jsonObject.optString("message");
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
                        } catch (Exception e) {
                            msg.arg1 = 401;
                            e.printStackTrace();
                        }
                        handler.sendMessage(msg);
                    }

                }.start();
                break;
            // userCertEmail1 takes a mode first: 1 in the send cases, with nulls for the code
            // fields, and 0 in the check cases, with the typed code and the stored code, time and
            // value. New-address cases pass "2" and old-address cases pass "1". For this helper a
            // send succeeds on status "0", while a check succeeds on "1".
            case R.id.zh_rzxx_yxrz_view_xyxrz_hqxyxyzm:// 获取新邮箱验证码
                zh_rzxx_dialog_qd.setVisibility(View.INVISIBLE);
                zh_rzxx_dialog_msg.setText("验证码发送中，请稍候...");
                infoDialog.show();
                new thread() {
                    Message msg = new Message();

                    @Override
                    public void run() {
                        try {
                            yzmInfoJsonObject = MMDHttpPost.userCertEmail1(1, zh_rzxx_yxrz_view_xyxrz_xyx.getText().toString(), null, null, null, null, "2", null);
                            // Status "0" gives 23, which starts MyCountTimer on the new-address
                            // send button. Anything else gives 24.
                            if (yzmInfoJsonObject.optString("status").equals("0")) {
                                msg.arg1 = 23;
                                msg.obj = yzmInfoJsonObject.optString("message");
                            } else {
                                msg.arg1 = 24;
                                msg.obj = yzmInfoJsonObject.optString("message");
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
                    }

                }.start();
                break;
            // Checks both the reply and its 'aa' object before starting, so a send reply without
            // 'aa' stops here with a toast instead of failing inside the worker.
            case R.id.zh_rzxx_yxrz_view_xyxrz_yzxyx:// 验证新邮箱
                if (yzmInfoJsonObject == null || yzmInfoJsonObject.optJSONObject("aa") == null) {
                    Toast.makeText(this, "请先发送验证码", 1000).show();
                    return;
                }
                zh_rzxx_dialog_qd.setVisibility(View.INVISIBLE);
                zh_rzxx_dialog_msg.setText("验证中，请稍候...");
                infoDialog.show();
                new thread() {
                    Message msg = new Message();

                    @Override
                    public void run() {
                        try {
                            // The old address comes from the cached 'yzemail' when it is
                            // non-empty. Otherwise it comes from the change sub-layout's
                            // old-address field, which the change button filled from 'email'. It
                            // is passed last so the server gets both addresses.
                            String yzemail = User.userPerson.getJSONObject("user").optString("yzemail");
                            if (null == yzemail || "".equals(yzemail)) {
                                yzemail = zh_rzxx_yxrz_view_bgrz_yyx.getText().toString();
                            }
                            JSONObject jsonObject = MMDHttpPost.userCertEmail1(0, zh_rzxx_yxrz_view_xyxrz_xyx.getText().toString(), zh_rzxx_yxrz_view_xyxrz_xyxyzm.getText().toString(), yzmInfoJsonObject.optJSONObject("aa").optString("code"),
                                    yzmInfoJsonObject.optJSONObject("aa").optString("time"), yzmInfoJsonObject.optJSONObject("aa").optString("value"), "2", yzemail);

                            if (jsonObject.optString("status").equals("1")) {
                                msg.arg1 = 25;
                                msg.obj = jsonObject.optString("message");
                            } else {
                                msg.arg1 = 26;
                                msg.obj = jsonObject.optString("message");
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
                    }

                }.start();
                break;
            // Every cancel reloads through toRZXX, which discards the partial flow, the stored
            // send reply and anything typed.
            case R.id.zh_rzxx_yxrz_view_xyxrz_qxbg:// 取消变更
                toRZXX();
                break;
            // Sends to the old address, using the same 'yzemail'-then-field fallback as the check.
            // Status "0" gives 19, which starts MyCountTimer on this button.
            case R.id.zh_rzxx_yxrz_view_bgrz_hqyyxyzm:// 获取原邮箱验证码
                zh_rzxx_dialog_qd.setVisibility(View.INVISIBLE);
                zh_rzxx_dialog_msg.setText("验证码发送中，请稍候...");
                infoDialog.show();
                new thread() {
                    Message msg = new Message();

                    @Override
                    public void run() {
                        try {
                            String yzemail = User.userPerson.getJSONObject("user").optString("yzemail");
                            if (null == yzemail || "".equals(yzemail)) {
                                yzemail = zh_rzxx_yxrz_view_bgrz_yyx.getText().toString();
                            }
                            yzmInfoJsonObject = MMDHttpPost.userCertEmail1(1, yzemail, null, null, null, null, "1", null);
                            if (yzmInfoJsonObject.optString("status").equals("0")) {
                                msg.arg1 = 19;
                                msg.obj = yzmInfoJsonObject.optString("message");
                            } else {
                                msg.arg1 = 20;
                                msg.obj = yzmInfoJsonObject.optString("message");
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
                    }

                }.start();
                break;
            // Unlike the new-address check, this guard does not test for 'aa'. A reply without it
            // throws inside run, and the final catch reports that as 401.
            case R.id.zh_rzxx_yxrz_view_bgrz_yzyyx:// 验证原邮箱
                if (yzmInfoJsonObject == null) {
                    Toast.makeText(this, "请先发送验证码", 1000).show();
                    return;
                }
                zh_rzxx_dialog_qd.setVisibility(View.INVISIBLE);
                zh_rzxx_dialog_msg.setText("验证中，请稍候...");
                infoDialog.show();
                new thread() {
                    Message msg = new Message();

                    @Override
                    public void run() {
                        try {
                            // The same fallback as the send step, so the send and the check use
                            // the same address unless 'yzemail' changes in between.
                            String yzemail = User.userPerson.getJSONObject("user").optString("yzemail");
                            if (null == yzemail || "".equals(yzemail)) {
                                yzemail = zh_rzxx_yxrz_view_bgrz_yyx.getText().toString();
                            }
                            JSONObject jsonObject = MMDHttpPost.userCertEmail1(0, yzemail, zh_rzxx_yxrz_view_bgrz_yyxyzm.getText().toString(), yzmInfoJsonObject.optJSONObject("aa").optString("code"),
                                    yzmInfoJsonObject.optJSONObject("aa").optString("time"), yzmInfoJsonObject.optJSONObject("aa").optString("value"), "1", null);
                            if (jsonObject.optString("status").equals("1")) {
                                msg.arg1 = 21;
                                msg.obj = jsonObject.optString("message");
                            } else {
                                msg.arg1 = 22;
                                msg.obj = jsonObject.optString("message");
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
                        } catch (Exception e) {
                            msg.arg1 = 401;
                            e.printStackTrace();
                        }
                        handler.sendMessage(msg);
                    }

                }.start();
                break;
            case R.id.zh_rzxx_yxrz_view_bgrz_qxbg:// 取消变更
                toRZXX();
                break;
            // Swaps the verified sub-layout for the change sub-layout and fills the old address
            // from the cached 'email'. The later old-address steps read this field only when
            // 'yzemail' is empty.
            case R.id.zh_rzxx_yxrz_view_yrz_bgyx:// 变更邮箱
                zh_rzxx_yxrz_view_yrz.setVisibility(View.GONE);
                zh_rzxx_yxrz_view_bgrz.setVisibility(View.VISIBLE);
                try {
                    zh_rzxx_yxrz_view_bgrz_yyx.setText(User.userPerson.getJSONObject("user").optString("email"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Calls regStep2 in the same shape as userCertEmail: "1" in the fourth argument and
            // nulls for the code fields to send, then null there with the typed code and stored
            // values to bind. Status "1" gives 11, which starts MyCountTimer on this button.
            case R.id.zh_rzxx_sjrz_view_wrz_hqsjyzm:// 获取绑定手机验证码
                zh_rzxx_dialog_qd.setVisibility(View.INVISIBLE);
                zh_rzxx_dialog_msg.setText("验证码发送中，请稍候...");
                infoDialog.show();
                new thread() {
                    Message msg = new Message();

                    @Override
                    public void run() {
                        try {
                            // The number comes from the bind field, which the panel branch
                            // prefilled from the cached 'mobile' or left empty for the user to
                            // type.
                            yzmInfoJsonObject = MMDHttpPost.regStep2(User.userName, User.userPassword, zh_rzxx_sjrz_view_wrz_sjh.getText().toString(), "1", null, null, null, null);
                            if (yzmInfoJsonObject.optString("status").equals("1")) {
                                msg.arg1 = 11;
                                msg.obj = yzmInfoJsonObject.optString("message");
                            } else {
                                msg.arg1 = 12;
                                msg.obj = yzmInfoJsonObject.optString("message");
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
                    }

                }.start();
                break;
            // Checks both the reply and 'aa' up front, like the new-address email check. The bind
            // sends the current text of the number field, not necessarily the number the code was
            // sent to.
            case R.id.zh_rzxx_sjrz_view_wrz_bd:// 认证手机
                if (yzmInfoJsonObject == null || yzmInfoJsonObject.optJSONObject("aa") == null) {
                    Toast.makeText(this, "请先发送验证码", 1000).show();
                    return;
                }
                zh_rzxx_dialog_qd.setVisibility(View.INVISIBLE);
                zh_rzxx_dialog_msg.setText("验证中，请稍候...");
                infoDialog.show();
                new thread() {
                    Message msg = new Message();

                    @Override
                    public void run() {
                        try {
                            // Status "1" gives 13, which sets isRZXX so the confirm button reloads
                            // the page. Anything else gives 14, which only shows the message.
                            JSONObject jsonObject = MMDHttpPost.regStep2(User.userName, User.userPassword, zh_rzxx_sjrz_view_wrz_sjh.getText().toString(), null, zh_rzxx_sjrz_view_wrz_sjyzm.getText().toString(), yzmInfoJsonObject.optJSONObject("aa").optString("code"),
                                    yzmInfoJsonObject.optJSONObject("aa").optString("time"), yzmInfoJsonObject.optJSONObject("aa").optString("value"));
                            if (jsonObject.optString("status").equals("1")) {
                                msg.arg1 = 13;
                                msg.obj = jsonObject.optString("message");
                            } else {
                                msg.arg1 = 14;
                                msg.obj = jsonObject.optString("message");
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
                    }

                }.start();
                break;
            // The new number is taken only from what the user typed into the new-number field.
            // Status "1" gives 9, which starts MyCountTimer on this button.
            case R.id.zh_rzxx_sjrz_view_xsjrz_hqxsjyzm:// 获取新手机验证码
                zh_rzxx_dialog_qd.setVisibility(View.INVISIBLE);
                zh_rzxx_dialog_msg.setText("验证码发送中，请稍候...");
                infoDialog.show();
                new thread() {
                    Message msg = new Message();

                    @Override
                    public void run() {
                        try {
                            // Read inside the worker, so the value is whatever the field holds
                            // when the thread runs, not when the button was pressed.
                            String yzmobile = zh_rzxx_sjrz_view_xsjrz_xsj.getText().toString();
                            // 发送手机短信验证码
                            yzmInfoJsonObject = MMDHttpPost.userCertMobile(yzmobile);
                            if (yzmInfoJsonObject.optString("status").equals("1")) {
                                msg.arg1 = 9;
                                msg.obj = yzmInfoJsonObject.optString("message");
                            } else {
                                msg.arg1 = 10;
                                msg.obj = yzmInfoJsonObject.optString("message");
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
                    }

                }.start();
                break;
            // Two guards come before any dialog: a send reply must exist, and the typed code must
            // be non-empty. Either failure shows a toast and returns without starting a worker.
            case R.id.zh_rzxx_sjrz_view_xsjrz_yzxsj:// 验证新手机
                if (yzmInfoJsonObject == null) {
                    Toast.makeText(this, "请先发送验证码", 1000).show();
                    return;
                }
                if (zh_rzxx_sjrz_view_xsjrz_xsjyzm.getText().toString() == null || "".equals(zh_rzxx_sjrz_view_xsjrz_xsjyzm.getText().toString())) {
                    Toast.makeText(this, "请先填写验证码", 1000).show();
                    return;
                }
                zh_rzxx_dialog_qd.setVisibility(View.INVISIBLE);
                zh_rzxx_dialog_msg.setText("验证中，请稍候...");
                infoDialog.show();
                new thread() {
                    Message msg = new Message();

                    @Override
                    public void run() {
                        try {
                            // The old number comes from the cached 'yzmobile' when it is
                            // non-empty, and otherwise from the change sub-layout's old-number
                            // field, which the change button filled from 'mobile'.
                            String yzmobile = User.userPerson.getJSONObject("user").optString("yzmobile");
                            if (null == yzmobile || "".equals(yzmobile)) {
                                yzmobile = zh_rzxx_sjrz_view_bgrz_ysj.getText().toString();
                            }
                            // userCertMobile1 gets the typed code, the number, the stored code,
                            // time and value, a step number and an optional old number. This check
                            // passes the new number with 2 and the old number. The old-number
                            // check passes the old number with 1 and null. Status "1" gives 7,
                            // which ends the flow.
                            JSONObject jsonObject = MMDHttpPost.userCertMobile1(zh_rzxx_sjrz_view_xsjrz_xsjyzm.getText().toString(), zh_rzxx_sjrz_view_xsjrz_xsj.getText().toString(), yzmInfoJsonObject.optJSONObject("aa").optString("code"),
                                    yzmInfoJsonObject.optJSONObject("aa").optString("time"), yzmInfoJsonObject.optJSONObject("aa").optString("value"), 2, yzmobile);
                            if (jsonObject.optString("status").equals("1")) {
                                msg.arg1 = 7;
                                msg.obj = jsonObject.optString("message");
                            } else {
                                msg.arg1 = 8;
                                msg.obj = jsonObject.optString("message");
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
                        } catch (Exception e) {
                            msg.arg1 = 401;
                            e.printStackTrace();
                        }
                        handler.sendMessage(msg);
                    }

                }.start();
                break;
            case R.id.zh_rzxx_sjrz_view_xsjrz_qxbg:// 取消变更
                toRZXX();
                break;
            // Sends to the old number, using the 'yzmobile'-then-field fallback. Status "1" gives
            // 3, which starts MyCountTimer on this button; anything else gives 4.
            case R.id.zh_rzxx_sjrz_view_bgrz_hqysjyzm:// 获取原手机验证码
                zh_rzxx_dialog_qd.setVisibility(View.INVISIBLE);
                zh_rzxx_dialog_msg.setText("验证码发送中，请稍候...");
                infoDialog.show();
                new thread() {
                    Message msg = new Message();

                    @Override
                    public void run() {
                        try {
                            // This fallback must match the one in the check step so that the code
                            // is checked against the number it was sent to.
                            String yzmobile = User.userPerson.getJSONObject("user").optString("yzmobile");
                            if (null == yzmobile || "".equals(yzmobile)) {
                                yzmobile = zh_rzxx_sjrz_view_bgrz_ysj.getText().toString();
                            }
                            // 发送手机短信验证码
                            yzmInfoJsonObject = MMDHttpPost.userCertMobile(yzmobile);
                            if (yzmInfoJsonObject.optString("status").equals("1")) {
                                msg.arg1 = 3;
                                msg.obj = yzmInfoJsonObject.optString("message");
                            } else {
                                msg.arg1 = 4;
                                msg.obj = yzmInfoJsonObject.optString("message");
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
                    }

                }.start();
                break;
            // Has the same two guards as the new-number check. Success, code 5, swaps to the
            // new-number sub-layout instead of ending the flow, so isRZXX stays false and the
            // confirm button only closes the dialog.
            case R.id.zh_rzxx_sjrz_view_bgrz_yzysj:// 验证原手机
                if (yzmInfoJsonObject == null) {
                    Toast.makeText(this, "请先发送验证码", 1000).show();
                    return;
                }
                if (zh_rzxx_sjrz_view_bgrz_ysjyzm.getText().toString() == null || "".equals(zh_rzxx_sjrz_view_bgrz_ysjyzm.getText().toString())) {
                    Toast.makeText(this, "请先填写验证码", 1000).show();
                    return;
                }
                zh_rzxx_dialog_qd.setVisibility(View.INVISIBLE);
                zh_rzxx_dialog_msg.setText("验证中，请稍候...");
                infoDialog.show();
                new thread() {
                    Message msg = new Message();

                    @Override
                    public void run() {
                        try {
                            String yzmobile = User.userPerson.getJSONObject("user").optString("yzmobile");
                            if (null == yzmobile || "".equals(yzmobile)) {
                                yzmobile = zh_rzxx_sjrz_view_bgrz_ysj.getText().toString();
                            }
                            // The extra Exception catch also covers a reply without 'aa', which
                            // makes optJSONObject return null here; that case is reported as 401.
                            JSONObject jsonObject = MMDHttpPost.userCertMobile1(zh_rzxx_sjrz_view_bgrz_ysjyzm.getText().toString(), yzmobile, yzmInfoJsonObject.optJSONObject("aa").optString("code"),
                                    yzmInfoJsonObject.optJSONObject("aa").optString("time"), yzmInfoJsonObject.optJSONObject("aa").optString("value"), 1, null);
                            if (jsonObject.optString("status").equals("1")) {
                                msg.arg1 = 5;
                                msg.obj = jsonObject.optString("message");
                            } else {
                                msg.arg1 = 6;
                                msg.obj = jsonObject.optString("message");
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
                        } catch (Exception e) {
                            msg.arg1 = 401;
                            e.printStackTrace();
                        }
                        handler.sendMessage(msg);
                    }

                }.start();
                break;
            case R.id.zh_rzxx_sjrz_view_bgrz_qxbgysj:// 取消变更
                toRZXX();
                break;
            // Swaps the verified sub-layout for the change sub-layout and fills the old number
            // from the cached 'mobile', which the old-number steps use when 'yzmobile' is empty.
            case R.id.zh_rzxx_sjrz_view_yrz_bgsj:// 变更手机
                zh_rzxx_sjrz_view_yrz.setVisibility(View.GONE);
                zh_rzxx_sjrz_view_bgrz.setVisibility(View.VISIBLE);
                try {
                    zh_rzxx_sjrz_view_bgrz_ysj.setText(User.userPerson.getJSONObject("user").optString("mobile"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Opening the identity panel needs a fetched record. Every read here goes through
            // getJSONObject("user"), and a missing object is caught and logged after whatever
            // visibility changes had already run.
            case R.id.zh_rzxx_tosmrz:
                //判断是否真实认证
                try {
                    // Both truename and identity must be non-empty. If either is "", a toast is
                    // shown, ZhGRXXActivity is opened and this activity finishes, and the break
                    // inside the try leaves the switch without showing the panel.
                    if (User.userPerson.getJSONObject("user").optString("truename").equals("") || User.userPerson.getJSONObject("user").optString("identity").equals("")) {
                        Toast.makeText(ZhRZXXActivity.this, "请先完善您的真实姓名和身份证号，方可进行身份证认证。", 4000).show();
                        Intent toGRXX = new Intent(ZhRZXXActivity.this, ZhGRXXActivity.class);
                        startActivity(toGRXX);
                        finish();
                        break;
                    }
                    zh_rzxx_wdrz_view.setVisibility(View.GONE);
                    zh_rzxx_smrz_view.setVisibility(View.VISIBLE);
                    zh_rzxx_sjrz_view.setVisibility(View.GONE);
                    zh_rzxx_yxrz_view.setVisibility(View.GONE);
                    zh_rzxx_radio_rzinfo.setChecked(true);
                    zh_rzxx_radio_rzinfo.setText("实名认证");
                    // Compared as a string here but read as an int in setViewData; both treat "1"
                    // or 1 as verified. The unverified branch's switch has no case 1 because that
                    // value already took the branch above, so 0 shows 未认证, 2 shows 审核中 and
                    // anything else 审核失败.
                    if (User.userPerson.getJSONObject("user").optString("identitybind").equals("1")) {
                        zh_rzxx_smrz_view_yrz.setVisibility(View.VISIBLE);
                        zh_rzxx_smrz_view_wrz.setVisibility(View.GONE);
                        zh_rzxx_smrz_view_yrz_zsxm.setText("真实姓名：" + User.userPerson.getJSONObject("user").optString("truename"));
                        zh_rzxx_smrz_view_yrz_sfzhm.setText("身份证号码：" + User.userPerson.getJSONObject("user").optString("identity"));
                        zh_rzxx_smrz_view_yrz_shzt.setText("已认证");
                    } else {
                        zh_rzxx_smrz_view_yrz.setVisibility(View.GONE);
                        zh_rzxx_smrz_view_wrz.setVisibility(View.VISIBLE);
                        zh_rzxx_smrz_view_wrz_zsxm.setText("真实姓名：" + User.userPerson.getJSONObject("user").optString("truename"));
                        zh_rzxx_smrz_view_wrz_sfzhm.setText("身份证号码：" + User.userPerson.getJSONObject("user").optString("identity"));
                        // Uses the same mapping as setViewData, so the panel status and the
                        // summary label agree for any identitybind value.
                        switch (User.userPerson.getJSONObject("user").optInt("identitybind")) {
                            case 0:
                                zh_rzxx_smrz_view_wrz_shzt.setText(" 未认证 ");
                                break;
                            case 2:
                                zh_rzxx_smrz_view_wrz_shzt.setText(" 审核中 ");
                                break;
                            default:
                                zh_rzxx_smrz_view_wrz_shzt.setText(" 审核失败 ");
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            // Shows only the mobile panel and labels the second radio. The inner checks choose one
            // sub-layout: verified, bind or change.
            case R.id.zh_rzxx_tosjrz:
                zh_rzxx_wdrz_view.setVisibility(View.GONE);
                zh_rzxx_smrz_view.setVisibility(View.GONE);
                zh_rzxx_sjrz_view.setVisibility(View.VISIBLE);
                zh_rzxx_yxrz_view.setVisibility(View.GONE);
                zh_rzxx_radio_rzinfo.setChecked(true);
                zh_rzxx_radio_rzinfo.setText("手机认证");
                try {
                    // There are three outcomes. A non-empty 'mobile' with mobilebind "1" shows the
                    // verified sub-layout with the number. A non-empty 'mobile' otherwise shows
                    // the bind sub-layout prefilled. An empty 'mobile' shows the bind sub-layout
                    // with an empty number field to type into.
                    if (User.userPerson.getJSONObject("user").optString("mobile").length() > 0) {
                        if (User.userPerson.getJSONObject("user").optString("mobilebind").equals("1")) {
                            zh_rzxx_sjrz_view_yrz_yzsj.setText(User.userPerson.getJSONObject("user").optString("mobile"));
                            zh_rzxx_sjrz_view_yrz_shzt.setText("已认证");
                            zh_rzxx_sjrz_view_wrz.setVisibility(View.GONE);
                            zh_rzxx_sjrz_view_yrz.setVisibility(View.VISIBLE);
                            zh_rzxx_sjrz_view_bgrz.setVisibility(View.GONE);
                        } else {
                            zh_rzxx_sjrz_view_wrz.setVisibility(View.VISIBLE);
                            zh_rzxx_sjrz_view_wrz_sjh.setText(User.userPerson.getJSONObject("user").optString("mobile").toString());
                            zh_rzxx_sjrz_view_yrz.setVisibility(View.GONE);
                            zh_rzxx_sjrz_view_bgrz.setVisibility(View.GONE);
                        }
                    } else {
                        zh_rzxx_sjrz_view_wrz_sjh.setText(User.userPerson.getJSONObject("user").optString("mobile").toString());
                        zh_rzxx_sjrz_view_wrz.setVisibility(View.VISIBLE);
                        zh_rzxx_sjrz_view_yrz.setVisibility(View.GONE);
                        zh_rzxx_sjrz_view_bgrz.setVisibility(View.GONE);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // This mirrors the mobile panel, with 'email' and 'emailif' in place of 'mobile' and
            // 'mobilebind'.
            case R.id.zh_rzxx_toyxrz:
                zh_rzxx_wdrz_view.setVisibility(View.GONE);
                zh_rzxx_smrz_view.setVisibility(View.GONE);
                zh_rzxx_sjrz_view.setVisibility(View.GONE);
                zh_rzxx_yxrz_view.setVisibility(View.VISIBLE);
                zh_rzxx_radio_rzinfo.setChecked(true);
                zh_rzxx_radio_rzinfo.setText("邮箱认证");
                try {
                    // A non-empty 'email' with emailif "1" shows the verified sub-layout. Any
                    // other non-empty 'email' prefills the bind field. An empty one leaves that
                    // field empty for typing.
                    if (User.userPerson.getJSONObject("user").optString("email").length() > 0) {
                        if (User.userPerson.getJSONObject("user").optString("emailif").equals("1")) {
                            zh_rzxx_yxrz_view_yrz_yzyx.setText(User.userPerson.getJSONObject("user").optString("email"));
                            zh_rzxx_yxrz_view_yrz_shzt.setText("已认证");
                            zh_rzxx_yxrz_view_wrz.setVisibility(View.GONE);
                            zh_rzxx_yxrz_view_yrz.setVisibility(View.VISIBLE);
                            zh_rzxx_yxrz_view_bgrz.setVisibility(View.GONE);
                        } else {
                            zh_rzxx_yxrz_view_wrz_yx.setText(User.userPerson.getJSONObject("user").optString("email").toString());
                            zh_rzxx_yxrz_view_wrz.setVisibility(View.VISIBLE);
                            zh_rzxx_yxrz_view_yrz.setVisibility(View.GONE);
                            zh_rzxx_yxrz_view_bgrz.setVisibility(View.GONE);
                        }
                    } else {
                        zh_rzxx_yxrz_view_wrz_yx.setText(User.userPerson.getJSONObject("user").optString("email").toString());
                        zh_rzxx_yxrz_view_wrz.setVisibility(View.VISIBLE);
                        zh_rzxx_yxrz_view_yrz.setVisibility(View.GONE);
                        zh_rzxx_yxrz_view_bgrz.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 图片上传结果处理
     *
     * @param jsonObject
     */
    public static void imgUpLoad(JSONObject jsonObject) {
        // Static so code outside this activity can report an upload result. It posts through the
        // static handler, so onCreate must have run at least once before it is called. A status of
        // "true" gives 27, which shows the dialog and sets isRZXX; anything else gives 28.
        Message msg = new Message();
        if (jsonObject.optString("status").equals("true")) {
            msg.arg1 = 27;
            msg.obj = jsonObject.optString("message");
        } else {
            msg.arg1 = 28;
            msg.obj = jsonObject.optString("message");
        }

        handler.sendMessage(msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null Intent means nothing was picked and shows a toast. A result other than RESULT_OK
        // with a non-null Intent changes nothing. super is called on every path.
        if (data != null) {
            Uri uri = data.getData();
            String[] projection = {MediaStore.Images.Media.DATA};
            // managedQuery ties the cursor to this activity's lifecycle, so it is never closed
            // explicitly here. The projection asks only for the DATA column, which holds the
            // picked image's file path.
            Cursor cursor = this.managedQuery(uri, projection, null, null, null);
            if (resultCode == RESULT_OK) {
                // A null cursor, or one without the DATA column, leaves img1, img2 and both labels
                // unchanged.
                if (cursor != null && cursor.getColumnIndex(MediaStore.Images.Media.DATA) != -1) {
                    ZhRZXXActivity.this.getContentResolver();
                    int colunm_index = cursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();

                    // The path is stored in the static img1 or img2 and stays there across
                    // instances, while the label shows only the file name. For example,
                    // "/sdcard/id.jpg" is stored whole and displayed as "id.jpg".
                    if (requestCode == 1) {
                        img1 = cursor
                                .getString(colunm_index);
                        zh_rzxx_smrz_view_wrz_img1_path.setText(getFileName(img1));
                    } else if (requestCode == 2) {
                        img2 = cursor.getString(colunm_index);
                        zh_rzxx_smrz_view_wrz_img2_path.setText(getFileName(img2));
                    }
                }
            }
        } else {
            Toast.makeText(ZhRZXXActivity.this, "未选择图像", 1000).show();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 获取图片文件名
     *
     * @param pathandname
     * @return
     */
    public String getFileName(String pathandname) {

        // Returns the text after the last slash. For "/sdcard/id.jpg" the last slash is at index
        // 7, so substring(8) gives "id.jpg". A path with no slash, or null, gives null, and
        // setText then shows an empty label; "dir/" gives "".
        int start = pathandname == null ? -1 : pathandname.lastIndexOf("/");
        if (start != -1) {
            return pathandname.substring(start + 1);
        } else {
            return null;
        }
    }

    class IdentifyThread extends Thread {
        /**
         * The Message is created at construction and sent once from run. The constructor copies
         * the values read in the submit branch, so the worker does not read the cached user record
         * itself.
         */
        Message msg = new Message();

        private String name;
        private String identifyNo;
        private String uid;

        public IdentifyThread(String name, String identifyNo, String uid) {
            this.name = name;
            this.identifyNo = identifyNo;
            this.uid = uid;
        }

        @Override
        public void run() {
            try {
                User.identifyInfo = MMDHttpPost.indentify(name, identifyNo, uid);
                // The full reply is kept in User.identifyInfo. A status of "true" gives 29 with
                // the server message, which marks the record verified and closes loadDialog;
                // anything else gives 30 with the message. Protocol, I/O and JSON failures give
                // 401.
                boolean isPass = User.identifyInfo.optString("status").equals("true");
                String message = User.identifyInfo.optString("message");

                if (isPass) {
                    msg.arg1 = 29;
                    msg.obj = message;
                } else {
                    msg.arg1 = 30;
                    msg.obj = message;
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
