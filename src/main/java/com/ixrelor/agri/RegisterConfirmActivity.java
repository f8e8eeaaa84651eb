/*
 * Shows the registration confirmation screen with the same header setup as registration and starts
 * RegisterConfirmTask on a new background thread during onCreate. The agreement and confirm-button
 * listeners are attached only after that thread starts, so the task may already be running before
 * they exist. parseJson turns reply text into a JSONObject and returns null when the text cannot
 * be parsed.
 */
package com.ixrelor.agri;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.json.JSONObject;

public class RegisterConfirmActivity extends Activity {

    ImageButton backButton;
    ProgressDialog progressDialog;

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
        setContentView(R.layout.activity_register_confirm);

        ImageButton imgBtn = (ImageButton) findViewById(R.id.top_fav_btn);
        imgBtn.setVisibility(View.GONE);
        findViewById(R.id.top_btn_popmenu).setVisibility(View.GONE);
        TextView channelText = (TextView) findViewById(R.id.top_product_txt);
        channelText.setText("注册会员");

        backButton = (ImageButton) findViewById(R.id.top_return_btn);
        backButton.setOnClickListener(new RegisterConfirmBackListener(this));

        // No reference to this thread is kept, so nothing in this class can join or interrupt it.
        Thread networkThread = new Thread(new RegisterConfirmTask(this));
        networkThread.start();

        findViewById(R.id.agreement).setOnClickListener(new RegisterConfirmAgreementListener(this));
        findViewById(R.id.reg_confirm_btn).setOnClickListener(new RegisterConfirmSubmitListener(this));
    }
}
