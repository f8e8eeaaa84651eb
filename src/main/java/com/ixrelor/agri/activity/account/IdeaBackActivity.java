/*
 * Collects user feedback: an optional name, a required phone number and up to 100 characters of
 * text, with a live character counter. The commit button runs the checks in onClick, and then
 * submitFeedback posts the signed fields to the feedback endpoint. On success a thank-you toast is
 * shown and the screen closes after three seconds. No network or a failed request shows the shared
 * error layout, whose retry calls submitFeedback again. Two views dial a fixed service number
 * through call.
 */
package com.ixrelor.agri.activity.account;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.ixrelor.agri.InitApp;
import com.ixrelor.agri.PriorityRequest;
import com.ixrelor.agri.R;
import com.ixrelor.agri.activity.BaseActivity;
import com.ixrelor.agri.db.NetworkUtil;
import com.ixrelor.agri.db.ToastUtil;
import com.ixrelor.agri.view.CustomTitleBar;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class IdeaBackActivity extends BaseActivity implements View.OnClickListener {
    private EditText usernameEdit = null;
    private EditText phoneEdit = null;
    private EditText contentEdit = null;
    private TextView contentNumText = null;
    private Button commitButton = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_idea_back);
	initViews();
	// title区域
	CustomTitleBar titleBar = (CustomTitleBar) findViewById(R.id.titleBar);
	titleBar.setBtnOnClickListener(-1, new View.OnClickListener() {
	    public void onClick(View v) {
		finish();
	    }
	});
    }

    @Override
    protected Context getPageContext() {
	return this;
    }

    @Override
    protected String getPageName() {
	return "系统设置-意见反馈";
    }

    private void initViews() {
	usernameEdit = (EditText) findViewById(R.id.usernameEditText);
	phoneEdit = (EditText) findViewById(R.id.phoneEditText);
	contentEdit = (EditText) findViewById(R.id.contentEditText);
	contentNumText = (TextView) findViewById(R.id.contentNumTextView);
	commitButton = (Button) findViewById(R.id.commitBtn);
	commitButton.setOnClickListener(this);
	findViewById(R.id.successPhoneTextView).setOnClickListener(this);
	findViewById(R.id.phoneContainer).setOnClickListener(this);
	contentEdit.addTextChangedListener(new TextWatcher() {
	    CharSequence lastText = null;
	    int selectionStart = 0;
	    int selectionEnd = 0;
	    @Override
	    public void onTextChanged(CharSequence s, int start, int before,
		    int count) {
		lastText = s;
	    }

	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count,
		    int after) {
		contentNumText.setText(s);
	    }

	    @Override
	    public void afterTextChanged(Editable s) {
		selectionStart = contentEdit.getSelectionStart();
		selectionEnd = contentEdit.getSelectionEnd();
		// The counter shows the current length over the limit; for example, 37 characters show
		// "37/100". It is computed before the trimming below.
		contentNumText.setText(lastText.length() + "/100");
		// Past 100 characters, the excess characters before the cursor are deleted. Example: typing
		// a 101st character at the end puts the cursor at 101 and removes index 100.
		if (lastText.length() > 100) {
		    s.delete(selectionStart - (lastText.length() - 100), selectionEnd);
		    int tempSelection = selectionStart;
		    contentEdit.setText(s);
		    contentEdit.setSelection(tempSelection);
		}
	    }
	});
	commitButton.setOnClickListener(this);
    }

    private void submitFeedback() {
	// With no network nothing is sent. The error layout is shown in mode 3, and its retry runs
	// this method again, which checks the network once more.
	if (!NetworkUtil.isNetworkAvailable((Context) this)) {
	    findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
	    showErrorLayout(findViewById(R.id.errorContainer),
		    new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    submitFeedback();
			}
		    }, 3);

	} else {
	    // Any error layout left from an earlier failed attempt is hidden before sending.
	    findViewById(R.id.errorContainer).setVisibility(View.GONE);
	    PriorityRequest request = new PriorityRequest(
		    Request.Method.POST,
		    "https://mapi.host.example/agri/5.0/user/feedback?",
		    new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
			    try {
				JSONObject object = new JSONObject(response);
				// getString throws JSONException when code is absent, and the catch below only
				// logs it, so the screen shows nothing for such a reply.
				if (object.getString("code").equals("0")) {
				    ToastUtil.show(" 提交成功,感谢您的反馈",
					    IdeaBackActivity.this);
				    // Handler() binds to the calling thread's looper. Volley delivers responses on
				    // the main thread, so finish runs there 3000 ms later, leaving time for the
				    // toast to be seen.
				    new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
					    finish();
					}
				    }, 3000);

				} else {
				    Toast.makeText(IdeaBackActivity.this,
					    object.getString("msg"),
					    Toast.LENGTH_SHORT).show();
				}
			    } catch (JSONException e) {
				e.printStackTrace();
			    }
			}

		    }, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			    findViewById(R.id.errorContainer).setVisibility(
				    View.VISIBLE);
			    // The error mode depends on the error type: 2 for TimeoutError, 0 for any other error.
			    if (error instanceof TimeoutError) {
				showErrorLayout(
					findViewById(R.id.errorContainer),
					new View.OnClickListener() {
					    @Override
					    public void onClick(View v) {
						submitFeedback();
					    }
					}, 2);

			    } else {
				showErrorLayout(
					findViewById(R.id.errorContainer),
					new View.OnClickListener() {
					    @Override
					    public void onClick(View v) {
						submitFeedback();
					    }
					}, 0);
			    }
			}
		    }) {
		@Override
		protected Map<String, String> getParams() {
		    // Volley calls getParams when it builds the request body, so the fields are read at
		    // send time rather than when the request object is created.
		    HashMap<String, String> params = getNetworkRequestHashMap();
		    // real_name and telephone are added only when they are non-blank after trimming, while
		    // suggestion is always sent.
		    if (!usernameEdit.getText().toString().trim().equals("")
			    && usernameEdit.getText().toString().trim().length() != 0) {
			params.put("real_name", usernameEdit.getText().toString()
				.trim());
		    }
		    if (!phoneEdit.getText().toString().trim().equals("")
			    && phoneEdit.getText().toString().trim().length() != 0) {
			params.put("telephone", phoneEdit.getText().toString()
				.trim());
		    }

		    params.put("suggestion", contentEdit.getText().toString()
			    .trim());
		    // The sign covers every other entry, so it has to be added last, and it goes in as
		    // returned, with no URL encoding.
		    params.put("sign", ((InitApp) getApplication())
			    .signParams(params));
		    return params;
		}
	    };
	    ((InitApp) getApplication()).addDefaultRequest(request);
	}
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.phoneContainer:
	    // This container and the success text view both pass the same tel: URI to call.
	    call("tel:4000000000");
	    break;
	case R.id.commitBtn:
	    // 1.手机号为必填项
	    if (TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
		Toast.makeText(this,
			getResources().getString(R.string.idea_back_note_phone),
			Toast.LENGTH_SHORT).show();
		return;
	    }
	    // 2.手机号验证
	    else if (!isPhoneValid(phoneEdit.getText().toString().trim())) {
		Toast.makeText(
			this,
			getResources().getString(
				R.string.idea_back_note_rule_phone),
			Toast.LENGTH_SHORT).show();
		return;
	    }
	    // 3.反馈内容为空
	    else if (TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
		Toast.makeText(this,
			getResources().getString(R.string.idea_back_note_hint),
			Toast.LENGTH_SHORT).show();
		return;
	    }

	    submitFeedback();

	    break;
	case R.id.successPhoneTextView:
	    call("tel:4000000000");
	    break;
	}

    }

    private boolean isPhoneValid(String phoneNum) {
	// The domestic form is a 1, then a prefix group, then eight digits, giving 11 digits in all.
	// Numbers starting 13x, 145, 147, 15x except 154, 176 to 178 and 18x pass. Example:
	// 15412345678 fails because 5[0-35-9] excludes 4.
	Pattern p = Pattern
		.compile("^1(3[0-9]|4[57]|5[0-35-9]|7[678]|8[0-9])\\d{8}$"); // 验证手机号
	Matcher m = p.matcher(phoneNum);
	// The international form is +86, then a 1, one of 3, 5, 7 or 8, and nine more digits, for
	// example +8613812345678.
	Pattern pAbroad = Pattern.compile("^\\+861(3|5|7|8)\\d{9}$");
	Matcher mAbroad = pAbroad.matcher(phoneNum);
	return m.matches() || mAbroad.matches();
    }

}
