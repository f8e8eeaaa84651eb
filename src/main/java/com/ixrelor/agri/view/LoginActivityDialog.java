/*
 * Shows a dialog-style activity with two buttons, and both clear the cached user data through the
 * inherited clearUserCache. The left button then only closes the dialog, while the right one also
 * opens LoginActivity before closing.
 */
package com.ixrelor.agri.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.BaseActivity;
import com.ixrelor.agri.activity.login.LoginActivity;

public class LoginActivityDialog extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_dialog);
		setupViews();
	}

	@Override
	protected Context getPageContext() {
		return this;
	}

	@Override
	protected String getPageName() {
		return "账号被顶界面";
	}

	private void setupViews() {

		// Touches outside the dialog do not dismiss it, so the user must pick one of the two
		// buttons, and every exit path clears the cache.
		this.setFinishOnTouchOutside(false);
		findViewById(R.id.leftTextView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearUserCache(LoginActivityDialog.this);
				finish();
			}
		});
		findViewById(R.id.rightTextView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearUserCache(LoginActivityDialog.this);
				Intent intent = new Intent(LoginActivityDialog.this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}
}
