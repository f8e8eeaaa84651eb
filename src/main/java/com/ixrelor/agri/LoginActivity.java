/*
 * Signs the user in. login() checks the trimmed account and password, then network availability,
 * before it starts LoginTask, and saveUserInfo stores the result under USER_INFO, the preferences
 * the other screens read for the account and the text size. The launch intent can prefill the
 * account and show a message panel, and it carries the same "id" and "isfrompush" extras that
 * InfoDetailActivity reads. A single LoginClickListener serves every button and the tip's close
 * control.
 */
package com.ixrelor.agri;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrelor.agri.db.NetworkUtil;

import org.json.JSONObject;

public class LoginActivity extends Activity{

	private EditText accountEdit;
	EditText passwordEdit;
	private ImageButton loginButton;
	private ImageButton registerButton;
	private ImageButton telButton;
	private Button cancelButton;
	private Button catalogButton;
	ProgressDialog progressDialog;
	
	String pushId = null;
	
	boolean fromPush = false;
	
	View.OnClickListener clickListener = new LoginClickListener(this);
	
	final JSONObject parseJson(String s)
	{
		JSONObject json;
		try {
			json = new JSONObject(s);
		} catch (Exception e1) {
			e1.printStackTrace();
			json = null;
		}
		return json;
	}
	private void initViews(){
		accountEdit = (EditText) this.findViewById(R.id.editTextUserAccount);
		passwordEdit = (EditText) this.findViewById(R.id.editTextUserPwd);

		loginButton = (ImageButton) this.findViewById(R.id.imgBtnLogin);
		registerButton = (ImageButton) this.findViewById(R.id.imgBtnRegister);
		telButton = (ImageButton) this.findViewById(R.id.imgBtnTel);
		cancelButton = (Button) this.findViewById(R.id.btnCancelLogin);
		catalogButton = (Button) this.findViewById(R.id.btnLookCatelog);

		loginButton.setOnClickListener(clickListener);

		registerButton.setOnClickListener(clickListener);

		telButton.setOnClickListener(clickListener);

		cancelButton.setOnClickListener(clickListener);

		catalogButton.setOnClickListener(clickListener);
				
		this.findViewById(R.id.layout_msg_tip).setOnTouchListener(new MsgTipTouchListener(this));
		
		// The message panel is made visible only when a "msg" extra is present, and "msg_desc"
		// fills its second line.
		String msg= this.getIntent().getStringExtra("msg");
		String msgDesc = this.getIntent().getStringExtra("msg_desc");
		
		if(msg != null)
		{
			this.findViewById(R.id.layout_msg_tip).setVisibility(View.VISIBLE);
			((TextView)this.findViewById(R.id.msg_tip)).setText(msg);
			((TextView)this.findViewById(R.id.msg_tip_desc)).setText(msgDesc);
		}
		
		String account = this.getIntent().getStringExtra("account");
		if(account != null)
		{
			accountEdit.setText(account);
		}
		
		this.findViewById(R.id.close_tip).setOnClickListener(clickListener);
	}

	/**
	 * The checks stop at the first failure: an empty account gets focus and a toast before the
	 * password is looked at, and with no network no task starts. The account and password are
	 * stored in fields first, so saveUserInfo later saves this trimmed account.
	 */
	final void login() {
		account = accountEdit.getText().toString().trim();
		password= passwordEdit.getText().toString().trim();
		if (account.trim().equals("")) {
			accountEdit.requestFocus();
			Toast.makeText(this, "请输入登录账号", Toast.LENGTH_SHORT).show();
		} else if (password.trim().equals("")) {
			passwordEdit.requestFocus();
			Toast.makeText(this, "请输入登录密码", Toast.LENGTH_SHORT).show();
		} else {
			if (!NetworkUtil.isNetworkAvailable(this)) {
				Toast.makeText(this, R.string.disp_netWorkInfo, Toast.LENGTH_SHORT).show();
			}else{
				new LoginTask(this).execute();
			}
		}
	}
	
	String account;
	String password;
	/**
	 * Overwrites the account, the two ids and the product value passed in, resets the text size to
	 * "普通" and sets isLogin. commit writes synchronously and must come last for the edits to take
	 * effect.
	 */
	public void saveUserInfo(String cut, String guid, String productExpDT) {
		//实例化SharedPreferences对象
		SharedPreferences mySharedPreferences= getSharedPreferences("USER_INFO", MODE_PRIVATE);
		//实例化SharedPreferences.Editor对象
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		//用putString的方法保存数据
		editor.putString("userAccount", account);
		editor.putString("custom", cut);
		editor.putString("guid", guid);
		editor.putString("product", productExpDT);
		editor.putString("textSize", "普通");
		editor.putBoolean("isLogin", true);

		editor.commit();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_old);
		
		pushId = this.getIntent().getStringExtra("id");
		fromPush = this.getIntent().getBooleanExtra("isfrompush", false);

		initViews();
	}

}
