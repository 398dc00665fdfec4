/*
 * Asks the user to re-enter their login password before they may set a gesture password. The typed
 * text is compared with User.userPassword. A match opens CreateGesturePasswordActivity and closes
 * this screen. A mismatch shows 密码错误 and stays here.
 */
package com.main.zh.sub;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.BaseActivity;
import com.http.User;
import com.zalbetro.R;
import com.way.pattern.CreateGesturePasswordActivity;

/**
 * @todo 设置手势密码
 * */
public class ZhSSMMActivity extends BaseActivity {

	private Button zh_xtsz_ssmm_fh;
	private EditText zh_xtsz_ssmm_mm;
	private Button zh_xtsz_ssmm_xyb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zh_xtsz_ssmm);
		zh_xtsz_ssmm_mm = (EditText) findViewById(R.id.zh_xtsz_ssmm_mm);
		zh_xtsz_ssmm_fh = (Button) findViewById(R.id.zh_xtsz_ssmm_fh);
		zh_xtsz_ssmm_fh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		zh_xtsz_ssmm_xyb = (Button) findViewById(R.id.zh_xtsz_ssmm_xyb);
		zh_xtsz_ssmm_xyb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The comparison is exact, with no trimming, so a stray trailing space fails it.
				if (zh_xtsz_ssmm_mm.getText().toString()
						.equals(User.userPassword)) {
					Intent toCreate = new Intent(ZhSSMMActivity.this,
							CreateGesturePasswordActivity.class);
					startActivity(toCreate);
					// Finishing after the start means that pressing back on the gesture screen
					// does not return here.
					finish();
				}else{
					Toast.makeText(ZhSSMMActivity.this, "密码错误", 1000).show();
				}
			}
		});
	}
}
