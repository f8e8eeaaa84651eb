/*
 * Shows the member registration form. It hides the favourite and menu buttons, sets the header
 * title and attaches listeners for back, submit and the agreement link. The static isValidPhone
 * checks a mobile-number format, and parseJson turns reply text into a JSONObject, returning null
 * when parsing fails.
 */
package com.ixrelor.agri;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class RegisterActivity extends Activity {

    ImageButton backButton;
    ProgressDialog progressDialog;

    /**
     * Accepts exactly 11 digits starting with 13, 14, 15 or 18: "13912345678" passes, while
     * "16912345678" and the 10-digit "1391234567" fail. The pattern is recompiled on each call,
     * and a null argument makes matcher throw NullPointerException.
     */
    public static boolean isValidPhone(String mph) {
        String pattern = "^(13|15|18|14)[0-9]{9}$";
        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(mph);
        return m.matches();
    }

    /**
     * Callers must check the result for null, because malformed text is printed and then turned
     * into a null return.
     */
    final JSONObject parseJson(String jsonString) {
        JSONObject resut = null;
        try {
            resut = new JSONObject(jsonString);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return resut;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        ImageButton imgBtn = (ImageButton) findViewById(R.id.top_fav_btn);
        imgBtn.setVisibility(View.GONE);
        findViewById(R.id.top_btn_popmenu).setVisibility(View.GONE);
        TextView channelText = (TextView) findViewById(R.id.top_product_txt);
        channelText.setText("注册会员");

        backButton = (ImageButton) findViewById(R.id.top_return_btn);
        backButton.setOnClickListener(new RegisterBackListener(this));
        findViewById(R.id.reg_btn).setOnClickListener(new RegisterSubmitListener(this));
        findViewById(R.id.agreement).setOnClickListener(new AgreementListener(this));
    }
}
